/*
 * Drives one splash ad: a constructor checks the ad policy, builds a boot-type request with the
 * host's container, logo and default view, hands it to an engine-created controller and asks it
 * for an ad. The controller reports progress back through the overridden event method v, which
 * turns each event into AdListener callbacks such as no-ad, eCPM, click, present, tick and
 * dismiss. Bid results, refresh and release are forwarded to the same controller. If a policy
 * check fails or the engine returns no controller, the controller stays null and each later
 * forwarding method does nothing.
 */
package ads.core;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltenix.net.bean.CustomBootAdBean;
import com.teltenix.ssp.BidInfo;

import sdk.ads.video.api.manager.AdSdkManager;
import app.common.util.EcpmUtils;
import app.common.util.NumberUtils;
import app.common.util.SecureStrings;
import ads.video.request.AdsEventListener;
import ads.video.request.AdsRequest;
import ads.video.request.AdsRequestImpl;
import sdk.ads.model.AdIdentity;
import sdk.ads.config.AdSettings;
import sdk.ads.action.jump.JumpInfo;
import sdk.ads.policy.AdPolicy;
import sdk.ads.policy.AdPolicy.AdEngine;

import java.net.URLDecoder;

public class SplashAd2 extends com.teltenix.ads.api.a {
    private String appId;
    private String posId;
    private Activity activity;
    private AdsEventListener adController;
    private AdsRequest adRequest;
    private AdListener adListener;
    /**
     * Static, so it is shared by all instances: each constructor that passes the policy checks
     * overwrites it, true for the styled constructor and false for the other, and the latest one
     * wins.
     */
    public static boolean bootFlag = false;
    private boolean skippable = true;

    public SplashAd2(Activity activity, ViewGroup adContainer, View defaultView,View logoView, @NonNull String appId, @NonNull String posId,
                     AdListener adListener,int logoRes,int style) {
        // Checks run in order media, ad position, then package name; the first failure reports its
        // own error code and message to the listener and returns before any field is set, leaving
        // the controller null.
        if (!AdPolicy.getInstance().isMediaAllowed()) {
            if (adListener != null) {
                adListener.onNoAd(new AdError2(5008,"媒体黑名单"));
            }
            return;
        }
        if (!AdPolicy.getInstance().isPositionAllowed(posId)) {
            if (adListener != null) {
                adListener.onNoAd(new AdError2(5007,"广告位黑名单"));
            }
            return;
        }
        if (!AdPolicy.getInstance().isPackageValid(activity,activity.getPackageName())) {
            if (adListener != null) {
                adListener.onNoAd(new AdError2(5006,"包名校验错误，当前APP包名与官网注册媒体是填写的包名不一致，无法使用SDK"));
            }
            return;
        }
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;

        // SDK initialization starts on a background thread and is not awaited, so the request
        // below is built and sent while it may still be running.
        initAdSdk(activity,posId);
        bootFlag = true;
        AdIdentity identity = new AdIdentity(appId, posId);
        identity.setStyle(style);
        adRequest = new AdsRequestImpl().setType("ADS_BOOT").build(identity);
        adRequest.setContainer(adContainer);
        adRequest.setLogoRes(logoRes);
        // Registers this object as the event callback, so the controller's events arrive in v
        // below.
        adRequest.setEventCallback(this);
        adRequest.setBootFlag(bootFlag);
        if (defaultView != null) {
            adRequest.setDefaultView(defaultView);
            // The default view setting is read from the listener only when a default view is
            // given.
            adRequest.setDefaultViewSetting(adListener.getDefaultViewSetting());
        }
        if (logoView != null) {
            adRequest.setLogoView(logoView);
        }
        this.adListener = adListener;
        // The engine may return null, in which case no ad is requested and the forwarding methods
        // below skip their work.
        adController = AdEngine.getInstance().create(activity, adRequest);
        if (adController != null) {
            adController.requestAd(adRequest);
        }
    }

    @Deprecated
    public void setBootDelay(int minimumboot) {

    }

    /**
     * Same policy checks and request setup as the styled constructor, except no style is set on
     * the identity and the boot flag is forced to false.
     */
    public SplashAd2(Activity activity, ViewGroup adContainer, View defaultView,View logoView, @NonNull String appId, @NonNull String posId,
                     AdListener adListener,int logoRes) {
        if (!AdPolicy.getInstance().isMediaAllowed()) {
            if (adListener != null) {
                adListener.onNoAd(new AdError2(5008,"媒体黑名单"));
            }
            return;
        }
        if (!AdPolicy.getInstance().isPositionAllowed(posId)) {
            if (adListener != null) {
                adListener.onNoAd(new AdError2(5007,"广告位黑名单"));
            }
            return;
        }
        if (!AdPolicy.getInstance().isPackageValid(activity,activity.getPackageName())) {
            if (adListener != null) {
                adListener.onNoAd(new AdError2(5006,"包名校验错误，当前APP包名与官网注册媒体是填写的包名不一致，无法使用SDK"));
            }
            return;
        }
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;

        initAdSdk(activity,posId);
        bootFlag = false;
        AdIdentity identity = new AdIdentity(appId, posId);
        adRequest = new AdsRequestImpl().setType("ADS_BOOT").build(identity);
        adRequest.setContainer(adContainer);
        adRequest.setLogoRes(logoRes);
        adRequest.setEventCallback(this);
        adRequest.setBootFlag(false);
        if (defaultView != null) {
            adRequest.setDefaultView(defaultView);
            adRequest.setDefaultViewSetting(adListener.getDefaultViewSetting());
        }
        if (logoView != null) {
            adRequest.setLogoView(logoView);
        }
        this.adListener = adListener;
        adController = AdEngine.getInstance().create(activity, adRequest);
        if (adController != null) {
            adController.requestAd(adRequest);
        }
    }

    // 根据跳转类型拼接 imgotv 跳转链接
    private String buildJumpUrl(CustomBootAdBean bootAdBean) {
        String url = "imgotv://";

        int kind = NumberUtils.parseInt(bootAdBean.jumpkind, -1);
        switch (kind) {
            case 1:
                url = "imgotv://player?clipId=" + bootAdBean.jumpid + "&plId=0&videoId=0&barrage=1";
                break;
            case 2:
                url = "imgotv://player?clipId=0&plId=" + bootAdBean.jumpid + "&videoId=0&barrage=1";
                break;
            case 5:
                url = "imgotv://vault?fstlvlId=" + bootAdBean.jumpid;
                break;
            case 7:
                if (TextUtils.isEmpty(bootAdBean.childId)) {
                    url = "imgotv://channel?vclassId=" + bootAdBean.jumpid;
                } else {
                    url = "imgotv://subjectpage?subjectId=" + bootAdBean.childId;
                }

                break;
            case 11:
                url = "imgotv://player?clipId=0&plId=0&videoId=" + bootAdBean.jumpid + "&barrage=1";
                break;
            case 12:
                url = "imgotv://player?clipId=" + bootAdBean.jumpid + "&plId=0&videoId=" + bootAdBean.childId
                        + "&barrage=1";
                break;
            case 13:
                url = "imgotv://player?clipId=0&plId=" + bootAdBean.jumpid + "&videoId=" + bootAdBean.childId
                        + "&barrage=1";
                break;
            case 16:
                url = "imgotv://subjectpage?subjectId=" + bootAdBean.jumpid;
                break;
            default:
                break;
        }

        if (!TextUtils.isEmpty(AdPolicy.getInstance().getMediaTag())) {
            url += "&from=" + "lm" + "_" + AdPolicy.getInstance().getMediaTag() + "_" + appId + "_" + posId;
        }
        if (!TextUtils.isEmpty(bootAdBean.getMid())) {
            url = url + "&dc=m_" + bootAdBean.getMid();
        }
        return url;
    }

    public void reportBidLoss(BidInfo info) {
        if (adController != null) {
            adController.reportBidResult(false, convertBidInfo(info));
        }
    }

    /**
     * A null BidInfo yields a freshly constructed default object; otherwise result, bid type and
     * winner are copied and both eCPM values are turned into their string form by concatenation
     * with an empty string.
     */
    public com.teltenix.e.a convertBidInfo(BidInfo info) {
        if (info == null) {
            return new com.teltenix.e.a();
        }
        return new com.teltenix.e.a()
                .setResult(info.getResult())
                .setBidType(info.getBidType())
                .setBidWinner(info.getBidWinner())
                .setWinECPM(""+info.getWinECPM())
                .setSecondECPM(""+info.getSecondECPM());
    }

    public void release() {
        if (adController != null) {
            adController.destroy();
        }
    }
    /**
     * Re-sends the same request object, so the container, logo, callback and boot flag set in the
     * constructor carry over.
     */
    public void refreshAd() {
        if (adController != null) {
            //再重新请求一次广告
            adController.requestAd(adRequest);
        }
    }

    public void setSkippable(boolean skippable) {
        this.skippable = skippable;
    }

    /**
     * The win result is reported before onBidWin is called on the controller.
     */
    public void reportBidWin(BidInfo info) {
        if (adController != null) {
            adController.reportBidResult(true, convertBidInfo(info));
            adController.onBidWin();
        }
    }

    public void openJumpPage(JumpInfo jumpPageInfo) {
        AdSettings.handleJump(jumpPageInfo);
    }

    // 在子线程中初始化 SDK
    public void initAdSdk(Activity context,String posId) {
        // Integer.valueOf throws NumberFormatException for a non-numeric position ID; the catch
        // prints the trace and the thread ends without initializing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    AdSdkManager.getInstance().init(context.getApplicationContext(),Integer.valueOf(posId));
                }catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }).start();
    }



    /**
     * Compares the event against constants with equals, so a null event matches no branch and
     * nothing happens.
     */
    @Override
    public void v(a_2 event, @Nullable CustomBootAdBean eventData) {

        if (a_2.AD_REQUEST_FAIL.equals(event)) {
            Log.v("mgadlog", "AD_REQUEST_FAIL111");
            if (adListener != null) {
                // When no event data accompanies the failure, code -1 and an empty message are
                // reported.
                if (eventData != null) {
                    adListener.onNoAd(new AdError2(eventData.getErrorCode(),eventData.getErrorMsg()));
                } else {
                    adListener.onNoAd(new AdError2(-1,""));
                }
            }
        }  else if (a_2.AD_REQUEST_SUCCESS.equals(event)) {
            Log.v("mgadlog", "AD_REQUEST_SC");
            if (adListener != null && eventData != null) {
                // The eCPM string is URL-decoded, then decrypted, then parsed; an empty or null
                // value reports -1 instead, and nothing is reported when eventData is null.
                if (!TextUtils.isEmpty(eventData.eCpm)) {
                    adListener.onEcpm(EcpmUtils.parseEcpm(SecureStrings.decrypt(URLDecoder.decode(eventData.eCpm))));
                } else {
                    adListener.onEcpm(-1);
                }
            }


        } else if (a_2.JUMP_SCHEMA.equals(event)) {
            if (adListener != null) {
                adListener.onADClicked();
            }

            // The click is reported first; the jump still runs when no listener is set, and
            // eventData goes into JumpInfo even if null.
            JumpInfo jumpPageInfo = new JumpInfo();
            jumpPageInfo.setAdBean(eventData);
            openJumpPage(jumpPageInfo);
        } else if (a_2.CLOSE_AD.equals(event)
                || a_2.AD_FINISH.equals(event)) {
            // Both closing and finishing events map to the same dismiss callback, so a listener
            // cannot tell them apart.
            if (adListener != null) {
                adListener.onADDismissed();
            }
        } else if (a_2.AD_RENDER_FAIL.equals(event)) {
            // 渲染失败不做处理
        } else if (a_2.AD_RENDER_SUCCESS.equals(event)) {
            // A successful render counts as both presentation and exposure, reported in that
            // order.
            if (adListener != null) {
                adListener.onADPresent();
                adListener.onADExposure();
            }
        } else if (a_2.AD_COUNTDOWN_NOTIFY.equals(event)) {
            if (adListener != null && eventData != null) {
                // Forwards the remaining duration from the event data as the tick value; ticks
                // without event data are dropped.
                adListener.onADTick(eventData.getAdDurationRemain());
            }
        }
    }
}
