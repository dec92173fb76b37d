/*
 * Lays a full-screen transparent sub-window, the mask, over the anchor's window and then shows the
 * popup beside the anchor. The constructor asks subclasses for the content view and the window
 * size, so those hooks run before any subclass constructor body. showAt and showAsDropDown each
 * add the mask before showing. dismiss and dismissPopup remove it, and removeMask's null check
 * lets removal run more than once. Handlers bound through bindClickListeners pass the click on and
 * then dismiss the popup.
 */
package app.ad.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.teltenix.R;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import app.adx.AdContext;
import app.util.DensityUtils;
import app.common.util.DeviceUtils2;

public abstract class BasePopupWindow extends PopupWindow {

    public Context context;
    public WindowManager windowManager;
    public View contentView;
    public CloseAdPopupWindow.PopupCallback listener;
    public int mode;
    public View mask;

    public BasePopupWindow(Context context, CloseAdPopupWindow.PopupCallback callback, int mode) {
        super(context);
        this.context = context;
        this.listener = callback;
        this.mode = mode;
        this.windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        // createContentView is called from inside this constructor, so context, listener and mode
        // are assigned first for the subclass hook to use.
        contentView = createContentView();
        setContentView(contentView);
        // The window size comes from the subclass hooks, not from measuring the content.
        setHeight(getPopupHeight());
        setWidth(getPopupWidth());
        setOutsideTouchable(true);
        setFocusable(true);
        setTouchable(true);
        // 设置弹框窗体的背景色
        setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
    }

    public abstract View createContentView();

    public abstract int getPopupHeight();

    public abstract int getPopupWidth();

    public abstract void setArrowUp(boolean isShow);

    private void removeMask() {
        if (mask != null) {
            // removeViewImmediate removes the view synchronously, and clearing the field turns any
            // later call into a no-op.
            windowManager.removeViewImmediate(mask);
            mask = null;
        }
    }

    public void addMask(IBinder parentWindowToken) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.format = PixelFormat.TRANSLUCENT;
        // A sub-window type with the anchor's token makes the mask a child of the anchor's window,
        // so the anchor must already be attached when this runs.
        lp.type = WindowManager.LayoutParams.FIRST_SUB_WINDOW;
        lp.token = parentWindowToken;
        mask = new View(context);
        mask.setBackgroundColor(Color.TRANSPARENT);
        mask.setFitsSystemWindows(false);
        mask.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back presses that reach the mask are consumed and passed to dismissPopup, which
                // removes the mask; every other key falls through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissPopup(BasePopupWindow.this);
                    return true;
                }
                return false;
            }
        });
        windowManager.addView(mask, lp);
    }

    public void bindClickListeners(final @NonNull View.OnClickListener clickListener, @NonNull int[] viewIds) {
        for (int i = 0; i < viewIds.length; i++) {
            // Each id must resolve inside contentView. The listener set here replaces any listener
            // already on that view, and each click reaches clickListener before the popup is
            // dismissed.
            contentView.findViewById(viewIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QAPMActionInstrumentation.onClickEventEnter(v, this);
                    clickListener.onClick(v);
                    dismiss();
                    QAPMActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        // The mask is added before the popup, so the popup, added later at the same layer, lies
        // above it.
        addMask(anchor.getWindowToken());
        super.showAsDropDown(anchor);
    }

    public void showAt(View anchor) {
        addMask(anchor.getWindowToken());
        // 获取要显示的view的宽高（这里所指的view是PopupWindow的contentView）
        int popupWidth = 1;
        int popupHeight = 1;
        // A measure spec of 0 means UNSPECIFIED, so the content reports its natural wrap size
        // rather than the constructor's window size; 1 stays as the fallback.
        if (contentView != null) {
            // 计算contentView的高宽
            contentView.measure(0, 0);
            popupWidth = contentView.getMeasuredWidth();
            popupHeight = contentView.getMeasuredHeight();
        }
        int anchorWidth = 1;
        int anchorHeight = 1;
        if (anchor != null) {
            // 计算anchor的高宽
            anchor.measure(0, 0);
            anchorWidth = anchor.getMeasuredWidth();
            anchorHeight = anchor.getMeasuredHeight();
        }

        int offsetX = 0, offsetY = 0;
        // 将anchor的坐标X Y保存在location数组中
        int[] location = new int[2];
        anchor.getLocationInWindow(location);

        int screenWidth = 0;
        int screenHeight = 0;
        // When the callback reports landscape, x and y of the returned size are swapped, so the
        // width and height below follow the callback.
        if (listener != null && listener.isLandscape()) {
            Point point = DeviceUtils2.getScreenSize(AdContext.getContext());
            screenWidth = point.y;
            screenHeight = point.x;
        } else {
            Point point = DeviceUtils2.getScreenSize(AdContext.getContext());
            screenWidth = point.x;
            screenHeight = point.y;
        }

        offsetY = location[1] + anchorHeight;
        // The popup's right edge is aligned with the anchor's right edge. If that would start at
        // or left of 0, it is pinned to 0. Example: screen 1080, popup 300, anchor at x 1050 with
        // width 60 gives a right edge of 1110, beyond the screen, so the popup is right-aligned to
        // the screen at 780.
        offsetX = location[0] - popupWidth + anchorWidth;
        if (offsetX <= 0) {
            offsetX = 0;
        } else {
            if (screenWidth > 0 && location[0] + anchorWidth > screenWidth) {
                offsetX = screenWidth;
            } else {
                offsetX = location[0] + anchorWidth;
            }

            offsetX = offsetX - popupWidth;
        }
        // The popup flips above the anchor when the anchor's top is within popupHeight plus 50dp
        // of the bottom. Example: screen height 1920, popup 150, 50dp at density 3 is 150, so the
        // threshold is 1620; an anchor top of 1700 places the popup at 1550 with the up
        // background.
        if (location[1] > (screenHeight - popupHeight - DensityUtils.dpToPx(AdContext.getContext(), 50.0F))) {
            offsetY = location[1] - popupHeight;
            contentView.setBackgroundResource(R.drawable.mgmi_pop_window_bg_up);
            showAtLocation(anchor, Gravity.NO_GRAVITY, offsetX, offsetY);
            setArrowUp(true);
        } else {
            contentView.setBackgroundResource(R.drawable.mgmi_pop_window_bg);
            showAtLocation(anchor, Gravity.NO_GRAVITY, offsetX, offsetY);
            setArrowUp(false);
        }
    }

    /**
     * Removes only the mask and leaves the popup window as it is; the mask's back-key handler
     * calls it.
     */
    public static void dismissPopup(BasePopupWindow popupWindow) {
        popupWindow.removeMask();
    }

    @Override
    public void dismiss() {
        // The mask goes first, then the popup; removeMask tolerates a mask that is already gone.
        removeMask();
        super.dismiss();
    }

}
