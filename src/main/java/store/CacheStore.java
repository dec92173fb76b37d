/*
 * Persists app state as strings in the default MMKV store, one key per kind of data. Most entries
 * hold Gson JSON of bean classes such as UserHistoryModel, while the ad and dmp keys hold org.json
 * array text. Getters decode and parse, and savers serialize and encode. The add, append, update
 * and remove methods load the whole stored list, change it in memory and write it all back. Saving
 * null writes an empty string instead of deleting the key, while the clear methods and removeKey
 * delete keys outright. getInstance lazily creates one shared instance over the same default
 * store.
 */
package store;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.GsonUtils;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.AppConfigBean;
import com.cydarex.qkvideo.bean.DramaHistoryModel;
import com.cydarex.qkvideo.bean.DramaInfoBean;
import com.cydarex.qkvideo.bean.LocationBean;
import com.cydarex.qkvideo.bean.PlayEpisodesModel;
import com.cydarex.qkvideo.bean.SearchHistoryModel;
import com.cydarex.qkvideo.bean.UserBean;
import com.cydarex.qkvideo.bean.UserHistoryModel;
import com.cydarex.qkvideo.bean.UserInfoModel;
import com.tencent.mmkv.MMKV;

import app.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheStore {
    /**
     * Taken from MMKV.defaultMMKV() in the constructor, so MMKV must already be initialized by the
     * app before the first CacheStore is created.
     */
    private MMKV store;
    /**
     * These key strings are the identifiers under which data is saved; renaming one leaves data
     * saved under the old name unreachable through these methods.
     */
    private static final String userInfoKey = "userInfo";
    private static final String userConfigKey = "userConfig";

    private static final String appConfigKey = "appConfig";
    private static final String appSearchHotKey = "AppSearchHot";

    private static final String userFavoriteKey = "userFavorite";
    private static final String userSearchHistoryKey = "userSearchHistory";
    private static final String userPlayHistoryKey = "userPlayHistory";
    private static final String userDramaHistoryKey = "userDramaHistory";
    private static final String userLoginInfoKey = "userLoginInfo";
    private static final String userLastPlayRecordKey = "userLastPlayRecord";
    private static final String versionCodeKey = "versionCode";
    private static final String locationKey = "location";

    /**
     * The ad and dmp keys hold raw JSONArray text from toString(), not Gson output, and are parsed
     * back with new JSONArray.
     */
    private static final String adDataKey = "dmp_ad_new";
    private static final String dmpDataKey = "dmp_new";

    /**
     * The downloading and downloaded keys hold Gson JSON of a UserHistoryModel whose list holds
     * AlbumModel entries, read and written through getHistory and saveHistory.
     */
    private static final String downloadingKey = "downloading";
    private static final String downloadedKey = "downloaded";

    /**
     * Declared volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile CacheStore instance;

    public CacheStore() {
        this.store = MMKV.defaultMMKV();
    }

    public static CacheStore getInstance() {
        if (instance == null) {
            synchronized (CacheStore.class) {
                if (instance == null) {
                    instance = new CacheStore();
                }
            }
        }
        return instance;
    }
    /**
     * Exposes the underlying MMKV so callers can read or write any key directly, including the
     * keys managed here.
     */
    public MMKV getStore(){
        return this.store;
    }

    /**
     * Reads the key and then removes it before any check, so the queued ad data is used up even
     * when it is empty or fails to parse; both of those cases return null.
     */
    public JSONArray popAdData() {
        String json = store.decodeString(adDataKey);
        store.remove(adDataKey);
        if (json == null){
            return null;
        }

        try {
            if (json.isEmpty()) {
                return null;
            } else {
                return new JSONArray(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Null is stored as an empty string, which getAdData and popAdData both read back as null.
     */
    public boolean saveAdData(JSONArray array) {
        if (array == null){
            return store.encode(adDataKey,"");
        }
        String json = array.toString();
        return store.encode(adDataKey,json);
    }

    /**
     * Copies each non-null element of array onto the end of the stored array and rewrites the
     * whole entry. For example, stored [1] plus [2,3] saves [1,2,3]. A null array throws inside
     * the try and returns false, and the result reflects only the copy step because saveAdData's
     * return value is not used.
     */
    public boolean appendAdData(JSONArray array) {
        JSONArray adArr = getAdData();
        if (adArr == null) {
            adArr = new JSONArray();
        }

        try {
            for (int i = 0; i < array.length(); i++) {
                if (array.get(i) != null) {
                    adArr.put(array.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        this.saveAdData(adArr);
        return true;
    }

    /**
     * Puts obj at index length(), which is the end: for stored [a,b], obj lands at index 2.
     */
    public boolean appendAdObject(JSONObject obj) {
        JSONArray adArr = this.getAdData();

        if (adArr == null) {
            adArr = new JSONArray();
        }

        try {
            adArr.put(adArr.length(), obj);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        this.saveAdData(adArr);
        return true;
    }

    /**
     * Parses like popAdData but leaves the key in place, so repeated calls see the same data.
     */
    public JSONArray getAdData() {
        String json = store.decodeString(adDataKey);
        if (json == null){
            return null;
        }

        try {
            if (json.isEmpty()) {
                return null;
            } else {
                JSONArray result = new JSONArray(json);
                return result;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }



    public boolean saveDmpData(JSONArray array) {
        if (array == null){
            return store.encode(dmpDataKey,"");
        }
        String json = array.toString();
        return store.encode(dmpDataKey,json);
    }

    /**
     * Same merge as appendAdData, applied to the dmp key through getDmpData and saveDmpData.
     */
    public boolean appendDmpData(JSONArray array) {
        JSONArray dmpArr = getDmpData();
        if (dmpArr == null) {
            dmpArr = new JSONArray();
        }

        try {
            for (int i = 0; i < array.length(); i++) {
                if (array.get(i) != null) {
                    dmpArr.put(array.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        this.saveDmpData(dmpArr);
        return true;
    }

    /**
     * Puts obj at the end of the stored dmp array, as appendAdObject does for ads.
     */
    public boolean appendDmpObject(JSONObject obj) {
        JSONArray dmpArr = this.getDmpData();

        if (dmpArr == null) {
            dmpArr = new JSONArray();
        }

        try {
            dmpArr.put(dmpArr.length(), obj);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        this.saveDmpData(dmpArr);
        return true;
    }

    /**
     * Consumes the dmp entry as popAdData does: the key is removed before the null, empty and
     * parse checks.
     */
    public JSONArray popDmpData() {
        String json = store.decodeString(dmpDataKey);
        store.remove(dmpDataKey);
        if (json == null){
            return null;
        }

        try {
            if (json.isEmpty()) {
                return null;
            } else {
                return new JSONArray(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public JSONArray getDmpData() {
        String json = store.decodeString(dmpDataKey);
        if (json == null){
            return null;
        }

        try {
            if (json.isEmpty()) {
                return null;
            } else {
                return new JSONArray(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * General writer for any key holding a UserHistoryModel; the downloading and downloaded
     * helpers call it with their fixed keys.
     */
    public boolean saveHistory(String key, UserHistoryModel history) {
        if (history == null){
            return store.encode(key,"");
        }
        String json = GsonUtils.toJson(history);
        return store.encode(key,json);
    }

    /**
     * Only an absent key is filtered out. The empty string left by saving null goes to Gson, which
     * returns null for empty input.
     */
    public UserHistoryModel getHistory(String store_key) {
        String json = store.decodeString(store_key);
        if (json == null){
            return null;
        }
        return GsonUtils.fromJson(json, UserHistoryModel.class);
    }

    public AlbumModel findDownloading(String name) {
        return findDownloadingByName(downloadingKey, name);
    }

    /**
     * Linear search by the download task entity's name, returning the first match. A stored model
     * must carry a non-null history list and task entity on every entry.
     */
    public AlbumModel findDownloadingByName(String store_key, String name) {
        UserHistoryModel history = getHistory(store_key);
        if (history !=null){
            for (AlbumModel model : history.getHistoryList()) {
                if (Objects.equals(model.getDownloadTaskEntity().getName(),name)) {
                    return model;
                }
            }
        }
        return null;
    }

    /**
     * Matches on album id rather than on task name, unlike findDownloading.
     */
    public AlbumModel findDownloaded(String albumId) {
        UserHistoryModel history = getDownloaded();
        if (history !=null){
            for (AlbumModel model : history.getHistoryList()) {
                if (Objects.equals(model.getAlbumId(), albumId)) {
                    return model;
                }
            }
        }
        return null;
    }

    public UserHistoryModel getDownloaded() {
        return getHistory(downloadedKey);
    }

    public UserHistoryModel getDownloading() {
        return getHistory(downloadingKey);
    }

    public boolean removeDownloading(String id) {
        return removeDownloadHistory(downloadingKey, id);
    }

    /**
     * Deletes entries whose task name equals name and saves the list back. It returns true
     * whenever a stored model exists, whether or not anything matched, and false only when the key
     * is absent.
     */
    public boolean removeDownloadHistory(String store_key, String name) {
        UserHistoryModel history = getHistory(store_key);
        if (history !=null){
            for (int i = 0; i < history.getHistoryList().size(); i++) {
                if (history.getHistoryList().get(i).getDownloadTaskEntity().getName().equals(name)) {
                    history.getHistoryList().remove(i);
                }
            }
            this.saveHistory(store_key, history);
            return true;
        }
        return false;
    }

    public boolean saveDownloaded(UserHistoryModel history) {
        return saveHistory(downloadedKey, history);
    }
    public boolean saveDownloading(UserHistoryModel history) {
        return saveHistory(downloadingKey, history);
    }


    /**
     * Merges one finished download into the downloaded list. The episode recorded is
     * model.getmCacheEpisodes(), and it gets the video size and file path from the model's
     * download task entity before it is stored.
     */
    public void addDownloaded(AlbumModel model) {
        UserHistoryModel downloadedModel = getHistory(downloadedKey);
        if (downloadedModel == null) {
            downloadedModel = new UserHistoryModel();
        }
        List<AlbumModel> downloadedList = downloadedModel.getHistoryList();
        if (downloadedList == null) {// 没有保存缓存历史记录
            // On the first save the model's own cache-episode list receives the episode, so the
            // model must arrive with a non-null getCacheEpisodesList.
            List<AlbumModel> albumList = new ArrayList<>();
            List<PlayEpisodesModel> episodesList = model.getCacheEpisodesList();
            model.getmCacheEpisodes().setVideoSize(model.getDownloadTaskEntity().getVideoSize());
            model.getmCacheEpisodes().setCacheFilePath(model.getDownloadTaskEntity().getPath());
            episodesList.add(model.getmCacheEpisodes());
            model.setCacheEpisodesList(episodesList);
            albumList.add(0,model);
            downloadedModel.setHistoryList(albumList);
            saveDownloaded(downloadedModel);
        } else {// 有历史记录，添加更新
            // For example, stored [A(e1)] plus model A carrying e2 becomes [A(e1,e2)], and plus
            // model B carrying e1 becomes [A(e1), B(e1)].
            int cacheAlbumIndex = -1;
            // The scan does not stop at the first album match, so every stored album with the same
            // id gets the episode merged.
            for (int i = 0; i < downloadedList.size(); i++) {
                AlbumModel albumModel = downloadedList.get(i);
                if (albumModel.getAlbumId().equals(model.getAlbumId())) {
                    // 有相同id的album，直接更新album的剧集列表
                    List<PlayEpisodesModel> episodesList = albumModel.getCacheEpisodesList();
                    int cacheEpisodeValue = -1;
                    for (int j = 0; j < episodesList.size(); j++) {
                        PlayEpisodesModel episodesModel = episodesList.get(j);
                        //更新已经缓存的剧集
                        if(episodesModel.getGlobalVid() != null && model.getmCacheEpisodes().getGlobalVid() != null){
                            if (Objects.equals(model.getmCacheEpisodes().getGlobalVid(), episodesModel.getGlobalVid())){
                                episodesModel.setCacheFilePath(model.getDownloadTaskEntity().getPath());
                                episodesModel.setVideoSize(model.getDownloadTaskEntity().getVideoSize());
                                // Every match gets the new path and size. cacheEpisodeValue ends
                                // as the last matching index, and below only whether it is still
                                // -1 matters.
                                cacheEpisodeValue = j;
                            }
                        }else{
                            if (Objects.equals(model.getmCacheEpisodes().getPlayLink(), episodesModel.getPlayLink())){
                                episodesModel.setCacheFilePath(model.getDownloadTaskEntity().getPath());
                                episodesModel.setVideoSize(model.getDownloadTaskEntity().getVideoSize());
                                cacheEpisodeValue = j;
                            }
                        }
                    }
                    if (cacheEpisodeValue == -1){ // 新剧集加入缓存
                        model.getmCacheEpisodes().setVideoSize(model.getDownloadTaskEntity().getVideoSize());
                        model.getmCacheEpisodes().setCacheFilePath(model.getDownloadTaskEntity().getPath());
                        episodesList.add(model.getmCacheEpisodes());
                    }
                    albumModel.setCacheEpisodesList(episodesList);
                    cacheAlbumIndex = i;
                }
            }
            if (cacheAlbumIndex == -1){ // 新album加入缓存
                List<PlayEpisodesModel> episodesList = new ArrayList<>();
                model.getmCacheEpisodes().setVideoSize(model.getDownloadTaskEntity().getVideoSize());
                model.getmCacheEpisodes().setCacheFilePath(model.getDownloadTaskEntity().getPath());
                episodesList.add(model.getmCacheEpisodes());

                model.setCacheEpisodesList(episodesList);
                // A new album is appended at the end of the existing list.
                downloadedList.add(model);
            }
            downloadedModel.setHistoryList(downloadedList);
            saveDownloaded(downloadedModel);
        }
    }

    /**
     * Replaces the cache-episode list of each stored album whose id matches. Albums that are not
     * found are not added, and nothing is written when no list is stored yet.
     */
    public void updateDownloaded(AlbumModel model) {
        UserHistoryModel downloadedModel = getHistory(downloadedKey);
        if (downloadedModel == null) {
            downloadedModel = new UserHistoryModel();
        }
        List<AlbumModel> downloadedList = downloadedModel.getHistoryList();
        if (downloadedList != null) {// 有历史记录，添加更新
            for (int i = 0; i < downloadedList.size(); i++) {
                AlbumModel albumModel = downloadedList.get(i);
                if (albumModel.getAlbumId().equals(model.getAlbumId())) {
                    albumModel.setCacheEpisodesList(model.getCacheEpisodesList());
                }
            }
            downloadedModel.setHistoryList(downloadedList);
            saveDownloaded(downloadedModel);
        }
    }

    public void addDownloading(AlbumModel model) {
        addHistory(downloadingKey, model);
    }

    /**
     * Keeps entries unique by task name. A matching entry is removed and the model is re-inserted
     * at that index, so a re-added download keeps its place, while an unknown name is appended.
     * For example, [a,b,c] with a new b gives [a,b',c].
     */
    public void addHistory(String key, AlbumModel model) {
        UserHistoryModel downloadedModel = getHistory(key);
        if (downloadedModel == null) {
            downloadedModel = new UserHistoryModel();
        }
        List<AlbumModel> downloadedList = downloadedModel.getHistoryList();
        if (downloadedList == null) {// 没有保存缓存历史记录
            List<AlbumModel> downList = new ArrayList<>();
            downList.add(model);
            downloadedModel.setHistoryList(downList);
            saveHistory(key, downloadedModel);
        } else {
            int repeatValue = -1;
            for (int i = 0; i < downloadedList.size(); i++) {
                if (Objects.equals(downloadedList.get(i).getDownloadTaskEntity().getName(), model.getDownloadTaskEntity().getName())) {
                    downloadedList.remove(i);
                    repeatValue = i;
                }
            }
            if (repeatValue == -1) {
                downloadedList.add(model);
            }else{
                downloadedList.add(repeatValue,model);
            }
            // Logs each entry's cache-episode play link, so every stored entry must have a
            // non-null getmCacheEpisodes when this runs.
            for (int i = 0; i < downloadedList.size(); i++) {
                LogUtil.logError("mmk------",downloadedList.get(i).getmCacheEpisodes().getPlayLink());
            }
            downloadedModel.setHistoryList(downloadedList);
            saveHistory(key, downloadedModel);
        }
    }

    /**
     * Deleting the key makes the matching getter return null, the same as if nothing had ever been
     * saved.
     */
    public void clearDownloaded() {
        removeKey(downloadedKey);
    }

    public void clearDownloading() {
        removeKey(downloadingKey);
    }

    public void clearDramaHistory() {
        removeKey(userDramaHistoryKey);
    }

    public void clearPlayHistory() {
        removeKey(userPlayHistoryKey);
    }

    public void clearFavorite() {
        removeKey(userFavoriteKey);
    }

    /**
     * decodeString returns defaultValue when the key is absent, and that value is then parsed like
     * stored JSON, so it must be AppConfigBean JSON or null.
     */
    public AppConfigBean getAppConfig(@Nullable String defaultValue) {
        String json = store.decodeString(appConfigKey,defaultValue);
        if (json == null){
            return null;
        }
        return GsonUtils.fromJson(json, AppConfigBean.class);
    }

    public boolean saveAppConfig(@Nullable AppConfigBean model) {
        if (model == null){
            return store.encode(appConfigKey,"");
        }
        String json = GsonUtils.toJson(model);
        return store.encode(appConfigKey,json);
    }

    /**
     * Both a null and an empty string give null here, whereas getAppConfig passes an empty value
     * on to Gson.
     */
    public List<String> getSearchHot(@Nullable String defaultValue) {
        String json = store.decodeString(appSearchHotKey,defaultValue);
        if (json == null || json.isEmpty()){
            return null;
        }
        // The anonymous TypeToken subclass keeps the ArrayList<String> type argument at runtime,
        // so Gson builds a list of strings.
        return GsonUtils.fromJson(json, new com.google.gson.reflect.TypeToken<ArrayList<String>>() { }.getType());
    }

    /**
     * A null list is serialized by Gson as the text null, which getSearchHot parses back to null.
     */
    public Boolean saveSearchHot(List<String> list) {
        String json = GsonUtils.toJson(list);
        return store.encode(appSearchHotKey,json);
    }

    /**
     * Uses the same absent-key default as getAppConfig, so defaultValue must be UserInfoModel JSON
     * or null.
     */
    public UserInfoModel getUserInfo(@Nullable String defaultValue) {
        String json = store.decodeString(userInfoKey,defaultValue);
        if (json == null){
            return null;
        }
        return GsonUtils.fromJson(json, UserInfoModel.class);
    }

    public boolean saveUserInfo(@Nullable UserInfoModel model) {
        if (model == null){
            return store.encode(userInfoKey,"");
        }
        String json = GsonUtils.toJson(model);
        return store.encode(userInfoKey,json);
    }

    public void clearUserInfo() {
        removeKey(userInfoKey);
    }

    /**
     * Uses the same absent-key default handling, so defaultValue must be UserBean JSON or null.
     */
    public UserBean getUserConfig(@Nullable String defaultValue) {
        String json = store.decodeString(userConfigKey,defaultValue);
        if (json == null){
            return null;
        }
        return GsonUtils.fromJson(json, UserBean.class);
    }

    public boolean saveUserConfig(@Nullable UserBean model) {
        if (model == null){
            return store.encode(userConfigKey,"");
        }
        String json = GsonUtils.toJson(model);
        return store.encode(userConfigKey,json);
    }

    public boolean saveDrama(DramaHistoryModel model){
        if (model == null){
            return store.encode(userDramaHistoryKey,"");
        }
        String json = GsonUtils.toJson(model);
        return store.encode(userDramaHistoryKey,json);
    }

    public DramaHistoryModel getDramaHistory() {
        String json = store.decodeString(userDramaHistoryKey);
        if (json == null){
            return null;
        }
        return GsonUtils.fromJson(json, DramaHistoryModel.class);
    }

    /**
     * Moves the drama to the front: entries with the same id are dropped and the model is placed
     * at index 0, so the list runs from most recent to oldest. For example, [x,y,z] with a new y
     * gives [y,x,z]. This always returns true.
     */
    public boolean addDrama(DramaInfoBean model) {
        DramaHistoryModel dramaHistory = getDramaHistory();
        if (dramaHistory == null){
            dramaHistory = new DramaHistoryModel();
        }
        List<DramaInfoBean> dramaHistoryList = dramaHistory.getHistoryList();
        if (dramaHistoryList == null){
            List<DramaInfoBean> dramaHistories = new ArrayList<>();
            dramaHistories.add(0,model);
            dramaHistory.setHistoryList(dramaHistories);
            saveDrama(dramaHistory);
            return true;
        }

        for (int i = 0; i < dramaHistoryList.size(); i++) {
            if (dramaHistoryList.get(i).getId() == model.getId()){
                dramaHistoryList.remove(i);
            }
        }
        dramaHistoryList.add(0,model);

        dramaHistory.setHistoryList(dramaHistoryList);
        saveDrama(dramaHistory);

        return true;
    }

    /**
     * Returns false when nothing is stored or the stored list is empty. Otherwise it deletes
     * entries with the matching id, saves, and returns true even if nothing matched.
     */
    public boolean removeDrama(long historyId) {
        DramaHistoryModel dramaHistory = getDramaHistory();
        if (dramaHistory !=null){
            if (dramaHistory.getHistoryList().size() > 0){
                for (int i = 0; i < dramaHistory.getHistoryList().size(); i++) {
                    if (dramaHistory.getHistoryList().get(i).getId() == historyId){
                        dramaHistory.getHistoryList().remove(i);
                    }
                }
                this.saveDrama(dramaHistory);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first entry whose id equals historyId, or null when none is stored or none
     * matches.
     */
    public DramaInfoBean findDrama(long historyId){
        DramaHistoryModel dramaHistory = getDramaHistory();
        if (dramaHistory !=null){
            if (dramaHistory.getHistoryList().size() > 0){
                for (int i = 0; i < dramaHistory.getHistoryList().size(); i++) {
                    if (dramaHistory.getHistoryList().get(i).getId() == historyId){
                        return dramaHistory.getHistoryList().get(i);
                    }
                }
            }
        }
        return null;
    }
    public boolean saveSearchHistory(@Nullable SearchHistoryModel model) {
        if (model == null){
            return store.encode(userSearchHistoryKey,"");
        }
        String json = GsonUtils.toJson(model);
        return store.encode(userSearchHistoryKey,json);
    }

    /**
     * Treats an empty stored string, such as the one written by saving null, as no history.
     */
    public SearchHistoryModel getSearchHistory(@Nullable String defaultValue) {
        String json = store.decodeString(userSearchHistoryKey,defaultValue);
        if (json == null || json.isEmpty()){
            return null;
        }
        return GsonUtils.fromJson(json, SearchHistoryModel.class);
    }

    public boolean savePlayHistory(UserHistoryModel model) {
        if (model == null){
            return store.encode(userPlayHistoryKey,"");
        }
        String json = GsonUtils.toJson(model);
        return store.encode(userPlayHistoryKey,json);
    }

    /**
     * Uses the same move-to-front rule as addDrama, keyed by album id, so the album played most
     * recently is first.
     */
    public boolean addPlayHistory(AlbumModel model) {
        UserHistoryModel playHistory = getPlayHistory();
        if (playHistory == null){
            playHistory = new UserHistoryModel();
        }
        List<AlbumModel> playHistoryList = playHistory.getHistoryList();
        if (playHistoryList == null){
            List<AlbumModel> playHistories = new ArrayList<>();
            playHistories.add(0,model);
            playHistory.setHistoryList(playHistories);
            savePlayHistory(playHistory);
            return true;
        }

        for (int i = 0; i < playHistoryList.size(); i++) {
            if (playHistoryList.get(i).getAlbumId().equals(model.getAlbumId())){
                playHistoryList.remove(i);
            }
        }
        playHistoryList.add(0,model);

        playHistory.setHistoryList(playHistoryList);
        savePlayHistory(playHistory);

        return true;
    }

    public UserHistoryModel getPlayHistory() {
        String json = store.decodeString(userPlayHistoryKey);
        if (json == null){
            return null;
        }
        return GsonUtils.fromJson(json, UserHistoryModel.class);
    }

    /**
     * Returns the first album in the play history with this id, or null.
     */
    public AlbumModel findPlayHistoryAlbum(String albumId){
        UserHistoryModel playHistory = getPlayHistory();
        if (playHistory !=null){
            if (playHistory.getHistoryList().size() > 0){
                for (int i = 0; i < playHistory.getHistoryList().size(); i++) {
                    if (playHistory.getHistoryList().get(i).getAlbumId().equals(albumId)){
                        return playHistory.getHistoryList().get(i);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns true only when a non-empty list was stored, whether or not albumId matched.
     */
    public boolean removePlayHistoryItem(String albumId) {
        UserHistoryModel playHistory = getPlayHistory();
        if (playHistory !=null){
            if (playHistory.getHistoryList().size() > 0){
                for (int i = 0; i < playHistory.getHistoryList().size(); i++) {
                    if (playHistory.getHistoryList().get(i).getAlbumId().equals(albumId)){
                        playHistory.getHistoryList().remove(i);
                    }
                }
                this.savePlayHistory(playHistory);
                return true;
            }
        }
        return false;
    }

    /**
     * Works on the downloaded list: it reads it with getDownloaded, drops albums with albumId and
     * writes it back with saveDownloaded. Unlike removePlayHistoryItem, it saves and returns true
     * even for an empty list.
     */
    public boolean removeFromPlayHistory(String albumId) {
        UserHistoryModel playHistory = getDownloaded();
        if (playHistory !=null){
                for (int i = 0; i < playHistory.getHistoryList().size(); i++) {
                    if (playHistory.getHistoryList().get(i).getAlbumId().equals(albumId)){
                        playHistory.getHistoryList().remove(i);
                    }
                }
                this.saveDownloaded(playHistory);
                return true;
        }
        return false;
    }

    public boolean saveFavorite(UserHistoryModel model) {
        if (model == null){
            return store.encode(userFavoriteKey,"");
        }
        String json = GsonUtils.toJson(model);
        return store.encode(userFavoriteKey,json);
    }

    public UserHistoryModel getFavorite() {
        String json = store.decodeString(userFavoriteKey);
        if (json == null){
            return null;
        }
        return GsonUtils.fromJson(json, UserHistoryModel.class);
    }

    /**
     * Matches with Objects.equals, so a null albumId finds an entry whose id is also null.
     */
    public AlbumModel findFavorite(String albumId){
        UserHistoryModel favoriteModel = getFavorite();
        if (favoriteModel !=null){
            for (AlbumModel model : favoriteModel.getHistoryList()) {
                if (Objects.equals(model.getAlbumId(), albumId)) {
                    return model;
                }
            }
        }
        return null;
    }
    /**
     * Uses the same move-to-front rule as addPlayHistory, keyed by album id.
     */
    public boolean addFavorite(AlbumModel model) {
        UserHistoryModel favoriteModel = getFavorite();
        if (favoriteModel == null){
            favoriteModel = new UserHistoryModel();
        }
        List<AlbumModel> favoriteList = favoriteModel.getHistoryList();
        if (favoriteList == null){
            List<AlbumModel> favorites = new ArrayList<>();
            favorites.add(0,model);
            favoriteModel.setHistoryList(favorites);
            saveFavorite(favoriteModel);
            return true;
        }

        for (int i = 0; i < favoriteList.size(); i++) {
            if (favoriteList.get(i).getAlbumId().equals(model.getAlbumId())){
                favoriteList.remove(i);
            }
        }
        favoriteList.add(0,model);

        favoriteModel.setHistoryList(favoriteList);
        saveFavorite(favoriteModel);

        return true;
    }

    /**
     * Returns true whenever a favorite model is stored, even if no album matched.
     */
    public boolean removeFavoriteItem(String albumId) {
        UserHistoryModel favoriteModel = getFavorite();
        if (favoriteModel !=null){
                for (int i = 0; i < favoriteModel.getHistoryList().size(); i++) {
                    if (favoriteModel.getHistoryList().get(i).getAlbumId().equals(albumId)){
                        favoriteModel.getHistoryList().remove(i);
                    }
                }
                this.saveFavorite(favoriteModel);
                return true;
        }
        return false;
    }




    /**
     * The value is stored as Gson text of an int, so 42 is kept as the string 42. An absent key
     * with a null or empty default yields 0.
     */
    public int getVersionCode(@Nullable String defaultValue) {
        String json = store.decodeString(versionCodeKey,defaultValue);
        if (json == null || json.isEmpty()){
            return 0;
        }
        return GsonUtils.fromJson(json, new com.google.gson.reflect.TypeToken<Integer>() { }.getType());
    }

    /**
     * Encoded as a JSON string rather than with MMKV's int encoding, so getVersionCode is the
     * matching reader.
     */
    public Boolean saveVersionCode(int model) {
        String json = GsonUtils.toJson(model);
        return store.encode(versionCodeKey,json);
    }

    /**
     * Has no empty-string branch for null, unlike the other savers, so callers must pass a model.
     */
    public boolean saveLastPlayRecord(@NonNull AlbumModel model) {
        String json = GsonUtils.toJson(model);
        return store.encode(userLastPlayRecordKey,json);
    }

    public AlbumModel getLastPlayRecord() {
        String json = store.decodeString(userLastPlayRecordKey);
        if (json != null){
            return GsonUtils.fromJson(json, AlbumModel.class);
        }
        return null;
    }

    /**
     * When the key is absent, defaultValue is parsed in its place, so it must be LocationBean JSON
     * or null.
     */
    public LocationBean getLocation(@Nullable String defaultValue) {
        String json = store.decodeString(locationKey,defaultValue);
        if (json == null){
            return null;
        }
        return GsonUtils.fromJson(json, LocationBean.class);
    }

    public Boolean saveLocation(LocationBean model) {
        if (model == null){
            return store.encode(locationKey,"");
        }
        String json = GsonUtils.toJson(model);
        return store.encode(locationKey,json);
    }


    /**
     * Used by every clear method. After removal, decodeString returns null, or the supplied
     * default where a getter passes one.
     */
    public void removeKey(String key) {
        store.remove(key);
    }
}
