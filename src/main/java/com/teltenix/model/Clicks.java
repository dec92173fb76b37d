/*
 * Holds one ad's click-through string and turns it into concrete targets: resolveUrls splits it
 * with EcpmUtils into download, deep-link, in-app and web URLs, checks which ones an installed
 * activity can open, and records a clickState, a button type and a label. Resolution is lazy:
 * isDownloadOnly, getButtonIconRes, getDetailText and isAppInstalled call ensureResolved while
 * clickState is "0", and setClickThrough puts it back to "0". Tracking URLs are kept per event
 * type in a map. Only clickCount and that map cross a Parcel. buildDownloadInfo repeats the
 * classification into local variables and leaves the fields alone.
 */
package com.teltenix.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.teltenix.R;

import app.download.DownloadManager;
import app.common.util.ActivityUtil;
import app.common.util.EcpmUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Clicks implements Parcelable {
    /**
     * Map key for tracking URLs whose event type is null or empty, so all of those share one list.
     */
    private static final String DEFAULT_KEY = "[DEFAULT]";
    /**
     * Set by enableLearnMore; once true, getDetailText returns the learn-more string and skips
     * resolution.
     */
    private boolean showLearnMore;
    /**
     * Carried through writeToParcel and the CREATOR, unlike the URL fields.
     */
    private int clickCount;

    public String clickState = "0"; //0：未初始化，1：应用内，2：应用外，3：无跳转，4：小程序
    /**
     * Raw click string that resolveUrls splits into the URL fields below.
     */
    private String clickThrough;
    public String miniProgramUrl;  //小程序url
    public String appUrl;// 应用内直接打开的url
    public String downloadUrl;// 应用的下载地址
    /**
     * The last URL in the split that matched no other kind.
     */
    public String webUrl;
    /**
     * Set only from outside; getClickUrl prefers it over every resolved URL.
     */
    public String primaryUrl;

    private String extraUrl;
    private String clickTrack;
    private String clickMonitorUrl;
    private String landingUrl;

    private String actionType;
    private String promoText;

    private String extraParam;
    /**
     * Filled only when EcpmUtils.isDeepLinkEnabled() is true; resolveUrls uses it as the fallback
     * when appUrl has no handling activity.
     */
    public String deepLinkUrl;

    /**
     * Both are parsed out of miniProgramUrl by resolveUrls: userName is the text after
     * "username=", cut at "&" when a path is present, and miniProgramPath is everything after
     * "path=".
     */
    public String userName;
    public String miniProgramPath;
    /**
     * When true, resolveUrls picks the template label strings instead of the specific ones.
     */
    private boolean template;

    /**
     * Button label chosen by resolveUrls; it is null when there is no click target.
     */
    private CharSequence detailText;
    /**
     * Set by resolveUrls only in the download branch, and true only when DownloadManager reports
     * the download URL as finished.
     */
    private boolean appInstalled;
    /**
     * Set only when appUrl had no handling activity and no deep link was available.
     */
    private boolean appMissing;
    /**
     * Holds one of the type values below; getButtonIconRes maps it to a drawable.
     */
    private int buttonType;
    /**
     * Button types: -1 for no button, 0 detail, 1 enter, 2 download and 3 shop cart. They are
     * per-instance ints compared with ==.
     */
    private int noneType = -1;
    private int typeDetail = 0;
    private int typeEnter = 1;
    private int typeDownload = 2;
    private int typeShopCart = 3;

    /**
     * Maps an event type to its tracking URLs; lists are created on demand by
     * getOrCreateTrackingList.
     */
    private Map<String, List<String>> trackingUrls = new HashMap<String, List<String>>();

    /**
     * Maps a null or empty type to DEFAULT_KEY and inserts an empty list when none exists, so even
     * a read adds an entry to the map.
     */
    private List<String> getOrCreateTrackingList(Map<String, List<String>> events, String type) {
        if (events == null) {
            return null;
        }
        String key = TextUtils.isEmpty(type) ? DEFAULT_KEY : type;
        List<String> trackings = events.get(key);
        if (trackings == null) {
            trackings = new ArrayList<String>();
            events.put(key, trackings);
        }
        return trackings;
    }

    /**
     * 传入点击地址，并重置为未解析状态
     *
     * @param clickThrough
     */
    public void setClickThrough(String clickThrough) {
        this.clickThrough = clickThrough;
        clickState = "0";
    }


    /**
     * The map can hold empty lists because getTrackingUrls inserts them on read, so a non-empty
     * map is not enough; the loop looks for a list with at least one URL.
     */
    public boolean hasTrackingUrls() {
        if (trackingUrls.isEmpty()) {
            return false;
        }
        Iterator<Map.Entry<String, List<String>>> it = trackingUrls.entrySet().iterator();
        while (it.hasNext()) {
            List<String> urls = it.next().getValue();
            if (urls != null && !urls.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when resolution found a download URL but no in-app URL, for example a click string that
     * holds only a download link.
     */
    public boolean isDownloadOnly(Context context) {
        if (clickState.equals("0")) {
            ensureResolved(context);
        }
        return TextUtils.isEmpty(appUrl) && !TextUtils.isEmpty(downloadUrl);
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    public void setTemplate(boolean template) {
        this.template = template;
    }

    public void setPromoText(String promoText) {
        this.promoText = promoText;
    }

    public void setExtraUrl(String extraUrl) {
        this.extraUrl = extraUrl;
    }

    public String getPromoText() {
        return promoText;
    }

    public void setClickTrack(String clickTrack) {
        this.clickTrack = clickTrack;
    }

    public void setClickMonitorUrl(String monitor) {
        this.clickMonitorUrl = monitor;
    }

    public String getClickMonitorUrl() {
        return clickMonitorUrl;
    }

    /**
     * 点击地址尚未解析时进行解析，返回点击类型
     *
     * @return
     */

    public String ensureResolved(Context context) {
        // With an empty click string the button and label are cleared but clickState is left as it
        // was, so a "0" state stays and later readers come back here.
        String clickUrl = clickThrough;
        if (!TextUtils.isEmpty(clickUrl)) {
            if (clickState.equals("0")) {
                resolveUrls(context, clickUrl);
            }
        } else {
            buttonType = noneType;
            detailText = null;
        }
        return clickState;
    }

    /**
     * Returns the _v drawable only for interstitial use with promo text, otherwise the _h one, and
     * returns -1 (noneType) instead of a resource id when there is no button. Example: a
     * download-only link that is not yet downloaded gives typeDownload, so an interstitial with
     * promo text gets mgmi_download_v.
     */
    public int getButtonIconRes(boolean interStitial, Context context) {
        if ("0".equals(clickState)) {
            ensureResolved(context);
        }
        if (buttonType == typeDetail) {
            if (!TextUtils.isEmpty(promoText) && interStitial) {
                return R.drawable.mgmi_seedetails_v;
            }
            return R.drawable.mgmi_seedetails_h;
        } else if (buttonType == typeEnter) {
            if (!TextUtils.isEmpty(promoText) && interStitial) {
                return R.drawable.mgmi_enter_v;
            }
            return R.drawable.mgmi_enter_h;
        } else if (buttonType == typeDownload) {
            if (!TextUtils.isEmpty(promoText) && interStitial) {
                return R.drawable.mgmi_download_v;
            }
            return R.drawable.mgmi_download_h;
        } else if (buttonType == typeShopCart) {
            if (!TextUtils.isEmpty(promoText) && interStitial) {
                return R.drawable.mgmi_shopcar_v;
            }
            return R.drawable.mgmi_shopcar_h;
        } else {
            return noneType;
        }

    }

    /**
     * A null context returns an empty string before any resolution, and the learn-more flag wins
     * over the resolved label.
     */
    public CharSequence getDetailText(Context context) {
        if (context == null) {
            return "";
        }
        if (showLearnMore) {
            return context.getResources().getText(R.string.mgmi_player_learn_More);
        }
        if (clickState.equals("0")) {
            ensureResolved(context);
        }
        return detailText;
    }

    public void enableLearnMore() {
        showLearnMore = true;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getActionType() {
        return actionType;
    }

    public String getUserName() {
        return userName;
    }

    public String getMiniProgramPath() {
        return miniProgramPath;
    }


    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setMiniProgramPath(String miniProgramPath) {
        this.miniProgramPath = miniProgramPath;
    }

    /**
     * 下载地址对应的应用是否已下载
     *
     * @return
     */
    public boolean isAppInstalled(Context context) {
        if (clickState.equals("0")) {
            ensureResolved(context);
        }
        return appInstalled;
    }


    public boolean isAppMissing() {
        return appMissing;
    }

    /**
     * Tests for null, not emptiness, and does not trigger resolution, so before resolveUrls runs
     * it reflects only fields set from outside.
     */
    public boolean isWebOnly() {
        return appUrl == null && miniProgramUrl == null;
    }

    public String getClickTrack() {
        return clickTrack;
    }

    public String getClickState() {
        return clickState;
    }

    /**
     * Setting "0" makes the next reader resolve again; any other value makes readers skip
     * resolution and use the fields as they stand.
     */
    public void setClickState(String clickState) {
        this.clickState = clickState;
    }

    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }

    public String getExtraParam() {
        return extraParam;
    }

    /**
     * Classifies the click string like resolveUrls but into local variables, so no field of this
     * object changes. Unlike resolveUrls, it also takes mini-program URLs from the split. The
     * result carries the download URL (an empty string if none) and a label. The label is null
     * when nothing matched, or for a web-only link when clkMonitor is non-empty.
     */
    public DownloadInfo buildDownloadInfo(Context context, String clkMonitor) {
        DownloadInfo ret = new DownloadInfo();
        String clickUrl = clickThrough;
        String downloadUrl = "";
        String urlWeb = "";
        String urlApp = "";
        String urlDeep = "";
        String urlMini = "";
        boolean appInstalled = false;
        CharSequence detail = null;
        String[] urls = EcpmUtils.splitUrls(clickUrl);
        if (urls != null && urls.length > 0) {
            for (int i = 0; i < urls.length; i++) {
                String u = urls[i];
                if (EcpmUtils.isMiniProgramUrl(u)) {
                    urlMini = u;
                } else if (EcpmUtils.isDownloadUrl(u)) {
                    downloadUrl = u;
                } else if (EcpmUtils.isDeepLinkUrl(u)) {
                    if (EcpmUtils.isDeepLinkEnabled()) {
                        urlDeep = u;
                    }
                } else if (EcpmUtils.isAppUrl(u)) {
                    urlApp = u;
                } else {
                    urlWeb = u;
                }
            }

            if (!TextUtils.isEmpty(urlMini)) {
                String pkg = EcpmUtils.substringBetween(urlMini, "MiniProgram://", "?username");
                if (pkg == null) {
                    urlMini = null;
                } else if (ActivityUtil.resolveActivity(context, pkg + "://") == null) {
                    urlMini = null;
                } else {
                    if (urlMini.contains("path=")) {
                        EcpmUtils.substringBetween(urlMini, "username=", "&");
                    } else {
                        EcpmUtils.substringAfter(urlMini, "username=");
                    }
                    if (urlMini.contains("path=")) {
                        EcpmUtils.substringAfter(urlMini, "path=");
                    }
                }
            }
            // Without a mini program, the app URL counts as installed when it resolves; if it does
            // not, a resolvable deep link replaces it.
            if (TextUtils.isEmpty(urlMini) && !TextUtils.isEmpty(urlApp)) {
                if (ActivityUtil.resolveActivity(context, urlApp) == null) {
                    if (!TextUtils.isEmpty(urlDeep)) {
                        if (ActivityUtil.resolveActivity(context, urlDeep) != null) {
                            urlApp = urlDeep;
                            appInstalled = true;
                        }
                    } else {
                        appInstalled = false;
                    }
                } else {
                    appInstalled = true;
                }
            } else if (TextUtils.isEmpty(urlMini) && !TextUtils.isEmpty(urlDeep)) {
                if (ActivityUtil.resolveActivity(context, urlDeep) != null) {
                    urlApp = urlDeep;
                    appInstalled = true;
                }
            }
        }

        // The label follows the first non-empty target in the order mini program, app, download,
        // web.
        if (!TextUtils.isEmpty(urlMini)) {
            detail = context.getResources().getText(R.string.mgmi_str_open);
        } else if (!TextUtils.isEmpty(urlApp)) {
            if (EcpmUtils.isInstallUrl(urlApp)) {
                detail = context.getResources().getText(R.string.mgmi_install_app);
            } else {
                if (appInstalled) {
                    detail = context.getResources().getText(R.string.mgmi_str_open);
                } else {
                    detail = context.getResources().getText(R.string.mgmi_template_detail);
                }
            }
        } else if (!TextUtils.isEmpty(downloadUrl)) {
            // An already downloaded file gives the open label and marks the result with
            // setIsDownloading(3).
            if (DownloadManager.getInstance(context).isDownloaded(downloadUrl)) {
                detail = context.getResources().getText(R.string.mgmi_str_open);
                ret.setIsDownloading(3);
            } else {
                detail = context.getResources().getText(R.string.mgmi_install_app);
            }
        } else if (!TextUtils.isEmpty(urlWeb)) {
            if (TextUtils.isEmpty(clkMonitor)) {
                detail = context.getResources().getText(R.string.mgmi_template_detail);
            }
        }
        ret.setDownloadUrl(downloadUrl);
        ret.setDetailText(detail);
        return ret;
    }

    /**
     * Rebuilds only clickCount and the tracking map; every other field keeps its initializer, so
     * the copy has clickState "0" and no click string.
     */
    public static final Creator<Clicks> CREATOR = new Creator<Clicks>() {
        @Override
        public Clicks createFromParcel(Parcel source) {
            return readClicks(source);
        }

        @Override
        public Clicks[] newArray(int size) {
            return newClicksArray(size);
        }


        private Clicks readClicks(Parcel source) {
            Clicks clicks = new Clicks();
            clicks.clickCount = source.readInt();
            clicks.trackingUrls = source.readHashMap(Map.class.getClassLoader());
            return clicks;
        }

        private Clicks[] newClicksArray(int size) {
            return new Clicks[size];
        }

    };


    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("VideoClicks [clickThrough=");
        builder.append(clickThrough);
        return builder.toString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public void setPrimaryUrl(String primaryUrl) {
        this.primaryUrl = primaryUrl;
    }

    public String getExtraUrl() {
        return extraUrl;
    }

    public String getPrimaryUrl() {
        return primaryUrl;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public int getClickCount() {
        return clickCount;
    }

    /**
     * Empty URLs are ignored, and a URL already in that type's list is not added twice.
     */
    public void addTrackingUrl(String type, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        List<String> trackings = getOrCreateTrackingList(trackingUrls, type);
        if (trackings != null && !trackings.contains(url)) {
            trackings.add(url);
        }
    }

    /**
     * Never returns null. It returns the live list and creates an empty one if needed, so changes
     * to the returned list change this object.
     */
    public List<String> getTrackingUrls(String type) {
        return getOrCreateTrackingList(trackingUrls, type);
    }

    public List<String> getDefaultTrackingUrls() {
        return getTrackingUrls(null);
    }

    /**
     * Reads the fields as they are, without resolving. The order is primaryUrl, mini program, app,
     * download, then web, and the result is null when all are empty.
     */
    public String getClickUrl() {
        if (!TextUtils.isEmpty(primaryUrl)) {
            return primaryUrl;
        } else if (!TextUtils.isEmpty(miniProgramUrl)) {
            return miniProgramUrl;
        } else if (!TextUtils.isEmpty(appUrl)) {
            return appUrl;
        } else if (!TextUtils.isEmpty(downloadUrl)) {
            return downloadUrl;
        } else if (!TextUtils.isEmpty(webUrl)) {
            return webUrl;
        }
        return null;
    }


    /**
     * Fills the URL fields and then chooses clickState, buttonType and detailText; callers reach
     * it through ensureResolved or resolveClickThrough.
     */
    private void resolveUrls(Context context, String clickUrl) {
        String[] urls = EcpmUtils.splitUrls(clickUrl);
        if (urls != null && urls.length > 0) {
            // Each URL goes to the first kind that matches, in the order download, deep link, app,
            // web, and a later URL of the same kind overwrites an earlier one. Mini-program URLs
            // are not taken from the split; miniProgramUrl is only checked if it is already set.
            for (int i = 0; i < urls.length; i++) {
                String u = urls[i];
                if (EcpmUtils.isDownloadUrl(u)) {
                    downloadUrl = u;
                } else if (EcpmUtils.isDeepLinkUrl(u)) {
                    if (EcpmUtils.isDeepLinkEnabled()) {
                        deepLinkUrl = u;
                    }
                } else if (EcpmUtils.isAppUrl(u)) {
                    appUrl = u;
                } else {
                    webUrl = u;
                }
            }

            // A mini program whose scheme has no handling activity is dropped, and then the app
            // path below applies.
            if (miniProgramUrl != null) {
                String pkg = EcpmUtils.substringBetween(miniProgramUrl, "MiniProgram://", "?username");
                if (pkg == null) {
                    miniProgramUrl = null;
                } else if (ActivityUtil.resolveActivity(context, pkg + "://") == null) {
                    miniProgramUrl = null;
                } else {
                    if (miniProgramUrl.contains("path=")) {
                        userName = EcpmUtils.substringBetween(miniProgramUrl, "username=", "&");
                    } else {
                        userName = EcpmUtils.substringAfter(miniProgramUrl, "username=");
                    }
                    if (miniProgramUrl.contains("path=")) {
                        miniProgramPath = EcpmUtils.substringAfter(miniProgramUrl, "path=");
                    }
                }
            }
            // When appUrl has no activity, a resolvable deep link takes its place; if the deep
            // link also fails, both are cleared, and with no deep link at all appMissing is set
            // and appUrl cleared. When there is no app URL, a resolvable deep link becomes appUrl.
            if (miniProgramUrl == null && appUrl != null) {
                if (ActivityUtil.resolveActivity(context, appUrl) == null) {
                    if (!TextUtils.isEmpty(deepLinkUrl)) {
                        if (ActivityUtil.resolveActivity(context, deepLinkUrl) != null) {
                            appUrl = deepLinkUrl;
                        } else {
                            appUrl = deepLinkUrl = null;
                        }
                    } else {
                        appMissing = true;
                        appUrl = null;
                    }
                }
            } else if (miniProgramUrl == null && deepLinkUrl != null && ActivityUtil.resolveActivity(context, deepLinkUrl) != null) {
                appUrl = deepLinkUrl;
            }

        }

        // The state follows the first non-empty target: "4" for a mini program, "1" for an app,
        // "2" for a download or web URL, "3" for nothing. Example: a lone web URL with actionType
        // "9" gives "2", typeDetail and mgmi_call_phone when not a template.
        if (!TextUtils.isEmpty(miniProgramUrl)) {
            clickState = "4";
            if (template) {
                detailText = context.getResources().getText(R.string.mgmi_template_detail);
            } else {
                detailText = context.getResources().getText(R.string.mgmi_enter_mimiprogram);
            }
            buttonType = typeEnter;
        } else if (!TextUtils.isEmpty(appUrl)) {
            clickState = "1";
            if (template) {
                detailText = context.getResources().getText(R.string.mgmi_template_detail);
            } else {
                detailText = context.getResources().getText(R.string.mgmi_enter_app);
            }
            buttonType = typeEnter;
        } else if (!TextUtils.isEmpty(downloadUrl)) {
            clickState = "2";
            // When the download has already finished, the button becomes enter and appInstalled is
            // true.
            if (DownloadManager.getInstance(context).isDownloaded(downloadUrl)) {
                appInstalled = true;
                if (template) {
                    detailText = context.getResources().getText(R.string.mgmi_template_detail);
                } else {
                    detailText = context.getResources().getText(R.string.mgmi_feed_install_app);
                }
                buttonType = typeEnter;
            } else {
                appInstalled = false;
                if (template) {
                    detailText = context.getResources().getText(R.string.mgmi_template_download);
                } else {
                    detailText = context.getResources().getText(R.string.mgmi_down_load_app);
                }
                buttonType = typeDownload;
            }
        } else if (!TextUtils.isEmpty(webUrl)) {
            clickState = "2";
            if ("5".equals(actionType)) { //加入购物车
                if (template) {
                    detailText = context.getResources().getText(R.string.mgmi_template_detail);
                } else {
                    detailText = context.getResources().getText(R.string.mgmi_buy_app);
                }
                buttonType = typeShopCart;
            } else if ("0".equals(actionType)) { //查看详情
                if (template) {
                    detailText = context.getResources().getText(R.string.mgmi_template_detail);
                } else {
                    detailText = context.getResources().getText(R.string.mgmi_player_learn_More);
                }
                buttonType = typeDetail;
            } else if ("1".equals(actionType)) { //下载应用
                if (template) {
                    detailText = context.getResources().getText(R.string.mgmi_template_detail);
                } else {
                    detailText = context.getResources().getText(R.string.mgmi_down_load_app);
                }
                buttonType = typeDownload;
            } else if ("6".equals(actionType)) {
                if (template) {
                    detailText = context.getResources().getText(R.string.mgmi_template_detail);
                } else {
                    detailText = context.getResources().getText(R.string.mgmi_player_learn_More);
                }
                buttonType = typeDetail;
            } else if ("9".equals(actionType)) { //拨打咨询电话
                if (template) {
                    detailText = context.getResources().getText(R.string.mgmi_template_detail);
                } else {
                    detailText = context.getResources().getText(R.string.mgmi_call_phone);
                }
                buttonType = typeDetail;
            } else { //查看详情
                buttonType = typeDetail;
                if (template) {
                    detailText = context.getResources().getText(R.string.mgmi_template_detail);
                } else {
                    detailText = context.getResources().getText(R.string.mgmi_player_learn_More);
                }
            }
        } else {
            // Nothing usable was found, so there is no button and no label.
            clickState = "3";
            buttonType = noneType;
            detailText = null;
        }

    }

    public String getClickThrough() {
        return clickThrough;
    }

    /**
     * Resolves again whatever clickState is, unlike ensureResolved. URL fields from an earlier
     * pass are not cleared first, so a kind missing from the new string keeps its old value.
     */
    public void resolveClickThrough(Context context) {
        String clickUrl = clickThrough;
        if (!TextUtils.isEmpty(clickUrl)) {
            resolveUrls(context, clickUrl);
        }
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getMiniProgramUrl() {
        return miniProgramUrl;
    }


    /**
     * Writes only clickCount and the tracking map, in the order the CREATOR reads them back.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(clickCount);
        parcel.writeMap(trackingUrls);
    }
}
