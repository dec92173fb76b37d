// Stand-in for XPopup (com.lxj.xpopup.core.BasePopupView): a popup laid over the whole activity
// (added to the window's decor view) that holds the content view (the subclass's impl layout),
// dims what is behind it, animates in and out, and follows the settings in popupInfo: dismiss on a
// touch outside or on back, let outside touches through to the page, destroy on dismiss. Subclass
// hooks run in this order: onCreate (first show), then onDismiss after each dismiss, onDestroy when
// destroyed (on dismiss if isDestroyOnDismiss, or when the activity is destroyed).
package com.lxj.xpopup.core;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.interfaces.XPopupCallback;

public abstract class BasePopupView extends FrameLayout {

    private static final int ANIMATION_DURATION = 300;
    private static final int SHADOW_COLOR = 0x7F000000;

    public PopupInfo popupInfo = new PopupInfo();

    View implView;
    private boolean created;
    private boolean showing;
    private boolean dismissing;
    private ValueAnimator shadowAnimator;
    private LifecycleOwner lifecycleOwner;

    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            XPopupCallback callback = popupInfo.xPopupCallback;
            if (callback != null && callback.onBackPressed(BasePopupView.this)) {
                return;
            }
            if (onBackPressed()) {
                return;
            }
            if (popupInfo.dismissOnBackPressed) {
                dismiss();
            }
        }
    };

    private final LifecycleEventObserver lifecycleObserver = new LifecycleEventObserver() {
        @Override
        public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                destroy();
            }
        }
    };

    public BasePopupView(@NonNull Context context) {
        super(context);
    }

    /**
     * Layout of the popup's content.
     */
    protected int getImplLayoutId() {
        return 0;
    }

    /**
     * Width of the content in pixels; 0 keeps the width the content's layout gives.
     */
    protected int getPopupWidth() {
        return 0;
    }

    /**
     * Makes the content view; by default inflates getImplLayoutId().
     */
    protected View createImplView() {
        return LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
    }

    /**
     * Where the content sits inside the full-window popup; centred unless a subclass says otherwise.
     */
    void placeImplView(FrameLayout.LayoutParams params) {
        params.gravity = android.view.Gravity.CENTER;
    }

    /**
     * Called once, the first time the popup is shown, after its content view is in place.
     */
    protected void onCreate() {
    }

    /**
     * Called after the popup has been dismissed and removed from the window.
     */
    protected void onDismiss() {
    }

    /**
     * Called when the popup is destroyed.
     */
    protected void onDestroy() {
    }

    /**
     * Back press while the popup shows, after XPopupCallback.onBackPressed declined it.
     *
     * @return true if handled here; false lets the popup dismiss if dismissOnBackPressed is set
     */
    protected boolean onBackPressed() {
        return false;
    }

    /**
     * The activity the popup was made with, or null.
     */
    public Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public BasePopupView show() {
        Activity activity = getActivity();
        if (showing || activity == null || activity.isFinishing()) {
            return this;
        }
        if (implView == null) {
            implView = createImplView();
            addView(implView);
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) implView.getLayoutParams();
        if (getPopupWidth() > 0) {
            params.width = getPopupWidth();
        }
        placeImplView(params);
        implView.setLayoutParams(params);

        showing = true;
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (activity instanceof ComponentActivity) {
            ((ComponentActivity) activity).getOnBackPressedDispatcher().addCallback(backPressedCallback);
        }
        if (!created) {
            created = true;
            if (activity instanceof LifecycleOwner) {
                lifecycleOwner = (LifecycleOwner) activity;
                lifecycleOwner.getLifecycle().addObserver(lifecycleObserver);
            }
            onCreate();
            if (popupInfo.xPopupCallback != null) {
                popupInfo.xPopupCallback.onCreated(this);
            }
        }
        if (popupInfo.xPopupCallback != null) {
            popupInfo.xPopupCallback.beforeShow(this);
        }
        if (popupInfo.isRequestFocus) {
            setFocusableInTouchMode(true);
            requestFocus();
        }
        animateIn();
        return this;
    }

    public void dismiss() {
        if (!showing || dismissing) {
            return;
        }
        dismissing = true;
        if (popupInfo.xPopupCallback != null) {
            popupInfo.xPopupCallback.beforeDismiss(this);
        }
        implView.animate().cancel();
        animateShadow(false);
        implView.animate()
                .alpha(fades() ? 0f : 1f)
                .translationY(slidesIn() ? implView.getHeight() : 0f)
                .setDuration(ANIMATION_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        afterDismiss();
                    }
                })
                .start();
    }

    private void afterDismiss() {
        removeFromWindow();
        dismissing = false;
        onDismiss();
        if (popupInfo.xPopupCallback != null) {
            popupInfo.xPopupCallback.onDismiss(this);
        }
        if (popupInfo.isDestroyOnDismiss) {
            destroy();
        }
    }

    private void removeFromWindow() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        backPressedCallback.remove();
        showing = false;
    }

    /**
     * Drops the content; a later show() builds it again and calls onCreate again.
     */
    private void destroy() {
        if (!created) {
            return;
        }
        if (showing) {
            implView.animate().cancel();
            if (shadowAnimator != null) {
                shadowAnimator.cancel();
            }
            removeFromWindow();
            dismissing = false;
        }
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().removeObserver(lifecycleObserver);
            lifecycleOwner = null;
        }
        created = false;
        onDestroy();
        removeAllViews();
        implView = null;
    }

    private boolean slidesIn() {
        return popupInfo.popupAnimation == PopupAnimation.ScrollAlphaFromBottom
                || (popupInfo.popupAnimation == null && this instanceof BottomPopupView);
    }

    private boolean fades() {
        return popupInfo.popupAnimation == PopupAnimation.ScrollAlphaFromBottom || !slidesIn();
    }

    private void animateIn() {
        animateShadow(true);
        implView.setAlpha(fades() ? 0f : 1f);
        implView.setTranslationY(0f);
        // Runs after the first layout, when the content's height is known.
        post(new Runnable() {
            @Override
            public void run() {
                if (!showing || dismissing || implView == null) {
                    return;
                }
                if (slidesIn()) {
                    implView.setTranslationY(implView.getHeight());
                }
                implView.animate()
                        .alpha(1f)
                        .translationY(0f)
                        .setDuration(ANIMATION_DURATION)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                if (popupInfo.xPopupCallback != null) {
                                    popupInfo.xPopupCallback.onShow(BasePopupView.this);
                                }
                            }
                        })
                        .start();
            }
        });
    }

    private void animateShadow(boolean in) {
        if (shadowAnimator != null) {
            shadowAnimator.cancel();
        }
        if (!popupInfo.hasShadowBg) {
            setBackgroundColor(0);
            return;
        }
        shadowAnimator = ValueAnimator.ofArgb(in ? 0 : SHADOW_COLOR, in ? SHADOW_COLOR : 0);
        shadowAnimator.setDuration(ANIMATION_DURATION);
        shadowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        shadowAnimator.start();
    }

    private boolean isInsideContent(MotionEvent event) {
        return implView != null
                && event.getX() >= implView.getX() && event.getX() < implView.getX() + implView.getWidth()
                && event.getY() >= implView.getY() && event.getY() < implView.getY() + implView.getHeight();
    }

    private void onTouchOutside() {
        if (popupInfo.xPopupCallback != null) {
            popupInfo.xPopupCallback.onClickOutside(this);
        }
        if (popupInfo.dismissOnTouchOutside) {
            dismiss();
        }
    }

    /**
     * Touches on the content never reach the page below. A touch outside it is reported and may
     * dismiss the popup; with isClickThrough it also goes on to the page below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isInsideContent(event)) {
            return true;
        }
        int action = event.getActionMasked();
        if (popupInfo.isClickThrough) {
            if (action == MotionEvent.ACTION_DOWN) {
                onTouchOutside();
            }
            return false;
        }
        if (action == MotionEvent.ACTION_UP) {
            onTouchOutside();
        }
        return true;
    }
}
