/*
 * Chooses, creates and caches ad renderers, and puts their views into a given container. VAST ads
 * go through showAd or showAdWithReuse, boot items go through showBootItem, and each kind of ad
 * maps to one of four cached renderer fields. The reuseCache flag is set by the most recent
 * showAdWithReuse call and read by every create method; it decides whether an existing renderer is
 * returned instead of a new one. selectRender, switchRender and finishSwitch move the callback and
 * visibility between the cached renderers, and release stops and removes them all.
 */
package com.cyvenor.ad.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.teltenix.model.VASTAd;
import com.teltenix.model.VASTChannelAd;
import com.teltenix.model.VASTMediaFile;
import com.teltenix.net.bean.BootDataItem;
import com.cyvenor.ad.render.AdRender;
import com.cyvenor.ad.render.AdRenderCallback;
import com.cyvenor.ad.render.BaseAdRender;
import com.cyvenor.ad.render.ChannelAdRender;
import com.cyvenor.ad.render.H5AdRender;
import com.cyvenor.ad.render.MediaAdRender;
import com.cyvenor.ad.render.PlayerAdRender;
import com.cyvenor.ad.render.StaticAdRender;

import app.common.util.ScreenInfo;
import app.common.util.ViewUtils;
import app.render.model.AdRenderData;

import java.util.List;

/**
 * 渲染对象的创建类
 * 展示：
 * renderManager.showAd(context,container,vastAd)
 */
public class AdRenderManager {

    /**
     * One cached renderer per kind; each create method overwrites its field, and release destroys
     * and clears all four.
     */
    public AdRender mediaRender;
    public AdRender channelRender;
    public AdRender staticRender;
    public AdRender h5Render;
    /**
     * Set by switchRender when the active renderer changes, and cleared by finishSwitch once its
     * view is hidden.
     */
    public AdRender previousRender;

    public AdRender currentRender;

    /**
     * Keeps the value from the last showAdWithReuse call, so boot-item creation follows it too.
     */
    public boolean reuseCache = false;
    /**
     * Read only when a media renderer is created, so setMute does not reach a renderer that
     * already exists.
     */
    public boolean mute;

    /**
     * 展示广告
     */
    public AdRender showAd(Context context, ViewGroup adContainer, VASTAd vastAd) {
        // Passes reuse=false, so every call builds a new renderer of the chosen kind.
        return showAdWithReuse(context, adContainer, vastAd, false);
    }

    /**
     * 展示广告
     */
    public AdRender showAdWithReuse(Context context, ViewGroup adContainer, VASTAd vastAd, boolean reuse) {
        if (vastAd == null) {
            return null;
        }
        this.reuseCache = reuse;
        // Checks run in a fixed order: an H5 zip static resource wins, then any non-null media
        // file, then a static resource with a URL; anything else gets a static renderer.
        if (vastAd.getCurrentStaticResource() != null && "file/h5_zip".equalsIgnoreCase(vastAd.getCurrentStaticResource().getType())) {
            return createH5AdRender(context, vastAd, adContainer);
        }
        if (vastAd.getMediaFiles() != null && vastAd.getMediaFiles().size() > 0) {
            List<VASTMediaFile> vastAdItems = vastAd.getMediaFiles();
            // Returns on the first non-null media file, so a list holding only nulls falls through
            // to the static-resource checks.
            for (VASTMediaFile item : vastAdItems) {
                if (item != null) {
                    return createChannelAdRender(context, vastAd, adContainer);
                }
            }
        }
        if (vastAd.getCurrentStaticResource() != null && !TextUtils.isEmpty(vastAd.getCurrentStaticResource().getResourceUrl())) {
            return createMediaAdRender(context, vastAd, adContainer);
        }
        return createStaticAdRender(context, vastAd, adContainer);
    }

    /**
     * Each ad is shown with reuse on, so after the first ad of a kind the cached renderer is
     * returned and no further view is added; the returned renderers are discarded and reuseCache
     * stays true.
     */
    public void showAdList(Context context, ViewGroup adContainer, List<VASTAd> vastAdList) {
        if (vastAdList != null) {
            int len = vastAdList.size();
            for (int i = 0; i < len; i++) {
                VASTAd vastAd = vastAdList.get(i);
                if (vastAd != null) {
                    showAdWithReuse(context, adContainer, vastAd, true);
                }
            }
        }
    }


    /**
     * 渲染静态图片
     */
    private AdRender createStaticAdRender(Context context, VASTAd vastAd, ViewGroup adContainer) {
        // With reuse on, an existing renderer is handed back as it is; otherwise a new one
        // replaces the field and its view joins the container.
        if (reuseCache) {
            if (staticRender != null) {
                return staticRender;
            }
        }

        staticRender = new StaticAdRender();
        staticRender.init(context);
        ((BaseAdRender) staticRender).setRenderData(new AdRenderData());
        // The static renderer gets empty render data; the VAST ad is not passed to it.
        ViewUtils.addView(adContainer, staticRender.getView());
        return staticRender;
    }

    /**
     * 渲染h5
     */
    private AdRender createH5AdRender(Context context, VASTAd vastAd, ViewGroup adContainer) {
        if (reuseCache) {
            if (h5Render != null) {
                return h5Render;
            }
        }
        h5Render = new H5AdRender(context);
        h5Render.init(context);
        ((BaseAdRender) h5Render).setRenderData(new AdRenderData().setVastAd(vastAd));
        ViewUtils.addView(adContainer, h5Render.getView());

        return h5Render;
    }

    /**
     * 渲染视频和图片
     */
    private AdRender createMediaAdRender(Context context, VASTAd vastAd, ViewGroup adContainer) {
        if (reuseCache) {
            if (mediaRender != null) {
                return mediaRender;
            }
        }

        // The previous media renderer is taken out of its parent and destroyed before it is
        // replaced.
        if (mediaRender != null) {
            if (mediaRender.getView() != null) {
                this.removeFromParent(mediaRender.getView().getParent(), mediaRender.getView());
            }
            mediaRender.destroy();
        }
        mediaRender = new MediaAdRender();
        ((MediaAdRender) mediaRender).setMute(mute);
        mediaRender.init(context);
        ((BaseAdRender) mediaRender).setRenderData(new AdRenderData().setVastAd(vastAd));
        ViewUtils.addView(adContainer, mediaRender.getView());

        return mediaRender;
    }

    private AdRender createChannelAdRender(Context context, VASTAd vastAd, ViewGroup adContainer) {
        if (reuseCache) {
            if (channelRender != null) {
                return channelRender;
            }
        }
        // Channel ads get a ChannelAdRender fed with the channel ad; any other VAST ad with a
        // media file gets a PlayerAdRender with empty data.
        if (vastAd instanceof VASTChannelAd) {
            channelRender = new ChannelAdRender();
            channelRender.init(context);
            ((BaseAdRender) channelRender).setRenderData(new AdRenderData().setChannelAd(vastAd, true));
        } else {
            channelRender = new PlayerAdRender();
            channelRender.init(context);
            ((BaseAdRender) channelRender).setRenderData(new AdRenderData());
        }
        ViewUtils.addView(adContainer, channelRender.getView());
        return channelRender;
    }


    public void setMute(boolean mute) {
        this.mute = mute;
    }

    /**
     * 释放所有渲染对象
     */
    public void release() {
        // Only the channel renderer is stopped before teardown; each view is detached from its
        // parent, and then its renderer is destroyed.
        if (channelRender != null) {
            channelRender.stop();
            if (channelRender.getView() != null) {
                this.removeFromParent(channelRender.getView().getParent(), channelRender.getView());
            }
            channelRender.destroy();
        }
        if (mediaRender != null) {
            if (mediaRender.getView() != null) {
                this.removeFromParent(mediaRender.getView().getParent(), mediaRender.getView());
            }
            mediaRender.destroy();
        }
        if (h5Render != null) {
            if (h5Render.getView() != null) {
                this.removeFromParent(h5Render.getView().getParent(), h5Render.getView());
            }
            h5Render.destroy();
        }
        if (staticRender != null) {
            if (staticRender.getView() != null) {
                this.removeFromParent(staticRender.getView().getParent(), staticRender.getView());
            }
            staticRender.destroy();
        }
        // Clearing every reference, including the switch state, makes the next show call create
        // new renderers even with reuse on.
        mediaRender = null;
        channelRender = null;
        h5Render = null;
        staticRender = null;
        currentRender = null;
        previousRender = null;
    }

    public AdRender showBootItem(Context context, ViewGroup adContainer, BootDataItem vastAd) {
        if (vastAd == null) {
            return null;
        }
        // Type "2" maps to a player renderer, "4" to an H5 renderer, and any other value to the
        // media renderer.
        if (vastAd.type.equals("2")) {
            return createBootRender(context, vastAd, adContainer);
        } else if (vastAd.type.equals("4")) {
            return createH5BootRender(context, vastAd, adContainer);
        }
        return createMediaBootRender(context, vastAd, adContainer);
    }


    private AdRender createMediaBootRender(Context context, BootDataItem vastAd, ViewGroup adContainer) {
        if (reuseCache) {
            if (mediaRender != null) {
                return mediaRender;
            }
        }

        mediaRender = new MediaAdRender();
        ((MediaAdRender) mediaRender).setMute(mute);
        mediaRender.init(context);
        ((BaseAdRender) mediaRender).setRenderData(new AdRenderData().setBootItem(vastAd));
        ViewUtils.addViewWithParams(adContainer, mediaRender.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return mediaRender;
    }

    private AdRender createH5BootRender(Context context, BootDataItem vastAd, ViewGroup adContainer) {
        if (reuseCache) {
            if (h5Render != null) {
                return h5Render;
            }
        }
        h5Render = new H5AdRender(context);
        h5Render.init(context);
        ((BaseAdRender) h5Render).setRenderData(new AdRenderData().setBootItem(vastAd));
        ViewUtils.addViewWithParams(adContainer, h5Render.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return h5Render;
    }

    private AdRender createBootRender(Context context, BootDataItem vastAd, ViewGroup adContainer) {
        if (reuseCache) {
            if (channelRender != null) {
                return channelRender;
            }
        }
        // Uses the same channelRender field as the VAST channel path, so the two paths share one
        // cached instance.
        channelRender = new PlayerAdRender();
        channelRender.init(context);
        ((BaseAdRender) channelRender).setRenderData(new AdRenderData());
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The match-parent values set in the constructor are replaced with the ScreenInfo screen
        // size.
        fl.width = ScreenInfo.WIDTH;
        fl.height = ScreenInfo.HEIGHT;
        ViewUtils.addViewWithParams(adContainer, channelRender.getView(), fl);
        return channelRender;
    }

    /**
     * 从父布局中移除
     *
     * @param adView
     */
    public void removeFromParent(ViewParent parent, View adView) {
        // The view is removed only when its parent is a ViewGroup; a null or other parent leaves
        // it untouched.
        if (parent instanceof ViewGroup) {
            ViewUtils.removeView((ViewGroup) parent, adView);
        }
    }

    public AdRender selectRender(int event, AdRenderCallback callBack) {
        // Event 1 selects media, 2 selects H5, 0 selects channel, and any other value selects
        // static; the result is null when the chosen renderer was never created.
        if (event == 1) {
            switchRender(currentRender, mediaRender, callBack);
        } else if (event == 2) {
            switchRender(currentRender, h5Render, callBack);
        } else if (event == 0) {
            switchRender(currentRender, channelRender, callBack);
        } else {
            switchRender(currentRender, staticRender, callBack);
        }
        return currentRender;
    }


    /**
     * The parameters shadow the fields of the same name. On the first call the target is recorded
     * and given the callback. A later call with a different target stores the old renderer in
     * previousRender, clears its callback, makes the target current and sets its alpha to 0.
     * Passing the same target again only sets its callback once more.
     */
    public void switchRender(AdRender previousRender, AdRender currentRender, AdRenderCallback callBack) {
        boolean isSwitch = false;
        if (previousRender != null) { // 当前渲染 为空则为第一次渲染
            if (previousRender != currentRender) { // 当前渲染 不相同则为切流
                isSwitch = true;
                this.previousRender = previousRender; // 记录前一个渲染 记录后取消其事件回调
                this.previousRender.setCallback(null);
                this.currentRender = currentRender;// 记录当前渲染
            }
        }
        // Covers the first render, when there was no previous renderer.
        if (this.currentRender == null) {
            this.currentRender = currentRender;
        }
        if (this.currentRender != null) {
            this.currentRender.setCallback(callBack); // 给当前渲染设置事件回调
        }
        // The incoming renderer starts invisible while the old view keeps its alpha, until
        // finishSwitch swaps them.
        if (isSwitch) {
            if (this.currentRender != null) {
                ViewUtils.setAlpha(this.currentRender.getView(), 0.0F);
            }
        }
    }

    /**
     * 过渡结束
     */
    public final void finishSwitch() {
        // Shows the current view and hides the previous one; with no switch pending it only resets
        // the current view's alpha to 1.
        if (currentRender != null) {
            ViewUtils.setAlpha(currentRender.getView(), 1.0F);
        }
        if (previousRender != null) {
            ViewUtils.setAlpha(previousRender.getView(), 0.0F);
            previousRender = null;
        }
    }
}
