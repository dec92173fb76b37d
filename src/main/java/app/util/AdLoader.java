package app.util;

import android.app.Activity;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ActivityUtils;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsNativeAd;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.bean.AdData;
import com.cydarex.qkvideo.bean.AdIdBean;
import com.cydarex.qkvideo.bean.AdListBean;
import com.cydarex.qkvideo.bean.AdModel;
import com.cydarex.qkvideo.bean.EnumAdState;
import com.cydarex.qkvideo.bean.ResponseBean;
import com.cydarex.qkvideo.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkvideo.utils.network.HttpUtils;

import app.ad.feed.AdListenerHolder;
import app.ad.halfnative.BannerAdProvider;
import app.api.ApiService;
import app.dmp.report.DmpReporter;
import app.net.DefaultApiObserver;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

/**
 * Loads the banner ad into a given container: the home page's banner loading
 * (HomeFragment.loadBannerIfEnabled / loadBannerAd / loadBannerAds) for the ad rows of the home
 * feed and the ad page of the focus banner, with the same ad ids request and the same reports.
 */
public class AdLoader {

    private final AdModel adModel = new AdModel();

    /**
     * Banner loading needs the "banner" setting to be exactly 1. A missing setting counts as off.
     */
    public void loadBannerIfEnabled(ViewGroup container) {
        Integer bannerEnabled = App.getWeakInstance().getSetting("banner");
        if (bannerEnabled != null && bannerEnabled == 1) {
            loadBannerAd(container);
        }
    }

    /**
     * Requests banner ad ids and hands them to the provider. The single startTime is passed to
     * every report of this load.
     */
    private void loadBannerAd(final ViewGroup container) {
        ApiService apiService = HttpUtils.INSTANCE.createByGson(ApiService.class);
        final long startTime = System.currentTimeMillis();
        DmpReporter.reportAdEvent(0, "banner", "", new AdData(""), startTime, "", "");
        HttpUtils.INSTANCE.toSubscribe(
                apiService.getAdIds(1, 50, "banner", ""),
                ActivityLifeCycleEvent.DESTROY,
                PublishSubject.create(),
                new DefaultApiObserver<ResponseBean<AdIdBean>>() {
                    @Override
                    public void onSuccess(ResponseBean<AdIdBean> responseBean) {
                        if (responseBean.isSuccessful()) {
                            List<AdListBean.ListBean> models = responseBean.getData().getList();
                            DmpReporter.reportAdEvent(1, "banner", "", new AdData(""), startTime, "", "");
                            loadBannerAds(container, models, startTime);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        DmpReporter.reportAdEvent(2, "banner", "", new AdData(""), startTime, "", "");
                        super.onFailure(t);
                    }
                });
    }

    /**
     * Starts the banner provider on the container and maps its callbacks to reports. The
     * provider needs the container's Activity; a container without one loads nothing.
     */
    private void loadBannerAds(ViewGroup container, List<AdListBean.ListBean> configs, final long startTime) {
        Activity activity = ActivityUtils.getActivityByContext(container.getContext());
        if (activity == null || activity.isFinishing()) {
            return;
        }
        BannerAdProvider provider = new BannerAdProvider(activity);
        provider.setAdList(configs);
        provider.setStartTime(startTime);
        provider.start(container, true, new AdListenerHolder.AdCallback() {
            @Override
            public void onAdExposure(AdData adData) {
                DmpReporter.reportAdEvent(401, adData.getPosition(), adData.getProvider(), adData, startTime, "", adModel.getAdTypeFormMap(adData.getId()));
            }

            @Override
            public void onAdShow(AdData adData) {

            }

            @Override
            public void onAdClicked(AdData adData) {
                DmpReporter.reportAdEvent(9, adData.getPosition(), adData.getProvider(), adData, startTime, "", adModel.getAdTypeFormMap(adData.getId()));
            }

            @Override
            public void onAdClosed(AdData adData) {
                adModel.setAdState(EnumAdState.Close);
            }

            @Override
            public void onVideoStart(AdData adData) {

            }

            @Override
            public void onVideoComplete(AdData adData) {

            }

            // Each branch casts the list to the element type of its provider. The provider string
            // must match the SDK that produced the list, or the loop throws ClassCastException.
            @Override
            public void onAdLoaded(AdData adData, List<?> list) {
                adModel.setAdState(EnumAdState.Loaded);
                if ("ks".equals(adData.getProvider())) {
                    adModel.setAdName(adData.getProvider());
                    // The type map is keyed by the slot id, so with several items the last item's
                    // type is the one kept. One load report is sent per item.
                    for (KsNativeAd item : (List<KsNativeAd>) list) {
                        if (item.getMaterialType() == 1) {
                            adModel.setAdTypeMap(adData.getId(), "vid");
                        } else {
                            adModel.setAdTypeMap(adData.getId(), "pic");
                        }
                        DmpReporter.reportAdEvent(4, adData.getPosition(), adData.getProvider(), adData, startTime, "", adModel.getAdTypeFormMap(adData.getId()));
                    }
                } else if ("gdt".equals(adData.getProvider())) {
                    adModel.setAdName(adData.getProvider());
                    for (NativeUnifiedADData item : (List<NativeUnifiedADData>) list) {
                        adModel.setAdGDTType(item.getAdPatternType());
                        // Pattern type 2 counts as video, and those ads are also unmuted.
                        if (item.getAdPatternType() == 2) {
                            item.setVideoMute(false);
                            adModel.setAdTypeMap(adData.getId(), "vid");
                        } else {
                            adModel.setAdTypeMap(adData.getId(), "pic");
                        }
                        DmpReporter.reportAdEvent(4, adData.getPosition(), adData.getProvider(), adData, startTime, "", adModel.getAdTypeFormMap(adData.getId()));
                    }
                } else if ("csj".equals(adData.getProvider())) {
                    adModel.setAdName(adData.getProvider());
                    for (TTNativeExpressAd item : (List<TTNativeExpressAd>) list) {
                        // image modes 5 and 15 are video creatives
                        if (item.getImageMode() != 5 && item.getImageMode() != 15) {
                            adModel.setAdTypeMap(adData.getId(), "pic");
                        } else {
                            adModel.setAdTypeMap(adData.getId(), "vid");
                        }
                        DmpReporter.reportAdEvent(4, adData.getPosition(), adData.getProvider(), adData, startTime, "", adModel.getAdTypeFormMap(adData.getId()));
                    }
                } else if ("csj-m".equals(adData.getProvider())) {
                    adModel.setAdName(adData.getProvider());
                    for (TTFeedAd item : (List<TTFeedAd>) list) {
                        if (item.getImageMode() != 5 && item.getImageMode() != 15) {
                            adModel.setAdTypeMap(adData.getId(), "pic");
                        } else {
                            adModel.setAdTypeMap(adData.getId(), "vid");
                        }
                        DmpReporter.reportAdEvent(4, adData.getPosition(), adData.getProvider(), adData, startTime, "", adModel.getAdTypeFormMap(adData.getId()));
                    }
                } else {
                    adModel.setAdName(adData.getProvider());
                    adModel.setAdTypeMap(adData.getId(), "pic");
                    DmpReporter.reportAdEvent(4, adData.getPosition(), adData.getProvider(), adData, startTime, "", adModel.getAdTypeFormMap(adData.getId()));
                }
            }

            @Override
            public void onAdValidExposure(AdData adData) {
                DmpReporter.reportAdEvent(402, adData.getPosition(), adData.getProvider(), adData, startTime, "", adModel.getAdTypeFormMap(adData.getId()));
            }

            @Override
            public void onAdRenderSuccess(AdData adData) {

            }

            @Override
            public void onAdRequest(AdData adData) {
                // The creative type is not known at request time, so the report carries an empty
                // type.
                DmpReporter.reportAdEvent(3, adData.getPosition(), adData.getProvider(), adData, startTime, "", "");
                adModel.setAdState(EnumAdState.Loading);
            }

            @Override
            public void onAdFailedAll(AdData adData, String msg) {
                adModel.setAdState(EnumAdState.Error);
                MediaUtils.logDebug("onAdFailedAll", msg);
            }

            @Override
            public void onAdError(AdData adData, String msg) {
                DmpReporter.reportAdEvent(5, adData.getPosition(), adData.getProvider(), adData, startTime, msg, "");
            }

        });
    }
}
