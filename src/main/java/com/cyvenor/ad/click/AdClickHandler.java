/*
 * Turns a click on an ad into click reports, tracking calls and navigation. The constructor keeps
 * one of two ad kinds, a VAST ad or boot-ad data, and onClick sends the click to the matching
 * handler. Each handler reports the click through the shared AdReporter and picks a destination
 * URL. It first tries jumpToApp to launch an external app, which may ask for confirmation first.
 * Otherwise it hands the URL to the AdController, the DownloadManager, the system browser or
 * CustomWebActivity, and then sends click or jump tracking. resolveUrl leaves state in clickSource
 * and the mini-program fields, so it must run before those are read.
 */
package com.cyvenor.ad.click;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvivel.brower.CustomWebActivity;
import com.renvivel.mgutil.SourceKitLogger;
import com.teltenix.R;
import com.teltenix.ads.api.AdApiConstants;
import com.teltenix.ads.api.AdController;
import com.teltenix.ads.api.render.AdWidgetInfo;
import com.teltenix.model.Clicks;
import com.teltenix.model.VASTAd;
import com.teltenix.model.VASTFloatAd;
import com.teltenix.net.bean.BootAdBean;
import com.teltenix.net.bean.BootDataItem;
import com.teltenix.net.bean.CustomBootAdBean;
import com.teltenix.track.FullTrackUtil;

import app.ads.config.AdSettings;
import app.adx.AdContext;
import app.adx.AdDataManager;
import app.adx.AdLifecycle;
import app.adx.AdLogoHelper;
import app.ads.manager.AdManager;
import app.ads.report.AdReportParams;
import app.ads.report.api.AdReporter;
import app.ui.dialog.CommonDialog;
import app.download.DownloadManager;
import app.common.util.ActivityUtil;
import app.common.util.AdInteraction;
import app.common.util.ClickMacroUtil;
import app.common.util.EcpmUtils;
import app.common.util.SecureStrings;
import app.common.util.ThreadUtils2;
import app.common.util.TrackSender;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AdClickHandler {

    private WeakReference<Context> contextRef; // Context不要保留成强引用

    /**
     * The constructor sets at most one of bootItem and vastAd; if it receives any other object,
     * both stay null and onClick does nothing.
     */
    private BootDataItem bootItem;
    private VASTAd vastAd;

    /**
     * True only when the clicks came from the current static resource. Reports read it to choose
     * between the delayed-event and the immediate-event reporter call.
     */
    private boolean primaryClicks = true;

    /**
     * The VAST aid as text, or an empty string for boot ads. buildReportParams is the only reader.
     */
    private String adId;
    private String sourceTag;
    /**
     * The click state sent with boot click reports. resolveUrl sets it to "4" for a mini-program
     * target, "1" for an app link or deep link, "2" for a web or other URL, and "3" when nothing
     * usable is found. It stays "0" until resolveUrl has run once.
     */
    private String clickSource = "0";

    private boolean pending = false;
    /**
     * Both mini-program fields are cleared at the start of each resolveUrl call and filled only
     * when a mini-program URL can be resolved on the device.
     */
    private String miniProgramUserName = null;
    private String miniProgramPath = null;

    /**
     * Fetched once in the constructor and null-checked before each click report. reportImpression
     * and reportOpenTrack fetch the reporter again instead of using this field.
     */
    private AdReporter adReporter;

    /**
     * Makes the main boot click report go out at most once per handler. It is set before reporting
     * and cleared again when the interaction was skipped, so a later click that is not skipped can
     * still report.
     */
    private boolean bootClickHandled = false;

    private AdController adController;

    /**
     * Receives start and stop calls forwarded from the confirm dialog through the lifecycle
     * listeners built in both click handlers. It is null-checked on every use.
     */
    private AdLifecycle callback;

    public AdClickHandler(WeakReference<Context> contextRef, @NonNull Object ad, String sourceTag) {
        if (ad instanceof VASTAd) {
            vastAd = (VASTAd) ad;
            adId = String.valueOf(vastAd.getVastAid());
        } else if (ad instanceof BootAdBean) {
            // For boot ads only the data item is kept; adId stays empty, because only VAST ads
            // carry an aid.
            bootItem = ((BootAdBean) ad).data;
            adId = "";
        }

        this.contextRef = contextRef;
        this.sourceTag = sourceTag;

        adReporter = AdManager.getInstance().getReporter();
    }

    public void setAdController(AdController controller) {
        adController = controller;
    }

    /**
     * Stores the ad in the global AdDataManager before any other step, so this happens even when
     * the click ends without navigation.
     */
    public void handleVastClick(View adView, final AdInteraction interaction) {
        AdDataManager.getInstance().setAd(vastAd);

        VASTAd vastAd = this.vastAd;
        Clicks clicks = null;
        // Click sources are tried in a fixed order: static resource, then media file, then video
        // click. For example, an ad with no static resource but with a media file uses the
        // media-file clicks and sets primaryClicks to false.
        if (vastAd != null) {
            if (vastAd.getCurrentStaticResource() != null) {
                clicks = vastAd.getCurrentStaticResource().getClicks();
                primaryClicks = true;
            }
            if (clicks == null && vastAd.getCurrentMediaFile() != null) {
                primaryClicks = false;
                clicks = vastAd.getCurrentMediaFile().getClicks();
            }

            if (clicks == null) {
                primaryClicks = false;
                clicks = vastAd.getVideoClick();
            }
        }

        // When there is no click-through, the click is only reported with click state "3" and the
        // method returns; nothing is opened and no tracking is sent.
        if (clicks == null || clicks.getClickThrough() == null) {
            if (vastAd != null) {

                try {
                    // For a float ad with a positive random delay, the report is posted for later,
                    // and the return below stops the immediate report from also being sent.
                    if ((interaction == null || !interaction.isSkipped())
                        && adReporter != null
                        && vastAd instanceof VASTFloatAd) {
                        final int delayTime = ((VASTFloatAd) vastAd).getDelayRandTime();
                        if (delayTime > 0) {
                            ThreadUtils2.postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            AdReportParams params = new AdReportParams();
                                            params.setInteraction(interaction);
                                            params.setSourceTag(sourceTag);
                                            params.setClickState("3");
                                            adReporter.reportEvent(vastAd, params);
                                        }
                                    },
                                    delayTime);
                            return;
                        }
                    }

                    if ((interaction == null || !interaction.isSkipped()) && adReporter != null) {
                        AdReportParams params = new AdReportParams();
                        params.setInteraction(interaction);
                        params.setSourceTag(sourceTag);
                        params.setClickState("3");
                        adReporter.reportEvent(vastAd, params);
                    }

                } catch (Throwable tr) {
                    // 上报异常不影响点击处理
                }
            }
            return;
        }

        // Resolves the clicks using the current context, which can be null once the weakly held
        // context has been collected.
        clicks.ensureResolved(getContext());

        final String targetUrl = clicks.getClickUrl();
        String destination = targetUrl;

        // Macros are filled in only when the ad's click-macro flag equals "1", ignoring case.
        // Otherwise the raw click URL is used unchanged.
        if (vastAd != null && "1".equalsIgnoreCase(vastAd.getClickMacro())) {
            destination = ClickMacroUtil.replaceMacro(interaction, targetUrl);
        }

        final String clickType = clicks.getClickTrack();
        // A fresh uuid is made for each click. Reports use it only when the interaction has no
        // uuid of its own, and the widget info always carries it.
        final String uuid = EcpmUtils.generateUuid();
        // A silent interaction still sends its click report, but the check below then stops
        // navigation and tracking.
        boolean isMute = interaction != null ? interaction.isSilent() : false;
        if (adReporter != null) {
            // The async flag makes sure a delayed float-ad report replaces the immediate report
            // rather than adding a second one.
            boolean async = false;
            if (vastAd instanceof VASTFloatAd) {
                final VASTFloatAd floatAd = (VASTFloatAd) vastAd;
                final int delayTime = floatAd.getDelayRandTime();
                if (delayTime > 0) {
                    async = true;
                    final Clicks floatClicks = clicks;
                    ThreadUtils2.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    AdReportParams params =
                                            new AdReportParams()
                                                    .setReportType("0");
                                    params.setInteraction(interaction);
                                    params.setSourceTag(sourceTag);
                                    if (interaction != null) {
                                        params.setClickState(floatClicks.getClickState())
                                                .setUuid(
                                                        interaction.getUuid() != null
                                                                ? interaction.getUuid()
                                                                : uuid);
                                    } else {
                                        params.setClickState(floatClicks.getClickState()).setUuid(uuid);
                                    }

                                    if (interaction == null || !interaction.isSkipped()) {
                                        // Non-primary clicks with a show type from 1 to 5 go to
                                        // reportDelayedEvent, and everything else goes to
                                        // reportEvent. For example, media-file clicks with show
                                        // type 3 are delayed, while show type 0 or 6 is reported
                                        // at once.
                                        if (!primaryClicks
                                            && vastAd.getShowType() > 0
                                            && vastAd.getShowType() <= 5) {
                                            adReporter.reportDelayedEvent(vastAd, params);
                                        } else {
                                            adReporter.reportEvent(vastAd, params);
                                        }
                                    }
                                }
                            },
                            delayTime);
                }
            }
            if (!async) {
                AdReportParams params = new AdReportParams();
                params.setReportType("0");
                params.setInteraction(interaction);
                params.setSourceTag(sourceTag);
                if (interaction != null) {
                    params.setClickState(clicks.getClickState())
                            .setUuid(interaction.getUuid() != null ? interaction.getUuid() : uuid);
                } else {
                    params.setClickState(clicks.getClickState()).setUuid(uuid);
                }

                // A skipped interaction builds the report params but sends nothing.
                if (interaction == null || !interaction.isSkipped()) {
                    if (!primaryClicks
                        && vastAd.getShowType() > 0
                        && vastAd.getShowType() <= 5) {
                        adReporter.reportDelayedEvent(vastAd, params);
                    } else {
                        adReporter.reportEvent(vastAd, params);
                    }
                }


            }
        }

        // Returns before any tracking when the interaction is silent or the destination is empty
        // after macro replacement.
        if (isMute || TextUtils.isEmpty(destination)) {
            return;
        }

        // With native opening turned off, the AdController navigates. The widget marks the click
        // as leaving the app when the click count is exactly 1. The event type comes from the
        // click track value: "2" means a half-screen load if the controller supports it, otherwise
        // the showtime half-screen variant for ad style 5, otherwise the plain half-screen jump.
        // "3" means the plain half-screen jump, and anything else means a schema jump.
        if (!AdSettings.isNativeOpenEnabled()) {
            AdWidgetInfo widgetInfo = new AdWidgetInfo("ADS_VIDEO_WIDGET").setClickUrl(destination).setUuid(uuid);
            if (vastAd != null) {
                AdLogoHelper.applyLogo(widgetInfo, vastAd.isResStatusOne(), vastAd.getAdOrigin());
            }
            if (clicks.getClickCount() == 1) {
                widgetInfo.setAwayAppType(AdApiConstants.AWAY_APP_TYPE_YES);
            } else {
                widgetInfo.setAwayAppType(AdApiConstants.AWAY_APP_TYPE_NO);
            }

            AdController.EventType eventType = AdController.EventType.JUMP_SCHEMA;
            if ("2".equals(clickType)) {
                if (adController != null && adController.isHalfScreenLoadEnabled()) {
                    eventType = AdController.EventType.LOAD_HARFSCREEN_SCHEMA;
                } else {
                    if (vastAd != null
                        && vastAd.getAdStyle() == 5) {
                        eventType = AdController.EventType.JUMP_SHOWTIME_HARFSCREEN_SCHEMA;
                    } else {
                        eventType = AdController.EventType.JUMP_HARFSCREEN_SCHEMA;
                    }

                }
            } else if ("3".equals(clickType)) {
                eventType = AdController.EventType.JUMP_HARFSCREEN_SCHEMA;
            }
            if (adController != null) {
                adController.onClickEvent(eventType, widgetInfo);
            }
            // The click track is sent even when no controller has been set.
            TrackSender.sendClickTrack(clicks.getClickThrough(), vastAd.getTraceUrls());
            return;
        }

        SourceKitLogger.log("fz", "onclick url=" + destination);

        AdWidgetInfo widgetInfo = new AdWidgetInfo("ADS_VIDEO_WIDGET").setClickUrl(destination).setUuid(uuid);
        if (vastAd != null) {
            AdLogoHelper.applyLogo(widgetInfo, vastAd.isResStatusOne(), vastAd.getAdOrigin());
        }
        if (clicks.getClickCount() == 1) {
            widgetInfo.setAwayAppType(AdApiConstants.AWAY_APP_TYPE_YES);
        } else {
            widgetInfo.setAwayAppType(AdApiConstants.AWAY_APP_TYPE_NO);
        }

        // A click count of 1 is passed as the force flag, so jumpToApp asks for confirmation
        // before leaving the app. The anonymous listener forwards the dialog's start and stop
        // calls to the callback field.
        boolean jump =
                jumpToApp(
                        destination,
                        clicks.getClickCount() == 1 ? true : false, new AdLifecycle() {
                            @Override
                            public void start() {
                                if (callback != null) {
                                    callback.start();
                                }
                            }

                            @Override
                            public void stop() {
                                if (callback != null) {
                                    callback.stop();
                                }
                            }
                        });


        // jumpToApp returns true as soon as a launch or a confirm dialog has started. Only the
        // click track follows; openClickTarget handles every case where no app could take the URL.
        if (jump) {
            // 已拉起三方应用
            TrackSender.sendClickTrack(clicks.getClickThrough(), vastAd.getTraceUrls());
        } else {
            openClickTarget(clickType, destination, clicks, widgetInfo, interaction);
        }
    }

    public void handleBootClick(View adView, final AdInteraction interaction) {

        if (bootItem != null) {
            // A jump kind that is null, empty or "0" means the click is only reported, with click
            // state "3". pageUrl is still rewritten by resolveUrl, but nothing is opened.
            if (bootItem.jumpKind == null || TextUtils.isEmpty(bootItem.jumpKind) || bootItem.jumpKind.equals("0")) {
                if (adReporter != null && bootItem != null) {
                    AdReportParams params = new AdReportParams();
                    params.setSourceTag(sourceTag);
                    params.setInteraction(interaction);
                    AdDataManager.getInstance().setBootAd(bootItem);
                    // pageUrl is overwritten in place, so any later click resolves the URL that
                    // was already chosen here.
                    bootItem.pageUrl = resolveUrl(bootItem.pageUrl);
                    params.setClickState("3");

                    adReporter.reportBootEvent(bootItem, params);
                }
                return;
            }
        } else {
            return;
        }
        // The page URL is captured before resolveUrl rewrites it. It is later passed to
        // sendJumpTrack together with the trace URLs.
        String url = bootItem.pageUrl;
        CustomBootAdBean customBootAdBean = new CustomBootAdBean();
        AdReportParams params = new AdReportParams();
        params.setSourceTag(sourceTag);
        params.setInteraction(interaction);
        AdDataManager.getInstance().setBootAd(bootItem);
        // This call must come before the next lines, because resolveUrl sets clickSource, which
        // the report then uses as its click state.
        bootItem.pageUrl = resolveUrl(bootItem.pageUrl);
        params.setReportType("0");
        params.setClickState(clickSource);
        AdLogoHelper.applyBootLogo(customBootAdBean, bootItem.landAdLog != 0, bootItem.advertiser);
        customBootAdBean.setChildId(bootItem.childId);
        customBootAdBean.setJump_type(bootItem.jump_type);
        customBootAdBean.setJumpid(bootItem.jumpId);
        customBootAdBean.setJumpkind(bootItem.jumpKind);
        // A non-empty webview click URL takes priority over the resolved page URL. Macros are
        // applied only when clk_macro equals "1", ignoring case.
        String clickUrl = !TextUtils.isEmpty(bootItem.webviewClickUrl)
                ? bootItem.webviewClickUrl : bootItem.pageUrl;
        if (bootItem != null && bootItem != null && "1".equalsIgnoreCase(bootItem.clk_macro)) {
            clickUrl = ClickMacroUtil.replaceMacro(interaction, clickUrl);
        }
        customBootAdBean.setPageUrl(clickUrl);
        customBootAdBean.setJump_val(bootItem.jump_val);
        customBootAdBean.setTransfer(bootItem.transfer);
        String uuid = null;
        // A uuid is made only when the final page URL is http. openBootTarget tries its download
        // path only for http URLs, so it then always receives a non-null uuid.
        if (EcpmUtils.isHttpUrl(customBootAdBean.getPageUrl())) {
            uuid = EcpmUtils.generateUuid();
            params.setUuid(uuid);
        }

        if (!bootClickHandled) {

            if (adReporter != null) {
                bootClickHandled = true;
                if (interaction == null || !interaction.isSkipped()) {// 跳过时不上报开屏点击数据
                    // 合并加密的点击监测链接
                    if (bootItem != null && bootItem.enc != null) {
                        bootItem.click = mergeTrackUrls(bootItem.click, bootItem.enc.click);
                    }
                    adReporter.reportBootEvent(bootItem, params);
                } else {
                    bootClickHandled = false;
                }
            }
        }
        // A confirm value of 1 forces the leave-confirmation dialog before an external app is
        // launched.
        boolean jump = jumpToApp(customBootAdBean.getPageUrl(), bootItem.confirm == 1, new AdLifecycle() {
            @Override
            public void start() {
                if (callback != null) {
                    callback.start();
                }
            }

            @Override
            public void stop() {
                if (callback != null) {
                    callback.stop();
                }
            }
        });
        // After an app launch, the controller receives a new, empty CustomBootAdBean instead of
        // the filled one built above.
        if (jump) {// 已拉起三方应用
            TrackSender.sendJumpTrack(url, bootItem.trace);
            AdController.EventType eventType = AdController.EventType.JUMP_SCHEMA;
            if (adController != null) {
                adController.onBootClickEvent(eventType, new CustomBootAdBean());
            }
            return;
        }

        // This runs only when no app took the URL. The controller is notified with the filled bean
        // after openBootTarget has run.
        customBootAdBean.setAwayAppType(bootItem.confirm == 1 ? AdApiConstants.AWAY_APP_TYPE_YES : AdApiConstants.AWAY_APP_TYPE_NO);
        openBootTarget(url, uuid, customBootAdBean);
        AdController.EventType eventType = AdController.EventType.JUMP_SCHEMA;
        if (adController != null) {
            adController.onBootClickEvent(eventType, customBootAdBean);
        }
    }

    @Nullable
    public Context getContext() {
        if (contextRef != null) {
            return contextRef.get();
        }
        return null;
    }

    /**
     * VAST ads are handled first. When neither ad kind was set by the constructor, the click is
     * ignored.
     */
    public void onClick(View adView, final AdInteraction interaction) {
        if (vastAd != null) {
            handleVastClick(adView, interaction);
        } else if (bootItem != null) {
            handleBootClick(adView, interaction);
        }
    }

    /**
     * 开始跳转
     *
     * @param clickType  跳转类型
     * @param url 跳转链接
     */
    private void openClickTarget(String clickType, String url, Clicks clicks, AdWidgetInfo widgetInfo, AdInteraction interaction) {
        // Returns early, without any tracking, when the click type, URL or widget info is missing.
        if (clickType == null || url == null || widgetInfo == null) {
            return;
        }

        if (AdSettings.isNativeOpenEnabled()) {

            // An http URL is first handed to the DownloadManager; if that call does not throw, the
            // click track is sent and neither the browser nor the web page is opened.
            if (EcpmUtils.isHttpUrl(url)) {
                String uuid = widgetInfo.getUuid();
                boolean sendTrack = sendTrack(uuid, url);
                if (sendTrack) {
                    if (clicks != null) {
                        TrackSender.sendClickTrack(clicks.getClickThrough(), vastAd.getTraceUrls());
                    }
                    return;
                }
            }

            // Click type "1" opens the system browser, and any other value opens the URL from the
            // widget info in CustomWebActivity. Failures from either are printed and swallowed, so
            // the click track below is still sent.
            if ("1".equals(clickType)) {
                try {

                    ActivityUtil.openInBrowser(getContext(), url);
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }

            } else {
                try {

                    CustomWebActivity.openUrl(getContext(), widgetInfo.getClickUrl(), widgetInfo.getUuid(), widgetInfo.getAwayAppType());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        // Reached after the browser or web page has been opened, or straight away when native
        // opening is off. In that case the URL is not opened here at all.
        if (clicks != null) {
            TrackSender.sendClickTrack(clicks.getClickThrough(), vastAd.getTraceUrls());
        }


    }

    /**
     * Mirrors openClickTarget for boot ads, but is gated by the boot-specific native setting and
     * chooses the browser when the jump type is "browser".
     */
    private void openBootTarget(String url, String uuid, CustomBootAdBean bootAdBean) {
        if (bootAdBean == null) {
            return;
        }
        String mPageUrl = bootAdBean.getPageUrl();
        String jumpType = bootAdBean.getJump_type();
        if (AdSettings.isNativeBootEnabled()) {

            if (EcpmUtils.isHttpUrl(mPageUrl)) {
                boolean sendTrack = sendTrack(uuid, mPageUrl);
                // After a successful download hand-off, the method returns before the jump track
                // at the end, so no jump track is sent on that path.
                if (sendTrack) {

                    return;
                }
            }

            if ("browser".equals(jumpType)) {
                try {

                    ActivityUtil.openInBrowser(getContext(), mPageUrl);
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }

            } else {
                try {

                    CustomWebActivity.openUrl(getContext(), bootAdBean.getClickUrl(), bootAdBean.getUuid(), bootAdBean.getAwayAppType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Sent with the original page URL after the browser or web page, or straight away when
        // native boot opening is off.
        TrackSender.sendJumpTrack(url, bootItem.trace);
    }

    /**
     * Returns null for empty input without changing clickSource. Otherwise it splits the list and
     * keeps the last URL of each kind, so a later web URL replaces an earlier one. Deep links are
     * kept only while schemes are allowed.
     */
    public String resolveUrl(String mpgUrls) {
        if (TextUtils.isEmpty(mpgUrls)) {
            return null;
        }
        miniProgramUserName = null;
        miniProgramPath = null;

        String oneOfMiniProgram = null, oneOfApplink = null, oneOfWebUrl = null, oneOfOther = null, oneOfDeepLink = null;
        String[] urls = EcpmUtils.splitUrls(mpgUrls);
        if (urls != null && urls.length > 0) {
            // 进行判空
            for (String url : urls) {
                // 遍历判断优先级，保存结果
                if (EcpmUtils.isMiniProgramUrl(url)) {
                    oneOfMiniProgram = url;
                } else if (EcpmUtils.isHttpUrl(url)) {
                    oneOfWebUrl = url;
                } else if (EcpmUtils.isScheme(url)) {
                    if (EcpmUtils.isSchemeAllowed()) {
                        oneOfDeepLink = url;
                    }
                } else if (EcpmUtils.isAppLink(url)) {
                    oneOfApplink = url;
                } else {
                    oneOfOther = url;
                }
            }

            if (oneOfMiniProgram != null) {
                String MiniProgramSchem = EcpmUtils.extractBetween(oneOfMiniProgram, "MiniProgram://", "?username");
                if (MiniProgramSchem == null) {
                    oneOfMiniProgram = null;
                    miniProgramUserName = null;
                    miniProgramPath = null;
                } else {
                    MiniProgramSchem += "://";
                    Intent intent = ActivityUtil.resolveIntent(AdContext.getContext(), MiniProgramSchem);
                    if (intent != null) {
                        // 有应用可以处理
                        if (oneOfMiniProgram.contains("path=")) {//只要包含path=就存在path
                            miniProgramUserName = EcpmUtils.extractBetween(oneOfMiniProgram, "username=", "&");
                        } else {
                            miniProgramUserName = EcpmUtils.extractAfter(oneOfMiniProgram, "username=");
                        }

                        if (oneOfMiniProgram.contains("path=")) {
                            miniProgramPath = EcpmUtils.extractAfter(oneOfMiniProgram, "path=");
                        }
                    } else {
                        oneOfMiniProgram = null;
                        miniProgramUserName = null;
                        miniProgramPath = null;
                    }
                }
            }

            // 检查应用是否可以处理Applink
            if (oneOfApplink != null) {
                Intent intent = ActivityUtil.resolveIntent(AdContext.getContext(), oneOfApplink);
                if (intent == null) {
                    if (TextUtils.isEmpty(oneOfDeepLink)) {
                        oneOfApplink = null;
                    } else {
                        intent = ActivityUtil.resolveIntent(AdContext.getContext(), oneOfDeepLink);
                        if (intent == null) {
                            oneOfDeepLink = null;
                        }
                        oneOfApplink = oneOfDeepLink;
                    }
                }
            } else if (oneOfDeepLink != null) {
                // 检测应用是否可以处理deeplink
                Intent intent = ActivityUtil.resolveIntent(AdContext.getContext(), oneOfDeepLink);
                if (intent != null) {
                    oneOfApplink = oneOfDeepLink;
                } else {
                    oneOfApplink = null;
                }
            }
        }

        // The priority is: a mini-program with a username, then an app or deep link, then a web
        // URL, then any other URL. For example, a web URL plus an app link that no app can open
        // returns the web URL, with clickSource set to "2".
        if (!TextUtils.isEmpty(oneOfMiniProgram) && miniProgramUserName != null) {
            clickSource = "4";
            return oneOfMiniProgram;
        }

        if (!TextUtils.isEmpty(oneOfApplink)) {
            clickSource = "1";
            return oneOfApplink;
        }

        if (!TextUtils.isEmpty(oneOfWebUrl)) {
            clickSource = "2";
            return oneOfWebUrl;
        } else if (!TextUtils.isEmpty(oneOfOther)) {
            clickSource = "2";
            return oneOfOther;
        }

        // Also reached when the split gives no URLs, so clickSource becomes "3" and null is
        // returned.
        clickSource = "3";
        return null;
    }


    /**
     * Float ads with a positive random delay report their impression after that delay, and the
     * async flag then prevents an immediate second report. Boot-only handlers report nothing here.
     */
    public void reportImpression() {
        boolean async = false;
        if (vastAd instanceof VASTFloatAd) {
            final VASTFloatAd floatAd = (VASTFloatAd) vastAd;
            final int delayTime = floatAd.getDelayRandTime();
            if (delayTime > 0) {
                async = true;
                ThreadUtils2.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                AdReporter adReporter = AdManager.getInstance().getReporter();
                                adReporter.reportImpression(floatAd, buildReportParams(floatAd));
                            }
                        },
                        delayTime);
            }
        }
        if (vastAd != null && !async) {
            AdReporter adReporter = AdManager.getInstance().getReporter();
            adReporter.reportImpression(vastAd, buildReportParams(vastAd));
        }

    }

    /**
     * Sends the ad's full tracking URLs through the reporter, then hands the built full trackings
     * and the already-sent flag to FullTrackUtil. Without a VAST ad it does nothing.
     */
    public void reportOpenTrack() {
        if (vastAd == null) {
            return;
        }
        //全监
        AdManager.getInstance().getReporter().reportTrackUrls(vastAd.getFullTrackings());
        FullTrackUtil.send(vastAd.buildFullTrackings(FullTrackUtil.getTrackContext()), vastAd.isHasSendFullTrackings());
    }

    /**
     * The params always carry the source tag. Click-through, ad id and cid are added only when the
     * current static resource has clicks with a click-through, so media-file or video clicks leave
     * them unset.
     */
    public AdReportParams buildReportParams(VASTAd ad) {
        AdReportParams params = new AdReportParams();
        params.setSourceTag(sourceTag);
        if (ad != null
                && ad.getCurrentStaticResource() != null
                && ad.getCurrentStaticResource().getClicks() != null
                && ad.getCurrentStaticResource().getClicks().getClickThrough() != null) {
            params.setClickThrough(
                    ad.getCurrentStaticResource().getClicks().getClickThrough());
            params.setAdId(
                    adId)
                    .setCid(ad.getCurrentStaticResource().getCid());
        }
        return params;
    }

    /**
     * Handles deep-link URLs only. With an activity and a resolvable intent, it launches at once
     * when not forced or when the URL is an app-store URL, and otherwise shows the confirm dialog.
     * Without an activity, it launches from the plain context with no dialog. It returns true
     * before the user has answered any dialog, and false when nothing could handle the URL, so the
     * caller falls back to web handling.
     */
    public boolean jumpToApp(String bootAdBean, boolean force, AdLifecycle listener) {
        if (EcpmUtils.isDeepLinkUrl(bootAdBean)) {
            Activity activity = ActivityUtil.getActivity(getContext());
            if (activity != null) {
                Intent intent = ActivityUtil.resolveIntent(activity, bootAdBean);
                if (intent != null) {
                    if (!force || EcpmUtils.isAppStoreUrl(bootAdBean)) {
                        ActivityUtil.launchUrl(activity, bootAdBean);
                    } else {
                        showLeaveDialog(activity, bootAdBean, listener);
                    }
                    return true;
                }
            } else {
                Context context = getContext();
                if (context != null) {
                    Intent intent = ActivityUtil.resolveIntent(context, bootAdBean);
                    if (intent != null) {
                        ActivityUtil.launchUrl(context, bootAdBean);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The confirm button calls the listener's stop and then launches the URL. Cancel dismisses the
     * dialog and calls start without launching. If building or showing the dialog throws, the URL
     * is launched without asking.
     */
    private void showLeaveDialog(final Context context, final String url, final AdLifecycle listener) {
        try {

            final CommonDialog dialog = new CommonDialog(context);
            dialog.setTitleRes(R.string.mgmi_confim_leave)
                    .setLeftTextRes(R.string.mgmi_common_cancel)
                    .setRightTextRes(R.string.mgmi_common_confim)
                    .setListener(new CommonDialog.DialogListenerAdapter(dialog) {

                        @Override
                        public void onRightClick() {
                            super.onRightClick();
                            dialog.dismiss();
                            if (listener != null) {
                                listener.stop();
                            }
                            ActivityUtil.launchUrl(context, url);
                        }

                        @Override
                        public void onLeftClick() {
                            super.onLeftClick();
                            dialog.dismiss();
                            if (listener != null) {
                                listener.start();
                            }
                        }
                    }).showIfActive();
        } catch (Exception e) {
            ActivityUtil.launchUrl(context, url);
        }
    }

    /**
     * Hands the URL to DownloadManager under the given uuid. It returns true only when that call
     * completes without throwing, and callers then skip the browser and web page.
     */
    private boolean sendTrack(String uuid, String url) {
        boolean handled = false;
        try {
            DownloadManager.getInstance(getContext()).startDownload(uuid, url);
            handled = true;
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        return handled;
    }

    /**
     * 合并监测链接
     *
     * @param base 原始监测链接
     * @param enc 加密监测
     * @return 合并结果
     */
    public List<String> mergeTrackUrls(List<String> base, List<String> enc) {
        // Returns a new list: base entries first, then each non-empty enc entry whose decoded form
        // is non-empty. For example, base [a] and enc [x, ""] give [a, d] when x decodes to d. The
        // inputs are not changed, and the result is never null, even when both inputs are null.
        List<String> urls = new ArrayList<>();

        if (base != null && base.size() > 0) {
            urls.addAll(base);
        }

        if (enc != null) {
            for (int i = 0, size = enc.size(); i < size; i++) {
                String item = enc.get(i);
                if (!TextUtils.isEmpty(item)) {
                    String decodeUrl = SecureStrings.decodeString(item);
                    if (!TextUtils.isEmpty(decodeUrl)) {
                        urls.add(decodeUrl);
                    }
                }
            }
        }

        return urls;
    }

}
