package com.teltenix.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.teltenix.action.AdActionInfo;

import ad.vast.model.AdItem;
import ad.vast.model.AdPresentation;
import ad.vast.model.ButtonInfo;
import ad.vast.model.Companion;
import ad.vast.track.data.SkipTracking;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Vast广告所有数据对象
 */
public class VASTAd implements Parcelable {
	// key used when no explicit key is given
	private static final String DEFAULT_KEY = "[DEFAULT]";

	/**
	 * Reads in exactly the order writeToParcel writes (map, media list, resource list, int), so
	 * both sides must change together. Fields not read keep their initializer values in the new
	 * object: for example errorCode is -5, adType is "none", and impressionMap and the hasSend*
	 * flags start empty or false.
	 */
	public static final Parcelable.Creator<VASTAd> CREATOR = new Parcelable.Creator<VASTAd>() {
		@Override
		public VASTAd createFromParcel(Parcel parcel) {
			VASTAd ad = new VASTAd();
			ad.trackingEventMap = parcel.readHashMap(Map.class.getClassLoader());
			ad.mediaFiles = parcel.readArrayList(VASTMediaFile.class.getClassLoader());
			ad.staticResources = parcel.readArrayList(VASTStaticResource.class.getClassLoader());
			ad.adMode = parcel.readInt();
			return ad;
		}

		@Override
		public VASTAd[] newArray(int size) {
			return new VASTAd[size];
		}
	};

	/**
	 * Set and read only through its accessors and toString; no logic in this class depends on it.
	 */
	private int errorReportType;
	private List<AdPresentation> vastAdPres;
	private HeadInfo headInfo;
	/**
	 * Group key to skip-tracking entries. It is null until the first addSkipTracking call, so
	 * getSkipTrackingBeen returns null before then.
	 */
	private Map<String, List<SkipTracking>> skipTrackingBeen;
	private List<AdPresentation> interactItemInfos;
	private int adStyle;
	private ButtonInfo buttonObject;
	private int mid;
	private String planId;
	private int pairId;
	private Companion companions;
	private List<Companion> companionPlusList;
	private AdItem zipOnline;
	public int prePlay;
	private int adRollTime;
	public int reqType;
	private int skipTimeout;
	public int showType;
	private int duration;
	public String extraType;
	private String vastTargetUri;
	public int msgBox;
	private String orginTargetUri;
	public int impTp;
	private String vastTargetStyle;
	public int vipShow;
	/**
	 * Cursor into mediaFiles; null means iteration has not started. Its position is found with
	 * equals() against the list elements, not by index.
	 */
	private VASTMediaFile currentMediaFile;
	/**
	 * Cursor into staticResources, moved the same way as currentMediaFile. It can be rewound on
	 * its own through resetCurrentStaticResource.
	 */
	private VASTStaticResource currentStaticResource;
	/**
	 * The hasSend* flags are only stored here and never checked by this class; callers set and
	 * read them to avoid firing an event twice. resetTraceEvents clears only hasSendImpression.
	 */
	private boolean hasSendImpression;
	private boolean hasSendStartTrackings;
	private int cid;
	private boolean hasSendCompleteTrackings;
	private String interactJsonM;
	private boolean hasSendFirstQuartileTrackings;
	private String voiceSrc;
	private boolean isLoadFail;
	private boolean hasPosition;
	private String contLabel;
	private boolean hasSendLandTrackings;
	private boolean hasSendFullTrackings;
	private String id;
	private AdActionInfo actionInfo;
	public int tkct;
	public String reportUrl;
	private String adLostUrl;
	private boolean hasSendSkipTrackings;
	private boolean hasSendMidpointTrackings;
	private String rainId;
	private int width;
	private String countDownId;
	private int height;
	private String channelId;
	private String taskId;
	private long netTime;
	private int vastAid;
	public boolean resDownloadSuccess;
	private int delayRand;
	public int midAdTotalTime;
	public boolean supportClick;
	private String title;
	public String extraInfo;
	public String extraData;
	private String mgMiniProgramUrl;
	private String discription;
	private boolean hasSendThirdQuartileTrackings;
	private Clicks videoClick;
	private String adOrigin;
	private String bid;
	private String action;
	private boolean enabled = true;
	/**
	 * errorCode and stateCode both read -5 until a setter overwrites them.
	 */
	private int errorCode = -5;
	private int stateCode = -5;
	/**
	 * 0 means the ad never expires, because isExpired returns false for it. Any other value is
	 * compared as epoch seconds.
	 */
	private long expire = 0L;
	private String adType = "none";
	public String resInfo = "";
	private int wifiFlowState = 1;
	private int mobileFlowState = 1;
	private int roolTime = 0;
	private int close = 0;
	private boolean hasSendResourceInflat = false;
	/**
	 * Only the value 1 turns the ad log off, because shouldShowAdLog tests != 1; the default 0
	 * leaves it on.
	 */
	private int showAdLog = 0;
	private int adTimer = 1;
	private int daoTime = 5;
	/**
	 * The four button and area values read -1 until set; the class itself gives -1 no other
	 * meaning.
	 */
	public int backBtn = -1;
	public int voiceBtn = -1;
	public int clkBtn = -1;
	public int clkArea = -1;
	private String clickMacro = "";
	private int stPreTime = 3;
	private int autoLand = 0;
	private int adMode = 0;
	private int schGuideM = 0;
	private int schGuideA = 0;
	public String insertTime = null;
	private String adFrom = "mgtv";
	/**
	 * Returned live by getMediaFiles, so callers that add or remove entries also shift what
	 * nextMediaFile walks.
	 */
	private List<VASTMediaFile> mediaFiles = new ArrayList<>();
	private List<VASTStaticResource> staticResources = new ArrayList<>();
	/**
	 * Final and only ever appended to by addError; no entry is removed or de-duplicated.
	 */
	private final List<String> errors = new ArrayList<>();
	/**
	 * Not final, and addTraceUrl re-creates it if it is ever null.
	 */
	private List<String> traceUrls = new ArrayList<>();
	/**
	 * Group key to impression URLs. Within one key a URL is stored at most once, but the same URL
	 * may appear under several keys.
	 */
	private final Map<String, List<String>> impressionMap = new HashMap<>();
	/**
	 * Group key, then event name, then URLs. A null or empty key is stored as DEFAULT_KEY. This is
	 * the one map that is parcelled, and reads through getTrackingUrls add empty entries to it.
	 */
	private Map<String, Map<String, List<String>>> trackingEventMap = new HashMap<>();
	private List<String> extraTrackers = new ArrayList<>();
	private List<String> viewTrackers = new ArrayList<>();

	/**
	 * Returns the list actually stored in the map, so anything added to the result changes the ad.
	 * For example, key "" with an empty map stores a new empty list under DEFAULT_KEY and returns
	 * it. A null map yields null and nothing is created.
	 */
	private List<String> getOrCreateUrlList(Map<String, List<String>> map, String key) {
		if (map == null) {
			return null;
		}
		if (TextUtils.isEmpty(key)) {
			key = DEFAULT_KEY;
		}
		List<String> list = map.get(key);
		if (list == null) {
			list = new ArrayList<String>();
			map.put(key, list);
		}
		return list;
	}

	/**
	 * Same lookup-or-insert as getOrCreateUrlList, one level up: it returns the inner event map
	 * for a key and inserts an empty HashMap if the key is absent.
	 */
	private Map<String, List<String>> getOrCreateUrlMap(Map<String, Map<String, List<String>>> map, String key) {
		if (map == null) {
			return null;
		}
		if (TextUtils.isEmpty(key)) {
			key = DEFAULT_KEY;
		}
		Map<String, List<String>> list = map.get(key);
		if (list == null) {
			list = new HashMap<String, List<String>>();
			map.put(key, list);
		}
		return list;
	}

	/**
	 * Read-only check: unlike getImpressions it never inserts an empty list. A null map, an empty
	 * map, an absent key and an empty list all count as empty.
	 */
	private boolean isUrlListEmpty(Map<String, List<String>> map, String key) {
		boolean empty = true;
		if (map != null && !map.isEmpty()) {
			List<String> list = map.get(TextUtils.isEmpty(key) ? DEFAULT_KEY : key);
			if (list != null && !list.isEmpty()) {
				empty = false;
			}
		}
		return empty;
	}

	public String getInteractJsonM() {
		return interactJsonM;
	}

	public List<String> getMuteTrackings(String key) {
		return getTrackingUrls(key, "mute");
	}

	public void setAdTimer(int time) {
		adTimer = time;
	}

	public void setReportUrl(String url) {
		this.reportUrl = url;
	}

	// url of the first non-null media file
	public String getFirstMediaFileUrl() {
		// Ignores the cursor: it always scans from index 0 and skips null entries. For [null, A,
		// B] it returns A's value even if the cursor sits on B.
		List<VASTMediaFile> list = getMediaFiles();
		if (list != null && list.size() > 0) {
			for (VASTMediaFile file : list) {
				if (file != null) {
					return file.getValue();
				}
			}
		}
		return null;
	}

	public List<String> getSkipTrackings(String key) {
		return getTrackingUrls(key, "skip");
	}

	public void setAdLostUrl(String url) {
		adLostUrl = url;
	}

	public void setReqType(int type) {
		reqType = type;
	}

	public int getAdMode() {
		return adMode;
	}

	public List<String> getStartTrackings() {
		// Each no-argument tracking getter passes a null key, which getTrackingUrls maps to the
		// DEFAULT_KEY group.
		return getStartTrackings(null);
	}

	public void setAutoLand(int time) {
		autoLand = time;
	}

	public void setResInfo(String data) {
		resInfo = data;
	}

	public List<String> getStartTrackings(String key) {
		return getTrackingUrls(key, "start");
	}

	public void setBackBtn(int i) {
		backBtn = i;
	}

	public void setRoolTime(int timeout) {
		this.roolTime = timeout;
	}

	/**
	 * Returns the live list; addViewTracker appends without filtering empty or repeated values.
	 */
	public List<String> getViewTrackers() {
		return viewTrackers;
	}

	public List<String> getThirdQuartileTrackings() {
		return getThirdQuartileTrackings(null);
	}

	public void setBid(String id) {
		this.bid = id;
	}

	public void setSchGuideA(int state) {
		schGuideA = state;
	}

	public List<String> getThirdQuartileTrackings(String key) {
		return getTrackingUrls(key, "thirdQuartile");
	}

	public void setActionInfo(AdActionInfo actionInfo) {
		this.actionInfo = actionInfo;
	}

	public void setSchGuideM(int state) {
		schGuideM = state;
	}

	public List<VASTMediaFile> getMediaFiles() {
		return mediaFiles;
	}

	public List<String> getUnmuteTrackings() {
		return getUnmuteTrackings(null);
	}

	public void setButtonObject(ButtonInfo buttonObject) {
		this.buttonObject = buttonObject;
	}

	public void setHasSendLandTrackings(boolean hasSend) {
		hasSendLandTrackings = hasSend;
	}

	public String getMgMiniProgramUrl() {
		return mgMiniProgramUrl;
	}

	public List<String> getUnmuteTrackings(String key) {
		return getTrackingUrls(key, "unmute");
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setShowAdLog(int i) {
		showAdLog = i;
	}

	public int getMid() {
		return mid;
	}

	public List<String> getLandClickTrackings(String key) {
		return getTrackingUrls(key, "landClick");
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public void setShowType(int i) {
		showType = i;
	}

	public int getMsgBox() {
		return msgBox;
	}

	public List<AdPresentation> getVastAdPres() {
		return vastAdPres;
	}

	public void setClkArea(int i) {
		clkArea = i;
	}

	public void setSkipTimeout(int time) {
		skipTimeout = time;
	}

	// advances to the next media file, null once the last one was reached
	public VASTMediaFile nextMediaFile() {
		// With no files there is nothing to advance to, and the cursor is left untouched.
		if (mediaFiles.isEmpty()) {
			return null;
		}
		// The first call starts at index 0. For [A, B, C], successive calls give A, B, C, and then
		// null with the cursor left on C.
		if (currentMediaFile == null) {
			currentMediaFile = mediaFiles.get(0);
			return currentMediaFile;
		}
		// Once the cursor equals the last element, the walk is over, and it stays over until
		// resetTraceEvents clears the cursor.
		int last = mediaFiles.size() - 1;
		if (currentMediaFile.equals(mediaFiles.get(last))) {
			return null;
		}
		// The loop stops before last because a match there was handled above, which keeps i + 1
		// within the list. If the cursor matches no element, for example after the list was
		// replaced, the method falls through to null.
		for (int i = 0; i < last; i++) {
			if (currentMediaFile.equals(mediaFiles.get(i))) {
				currentMediaFile = mediaFiles.get(i + 1);
				return currentMediaFile;
			}
		}
		return null;
	}

	public int getVastAid() {
		return vastAid;
	}

	public void setClkBtn(int i) {
		clkBtn = i;
	}

	public void setId(String id) {
		this.id = id;
	}

	// advances to the next static resource, null once the last one was reached
	public VASTStaticResource nextStaticResource() {
		// Mirrors nextMediaFile over staticResources. resetCurrentStaticResource or
		// resetTraceEvents make the next call return element 0 again.
		if (staticResources.isEmpty()) {
			return null;
		}
		if (currentStaticResource == null) {
			currentStaticResource = staticResources.get(0);
			return currentStaticResource;
		}
		int last = staticResources.size() - 1;
		if (currentStaticResource.equals(staticResources.get(last))) {
			return null;
		}
		for (int i = 0; i < last; i++) {
			if (currentStaticResource.equals(staticResources.get(i))) {
				currentStaticResource = staticResources.get(i + 1);
				return currentStaticResource;
			}
		}
		return null;
	}

	public String getVastTargetStyle() {
		return vastTargetStyle;
	}

	public void setClickMacro(String data) {
		clickMacro = data;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public long getNetTime() {
		return netTime;
	}

	public String getVastTargetUri() {
		return vastTargetUri;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getAction() {
		return action;
	}

	public String getOrginTargetUri() {
		return orginTargetUri;
	}

	public Clicks getVideoClick() {
		return videoClick;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAdFrom() {
		return adFrom;
	}

	public int getPairId() {
		return pairId;
	}

	public int getVipShow() {
		return vipShow;
	}

	public void setClose(int value) {
		this.close = value;
	}

	public void setTkct(int tkct) {
		this.tkct = tkct;
	}

	public int getAdRollTime() {
		return adRollTime;
	}

	public String getPlanId() {
		return planId;
	}

	public String getVoiceSrc() {
		return voiceSrc;
	}

	public void setContLabel(String data) {
		contLabel = data;
	}

	public void setVastAdPres(List<AdPresentation> list) {
		vastAdPres = list;
	}

	public int getAdStyle() {
		return adStyle;
	}

	public int getPrePlay() {
		return prePlay;
	}

	public int getVoiceBtn() {
		return voiceBtn;
	}

	public void setCountDownId(String id) {
		countDownId = id;
	}

	public void setVastAid(int vastAid) {
		this.vastAid = vastAid;
	}

	public int getAdTimer() {
		return adTimer;
	}

	public String getRainId() {
		return rainId;
	}

	public List<String> getExtraTrackers() {
		return extraTrackers;
	}

	public void setDaoTime(int time) {
		daoTime = time;
	}

	public void setVastTargetStyle(String vastTargetStyle) {
		this.vastTargetStyle = vastTargetStyle;
	}

	public String getAdLostUrl() {
		return adLostUrl;
	}

	public String getReportUrl() {
		return reportUrl;
	}

	public String getAdType() {
		return adType;
	}

	public void setDelayRand(int delayRand) {
		this.delayRand = delayRand;
	}

	public void setVastTargetUri(String vastTargetUri) {
		this.vastTargetUri = vastTargetUri;
	}

	/**
	 * Gives null rather than an empty list, so callers need only one null test. getStaticResources
	 * returns the same live list without this conversion.
	 */
	public List<VASTStaticResource> getStaticResourcesOrNull() {
		if (staticResources.isEmpty()) {
			return null;
		}
		return staticResources;
	}

	public int getReqType() {
		return reqType;
	}

	public Companion getCompanions() {
		return companions;
	}

	public void setDiscription(String discription) {
		this.discription = discription;
	}

	public void setVideoClick(Clicks videoClick) {
		this.videoClick = videoClick;
	}

	public int getAutoLand() {
		return autoLand;
	}

	public String getResInfo() {
		return resInfo;
	}

	public int getWifiFlowState() {
		return wifiFlowState;
	}

	public void setStateCode(int stateCode) {
		this.stateCode = stateCode;
	}

	public void setVipShow(int i) {
		vipShow = i;
	}

	public int getBackBtn() {
		return backBtn;
	}

	public int getRoolTime() {
		return this.roolTime;
	}

	public int getMobileFlowState() {
		return mobileFlowState;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setVoiceSrc(String voiceSrc) {
		this.voiceSrc = voiceSrc;
	}

	public String getBid() {
		return bid;
	}

	public int getShowType() {
		return showType;
	}

	public int getMidAdTotalTime() {
		return midAdTotalTime;
	}

	public void setDuration(int seconds) {
		duration = seconds;
	}

	public void setVoiceBtn(int i) {
		voiceBtn = i;
	}

	public AdActionInfo getActionInfo() {
		return actionInfo;
	}

	public int getSkipTimeout() {
		return skipTimeout;
	}

	public boolean getHasSendImpression() {
		return hasSendImpression;
	}

	public void setErrorReportType(int type) {
		this.errorReportType = type;
	}

	public void setAdType(String adType) {
		this.adType = adType;
	}

	public ButtonInfo getButtonObject() {
		return buttonObject;
	}

	public String getId() {
		return id;
	}

	public boolean getHasSendCompleteTrackings() {
		return hasSendCompleteTrackings;
	}

	public void setExpire(long expire) {
		this.expire = expire;
	}

	public void setCompanions(Companion companions) {
		this.companions = companions;
	}

	public String getChannelId() {
		return channelId;
	}

	public List<VASTStaticResource> getStaticResources() {
		return staticResources;
	}

	public boolean getHasSendFirstQuartileTrackings() {
		return hasSendFirstQuartileTrackings;
	}

	public void setExtraType(String extraType) {
		this.extraType = extraType;
	}

	public void setWifiFlowState(int state) {
		wifiFlowState = state;
	}

	public int getCid() {
		return cid;
	}

	public String getTaskId() {
		return taskId;
	}

	public boolean getHasSendMidpointTrackings() {
		return hasSendMidpointTrackings;
	}

	public void setHasSendImpression(boolean hasSend) {
		hasSendImpression = hasSend;
	}

	public void setMobileFlowState(int state) {
		mobileFlowState = state;
	}

	public int getClkArea() {
		return clkArea;
	}

	public String getTitle() {
		return title;
	}

	public boolean getHasSendSkipTrackings() {
		return hasSendSkipTrackings;
	}

	public void setHasPosition(boolean bl) {
		this.hasPosition = bl;
	}

	public void setMidAdTotalTime(int time) {
		this.midAdTotalTime = time;
	}

	public int getClkBtn() {
		return clkBtn;
	}

	public int getTkct() {
		return tkct;
	}

	public boolean getHasSendStartTrackings() {
		return hasSendStartTrackings;
	}

	public void setHasSendCompleteTrackings(boolean hasSend) {
		hasSendCompleteTrackings = hasSend;
	}

	public void setSupportClick(boolean supportClick) {
		this.supportClick = supportClick;
	}

	public String getClickMacro() {
		return clickMacro;
	}

	public List<String> getTraceUrls() {
		return traceUrls;
	}

	public boolean getHasSendThirdQuartileTrackings() {
		return hasSendThirdQuartileTrackings;
	}

	public void setHasSendMidpointTrackings(boolean hasSend) {
		hasSendMidpointTrackings = hasSend;
	}

	public void loadFirstMediaFileUrl() {
		List<VASTMediaFile> list = getMediaFiles();
		if (list != null && list.size() > 0) {
			for (VASTMediaFile file : list) {
				if (file != null) {
					file.getValue();
					return;
				}
			}
		}
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public List<String> getCloseTrackings() {
		return getCloseTrackings(null);
	}

	// expire is given in seconds
	public boolean isExpired() {
		// Zero is the "no expiry" value, so it must be tested before the date conversion.
		if (0L == expire) {
			return false;
		}
		// Converts seconds to milliseconds before comparing with the current time. For example,
		// expire 100 becomes 100000 ms after the epoch, which is already past, so the result is
		// true.
		Date date = new Date(expire * 1000L);
		return new Date().after(date);
	}

	public void setHasSendResourceInflat(boolean hasSend) {
		hasSendResourceInflat = hasSend;
	}

	public void addCompanionPlus(Companion companion) {
		// The list is created lazily, so getCompanionPlusList returns null until the first add.
		// Null companions are added as given.
		if (companionPlusList == null) {
			companionPlusList = new ArrayList<>();
		}
		companionPlusList.add(companion);
	}

	public String getExtraData() {
		return extraData;
	}

	public List<String> getCloseTrackings(String key) {
		return getTrackingUrls(key, "close");
	}

	public boolean getHasPosition() {
		return hasPosition;
	}

	public void setHasSendStartTrackings(boolean hasSend) {
		hasSendStartTrackings = hasSend;
	}

	public void addCompanionItem(AdItem item) {
		// The single Companion is created on first use. This and addCompanionCreative add into
		// that same object.
		if (companions == null) {
			companions = new Companion();
		}
		companions.addItem(item);
	}

	public int getClose() {
		return this.close;
	}

	public List<String> getCompleteTrackings() {
		return getCompleteTrackings(null);
	}

	public boolean getHasSendResourceInflat() {
		return hasSendResourceInflat;
	}

	public void setHasSendThirdQuartileTrackings(boolean hasSend) {
		hasSendThirdQuartileTrackings = hasSend;
	}

	public String getAdOrigin() {
		return adOrigin;
	}

	public String getContLabel() {
		return contLabel;
	}

	public String getDiscription() {
		return discription;
	}

	public int getHeight() {
		return height;
	}

	public int getSchGuideA() {
		return schGuideA;
	}

	public int getSchGuideM() {
		return schGuideM;
	}

	public int getWidth() {
		return width;
	}

	public void addCompanionCreative(AdItem item) {
		// Adds to the same Companion as addCompanionItem, creating it on first use in the same
		// way.
		if (companions == null) {
			companions = new Companion();
		}
		companions.addItem(item);
	}

	public List<Companion> getCompanionPlusList() {
		return companionPlusList;
	}

	public List<String> getCompleteTrackings(String key) {
		return getTrackingUrls(key, "complete");
	}

	public boolean isImpressionEmpty(String key) {
		// Prefer this over getImpressions(key).isEmpty(), which would insert an empty list for an
		// unknown key.
		return isUrlListEmpty(impressionMap, key);
	}

	public void setHasSendFirstQuartileTrackings(boolean hasSend) {
		hasSendFirstQuartileTrackings = hasSend;
	}

	public void addError(String error) {
		errors.add(error);
	}

	public String getCountDownId() {
		return countDownId;
	}

	public List<String> getInsFinTrackings() {
		return getInsFinTrackings(null);
	}

	public boolean isAdStyleThree() {
		return getAdStyle() == 3;
	}

	public void setHasSendSkipTrackings(boolean hasSend) {
		hasSendSkipTrackings = hasSend;
	}

	public void addImpression(String key, String url) {
		// An empty or null URL is dropped before any list is created, so the key gets no entry
		// either.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// A null or empty key goes to DEFAULT_KEY. Adding "u" twice under null and once under "k"
		// leaves DEFAULT_KEY with [u] and k with [u].
		List<String> list = getOrCreateUrlList(impressionMap, key);
		if (list != null && !list.contains(url)) {
			list.add(url);
		}
	}

	public VASTMediaFile getCurrentMediaFile() {
		// Unlike nextMediaFile, this sets the cursor to element 0 without advancing it. For [A,
		// B], calling this first returns A, and then nextMediaFile returns B rather than A.
		if (mediaFiles.isEmpty()) {
			return null;
		}
		VASTMediaFile file = currentMediaFile;
		if (file == null) {
			file = mediaFiles.get(0);
			currentMediaFile = file;
		}
		return file;
	}

	public List<String> getInsFinTrackings(String key) {
		return getTrackingUrls(key, "insFin");
	}

	public void setHeadInfo(HeadInfo info) {
		headInfo = info;
	}

	public void addViewTracker(String tracker) {
		viewTrackers.add(tracker);
	}

	public VASTStaticResource getCurrentStaticResource() {
		// Same lazy start as getCurrentMediaFile: a first call pins the cursor to element 0, so a
		// following nextStaticResource moves on to element 1.
		if (staticResources.isEmpty()) {
			return null;
		}
		VASTStaticResource resource = currentStaticResource;
		if (resource == null) {
			resource = staticResources.get(0);
			currentStaticResource = resource;
		}
		return resource;
	}

	public List<String> getDlFinTrackings() {
		return getDlFinTrackings(null);
	}

	public void setImpTp(int i) {
		impTp = i;
	}

	public void addMediaFile(VASTMediaFile file) {
		mediaFiles.add(file);
	}

	public int getDaoTime() {
		return daoTime;
	}

	public List<String> getDlFinTrackings(String key) {
		return getTrackingUrls(key, "dlFin");
	}

	public boolean isLoadFail() {
		return isLoadFail;
	}

	public void setInsertTime(String insertTime) {
		this.insertTime = insertTime;
	}

	public int getDelayRand() {
		return delayRand;
	}

	public List<String> getInsStTrackings() {
		return getInsStTrackings(null);
	}

	public boolean hasMediaFile() {
		// Initializes the media cursor as a side effect through getCurrentMediaFile. It is false
		// for an empty list and also when element 0 is null.
		return getCurrentMediaFile() != null;
	}

	public void setInteractItemInfos(List<AdPresentation> interactItemInfos) {
		this.interactItemInfos = interactItemInfos;
	}

	public void addStaticResource(VASTStaticResource resource) {
		staticResources.add(resource);
	}

	public int getStateCode() {
		return stateCode;
	}

	public List<String> getInsStTrackings(String key) {
		return getTrackingUrls(key, "insSt");
	}

	public boolean getHasSendFullTrackings() {
		return hasSendFullTrackings;
	}

	public void setInteractJsonM(String interactJsonM) {
		this.interactJsonM = interactJsonM;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public List<String> getDlStTrackings() {
		return getDlStTrackings(null);
	}

	public boolean getHasSendLandTrackings() {
		return hasSendLandTrackings;
	}

	public void setAdMode(int adMode) {
		this.adMode = adMode;
	}

	public int getDuration() {
		return duration;
	}

	public List<String> getDlStTrackings(String key) {
		return getTrackingUrls(key, "dlSt");
	}

	public boolean shouldShowAdLog() {
		// True for every value except 1, including the default 0.
		return showAdLog != 1;
	}

	public void setLoadFail(boolean loadFail) {
		isLoadFail = loadFail;
	}

	public int getErrorReportType() {
		return errorReportType;
	}

	public List<String> getFirstQuartileTrackings() {
		return getFirstQuartileTrackings(null);
	}

	public boolean isAdModeOne() {
		// adMode is one of the four parcelled fields, so this result is the same after
		// unparcelling.
		return adMode == 1;
	}

	public void setMgMiniProgramUrl(String url) {
		this.mgMiniProgramUrl = url;
	}

	public void addTraceUrl(String url) {
		// Re-creates the list if it is null. Empty URLs are skipped, but unlike addImpression
		// repeated URLs are kept.
		if (traceUrls == null) {
			traceUrls = new ArrayList<>();
		}
		if (!TextUtils.isEmpty(url)) {
			traceUrls.add(url);
		}
	}

	public List<String> getErrors() {
		// Returns the live list built up by addError.
		return errors;
	}

	public List<String> getFirstQuartileTrackings(String key) {
		return getTrackingUrls(key, "firstQuartile");
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public void addTracking(String key, String event, String url) {
		// An empty event makes getTrackingUrls return null, so nothing is stored. The URL itself
		// is not filtered, and only an exact repeat under the same key and event is skipped.
		List<String> list = getTrackingUrls(key, event);
		if (list != null && !list.contains(url)) {
			list.add(url);
		}
	}

	public long getExpire() {
		return expire;
	}

	public List<String> getFullTrackings() {
		return getFullTrackings(null);
	}

	public boolean getSupportClick() {
		return supportClick;
	}

	public void setHasSendFullTrackings(boolean hasSend) {
		hasSendFullTrackings = hasSend;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void addSkipTracking(String key, SkipTracking tracking) {
		// Lazily builds the map, so getSkipTrackingBeen returns null until the first call here.
		if (skipTrackingBeen == null) {
			skipTrackingBeen = new HashMap<>();
		}
		// Null and empty keys share the DEFAULT_KEY bucket, the same rule the URL maps use.
		if (key == null || TextUtils.isEmpty(key)) {
			key = DEFAULT_KEY;
		}
		List<SkipTracking> list = skipTrackingBeen.get(key);
		if (list == null) {
			list = new ArrayList<>();
			skipTrackingBeen.put(key, list);
		}
		// Entries are appended without a duplicate check, unlike addTracking and addImpression.
		list.add(tracking);
	}

	public String getExtraType() {
		return extraType;
	}

	public List<String> getFullTrackings(String key) {
		return getTrackingUrls(key, "full");
	}

	public void resetTraceEvents() {
		currentMediaFile = null;
		currentStaticResource = null;
		hasSendImpression = false;
	}

	public void setMsgBox(int i) {
		msgBox = i;
	}

	@Override
	public String toString() {
		// Some labels differ from the field names (for example mFlowWifiState for wifiFlowState,
		// pair_id for pairId), so search log output by the label. Not every field is listed.
		return new StringBuilder().append("VASTAd{mediaFiles=").append(mediaFiles).append(", staticResources=").append(staticResources)
				.append(", errors=").append(errors).append(", adlosturl='").append(adLostUrl).append('\'').append(", width=")
				.append(width).append(", height=").append(height).append(", taskId='").append(taskId).append('\'')
				.append(", vastAid=").append(vastAid).append(", expire=").append(expire).append(", delayRand=").append(delayRand)
				.append(", mAdtype='").append(adType).append('\'').append(", title='").append(title).append('\'')
				.append(", resInfo='").append(resInfo).append('\'').append(", MgMiniProgramUrl='").append(mgMiniProgramUrl).append('\'')
				.append(", discription='").append(discription).append('\'').append(", videoClick=").append(videoClick)
				.append(", adOrigin='").append(adOrigin).append('\'').append(", bid='").append(bid).append('\'')
				.append(", action='").append(action).append('\'').append(", mImpressionMap=").append(impressionMap)
				.append(", mVastAdPres=").append(vastAdPres).append(", mTrackingEventMap=").append(trackingEventMap)
				.append(", mInteractItemInfos=").append(interactItemInfos).append(", mButtonObject=").append(buttonObject).append(", planId='")
				.append(planId).append('\'').append(", mCompanions=").append(companions).append(", companionPlusList=").append(companionPlusList)
				.append(", zipOnline=").append(zipOnline).append(", AdRollTime=").append(adRollTime).append(", skipTimeout=").append(skipTimeout)
				.append(", duration=").append(duration).append(", adFrom='").append(adFrom).append('\'').append(", mFlowWifiState=")
				.append(wifiFlowState).append(", roolTime=").append(roolTime).append(", vastTargetURI='").append(vastTargetUri).append('\'')
				.append(", orginTargetURI='").append(orginTargetUri).append('\'').append(", vastTargetStyle='").append(vastTargetStyle)
				.append('\'').append(", close=").append(close).append(", currentMediaFile=").append(currentMediaFile)
				.append(", currentStaticResource=").append(currentStaticResource).append(", hasSendImpression=").append(hasSendImpression)
				.append(", hasSendStartTrackings=").append(hasSendStartTrackings).append(", hasSendCompleteTrackings=").append(hasSendCompleteTrackings)
				.append(", hasSendFirstQuartileTrackings=").append(hasSendFirstQuartileTrackings).append(", hasSendSkipeTrackings=").append(hasSendSkipTrackings)
				.append(", hasSendMidpointTrackings=").append(hasSendMidpointTrackings).append(", hasSendThirdQuartileTrackings=").append(hasSendThirdQuartileTrackings)
				.append(", hasSendResourceInflat=").append(hasSendResourceInflat).append(", mShowAdLog=").append(showAdLog).append(", headInfo=")
				.append(headInfo).append(", errorReportType=").append(errorReportType).append(", traceUrls=").append(traceUrls)
				.append(", skipTrackingBeen=").append(skipTrackingBeen).append(", adStyle=").append(adStyle).append(", mid=").append(mid)
				.append(", pair_id=").append(pairId).append(", ad_timer=").append(adTimer).append(", dao_time=").append(daoTime)
				.append(", pre_play=").append(prePlay).append(", req_type=").append(reqType).append(", show_type=").append(showType)
				.append(", extra_type='").append(extraType).append('\'').append(", back_btn=").append(backBtn)
				.append(", voice_btn=").append(voiceBtn).append(", clk_btn=").append(clkBtn).append(", clk_area=").append(clkArea)
				.append(", msg_box=").append(msgBox).append(", imp_tp=").append(impTp).append(", vip_show=").append(vipShow)
				.append(", clk_macro='").append(clickMacro).append('\'').append(", stPreTime=").append(stPreTime).append(", autoLand=")
				.append(autoLand).append(", cid=").append(cid).append(", InteractJsonM='").append(interactJsonM).append('\'')
				.append(", voiceSrc='").append(voiceSrc).append('\'').append(", isLoadFail=").append(isLoadFail)
				.append(", hasPosition=").append(hasPosition).append(", contLabel='").append(contLabel).append('\'').append(", tkct=")
				.append(tkct).append(", reportUrl='").append(reportUrl).append('\'').append(", rainId='").append(rainId).append('\'')
				.append(", countDownId='").append(countDownId).append('\'').append(", channelId='").append(channelId).append('\'')
				.append(", nt=").append(netTime).append(", mInsertTime='").append(insertTime).append('\'')
				.append(", resDoanlowdSuccess=").append(resDownloadSuccess).append(", mMIDAdTotalTime=").append(midAdTotalTime)
				.append(", mSupoortClick=").append(supportClick).append('}').toString();
	}

	public HeadInfo getHeadInfo() {
		return headInfo;
	}

	public List<String> getLandCloseTrackings(String key) {
		return getTrackingUrls(key, "landClose");
	}

	public void resetCurrentStaticResource() {
		currentStaticResource = null;
	}

	public void setNetTime(long netTime) {
		this.netTime = netTime;
	}

	public int getImpTp() {
		return impTp;
	}

	public final List<SkipTracking> getSkipTrackingBeen(String key) {
		// Never creates entries: it returns null both before any skip tracking was added and when
		// the key has none.
		if (skipTrackingBeen == null) {
			return null;
		}
		String realKey = TextUtils.isEmpty(key) ? DEFAULT_KEY : key;
		return skipTrackingBeen.get(realKey);
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setOrginTargetUri(String orginTargetUri) {
		this.orginTargetUri = orginTargetUri;
	}

	public List<String> getImpressions() {
		return getImpressions(null);
	}

	// urls of one tracking event under the given key, created on demand
	public final List<String> getTrackingUrls(String key, String event) {
		// An empty event name creates nothing and returns null, which callers such as addTracking
		// rely on.
		if (TextUtils.isEmpty(event)) {
			return null;
		}
		// Even a plain read inserts empty levels. On a fresh ad, getTrackingUrls(null, "start")
		// adds DEFAULT_KEY mapped to a map holding "start" with an empty list, and that list is
		// what a later addTracking(null, "start", u) appends to.
		String realKey = TextUtils.isEmpty(key) ? DEFAULT_KEY : key;
		Map<String, List<String>> map = getOrCreateUrlMap(trackingEventMap, realKey);
		// Covers the case where trackingEventMap itself is null, which getOrCreateUrlMap reports
		// as null.
		if (map == null) {
			return null;
		}
		return getOrCreateUrlList(map, event);
	}

	public void setAdFrom(String adFrom) {
		this.adFrom = adFrom;
	}

	public void setPairId(int pairId) {
		this.pairId = pairId;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The write order here must match the read order in CREATOR. Any field not written is lost
		// across a Parcel and reverts to its initializer on the other side.
		parcel.writeMap(trackingEventMap);
		parcel.writeList(mediaFiles);
		parcel.writeList(staticResources);
		parcel.writeInt(adMode);
	}

	public List<String> getImpressions(String key) {
		// Inserts and returns an empty list if the key has no impressions, so use
		// isImpressionEmpty to test without adding entries.
		return getOrCreateUrlList(impressionMap, key);
	}

	public List<String> getMidpointTrackings() {
		return getMidpointTrackings(null);
	}

	public void setAdOrigin(String adOrigin) {
		this.adOrigin = adOrigin;
	}

	public void setPlanId(String planId) {
		this.planId = planId;
	}

	public String getInsertTime() {
		return insertTime;
	}

	public List<String> getMidpointTrackings(String key) {
		return getTrackingUrls(key, "midpoint");
	}

	public void setAdRollTime(int time) {
		adRollTime = time;
	}

	public void setPrePlay(int i) {
		prePlay = i;
	}

	public void addExtraTracker(String tracker) {
		extraTrackers.add(tracker);
	}

	public List<AdPresentation> getInteractItemInfos() {
		return interactItemInfos;
	}

	public List<String> getMuteTrackings() {
		return getMuteTrackings(null);
	}

	public void setAdStyle(int adStyle) {
		this.adStyle = adStyle;
	}

	public void setRainId(String rainId) {
		this.rainId = rainId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public boolean isReserved() {
		return false;
	}
}
