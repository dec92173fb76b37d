/*
 * Static helpers for picking playback sources and checking local download records. Request codes
 * are split into plain ids, and play lists are chosen by stream type in a fixed preference order
 * and then narrowed by definition with fallbacks. Definition names become numeric codes or entries
 * in a definition list. checkOfflineDownload finds a status-0 record and, if its directory still
 * exists, hands it to a DownloadTask2 on FSExecutor, so its listener is answered either at once or
 * later from that task.
 */
package obrilor.play;

import android.content.Context;
import android.text.TextUtils;

import obrilor.play.download.DownloadKeys;

import app.AppConfig;

import com.fun.xm.Definition;
import com.fun.xm.FSVideoReqData;
import com.obrilor.playsdk.constant.ObrilorConstants;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.db.FSDbVideoDownloadEntity;
import com.obrilor.video.mobile.db.FSVideoDownloadDao;
import com.obrilor.video.mobile.entity.FSMediaEpisodeEntity;
import com.obrilor.video.mobile.entity.FSMediaPlayInfo;
import com.obrilor.video.mobile.entity.LeTvEpisodeInfo;
import com.obrilor.video.mobile.entity.PlayInfo;
import com.obrilor.video.mobile.entity.PlayInfoList;
import com.obrilor.video.task.FSExecutor;

import java.io.File;
import java.util.List;

public class PlayUtils {

    /**
     * Strips a prefix up to "_" from both codes: cmCode "a_123" becomes "123", and ceCode "src_5"
     * becomes ceCode "5" and source "src", giving mUniqueID "123_5". A code without "_" is kept
     * whole and the source becomes "". With several underscores only the second piece is kept, so
     * "a_b_c" gives "b". Both codes must be non-null, since split is called on them.
     */
    public static FSVideoReqData normalizeReqData(FSVideoReqData reqData) {
        String vid = reqData.getCmCode();
        String num = reqData.getCeCode();
        String[] vids = vid.split("_");
        if (vids != null && vids.length > 1) {
            vid = vids[1];
        }
        String from = "";
        String[] nums = num.split("_");
        if (nums != null && nums.length > 1) {
            num = nums[1];
            from = nums[0];
        }
        reqData.setCmCode(vid);
        reqData.setCeCode(num);
        reqData.setSource(from);
        reqData.mUniqueID = vid + "_" + num;
        return reqData;
    }

    /**
     * Returns the first entry whose codec is exactly "h.264" (case-sensitive), or null when the
     * input, its list or any match is missing.
     */
    public static FSBaseEntity.PlayDetial findH264Detail(FSBaseEntity.PlayV6 playV6) {
        if (playV6 == null || playV6.getPlayinfo() == null) {
            return null;
        }

        for (FSBaseEntity.PlayDetial playinfo : playV6.getPlayinfo()) {
            if (playinfo.getCodec().equals("h.264")) {
                return playinfo;
            }
        }

        return null;
    }

    /**
     * Tries stream types in order and returns the first one that yields a detail for the
     * definition. Type 103 comes first only when AppConfig.channel equals the literal checked.
     * After that, with SUPPORT_H265_TS the order is 100, 101, 102, otherwise 101 then 102. The
     * result is null when no type matches.
     */
    public static FSMediaPlayInfo.FSPlayDetail selectPlayDetail(FSMediaPlayInfo fsMediaPlayInfo, int defination) {
        if (TextUtils.equals(AppConfig.channel, "bmqiche") ) {
            FSMediaPlayInfo.FSPlayDetail playDetail = findPlayDetailByType(fsMediaPlayInfo, defination, 103);
            if (playDetail != null) {
                return playDetail;
            }
        }

        if (ObrilorConstants.SUPPORT_H265_TS) {
            FSMediaPlayInfo.FSPlayDetail playDetail = findPlayDetailByType(fsMediaPlayInfo, defination, 100);
            if (playDetail != null) {
                // This mutates the returned FSPlayDetail in place, so the "hls" codec stays on the
                // object inside the play list.
                playDetail.setCodec("hls");
                return playDetail;
            }

            playDetail = findPlayDetailByType(fsMediaPlayInfo, defination, 101);
            if (playDetail != null) {
                return playDetail;
            }

            playDetail = findPlayDetailByType(fsMediaPlayInfo, defination, 102);
            return playDetail;
        }

        FSMediaPlayInfo.FSPlayDetail playDetail = findPlayDetailByType(fsMediaPlayInfo, defination, 101);
        if (playDetail != null) {
            return playDetail;
        }

        return findPlayDetailByType(fsMediaPlayInfo, defination, 102);

    }

    /**
     * Maps 100 to ts_hls_h265, 101 to mp4_h265, 102 to mp4_h264 and 103 to mp4_h265_aac6; any
     * other type, or a null list, gives null. The int definition is turned into its string form
     * before matching.
     */
    public static FSMediaPlayInfo.FSPlayDetail findPlayDetailByType(FSMediaPlayInfo fsMediaPlayInfo, int defination, int playType) {
        List<FSMediaPlayInfo.FSPlayDetail> playDetailList = null;
        switch (playType) {
            case 100:
                playDetailList = fsMediaPlayInfo.getPlay_list().getTs_hls_h265();
                break;
            case 101:
                playDetailList = fsMediaPlayInfo.getPlay_list().getMp4_h265();
                break;
            case 102:
                playDetailList = fsMediaPlayInfo.getPlay_list().getMp4_h264();
                break;
            case 103:
                playDetailList = fsMediaPlayInfo.getPlay_list().getMp4_h265_aac6();
                break;
            default:
                break;
        }

        if (playDetailList != null) {
            return findPlayDetailByDefinition(Definition.converToStringDefinition(defination), playDetailList);
        }

        return null;
    }

    /**
     * Matches the requested code first, then the codes for definitions 1, 2 and 3 in that order,
     * regardless of list order. For example, if the requested code is absent and the list holds
     * entries for 3 then 2, the entry for 2 is returned. An empty or null definition is first
     * replaced by DEFAULT_PLAY_DEFINITION.
     */
    public static FSMediaPlayInfo.FSPlayDetail findPlayDetailByDefinition(String definition, List<FSMediaPlayInfo.FSPlayDetail> playDetailList) {
        if (playDetailList == null) {
            return null;
        }

        if (TextUtils.isEmpty(definition)) {
            definition = ObrilorConstants.DEFAULT_PLAY_DEFINITION;
        }

        for (FSMediaPlayInfo.FSPlayDetail playDetail : playDetailList) {
            if (TextUtils.equals(playDetail.getDefinition_code(), definition)) {
                return playDetail;
            }
        }

        for (FSMediaPlayInfo.FSPlayDetail playDetail : playDetailList) {
            if (TextUtils.equals(playDetail.getDefinition_code(), Definition.converToStringDefinition(1))) {
                return playDetail;
            }
        }

        for (FSMediaPlayInfo.FSPlayDetail playDetail : playDetailList) {
            if (TextUtils.equals(playDetail.getDefinition_code(), Definition.converToStringDefinition(2))) {
                return playDetail;
            }
        }

        for (FSMediaPlayInfo.FSPlayDetail playDetail : playDetailList) {
            if (TextUtils.equals(playDetail.getDefinition_code(), Definition.converToStringDefinition(3))) {
                return playDetail;
            }
        }

        return null;
    }

    /**
     * Takes the first non-null list in the order below and matches it against the request's
     * selected definition, falling back to the list's first entry. Only null lists are skipped: an
     * empty ts_h265 list stops the search, and the method returns null even if later lists have
     * entries.
     */
    public static PlayInfo findPlayInfo(FSVideoReqData reqData, LeTvEpisodeInfo samplePlay) {
        List<PlayInfo> playDetailList = null;
        if (ObrilorConstants.SUPPORT_H265_TS) {
            playDetailList = samplePlay.getPlays().getTs_hls_h265();
            if (playDetailList == null) {
                playDetailList = samplePlay.getPlays().getTs_hls_h264();
            }
        }

        if (playDetailList == null) {
            playDetailList = samplePlay.getPlays().getTs_h265();
        }
        if (playDetailList == null) {
            playDetailList = samplePlay.getPlays().getTs_h264();
        }
        if (playDetailList == null) {
            playDetailList = samplePlay.getPlays().getMp4_h265();
        }
        if (playDetailList == null) {
            playDetailList = samplePlay.getPlays().getMp4_h264();
        }

        if (playDetailList == null || playDetailList.isEmpty()) {
            return null;
        }

        for (PlayInfo playInfo : playDetailList) {
            if (TextUtils.equals(playInfo.getDefinition_code(), reqData.getSelectedDefinition().getStringDefinition())) {
                return playInfo;
            }
        }

        return playDetailList.get(0);
    }

    /**
     * Same list choice as findPlayInfo but matches a given definition string. Any miss still
     * returns the first entry, so null means no list was usable.
     */
    public static PlayInfo findPlayInfoByDefinition(String definition, LeTvEpisodeInfo playInfo) {
        List<PlayInfo> playDetailList = null;
        if (ObrilorConstants.SUPPORT_H265_TS) {
            playDetailList = playInfo.getPlays().getTs_hls_h265();
            if (playDetailList == null) {
                playDetailList = playInfo.getPlays().getTs_hls_h264();
            }
        }

        if (playDetailList == null) {
            playDetailList = playInfo.getPlays().getTs_h265();
        }
        if (playDetailList == null) {
            playDetailList = playInfo.getPlays().getTs_h264();
        }
        if (playDetailList == null) {
            playDetailList = playInfo.getPlays().getMp4_h265();
        }
        if (playDetailList == null) {
            playDetailList = playInfo.getPlays().getMp4_h264();
        }

        if (playDetailList == null || playDetailList.isEmpty()) {
            return null;
        }

        for (PlayInfo info : playDetailList) {
            if (TextUtils.equals(info.getDefinition_code(), definition)) {
                return info;
            }
        }

        return playDetailList.get(0);
    }

    /**
     * Case-sensitive name-to-code lookup: "hd" gives "3", while "HD", unknown names, null and
     * empty input all give "0".
     */
    public static String definitionToCode(String definition) {
        if (TextUtils.isEmpty(definition)) {
            return "0";
        }

        if (definition.equals("tv")) {
            return "1";
        } else if (definition.equals("dvd")) {
            return "2";
        } else if (definition.equals("hd")) {
            return "3";
        } else if (definition.equals("sdvd")) {
            return "4";
        } else if (definition.equals("shd")) {
            return "5";
        } else {
            return "0";
        }
    }

    /**
     * Appends to and returns the caller's own list, one DefinitionInfo per PlayInfo, without
     * removing duplicates. Only types 100, 101 and 102 are handled; 103 or any other value leaves
     * the list unchanged.
     */
    public static List<FSMediaEpisodeEntity.DefinitionInfo> appendDefinitions(List<FSMediaEpisodeEntity.DefinitionInfo> definitions, PlayInfoList playInfoList, int playType) {
        List<PlayInfo> playDetailList = null;
        switch (playType) {
            case 100:
                playDetailList = playInfoList.getTs_hls_h265();
                break;
            case 101:
                playDetailList = playInfoList.getMp4_h265();
                break;
            case 102:
                playDetailList = playInfoList.getMp4_h264();
                break;
            default:
                break;
        }

        if (playDetailList != null) {
            for (PlayInfo detail : playDetailList) {
                FSMediaEpisodeEntity.DefinitionInfo definitionInfo = new FSMediaEpisodeEntity.DefinitionInfo();
                definitionInfo.setCode(detail.getDefinition_code());
                definitionInfo.setName(detail.getDefinition());
                definitions.add(definitionInfo);
            }
        }

        return definitions;
    }

    /**
     * Synchronized on the PlayUtils class, so concurrent checks do the record lookup one at a
     * time; the submitted task runs later, outside the lock.
     */
    public static synchronized void checkOfflineDownload(final Context context, final String vid, final String num, final int easyId, final OfflineDownloadListener listener) {

        if (listener == null) {
            FSLogcat.d("FSPlayUtils", "isOfflineDownload listener is null");
            return;
        }

        // Only num and context are checked here; vid is not validated and is only passed on to
        // DownloadTask2.
        if (TextUtils.isEmpty(num) || context == null) {
            FSLogcat.d("FSPlayUtils", "isOfflineDownload vid, num or context is null");
            listener.onResult(false, "");
            return;
        }
        // The record key depends on num, easyId and the context's key, so the same num with
        // another easyId finds a different record.
        String downloadId = DownloadKeys.createDownloadId(num, easyId, DownloadKeys.getKey(context));
        FSLogcat.d("FSPlayUtils", "isOfflineDownload Method downloadId =" + downloadId);
        FSDbVideoDownloadEntity entity = FSVideoDownloadDao.getInstance().queryEntityByDownloadId(downloadId);
        FSLogcat.d("FSPlayUtils", "isOfflineDownload Method FSDbVDownloadEntity =" + entity);
        if (null != entity) {
            FSLogcat.d("FSPlayUtils", "isOfflineDownload Method FSDbVDownloadEntity =" + entity.getSqlValues());
        }
        // Only a record with status 0 is used; a missing record or any other status answers false
        // at once on the caller's thread.
        if (entity != null && entity.getStatus() == 0) {

            String saveDirPath = entity.getSaveDirPath();


            FSLogcat.d("FSPlayUtils", "isOfflineDownload Method saveDirPath =" + saveDirPath);

            // An empty save path skips the existence check and goes straight to the task. A path
            // that no longer exists removes the stale record before answering false, so later
            // checks miss it directly.
            if (!TextUtils.isEmpty(saveDirPath)) {
                File filePath = new File(saveDirPath);
                FSLogcat.d("FSPlayUtils", "isOfflineDownload Method filePath =  =" + filePath.getPath());
                if (!filePath.exists()) {
                    FSLogcat.d("FSPlayUtils", "isOfflineDownload Method saveDirPath is not exist");
                    FSVideoDownloadDao.getInstance().delete(downloadId);
                    listener.onResult(false, "");
                    FSLogcat.d("FSPlayUtils", "isOfflineDownload Method isOfflineDownload false");
                    return;
                }
            }


            // From here the answer arrives later through DownloadTask2.postResult, on the handler
            // thread rather than the caller's.
            FSExecutor.getInstance().submit(new DownloadTask2(listener, entity, num, vid));
        } else {
            listener.onResult(false, "");
        }

    }



    /**
     * 根据路径的datarate 参数获取对应的播放信息V6
     */
    public static FSBaseEntity.PlayV6 findSpecDataRatePlay(String datarate, List<FSBaseEntity.PlayV6> v6Data) {
        // A null or empty list gives null and an empty datarate takes the first entry. Otherwise
        // the datarate is compared case-insensitively with each code, and a miss also falls back
        // to the first entry.
        if (v6Data == null || v6Data.size() == 0) {
            FSLogcat.w("FSPlayUtils", "getSpecDataRatePath()  mp4 list is null or size < 1");
            return null;
        }

        if (TextUtils.isEmpty(datarate)) {
            return v6Data.get(0);
        }

        for (FSBaseEntity.PlayV6 v : v6Data) {
            if (datarate.equalsIgnoreCase(v.getCode())) {
                return v;
            }
        }

        return v6Data.get(0);
    }

}
