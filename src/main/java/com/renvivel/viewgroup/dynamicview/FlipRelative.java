/*
 * Variant of the flip corner that keeps its own container, params, listener, ad, close icon and
 * shown flag, so the inherited fields behind these calls are not filled by them. Loading data
 * wires the close icon, the title layout for style 1 and the ad-source label, and marks the view
 * shown without attaching or sizing it. showCorner attaches it to the container given to this
 * class's bindContainer. The entry animation scales the image container and then the title layout,
 * and setCloseAnimation can switch it off.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvivel.animation.AnimationType;
import com.teltenix.R;
import com.teltenix.model.VASTFloatAd;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import app.common.anim.AnimatorBuilder;
import app.common.util.ViewUtils;
import app.common.widget.corner.CornerScheme;

public class FlipRelative extends FlipFramelayout  {
    private TextView cornerText;

    /**
     * A second detector with this view as its listener. dispatchTouchEvent feeds it and then,
     * through super, the inherited detector as well.
     */
    public GestureDetector gestureDetector2  = new GestureDetector(this);
    private VASTFloatAd ad2;
    private CornerScheme.CornerSchemeEventListener eventListener2;
    private ViewGroup.MarginLayoutParams containerParams2;
    private ViewGroup container2;
    private View cornerTitleLayout;
    private ImageView closeIcon2;
    /**
     * This class's shown state; the inherited cornerShown is not updated by these overrides.
     */
    private boolean shown = false;

    public FlipRelative(@NonNull Context context) {
        super(context);
        this.setOnTouchListener(this);
    }

    public FlipRelative(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.setOnTouchListener(this);
    }

    public FlipRelative(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOnTouchListener(this);
    }

    /**
     * When true, showCorner attaches the view without hiding content or animating.
     */
    private boolean closeAnimation = false;



    @Override
    public FlipRelative getSchemeView() {
        return this;
    }
    /**
     * Ignores preAnimation and detaches at once from container2.
     */
    @Override
    public void hideCorner(boolean preAnimation) {
        ViewUtils.removeFromParent(container2, this);
        shown = false;
    }

    @Override
    public boolean isCornerShown() {
        return shown;
    }

    @Override
    public void showCorner(final boolean preAnimation) {
        ViewUtils.removeFromParent(container2, this);
        ViewUtils.addToParent(container2, this, containerParams2);
        shown = true;
        if (!isCloseAnimation() && preAnimation){
            hideContent();
            playImageIn();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector2.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        return true;
    }


    @Override
    public CornerSchemeView bindContainer(ViewGroup container , ViewGroup.MarginLayoutParams containerParams) {
        this.container2 = container;
        this.containerParams2 = containerParams;
        return this;
    }

    @Override
    public void setData(Object data) {
        loadAd((VASTFloatAd)data);
    }



    /**
     * Reads this class's own touchEnabled, not the flipTouchEnabled set by the inherited
     * setOnFlipTouchEvent.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        if (touchEnabled) {
            setClickable(false);
        } else {
            setClickable(true);
        }
        return true;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }


    /**
     * With touchEnabled false, the event goes to the view's default onTouchEvent.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (touchEnabled) {
            return  gestureDetector2.onTouchEvent(event);
        } else {
            return  super.onTouchEvent(event);
        }
    }

    public boolean isCloseAnimation() {
        return closeAnimation;
    }

    /**
     * Zeroes the whole title layout rather than the single title view the parent uses.
     */
    @Override
    public void hideContent() {
        System.out.println(" flipCorner preAnimation  ");
        ViewUtils.setAlpha(cornerTitleLayout, 0);
        ViewUtils.setAlpha(closeIcon2, 0);
        ViewUtils.setAlpha(imageContainer, 0);

    }


    public void setCloseAnimation(boolean closeAnimation) {
        this.closeAnimation = closeAnimation;
    }



    /**
     * Static accessor the close-icon listener uses to reach eventListener2 from inside the
     * anonymous class.
     */
    public static CornerScheme.CornerSchemeEventListener getEventListener(FlipRelative roll) {
        return roll.eventListener2;

    }

    @Override
    public void setEventListener(CornerScheme.CornerSchemeEventListener eventListener) {
        this.eventListener2 = eventListener;
    }

    private boolean touchEnabled;



    @Override
    public void setScropContainerHeight(int height) {
        scropContainerHeight = height;
    }

    @Override
    public void setScropContainerWidth(int width) {
        scropContainerWidth = width;
    }

    /**
     * Unlike the parent's bindAdView, this neither sizes the image container nor attaches the
     * view; showCorner is needed to put it on screen.
     */
    @Override
    public void loadAd(VASTFloatAd ad) {
        shown =true;

        this.ad2 = ad;
        closeIcon2 = findViewById(R.id.closeAdIcon);
        closeIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                if (getEventListener(FlipRelative.this) != null) {
                    getEventListener(FlipRelative.this).onClose();
                }
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        if (ad.getClose() == 1) {
            closeIcon2.setVisibility(VISIBLE);
        } else {
            closeIcon2.setVisibility(GONE);
        }

        // Looked up for every style; style 1 shows it with the title text, and other styles hide
        // it with GONE.
        cornerTitleLayout = findViewById(R.id.connerTitleLayout);

        //非图片形式的corner

        if (ad.getAdStyle() == 1) {
            ViewUtils.setVisibility(cornerTitleLayout,VISIBLE);
            cornerText = findViewById(R.id.connerTitle);
            if (!TextUtils.isEmpty(ad.getTitle())) {
                cornerText.setText(ad.getTitle());
            }
        } else {
            ViewUtils.setVisibility(cornerTitleLayout,GONE);
        }
        // Same label rules as the parent: shown only when isNotShowAdLog is true, with fixed text
        // for an empty origin and a failed format swallowed.
        TextView mgmi_ad_dec = (TextView) findViewById(R.id.mgmi_ad_dec);
        if (mgmi_ad_dec != null) {
            if (ad.isNotShowAdLog()) {
                ViewUtils.setVisibility(mgmi_ad_dec,VISIBLE);
                if (!TextUtils.isEmpty(ad.getAdOrigin())) {
                    try {
                        mgmi_ad_dec.setText(getContext().getResources().getString(R.string.mgmi_adform_dsc, ad.getAdOrigin()));
                    } catch (Throwable t) {

                    }
                } else {
                    mgmi_ad_dec.setText("广告");
                }
            } else {
                ViewUtils.setVisibility(mgmi_ad_dec,GONE);
            }
        }

        // Reuses the inherited fields, so playImageIn and the alpha helpers act on the image
        // container.
        playerViewParent = imageContainer = findViewById(R.id.image_container);


    }

    /**
     * Restores only the close icon and the image; the title layout's alpha, zeroed by hideContent,
     * is not touched here.
     */
    @Override
    public void showContent() {
        System.out.println("flipCorner afterAnimation");
        ViewUtils.setAlpha(closeIcon2, 1);
        ViewUtils.setAlpha(imageContainer, 1);
    }

    /**
     * Unlike the parent, always runs the 500 ms scale-middle animation whatever useScaleAnimation
     * holds, then chains into playTextIn.
     */
    @Override
    public void playImageIn(){
        System.out.println("flipCorner playCornnerPicIn " + playerViewParent.isAttachedToWindow());
        new AnimatorBuilder().target(playerViewParent).type(AnimationType.SCALEMIDDLE).duration(500).listener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                System.out.println("flipCorner playCornnerPicIn onAnimationEnd " + playerViewParent.isAttachedToWindow());
                playTextIn();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).build().start();
    }

    @Override
    public void playTextIn(){
        System.out.println("flipCorner playCornnerTextIn");
        if (cornerTitleLayout != null && ad2.getAdStyle() != 2  && ad2.getAdStyle() != 0) {
            new AnimatorBuilder().target(cornerTitleLayout).type(AnimationType.SCALE).duration(300).listener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    System.out.println("flipCorner playCornnerTextIn onAnimationEnd " + playerViewParent.isAttachedToWindow());
                    showContent();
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
}
