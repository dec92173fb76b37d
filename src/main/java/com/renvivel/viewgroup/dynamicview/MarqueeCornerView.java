/*
 * Shows an ad as a corner widget: an icon scales in, a content strip widens from zero to its
 * laid-out width, and caption text scrolls across it in an endless loop. bindAd finds child views,
 * loads the icon, applies caption colors and timing, and calls show(true), which adds this view to
 * parentContainer with containerParams, so attach must run first. On first render a
 * CountdownHandler ticks each second and reveals the close icon when the count ends, if the ad's
 * close flag is 1. hide either shrinks the strip and scales the icon out before removal, or stops
 * the animations and removes the view.
 */
package com.renvivel.viewgroup.dynamicview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltenix.R;
import com.teltenix.model.VASTFloatAd;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import app.common.image.ImageLoadCallback;
import app.common.image.ImageLoader;
import app.common.image.ImageOptions;
import app.common.util.AdContentBinder;
import app.common.util.EcpmUtils;
import app.common.util.ThreadUtils2;
import app.common.util.ViewUtils;
import app.common.view.scheme.CornerScheme;
import app.common.view.scheme.EncodedStrings;
import app.common.view.scheme.FlipTouchCapable;

import java.lang.ref.WeakReference;

public class MarqueeCornerView extends ContainerLayout implements CornerSchemeView, FlipTouchCapable, GestureDetector.OnGestureListener, View.OnTouchListener {

    private ImageView iconView;
    private RelativeLayout contentLayout;
    private TextView contentTextView, descTextView, introTextView;
    private ParentClickHorizontalScrollView scrollView;

    /**
     * Created lazily in startCountdown, and only when the ad's close flag is 1; it stays null
     * otherwise, which is why every use checks for null.
     */
    private CountdownHandler handler;
    /**
     * Layout params passed to addView each time show() reattaches this view to parentContainer.
     */
    private ViewGroup.MarginLayoutParams containerParams;
    public ViewGroup parentContainer;
    private ViewGroup closeIconContainer;

    private VASTFloatAd ad;
    /**
     * durationSeconds is the length of one marquee pass and is overwritten by bindAdContent;
     * remainingSeconds counts down to the close icon; contentWidth is the strip's full width,
     * captured by expandContent and reused by collapseContent.
     */
    private int durationSeconds = 2, remainingSeconds, contentWidth;
    /**
     * Milliseconds for both the width expansion and the width collapse of the content strip.
     */
    private int animDuration = 1200;
    private ObjectAnimator marqueeAnim;
    public CornerScheme.CornerSchemeEventListener eventListener;
    /**
     * Written by startMarquee: scrollOffset is the translationX where each pass ends, and
     * scrollViewWidth is the scroll view width where it starts.
     */
    public int scrollOffset = 0, scrollViewWidth;

    private FlipTouchListener flipListener;
    private boolean flipTouchEnabled;
    /**
     * Built with this view as its listener; it is fed events from dispatchTouchEvent and, when
     * flip touch is on, from onTouch.
     */
    public GestureDetector gestureDetector = new GestureDetector(this);

    public MarqueeCornerView(Context context) {
        super(context);
        setOnTouchListener(this);
    }

    public MarqueeCornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    public MarqueeCornerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnTouchListener(this);
    }

    /**
     * Only stores the container and params; nothing is added to the container until show() runs.
     */
    @Override
    public CornerSchemeView attach(ViewGroup containerView, ViewGroup.MarginLayoutParams containerParams) {

        parentContainer = containerView;
        this.containerParams = containerParams;
        return this;
    }

    /**
     * Ignores both animations; entry and exit use the scale resources loaded in playEnterAnimation
     * and collapseContent.
     */
    @Override
    public CornerScheme setAnimations(Animation enterAnim, Animation exitAnim) {
        return this;
    }

    @Override
    public void release() {
    }

    @Override
    public void reset() {
    }

    @Override
    public void setEventListener(CornerScheme.CornerSchemeEventListener eventListener) {

        this.eventListener = eventListener;
    }

    /**
     * Casts without checking, so adData must be a VASTFloatAd or a ClassCastException is thrown.
     */
    @Override
    public void bindData(Object adData) {

        bindAd((VASTFloatAd) adData);
    }

    @Override
    public MarqueeCornerView getSchemeView() {

        return this;
    }

    /**
     * Static, so it holds no implicit reference to the view; the view is reached through a
     * WeakReference, so a delayed tick left in the queue does not keep a discarded view alive, and
     * a tick arriving after collection is dropped.
     */
    public static class CountdownHandler extends Handler {

        public WeakReference<MarqueeCornerView> owner;

        public CountdownHandler(MarqueeCornerView owner) {

            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            if (owner == null || owner.get() == null)
                return;

            MarqueeCornerView view = owner.get();
            switch (msg.what) {

                // 17: one-second countdown tick for the close icon
                case 17:

                    view.onCountdownTick();
                    break;
            }
        }
    }

    /**
     * Example with remainingSeconds 3: the ticks at 1 s and 2 s leave 2 and 1 and reschedule, and
     * the tick at 3 s leaves 0 and reveals the close icon. A starting value of 0 drops to -1 on
     * the first tick, so the icon still appears after one second.
     */
    public void onCountdownTick() {

        remainingSeconds--;
        if (remainingSeconds > 0) {

            if (handler != null) {

                handler.sendEmptyMessageDelayed(17, 1000);
            }
        } else {

            updateCloseIcon();

            if (handler != null) {

                handler.removeMessages(17);
            }
        }
    }

    /**
     * The child views are looked up by id, so the layout holding them must already be inflated
     * into this view before this is called.
     */
    public void bindAd(VASTFloatAd ad) {

        this.ad = ad;
        scrollView = findViewById(R.id.sc_content);
        contentTextView = findViewById(R.id.tv_content);
        descTextView = findViewById(R.id.mgmi_ad_dec);
        introTextView = findViewById(R.id.tv_introduce);
        iconView = findViewById(R.id.iv_icon);
        closeIconContainer = findViewById(R.id.mgmi_id_close_icon);
        contentLayout = findViewById(R.id.rl_content);
        // Makes the scroll view forward its touches to this view instead of its direct parent, so
        // taps on the scrolling text reach this view's own handling.
        scrollView.setParentView(this);

        // The close icon stays hidden until the countdown ends, or until a later show() of an
        // already rendered ad calls updateCloseIcon.
        hideCloseIcon();
        closeIconContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);

                if (eventListener != null)
                    eventListener.onCloseClick();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        AdContentBinder.bind(ad, descTextView);

        // The icon is loaded only when a non-empty URL exists; otherwise neither icon callback
        // fires and the view still shows.
        if (ad.getCurrentStaticResource() != null && !TextUtils.isEmpty(ad.getCurrentStaticResource().getUrl())) {

            final Uri imageUri = Uri.parse(ad.getCurrentStaticResource().getUrl());
            ImageLoader.display(iconView, imageUri, ImageOptions.create(ad.getCurrentStaticResource().getUrl(), ImageOptions.DEFAULT).setPlaceholder(0).build(), new ImageLoadCallback() {
                @Override
                public void onSuccess() {

                    if (eventListener != null) {

                        eventListener.onIconLoaded();
                    }
                }

                @Override
                public void onFailure() {

                    // A failed icon removes the view at once through the non-animated hide, then
                    // reports -1 as the failure code.
                    hide(false);
                    if (eventListener != null) {

                        eventListener.onIconLoadFailed(-1);
                    }
                }
            });
        }

        // Order matters: only the icon is visible while bindAdContent fills the texts, then
        // show(true) either starts the enter sequence or, for an ad already rendered, shows
        // everything.
        showIconOnly();
        bindAdContent();
        show(true);
    }

    private void bindAdContent() {

        if (ad == null)
            return;

        // Falls back to 5 seconds when the caption is missing or its duration is not a parseable
        // integer; for example "8" gives 8-second passes, while "8s" keeps 5.
        int duration = 5;
        try {
            if (ad.getCaption() != null)
                duration = Integer.parseInt(ad.getCaption().duration);
        } catch (Exception e) {

            e.printStackTrace();
        }
        durationSeconds = duration;

        // A negative skip timeout becomes 5 seconds; zero is kept and reaches the close icon on
        // the first tick.
        remainingSeconds = ad.getSkipTimeout();
        if (remainingSeconds < 0)
            remainingSeconds = 5;

        if (introTextView != null) {

            introTextView.setText(ad.getTitle() + "");
            if (ad.getCaption() != null)
                introTextView.setTextColor(EcpmUtils.parseColor(ad.getCaption().titleColor));
            // Recolors the existing background drawable, so introTextView's background must be a
            // GradientDrawable or the cast throws.
            GradientDrawable backDrawable = (GradientDrawable) introTextView.getBackground();
            if (backDrawable != null && ad.getCaption() != null) {

                backDrawable.setColor(EcpmUtils.parseColor(ad.getCaption().titleBackground));
                introTextView.setBackground(backDrawable);
            }
        }

        if (contentTextView != null) {

            contentTextView.setText(ad.getDiscription() + "");
            if (ad.getCaption() != null)
                contentTextView.setTextColor(EcpmUtils.parseColor(ad.getCaption().contentColor));
        }

        if (contentLayout != null && ad.getCaption() != null) {

            contentLayout.setBackgroundColor(EcpmUtils.parseColor(ad.getCaption().backgroundColor));
        }
    }

    /**
     * animate=true goes through collapseContent; false stops the countdown and the marquee, then
     * removes the view through ThreadUtils2.postToMain.
     */
    public void changeVisibility(boolean animate, EncodedStrings listener) {

        if (animate) {

            collapseContent(listener);
        } else {

            if (handler != null) {

                handler.removeMessages(17);
            }
            if (marqueeAnim != null)
                marqueeAnim.cancel();

            // The showing flag, the removal and the listener callback run together in the posted
            // runnable, so the listener sees the view already detached.
            ThreadUtils2.postToMain(new Runnable() {
                @Override
                public void run() {
                    showing = false;
                    ViewUtils.removeView(parentContainer, MarqueeCornerView.this);
                    if (listener != null)
                        listener.onComplete();
                }
            });
        }
    }

    /**
     * Falls back to immediate removal when the strip cannot be animated (missing views or strip
     * not shown) or this view is not showing. Otherwise it shrinks the strip over animDuration,
     * scales the icon out, and only then removes the view through hide(false).
     */
    public void collapseContent(final EncodedStrings listener) {

        if (contentLayout == null || iconView == null || !ViewUtils.isShown(contentLayout)) {
            if (marqueeAnim != null)
                marqueeAnim.cancel();

            ThreadUtils2.postToMain(new Runnable() {
                @Override
                public void run() {
                    showing = false;
                    ViewUtils.removeView(parentContainer, MarqueeCornerView.this);
                    if (listener != null)
                        listener.onComplete();
                }
            });
            return;
        }

        if (!showing) {
            if (marqueeAnim != null)
                marqueeAnim.cancel();

            ThreadUtils2.postToMain(new Runnable() {
                @Override
                public void run() {

                    showing = false;
                    ViewUtils.removeView(parentContainer, MarqueeCornerView.this);
                    if (listener != null)
                        listener.onComplete();
                }
            });
            return;
        }

        // Changes the strip's own params object on each frame and reapplies it, so the new width
        // triggers a layout pass.
        final ViewGroup.LayoutParams p = contentLayout.getLayoutParams();

        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        animator.setDuration(animDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float value = (float) animation.getAnimatedValue();
                // Uses the width captured by expandContent; at value 0.5 with a 400 px strip the
                // width is 200 px. If expandContent never ran, contentWidth is 0 and the width
                // stays zero.
                p.width = (int) (value * getContentWidth(MarqueeCornerView.this));
                getContentLayout(MarqueeCornerView.this).setLayoutParams(p);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                getContentLayout(MarqueeCornerView.this).setVisibility(GONE);
                // Restores the full width after hiding the strip, so a later show starts from the
                // normal layout width.
                p.width = getContentWidth(MarqueeCornerView.this);
                getContentLayout(MarqueeCornerView.this).setLayoutParams(p);

                Animation scaleExitAnim = AnimationUtils.loadAnimation(getContext(), R.anim.middle_marquee_scale_out);
                scaleExitAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Removal happens only after the icon's scale-out finishes.
                        hide(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                getIconView(MarqueeCornerView.this).startAnimation(scaleExitAnim);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Static accessors used from the anonymous listeners to reach the private fields of a given
     * view.
     */
    public static ImageView getIconView(MarqueeCornerView view) {
        return view.iconView;
    }

    public static RelativeLayout getContentLayout(MarqueeCornerView view) {
        return view.contentLayout;
    }

    public static int getContentWidth(MarqueeCornerView view) {
        return view.contentWidth;
    }

    /**
     * Captures the strip's current laid-out width as the target, then grows the params width from
     * 0 to it; the strip must already be laid out, since getWidth() is 0 before layout and the
     * strip would stay collapsed.
     */
    private void expandContent() {

        if (contentLayout == null) {

            showAllViews();
            return;
        }

        contentWidth = contentLayout.getWidth();
        final ViewGroup.LayoutParams p = contentLayout.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(animDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float value = (float) animation.getAnimatedValue();
                p.width = (int) (value * getContentWidth(MarqueeCornerView.this));
                getContentLayout(MarqueeCornerView.this).setLayoutParams(p);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // The text becomes visible only once the strip is at full width, and the marquee
                // starts from there.
                showAllViews();
                startMarquee();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Schedules the first tick only for ads whose close flag is 1; for other ads the countdown
     * never reveals the close icon.
     */
    private void startCountdown() {

        if (ad != null && ad.getClose() == 1) {

            if (handler == null) {

                handler = new CountdownHandler(this);
            }

            if (handler != null)
                handler.sendEmptyMessageDelayed(17, 1000);
        }

        playEnterAnimation();
        // Marks the ad rendered as soon as the enter sequence starts, so any later show() skips
        // the animations and goes straight to the full view with the marquee.
        if (ad != null) ad.setHasRender(true);
    }

    /**
     * Falls back to showing just the icon and strip when the text or scroll view is missing; with
     * empty text the measured width is 0 and no marquee starts.
     */
    private void startMarquee() {

        if (contentTextView == null || scrollView == null) {

            showIconAndScroll();
            return;
        }

        float contentWidth = contentTextView.getPaint().measureText(contentTextView.getText().toString());
        if (contentWidth <= 0)
            return;

        int startX = scrollView.getWidth();
        int offset = scrollView.getLeft();
        scrollViewWidth = startX;

        // Example with a scroll view 300 px wide at left 40: text of 200 px fits in 260, so each
        // pass runs translationX from 300 to 0 and ends flush left; text of 500 px runs from 300
        // to -500 and leaves fully on the left.
        if (contentWidth <= startX - offset) {

            scrollOffset = 0;
        } else {

            scrollOffset = (int) -contentWidth;
        }

        // Cancels any running marquee, so repeated calls from show() do not leave two animators
        // driving the same translation.
        if (marqueeAnim != null)
            marqueeAnim.cancel();
        marqueeAnim = ObjectAnimator.ofFloat(contentTextView, "translationX", startX, scrollOffset);
        // One pass lasts durationSeconds at constant speed, then restarts from the right edge
        // until it is cancelled by changeVisibility or collapseContent.
        marqueeAnim.setDuration(durationSeconds * 1000);
        marqueeAnim.setInterpolator(new LinearInterpolator());
        marqueeAnim.setRepeatCount(ValueAnimator.INFINITE);
        marqueeAnim.setRepeatMode(ValueAnimator.RESTART);
        marqueeAnim.start();
    }

    /**
     * Without an icon, everything is shown at once and no marquee starts; otherwise the icon
     * scales in, and its end callback reveals the strip and starts expandContent.
     */
    private void playEnterAnimation() {

        if (iconView == null) {

            showAllViews();
            return;
        }

        Animation scaleEnterAnim = AnimationUtils.loadAnimation(getContext(), R.anim.middle_marquee_scale_enter);
        scaleEnterAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The text stays invisible here; it is shown after expandContent finishes.
                showIconAndScrollOf(MarqueeCornerView.this);
                expandContentOf(MarqueeCornerView.this);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        iconView.startAnimation(scaleEnterAnim);
    }

    /**
     * Visibility depends only on the close flag: 1 shows the close icon, and any other value hides
     * it.
     */
    private void updateCloseIcon() {

        if (ad != null && ad.getClose() == 1) {

            ViewUtils.setVisible(closeIconContainer, VISIBLE);
        } else {

            ViewUtils.setVisible(closeIconContainer, GONE);
        }
    }

    private void hideCloseIcon() {

        ViewUtils.setVisible(closeIconContainer, GONE);
    }

    /**
     * The three show methods are the visibility stages of the enter sequence: icon only, then icon
     * with an empty strip, then everything including the text.
     */
    private void showIconOnly() {

        ViewUtils.setVisible(iconView, VISIBLE);
        ViewUtils.setVisible(scrollView, INVISIBLE);
        ViewUtils.setVisible(contentLayout, INVISIBLE);
        ViewUtils.setVisible(contentTextView, INVISIBLE);
    }

    private void showIconAndScroll() {

        ViewUtils.setVisible(iconView, VISIBLE);
        ViewUtils.setVisible(scrollView, VISIBLE);
        ViewUtils.setVisible(contentLayout, VISIBLE);
        ViewUtils.setVisible(contentTextView, INVISIBLE);
    }

    private void showAllViews() {

        ViewUtils.setVisible(iconView, VISIBLE);
        ViewUtils.setVisible(scrollView, VISIBLE);
        ViewUtils.setVisible(contentLayout, VISIBLE);
        ViewUtils.setVisible(contentTextView, VISIBLE);
    }

    public boolean showing = false;

    @Override
    public boolean isShowing() {

        return showing;
    }

    /**
     * Removing before adding lets show() be called repeatedly without adding this view to the
     * container twice.
     */
    @Override
    public void show(boolean animation) {

        ViewUtils.removeView(parentContainer, this);
        ViewUtils.addView(parentContainer, this, containerParams);
        showing = true;
        // With no ad bound, the view is attached but nothing is animated.
        if (ad == null)
            return;

        // A repeat show of an already rendered ad skips the enter animation; a first show with
        // animation false only attaches, leaving the icon-only state set by bindAd.
        if (ad.isHasRender()) {

            updateCloseIcon();
            showAllViews();
            startMarquee();
        } else if (animation) {

            startCountdown();
        }
    }

    @Override
    public void hide(boolean animation) {

        changeVisibility(animation, null);
    }

    /**
     * Every event goes to the gesture detector before normal dispatch, and returning true claims
     * the whole gesture for this view even when no child handles it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        gestureDetector.onTouchEvent(event);
        super.dispatchTouchEvent(event);
        return true;
    }

    /**
     * Returning true keeps the detector reporting the rest of the gesture; clickability is set
     * again on each press, off while flip touch is on and on otherwise.
     */
    @Override
    public boolean onDown(MotionEvent e) {

        if (flipTouchEnabled) {

            setClickable(false);

        } else {

            setClickable(true);
        }

        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * Only a rightward fling triggers: the finger must end more than 20 px right of where it
     * started and move faster than 200 px/s horizontally, for example 100 to 150 px at 300 px/s.
     * The listener then receives -999 for all six arguments.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        if ((e2.getX() - e1.getX() > 20) && Math.abs(velocityX) > 200)  //flip right
        {
            if (flipListener != null)
                flipListener.onTp(-999, -999, -999, -999, -999, -999);
        }

        return false;
    }

    /**
     * With flip touch on, touches go only to the gesture detector; otherwise the inherited
     * onTouchEvent handles them.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (flipTouchEnabled)
            return gestureDetector.onTouchEvent(event);

        return super.onTouchEvent(event);
    }

    /**
     * A tap listener that forwards the tap position, hot-area position and size is installed only
     * when flip is disabled.
     */
    @Override
    public void setOnFlipTouchEvent(final boolean flipEnabled, final FlipTouchListener listener) {

        flipListener = listener;
        flipTouchEnabled = flipEnabled;
        if (!flipEnabled) {
            this.setTapclickListener(new TapClickListener() {
                @Override
                public void onClick(View view, float posX, float posY, float posHotAreaX, float posHotAreaY, float width, float height) {
                    if (listener != null)
                        listener.onTp(posX, posY, posHotAreaX, posHotAreaY, width, height);
                }
            });
        }
    }

    /**
     * Static wrappers call the private steps on a given view, as the enter-animation callback does
     * for showIconAndScroll and expandContent.
     */
    public static void expandContentOf(MarqueeCornerView view) {

        view.expandContent();
    }

    public static void startMarqueeOf(MarqueeCornerView view) {

        view.startMarquee();
    }

    public static void showIconAndScrollOf(MarqueeCornerView view) {

        view.showIconAndScroll();
    }

    public static void showAllViewsOf(MarqueeCornerView view) {

        view.showAllViews();
    }
}
