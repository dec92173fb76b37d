/*
 * Shows a floating corner ad inside a host container and animates it in. bindContainer stores the
 * container and layout params, and showCorner, hideCorner and bindAdView use them to attach or
 * detach the view, so bindContainer must run before data is set. setData or loadAd stores the
 * VASTFloatAd, sizes the image container through layoutCorner, wires the close icon, title and
 * ad-source label, and attaches the view. showCorner with preAnimation sets the content to zero
 * alpha, then plays an image scale and a title scale before restoring it. Every touch passes
 * through a GestureDetector, which reports a rightward fling to the FlipTouchListener; with flip
 * touch off, a TapClickListener forwards taps instead.
 */
package com.renvivel.viewgroup.dynamicview;

import android.animation.Animator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvivel.animation.AnimationType;
import com.teltenix.R;
import com.teltenix.model.VASTFloatAd;
import com.teltenix.model.VASTStaticResource;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import app.adx.AdContext;
import app.common.anim.AnimatorBuilder;
import app.util.DensityUtils;
import app.common.util.DeviceUtils2;
import app.common.util.ViewUtils;
import app.common.widget.corner.CornerScheme;
import app.common.widget.corner.FlipTouchView;

public class FlipFramelayout extends ContainerLayout implements
        GestureDetector.OnGestureListener, View.OnTouchListener, CornerSchemeView, FlipTouchView {
    public TextView cornerTitle;
    public ImageView closeIcon;
    /**
     * Set true when showCorner or bindAdView attaches the view and false when hideCorner detaches
     * it; isCornerShown returns it.
     */
    public boolean cornerShown = false;
    public VASTFloatAd ad;
    public FrameLayout imageContainer;
    public CornerScheme.CornerSchemeEventListener eventListener;
    public ViewGroup container;
    /**
     * Built with this view as its listener, so onDown, onFling and the other gesture callbacks
     * below receive what it detects.
     */
    public GestureDetector gestureDetector = new GestureDetector(this);
    private ViewGroup.MarginLayoutParams containerParams;
    /**
     * Set by setOnFlipTouchEvent; when true, onTouch hands events to the detector and onDown makes
     * the view non-clickable.
     */
    private boolean flipTouchEnabled;
    /**
     * Chosen by layoutCorner: false when a resource with playTimes 1 sized the image, true when
     * there is no such resource. playImageIn runs the scale animation only when it is true. The
     * screen-based layoutImage path leaves it unchanged, so a fresh view keeps false.
     */
    private boolean useScaleAnimation;
    private FlipTouchView.FlipTouchListener flipListener;

    public FlipFramelayout(@NonNull Context context) {
        super(context);
        this.setOnTouchListener(this);
    }

    public FlipFramelayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.setOnTouchListener(this);
    }

    public FlipFramelayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOnTouchListener(this);
    }

    @Override
    public FlipFramelayout getSchemeView() {
        return this;
    }

    /**
     * preAnimation is ignored, so hiding is always immediate.
     */
    @Override
    public void hideCorner(boolean preAnimation) {
        ViewUtils.removeFromParent(container, this);
        cornerShown = false;
    }

    @Override
    public boolean isCornerShown() {
        return cornerShown;
    }

    /**
     * Re-attaches with the params stored by bindContainer; with preAnimation the content is first
     * set to zero alpha so playImageIn can reveal it.
     */
    @Override
    public void showCorner(final boolean preAnimation) {
        ViewUtils.removeFromParent(container, this);
        ViewUtils.addToParent(container, this, containerParams);
        cornerShown = true;
        if (preAnimation) {
            hideContent();
            playImageIn();
        }
    }

    /**
     * The detector sees each event before the children do, and returning true reports every event
     * as consumed whatever the children did.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        return true;
    }

    /**
     * Only stores the pair; nothing is attached until showCorner or bindAdView runs. Returns this
     * so the call can be chained.
     */
    @Override
    public CornerSchemeView bindContainer(ViewGroup container, ViewGroup.MarginLayoutParams containerParams) {
        this.container = container;
        this.containerParams = containerParams;
        return this;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public CornerScheme createAnimation(Animation startAnimation, Animation endAnimation) {
        return null;
    }

    public FrameLayout getPlayerViewParent() {
        return playerViewParent;
    }

    /**
     * Set to the same view as imageContainer by bindAdView; playImageIn animates it.
     */
    public FrameLayout playerViewParent;//图片的父容器

    @Override
    public void setData(Object data) {
        loadAd((VASTFloatAd) data);
    }

    /**
     * Runs on each down: with flip touch enabled the view becomes non-clickable, otherwise
     * clickable. Returning true lets onTouch, when flip touch is enabled, claim the down so the
     * rest of the gesture keeps arriving.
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
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Fires only for a left-to-right swipe longer than 20 px whose horizontal speed exceeds
        // 200 px/s, e.g. x 100 to 150 at 800 px/s. The distance is signed, so right-to-left swipes
        // never fire, while the speed uses its absolute value.
        if (e2.getX() - e1.getX() > 20 && Math.abs(velocityX) > 200) {//利用手势速度
            if (flipListener != null) {
                // Every argument is -999, unlike the tap path in setOnFlipTouchEvent, which passes
                // real positions and sizes.
                flipListener.onTp(-999, -999, -999, -999, -999, -999);
            }
        }
        return false;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * With flip touch enabled the view's own click handling is bypassed and the detector's result
     * decides whether the event is consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (flipTouchEnabled) {
            return gestureDetector.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Zero alpha keeps these views laid out while invisible, ready for the entry animation.
     */
    public void hideContent() {
        ViewUtils.setAlpha(cornerTitle, 0f);
        ViewUtils.setAlpha(closeIcon, 0f);
        ViewUtils.setAlpha(imageContainer, 0f);
    }

    @Override
    public void setEventListener(CornerScheme.CornerSchemeEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Read by layoutImage, which then scales by screen height instead of screen width.
     */
    public boolean fullScreen = false;//默认是false

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * Stores the listener and the flag together. Only when disabled does it register a
     * TapClickListener, which forwards the tap position and size values to the listener.
     */
    @Override
    public void setOnFlipTouchEvent(boolean enable, FlipTouchView.FlipTouchListener listener) {
        flipListener = listener;
        flipTouchEnabled = enable;
        if (!enable) {
            setTapclickListener(new TapClickListener() {
                @Override
                public void onClick(View v, float x, float y, float absX, float absY, float width, float height) {
                    if (listener != null) {
                        listener.onTp(x, y, absX, absY, width, height);
                    }
                }
            });
        }
    }

    /**
     * When nonzero, layoutCorner sizes the image against this width instead of the screen, so it
     * must be set before loadAd.
     */
    public int scropContainerWidth;

    /**
     * Stored by its setter; the sizing code in this class does not read it.
     */
    public int scropContainerHeight;

    public void setScropContainerHeight(int height) {
        scropContainerHeight = height;
    }

    public void setScropContainerWidth(int width) {
        scropContainerWidth = width;
    }

    public void loadAd(VASTFloatAd ad) {
        bindAdView(ad);
    }

    public void showContent() {
        ViewUtils.setAlpha(cornerTitle, 1f);
        ViewUtils.setAlpha(closeIcon, 1f);
        ViewUtils.setAlpha(imageContainer, 1f);
    }

    /**
     * The view is attached and marked shown here, so loading data alone displays the corner,
     * without the entry animation.
     */
    public void bindAdView(VASTFloatAd ad) {
        this.ad = ad;
        //有尺寸的要在绑定数据的时候才设置，因为这个里面有VASTStaticResource的数据
        layoutCorner();
        ViewUtils.removeFromParent(container, this);
        ViewUtils.addToParent(container, this, containerParams);
        cornerShown = true;
        closeIcon = findViewById(R.id.closeAdIcon);
        if (closeIcon != null) {
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QAPMActionInstrumentation.onClickEventEnter(v, this);
                    if (eventListener != null) {
                        eventListener.onClose();
                    }
                    QAPMActionInstrumentation.onClickEventExit();
                }
            });
        }

        // A close flag of 1 shows the icon; any other value hides it with GONE so it takes no
        // space.
        if (ad.getClose() == 1) {
            ViewUtils.setVisibility(closeIcon, VISIBLE);
        } else {
            ViewUtils.setVisibility(closeIcon, GONE);
        }


        //非图片形式的corner
        if (ad.getAdStyle() == 1) {
            // Looked up only for style 1, so for other styles cornerTitle keeps whatever value it
            // already had.
            cornerTitle = findViewById(R.id.connerTitle);
            if (!TextUtils.isEmpty(ad.getTitle())) {
                cornerTitle.setText(ad.getTitle());
            }
        }
        // The label shows only when isNotShowAdLog is true. It uses the origin formatted into a
        // string resource, or fixed text when the origin is empty. A failed format is swallowed
        // and leaves the label's existing text.
        TextView mgmi_ad_dec = (TextView) findViewById(R.id.mgmi_ad_dec);
        if (mgmi_ad_dec != null) {
            if (ad.isNotShowAdLog()) {
                ViewUtils.setVisibility(mgmi_ad_dec, VISIBLE);
                if (!TextUtils.isEmpty(ad.getAdOrigin())) {
                    try {
                        mgmi_ad_dec.setText(getContext().getResources().getString(R.string.mgmi_adform_dsc, ad.getAdOrigin()));
                    } catch (Throwable t) {

                    }
                } else {
                    mgmi_ad_dec.setText("广告");
                }
            } else {
                ViewUtils.setVisibility(mgmi_ad_dec, GONE);
            }
        }
        // Both fields point at the same container: hideContent and showContent fade it, and
        // playImageIn animates it.
        playerViewParent = imageContainer = findViewById(R.id.image_container);
    }

    /**
     * Sizes the image container only when a current static resource has playTimes 1. With a zero
     * container width, the screen-based layoutImage does the work instead.
     */
    public void layoutCorner() {
        if (scropContainerWidth == 0) {
            layoutImage();
        } else {
            VASTStaticResource currentResource = ad.getCurrentStaticResource();
            if (currentResource != null && ad.getCurrentStaticResource().getPlayTimes() == 1) {
                // Scale sets the width as a fraction of the container. Width 1000 and scale 0.3
                // give 300 px, and a 600x400 resource then gives a height of 300*400/600 = 200. A
                // nonpositive resource width divides by 1 instead of zero.
                float scale = ad.getCurrentStaticResource().getScale();
                useScaleAnimation = false;
                if (scale > 0) {
                    ViewGroup.LayoutParams layoutParams = ((FrameLayout) findViewById(R.id.image_container))
                            .getLayoutParams();
                    layoutParams.width = (int) (scropContainerWidth * scale);
                    layoutParams.height = (int) (layoutParams.width * 1.00
                            * ad.getCurrentStaticResource().getHeight()
                            / (ad.getCurrentStaticResource().getWidth() > 0
                            ? ad.getCurrentStaticResource().getWidth() : 1));
                } else {
                    // Without a positive scale, the resource's own width and height, halved and
                    // converted from dp, are used.
                    ViewGroup.LayoutParams layoutParams = ((FrameLayout) findViewById(R.id.image_container))
                            .getLayoutParams();
                    layoutParams.width = DensityUtils.dp2px(
                            AdContext.getContext(), ad.getCurrentStaticResource().getWidth() / 2);
                    layoutParams.height = DensityUtils.dp2px(
                            AdContext.getContext(), ad.getCurrentStaticResource().getHeight() / 2);
                }
            } else {
                // No resource with playTimes 1 exists, so the size stays as inflated and the entry
                // uses the scale animation.
                useScaleAnimation = true;
            }
        }
    }


    /**
     * Same rules as layoutCorner but against the screen: fullScreen picks the screen height (y) as
     * the base, otherwise the width (x). With no usable resource it changes nothing.
     */
    private void layoutImage() {
        if (ad.getCurrentStaticResource() != null && ad.getCurrentStaticResource().getPlayTimes()
                == 1) {
            float scale = ad.getCurrentStaticResource().getScale();
            if (scale > 0) {//scale代表弹窗的比例
                ViewGroup.LayoutParams layoutParams = ((FrameLayout) findViewById(R.id.image_container))
                        .getLayoutParams();
                if (fullScreen) {
                    layoutParams.width = (int) (DeviceUtils2.getScreenSize(getContext()).y * scale);
                    layoutParams.height = (int) (layoutParams.width * 1.00
                            * ad.getCurrentStaticResource().getHeight()
                            / (ad.getCurrentStaticResource().getWidth() > 0
                            ? ad.getCurrentStaticResource().getWidth() : 1));
                } else {

                    layoutParams.width = (int) (DeviceUtils2.getScreenSize(getContext()).x * scale);
                    layoutParams.height = (int) (layoutParams.width * 1.00
                            * ad.getCurrentStaticResource().getHeight()
                            / (ad.getCurrentStaticResource().getWidth() > 0
                            ? ad.getCurrentStaticResource().getWidth() : 1));
                }
            } else {
                ViewGroup.LayoutParams layoutParams = ((FrameLayout) findViewById(R.id.image_container))
                        .getLayoutParams();
                layoutParams.width = DensityUtils.dp2px(
                        AdContext.getContext(), ad.getCurrentStaticResource().getWidth() / 2);
                layoutParams.height = DensityUtils.dp2px(
                        AdContext.getContext(), ad.getCurrentStaticResource().getHeight() / 2);
            }

        }
    }

    /**
     * The scale-middle animation runs for 500 ms and chains into playTextIn from onAnimationEnd.
     * Without it, content is shown at once.
     */
    public void playImageIn() {
        if (useScaleAnimation) {
            new AnimatorBuilder().target(playerViewParent).type(AnimationType.SCALEMIDDLE).duration(500)
                    .listener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            playTextIn();
                        }
                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    }).build().start();
        } else {
            showContent();
        }
    }

    public void playTextIn() {
        // Styles 0, 2, 4 and 8 skip the title animation and show everything at once. Any other
        // style scales cornerTitle for 300 ms before alpha is restored.
        if (ad.getAdStyle() == 2 || ad.getAdStyle() == 0 || ad.getAdStyle() ==4 || ad.getAdStyle() ==8) {
            showContent();
        } else {
            new AnimatorBuilder().target(cornerTitle).type(AnimationType.SCALE).duration(300).listener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    showContent();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).build().start();
        }
    }


}
