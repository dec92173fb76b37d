/*
 * Builds the close-ad popup, a small window inflated from the poptoolwindow layout whose close_ad
 * button reports taps to a PopupCallback. The base constructor calls createContentView, which
 * points closeButton at this class's onClick. The constructor then rebinds the button through
 * bindClickListeners, so a tap runs onClick and then dismisses the popup. showAt repeats the base
 * placement but sizes by the measured close button, and the callback also supplies the landscape
 * flag used there.
 */
package app.ad.popup;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltenix.R;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;

import app.adx.AdContext;
import app.util.DensityUtils;
import app.common.util.DeviceUtils2;

@QAPMInstrumented
public class CloseAdPopupWindow extends BasePopupWindow implements View.OnClickListener {

    public View rootView;
    public TextView closeButton;

    public CloseAdPopupWindow(Context context, PopupCallback callback, int mode) {
        super(context, callback, mode);
        bindClickListeners(this, new int[]{R.id.close_ad});
    }

    @Override
    public View createContentView() {
        // This runs during the base constructor, before this class's constructor body. These
        // fields have no initializers, so the values set here survive.
        rootView = LayoutInflater.from(context).inflate(
                R.layout.poptoolwindow, null, false);
        closeButton = (TextView) rootView.findViewById(R.id.close_ad);
        // Right after construction, bindClickListeners replaces this listener with one that calls
        // onClick and then dismisses.
        closeButton.setOnClickListener(this);
        return rootView;
    }

    /**
     * The 120dp by 50dp from these two hooks fix the window size in the base constructor, while
     * the offsets in showAt use the measured button instead.
     */
    @Override
    public int getPopupHeight() {
        // 50dp
        return DensityUtils.dpToPx(context, 50.0F);
    }

    @Override
    public int getPopupWidth() {
        // 120dp
        return DensityUtils.dpToPx(context, 120.0F);
    }

    /**
     * Left empty, so the only up or down cue is the background drawable chosen in showAt.
     */
    @Override
    public void setArrowUp(boolean isShow) {

    }

    @Override
    public void showAt(View anchor) {
        addMask(anchor.getWindowToken());
        // 以关闭按钮的宽高作为弹窗的宽高
        int popupWidth = 1;
        int popupHeight = 1;
        // Unlike the base version, the size comes from the close button measured without
        // constraints, not from the whole content view.
        if (closeButton != null) {
            closeButton.measure(0, 0);
            popupWidth = closeButton.getMeasuredWidth();
            popupHeight = closeButton.getMeasuredHeight();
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
        // Same rule as the base: the popup goes above the anchor when the anchor's top lies within
        // popupHeight plus 50dp of the screen height.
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

    @Override
    public void onClick(View view) {
        QAPMActionInstrumentation.onClickEventEnter(view, this);
        // Only close_ad is passed on; the wrapping listener from bindClickListeners dismisses the
        // popup afterwards.
        if (view.getId() == R.id.close_ad) {
            if (listener != null) {
                listener.onCloseClicked();
            }
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    /**
     * isLandscape is read each time showAt runs, and onCloseClicked fires on a close tap before
     * the popup is dismissed.
     */
    public interface PopupCallback {
        boolean isLandscape();

        void onCloseClicked();
    }

}
