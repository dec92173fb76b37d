/*
 * Carries one album's catalogue details (names, images, cast, source, episode counts, badges)
 * alongside its playback state (chosen source and episode, progress, total time, finished flag),
 * download queue and recommendation list, all as plain get/set pairs with no logic linking fields.
 * Three static from overloads build an instance from a filter-list bean, a DJXDrama or a
 * play-record bean; each fills only the fields that source supplies and leaves the rest at their
 * declared initial values. A few getters swap null for a default string. Serializing an instance
 * needs every non-null field value, including the DJXDrama and all list elements, to be
 * serializable too.
 */
package com.cydarex.qkvideo.bean;

import androidx.annotation.Nullable;

import com.bytedance.sdk.djx.model.DJXDrama;

import app.util.MediaUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlbumModel<T> implements Serializable {
    /**
     * The fixed UID keeps earlier serialized instances readable after recompiling, as long as
     * field changes stay compatible under Java serialization rules.
     */
    private static final long serialVersionUID = 6315650473984522510L;
    /**
     * Returns an empty string instead of null; getDescription, getDirectorName, getPlayLink and
     * getScreenYear follow the same pattern, while most other String getters return null as
     * stored.
     */
    public String getActorName() {
        return actorName==null?"":actorName;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getBadgeColor() {
        return badgeColor;
    }

    public String getBadgeFontColor() {
        return badgeFontColor;
    }

    public String getBadgeName() {
        return badgeName;
    }

    public String getBadgeUrl() {
        return badgeUrl;
    }

    /**
     * Starts as an empty ArrayList, so it is non-null unless setCacheEpisodesList is given null;
     * the field itself is returned, so adding to the result changes this model.
     */
    public List<PlayEpisodesModel> getCacheEpisodesList() {
        return cacheEpisodesList;
    }

    /**
     * Stays -1 until setCacheIndex is called; none of the from factories assign it.
     */
    public int getCacheIndex() {
        return cacheIndex;
    }

    /**
     * Is -1 unless set; from(PlayRecordBean) fills it only when the record's current episode
     * passes the MediaUtils.isInt check.
     */
    public int getCurIndex() {
        return curIndex;
    }

    public String getCurrentEpisode() {
        return currentEpisode;
    }

    public String getDescription() {
        return description ==null?"": description;
    }

    public String getDirectorName() {
        return directorName ==null?"": directorName;
    }

    public DownloadTaskEntity getDownloadTaskEntity() {
        return downloadTaskEntity;
    }

    public DJXDrama getDrama() {
        return drama;
    }

    public String getDramaType() {
        return dramaType;
    }

    public String getEpisodeStatus() {
        return episodeStatus;
    }

    /**
     * Starts as an empty string, but from(PlayRecordBean) copies the record's value without a null
     * check.
     */
    public String getEpisodes() {
        return episodes;
    }

    public int getIsFreeTime() {
        return isFreeTime;
    }

    public int getIsPay() {
        return isPay;
    }

    /**
     * Null until setModuleReferralList is called; no factory here fills it, and getSourceList
     * behaves the same way.
     */
    public List<ModuleReferralListBean> getModuleReferralList() {
        return moduleReferralList;
    }

    public String getModuleType() {
        return moduleType;
    }

    public String getName() {
        return name;
    }

    public String getPicH() {
        return picH;
    }

    public String getPicW() {
        return picW;
    }

    public String getPlayCode() {
        return playCode;
    }

    public String getPlayLink() {
        return playLink ==null?"": playLink;
    }

    public String getPlayType() {
        return playType;
    }

    public String getScore() {
        return score;
    }

    public String getScreenYear() {
        return screenYear==null?"":screenYear;
    }

    /**
     * A null showType reads as "1", so a model from the no-arg constructor reports "1";
     * from(DJXDrama) stores "101" instead.
     */
    public String getShowType() {
        return showType==null?"1":showType;
    }

    public String getSource() {
        return source==null?"-1":source;
    }

    public List<PlaySourceModel> getSourceList() {
        return sourceList;
    }

    public String getSourceName() {
        return sourceName;
    }

    /**
     * Starts as an empty string; only from(FilterBean.ListBean) overwrites it, copying whatever
     * the bean holds.
     */
    public String getSubName() {
        return subName;
    }

    public String getTagsName() {
        return tagsName;
    }

    public String getUpdateCycle() {
        return updateCycle;
    }

    public String getUpdatedTs() {
        return updatedTs;
    }

    /**
     * A null videoType reads as "1"; the "-1" stored by from(DJXDrama) is returned unchanged.
     */
    public String getVideoType() {
        return videoType ==null?"1":videoType;
    }

    public String getWonderfulEpisode() {
        return wonderfulEpisode;
    }

    public String getWonderfulTime() {
        return wonderfulTime;
    }

    public String getdLink() {
        return dLink;
    }


    public PlayEpisodesModel getmCacheEpisodes() {
        return mCacheEpisodes;
    }

    /**
     * Parsed from a play record's percent string; stays 0 when that string is null or rejected by
     * MediaUtils.isInt.
     */
    public int getmCurPercent() {
        return mCurPercent;
    }

    public PlayEpisodesModel getmCurrPlayEpisodes() {
        return mCurrPlayEpisodes;
    }

    public PlaySourceModel getmCurrPlaySource() {
        return mCurrPlaySource;
    }

    /**
     * Stays 0 unless from(PlayRecordBean) finds a progress string that MediaUtils.isLongNumber
     * accepts; the value is not checked against mTotalTime.
     */
    public long getmCurrentProcess() {
        return mCurrentProcess;
    }

    public String getmRefer() {
        return mRefer;
    }

    public long getmTotalTime() {
        return mTotalTime;
    }

    public boolean isInstant() {
        return isInstant;
    }

    public boolean ismIsSelected() {
        return mIsSelected;
    }

    public boolean ismPlayFinished() {
        return mPlayFinished;
    }

    public void setActorName(String actorName) {
        this.actorName = actorName;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setBadgeColor(String badgeColor) {
        this.badgeColor = badgeColor;
    }

    public void setBadgeFontColor(String badgeFontColor) {
        this.badgeFontColor = badgeFontColor;
    }

    public void setBadgeName(String badgeName) {
        this.badgeName = badgeName;
    }

    public void setBadgeUrl(String badgeUrl) {
        this.badgeUrl = badgeUrl;
    }

    public void setCacheEpisodesList(List<PlayEpisodesModel> cacheEpisodesList) {
        this.cacheEpisodesList = cacheEpisodesList;
    }

    public void setCacheIndex(int cacheIndex) {
        this.cacheIndex = cacheIndex;
    }

    public void setCurIndex(int curIndex) {
        this.curIndex = curIndex;
    }

    public void setCurrentEpisode(String currentEpisode) {
        this.currentEpisode = currentEpisode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDirectorName(String directorName) {
        this.directorName = directorName;
    }

    public void setDownloadTaskEntity(DownloadTaskEntity downloadTaskEntity) {
        this.downloadTaskEntity = downloadTaskEntity;
    }

    public void setDrama(DJXDrama drama) {
        this.drama = drama;
    }

    public void setDramaType(String dramaType) {
        this.dramaType = dramaType;
    }

    public void setEpisodeStatus(String episodeStatus) {
        this.episodeStatus = episodeStatus;
    }

    public void setEpisodes(String episodes) {
        this.episodes = episodes;
    }

    public void setInstant(boolean instant) {
        isInstant = instant;
    }

    public void setIsFreeTime(int isFreeTime) {
        this.isFreeTime = isFreeTime;
    }

    public void setIsPay(int isPay) {
        this.isPay = isPay;
    }

    public void setModuleReferralList(List<ModuleReferralListBean> moduleReferralList) {
        this.moduleReferralList = moduleReferralList;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicH(String picH) {
        this.picH = picH;
    }

    public void setPicW(String picW) {
        this.picW = picW;
    }

    public void setPlayCode(String playCode) {
        this.playCode = playCode;
    }

    public void setPlayLink(String playLink) {
        this.playLink = playLink;
    }

    public void setPlayType(String playType) {
        this.playType = playType;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setScreenYear(String screenYear) {
        this.screenYear = screenYear;
    }

    /**
     * Storing null here is hidden from readers, because getShowType then answers "1".
     */
    public void setShowType(String showType) {
        this.showType = showType;
    }

    /**
     * Null is accepted; getSource maps it to "-1".
     */
    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceList(List<PlaySourceModel> sourceList) {
        this.sourceList = sourceList;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public void setTagsName(String tagsName) {
        this.tagsName = tagsName;
    }

    public void setUpdateCycle(String updateCycle) {
        this.updateCycle = updateCycle;
    }


    public void setUpdatedTs(String updatedTs) {
        this.updatedTs = updatedTs;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public void setWonderfulEpisode(String wonderfulEpisode) {
        this.wonderfulEpisode = wonderfulEpisode;
    }

    public void setWonderfulTime(String wonderfulTime) {
        this.wonderfulTime = wonderfulTime;
    }

    public void setdLink(String dLink) {
        this.dLink = dLink;
    }

    public void setmCacheEpisodes(PlayEpisodesModel mCacheEpisodes) {
        this.mCacheEpisodes = mCacheEpisodes;
    }

    public void setmCurPercent(int mCurPercent) {
        this.mCurPercent = mCurPercent;
    }

    public void setmCurrPlayEpisodes(PlayEpisodesModel mCurrPlayEpisodes) {
        this.mCurrPlayEpisodes = mCurrPlayEpisodes;
    }

    public void setmCurrPlaySource(PlaySourceModel mCurrPlaySource) {
        this.mCurrPlaySource = mCurrPlaySource;
    }

    public void setmCurrentProcess(long mCurrentProcess) {
        this.mCurrentProcess = mCurrentProcess;
    }

    public void setmIsSelected(boolean mIsSelected) {
        this.mIsSelected = mIsSelected;
    }

    public void setmPlayFinished(boolean mPlayFinished) {
        this.mPlayFinished = mPlayFinished;
    }

    public void setmRefer(String mRefer) {
        this.mRefer = mRefer;
    }

    public void setmTotalTime(long mTotalTime) {
        this.mTotalTime = mTotalTime;
    }

    private String albumId; //专辑id
    private String name; //专辑名称
    private String picH; //竖图
    private String picW; //横图
    private @Nullable String source; //播放源ID
    private String score; //分数
    private String videoType; //视频类型
    private String showType; //展示类型
    private String playType; //播放类型
    private String currentEpisode; //当前第几集
    private String areaName; //地区
    private String actorName; //演员
    private String description; //描述
    private String directorName; //导演
    private String playLink; //播放详情页地址
    private String screenYear; //出品年份
    private String episodeStatus; //是否完结
    private String wonderfulTime; //片花时长
    private String wonderfulEpisode; //片花集数
    private String subName = ""; //描述信息

    private String dLink;
    private PlaySourceModel mCurrPlaySource;
    private PlayEpisodesModel mCurrPlayEpisodes;
    private PlayEpisodesModel mCacheEpisodes;
    private boolean mIsSelected;
    /**
     * -1 is the unset value; a parsed record can set 0, so a test for no index must compare with
     * -1.
     */
    private int curIndex = -1;
    private int mCurPercent;
    private long mCurrentProcess;//当前进度
    private long mTotalTime;//视频总时间
    private boolean mPlayFinished;//视频是否播完了

    private DownloadTaskEntity downloadTaskEntity;
    private List<PlaySourceModel> sourceList; //源列表
    /**
     * Created eagerly so callers can add episodes without a null check.
     */
    private List<PlayEpisodesModel> cacheEpisodesList = new ArrayList<>(); //待下载剧集
    private List<ModuleReferralListBean> moduleReferralList; //推荐列表
    private String playCode;
    private String mRefer;
    private String sourceName; //源名称
    private String updatedTs;
    /**
     * Empty string by default rather than null.
     */
    private String episodes = "";
    private int isPay; //是否支付
    private int isFreeTime; //是否限免
    private boolean isInstant = false;
    /**
     * The four badge strings default to empty, so their getters return null only after a setter
     * stores null.
     */
    private String badgeName = "";
    private String badgeColor = "";
    private String badgeUrl = "";
    private String badgeFontColor = "";
    private String tagsName; //标签名称
    private DJXDrama drama; //抖音短剧数据
    /**
     * moduleType and updateCycle also default to empty strings.
     */
    private String moduleType = "";
    private String updateCycle = "";//剧集更新周期
    private String dramaType;

    /**
     * Stays -1 until setCacheIndex is called.
     */
    private int cacheIndex = -1;

    /**
     * Holds one recommended album; field names are snake_case apart from playType, and every
     * getter returns the stored value, null included, with no defaults.
     */
    public static class ModuleReferralListBean implements Serializable {

        private String album_id;
        private String name;
        private String pic_h;
        private String pic_w;
        private String play_link;
        private String sub_name;
        private String tags_name;
        private String video_type;
        private String playType;

        public String getAlbum_id() {
            return album_id;
        }

        public String getName() {
            return name;
        }

        public String getPic_h() {
            return pic_h;
        }

        public String getPic_w() {
            return pic_w;
        }

        public String getPlayType() {
            return playType;
        }

        public String getPlay_link() {
            return play_link;
        }

        public String getSub_name() {
            return sub_name;
        }

        public String getTags_name() {
            return tags_name;
        }

        public String getVideo_type() {
            return video_type;
        }

        public void setAlbum_id(String album_id) {
            this.album_id = album_id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPic_h(String pic_h) {
            this.pic_h = pic_h;
        }

        public void setPic_w(String pic_w) {
            this.pic_w = pic_w;
        }

        public void setPlay_link(String play_link) {
            this.play_link = play_link;
        }

        public void setSub_name(String sub_name) {
            this.sub_name = sub_name;
        }

        public void setTags_name(String tags_name) {
            this.tags_name = tags_name;
        }

        public void setVideo_type(String video_type) {
            this.video_type = video_type;
        }

        public void setPlayType(String playType) {
            this.playType = playType;
        }
    }

    /**
     * Leaves every field at its declared initial value: curIndex and cacheIndex -1, empty strings
     * for subName, episodes, badges, moduleType and updateCycle, and an empty cacheEpisodesList.
     */
    public AlbumModel() {
    }

    /**
     * Copies display and metadata fields one for one from a filter result; playback, download,
     * badge and list fields keep their initial values.
     */
    public static AlbumModel from(FilterBean.ListBean bean) {
        AlbumModel albumModel = new AlbumModel();
        albumModel.setAlbumId(bean.getAlbumId());
        albumModel.setName(bean.getName());
        albumModel.setPicH(bean.getPicH());
        albumModel.setPicW(bean.getPicW());
        albumModel.setSource(bean.getSource());
        albumModel.setScore(bean.getScore());
        albumModel.setVideoType(bean.getVideoType());
        albumModel.setShowType(bean.getShowType());
        albumModel.setPlayType(bean.getPlayType());
        albumModel.setCurrentEpisode(bean.getCurrentEpisode());
        albumModel.setAreaName(bean.getAreaName());
        albumModel.setActorName(bean.getActorName());
        albumModel.setDescription(bean.getDescription());
        albumModel.setDirectorName(bean.getDirectorName());
        albumModel.setPlayLink(bean.getPlayLink());
        albumModel.setScreenYear(bean.getScreenYear());
        albumModel.setEpisodeStatus(bean.getEpisodeStatus());
        albumModel.setWonderfulTime(bean.getWonderfulTime());
        albumModel.setWonderfulEpisode(bean.getWonderfulEpisode());
        albumModel.setSubName(bean.getSubName());
        return  albumModel;
    }


    /**
     * Keeps the DJXDrama object itself and copies its id, title, cover image, description and
     * type; the cover goes to picH, so picW stays null.
     */
    public static AlbumModel from(DJXDrama drama) {
        AlbumModel albumModel = new AlbumModel();
        albumModel.setDrama(drama);
        // String.valueOf turns the numeric id into the String albumId, e.g. an id of 42 becomes
        // "42".
        albumModel.setAlbumId(String.valueOf(drama.id));
        albumModel.setName(drama.title);
        albumModel.setPicH(drama.coverImage);
        albumModel.setDescription(drama.desc);
        albumModel.setDramaType(drama.type);
        // Fixed showType "101" and videoType "-1" override the "1" that getShowType and
        // getVideoType would report for null.
        albumModel.setShowType("101");
        albumModel.setVideoType("-1");
        return  albumModel;
    }

    /**
     * Copies name, picW, video type, source, source name, timestamp and episodes from a play
     * record, and parses episode index, progress and percent from strings only when they pass the
     * number checks.
     */
    public static AlbumModel from(PlayRecordBean bean) {
        AlbumModel albumModel = new AlbumModel();
        albumModel.setAlbumId(bean.getAlbumId());
        albumModel.setName(bean.getVideoName());
        albumModel.setPicW(bean.getPicW());
        albumModel.setVideoType(bean.getVideoType());

        // Integer.parseInt runs only when the string is non-null and MediaUtils.isInt accepts it;
        // for "3" curIndex becomes 3, while a rejected string leaves it at -1.
        if (bean.getCurrentEpisode()!=null && MediaUtils.isInt(bean.getCurrentEpisode())){
            albumModel.setCurIndex(Integer.parseInt(bean.getCurrentEpisode())); //下标
        }
        // Same guard using MediaUtils.isLongNumber and Long.parseLong; a null or rejected progress
        // leaves mCurrentProcess at 0.
        if (bean.getProgress()!=null&& MediaUtils.isLongNumber(bean.getProgress())){
            albumModel.setmCurrentProcess(Long.parseLong(bean.getProgress())); //进度
        }
        // A null or rejected percent leaves mCurPercent at 0.
        if (bean.getPercent()!=null && MediaUtils.isInt(bean.getPercent())){
            albumModel.setmCurPercent(Integer.parseInt(bean.getPercent()));
        }

        albumModel.setSourceName(bean.getSourceName());

        albumModel.setSource(bean.getSource());
        // Appending "" turns whatever getShowType returns into a String, so a numeric show type of
        // 2 is stored as "2".
        albumModel.setShowType(bean.getShowType()+"");
        albumModel.setUpdatedTs(bean.getUpdatedTs());
        albumModel.setEpisodes(bean.getEpisodes());
        return  albumModel;
    }
}
