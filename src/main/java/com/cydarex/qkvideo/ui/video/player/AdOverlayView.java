package com.cydarex.qkvideo.ui.video.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.cydarex.mediaplayer.player.component.AVideoNormalController;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.bean.AdData;
import com.cydarex.qkvideo.bean.AdIdBean;
import com.cydarex.qkvideo.bean.AdListBean;
import com.cydarex.qkvideo.bean.ResponseBean;
import com.cydarex.qkvideo.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkvideo.utils.network.HttpUtils;

import app.analytics.EventTracker;
import app.api.ApiService;
import app.dmp.report.DmpReporter;
import app.net.DefaultApiObserver;

import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.function.Consumer;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;

/**
 * Base of the player's ad overlays: a plain dark layer over the video, added to the controller as
 * a component. It swallows touches while visible so the controls beneath do not react. The
 * overlays fetch their position's ad ids from /ads/v1/adid/list for their provider and report
 * what their ads do through DmpReporter and EventTracker, as the app's other ad places do.
 */
abstract class AdOverlayView<L extends AdOverlayView.Listener> extends FrameLayout implements IControlComponent {

    protected ControlWrapper controlWrapper;
    protected AVideoNormalController normalController;
    protected L adListener;
    /** When the running round of ad requests began (the reports' time). */
    protected long startTime;
    private boolean requestRunning;

    AdOverlayView(@NonNull Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#CC000000"));
        setClickable(true);
        setVisibility(GONE);
    }

    /** A back arrow at the top left; a tap hands over to onBackClicked. */
    protected void addBackButton() {
        ImageView back = new ImageView(getContext());
        back.setImageResource(R.drawable.ic_av_back);
        int size = ConvertUtils.dp2px(40);
        int padding = ConvertUtils.dp2px(8);
        back.setPadding(padding, padding, padding, padding);
        addView(back, new LayoutParams(size, size, Gravity.TOP | Gravity.START));
        back.setOnClickListener(v -> onBackClicked());
    }

    protected void onBackClicked() {
        if (adListener != null) {
            adListener.onFinish();
        }
    }

    public void setAdListener(L listener) {
        this.adListener = listener;
    }

    protected Activity activity() {
        return ActivityUtils.getActivityByContext(getContext());
    }

    /** The position's ad ids (reported 0, then 1 or 2) go to then; a failed request hands on null. */
    protected void requestAdIds(String position, long startTime, Consumer<List<AdListBean.ListBean>> then) {
        DmpReporter.reportAdEvent(0, position, "", new AdData(""), startTime, "", "");
        HttpUtils.INSTANCE.toSubscribe(HttpUtils.INSTANCE.createByGson(ApiService.class).getAdIds(1, 50, position, ""),
                ActivityLifeCycleEvent.DESTROY, PublishSubject.create(), new DefaultApiObserver<ResponseBean<AdIdBean>>() {
                    @Override
                    public void onSuccess(ResponseBean<AdIdBean> response) {
                        boolean ok = response.isSuccessful() && response.getData() != null;
                        DmpReporter.reportAdEvent(ok ? 1 : 2, position, "", new AdData(""), startTime, "", "");
                        then.accept(ok ? response.getData().getList() : null);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        DmpReporter.reportAdEvent(2, position, "", new AdData(""), startTime, "", "");
                        super.onFailure(e);
                        then.accept(null);
                    }
                });
    }

    /**
     * Starts a round: asks for the position's ad ids unless a request runs or the overlay shows,
     * and hands them to then.
     */
    protected void requestOnce(String position, Consumer<List<AdListBean.ListBean>> then) {
        if (requestRunning || getVisibility() == VISIBLE) {
            return;
        }
        requestRunning = true;
        startTime = System.currentTimeMillis();
        requestAdIds(position, startTime, list -> {
            requestRunning = false;
            then.accept(list);
        });
    }

    /** A click of the ad: reported and told to the listener. */
    protected void clicked(AdData data) {
        report(8, data, startTime, "");
        if (adListener != null) {
            adListener.onAdClick();
        }
    }

    /** One ad event (3 request, 4 loaded, 5 error, 7 shown, 8 clicked ...); shows and clicks also go to EventTracker. */
    protected void report(int pgac, AdData data, long startTime, String error) {
        DmpReporter.reportAdEvent(pgac, data.getPosition(), data.getProvider(), data, startTime, error, "");
        if (pgac == 7) {
            EventTracker.trackAdClick7(getContext(), data.getProvider(), "pic", data.getPosition());
        } else if (pgac == 8) {
            EventTracker.trackAdClick8(getContext(), data.getProvider(), "pic", data.getPosition());
        }
    }

    public void setVideoNormalController(AVideoNormalController controller) {
        this.normalController = controller;
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        this.controlWrapper = controlWrapper;
    }

    @Nullable
    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    @Override
    public void onPlayStateChanged(int playState) {
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }

    /** What each overlay's listener hears besides its own events. */
    interface Listener {
        void onAdClick();

        /** The user left the page from the ad. */
        void onFinish();
    }
}
