/*
 * Styles a TextView as a small green rounded badge according to an album's isFreeTime flag. A
 * value of 1 shows "限时免费" and 2 shows "你正在追", both in white text; any other value hides the view.
 */
package app.ui.badge;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ColorUtils;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.bean.AlbumModel;

import app.util.MediaUtils;

public class FreeTimeBadge {

    public static void applyFreeTimeLabel(TextView tvFreeTime, AlbumModel data) {
        // Visibility starts as GONE and is always applied at the end. This means a view that
        // earlier showed a badge is hidden again when the value is neither 1 nor 2.
        int visibility = View.GONE;
        if (data.getIsFreeTime() == 1) {
            float cornerRadiiDP = MediaUtils.dp2px(2, tvFreeTime.getContext());
            // The eight radii are x and y pairs for the four corners, all set to the value dp2px
            // returns for 2. The null inset and inner radii give a solid filled rectangle.
            RoundRectShape rect = new RoundRectShape(new float[]{cornerRadiiDP, cornerRadiiDP, cornerRadiiDP, cornerRadiiDP, cornerRadiiDP, cornerRadiiDP, cornerRadiiDP, cornerRadiiDP}, null, null);
            ShapeDrawable bg = new ShapeDrawable();
            bg.setShape(rect);
            bg.getPaint().setColor(ColorUtils.getColor(R.color.default_bg_green));
            tvFreeTime.setBackground(bg);
            tvFreeTime.setText("限时免费");
            tvFreeTime.setTextColor(Color.WHITE);
            visibility = View.VISIBLE;
        } else if (data.getIsFreeTime() == 2) {
            float cornerRadiiDP = MediaUtils.dp2px(2, tvFreeTime.getContext());
            RoundRectShape rect = new RoundRectShape(new float[]{cornerRadiiDP, cornerRadiiDP, cornerRadiiDP, cornerRadiiDP, cornerRadiiDP, cornerRadiiDP, cornerRadiiDP, cornerRadiiDP}, null, null);
            ShapeDrawable bg = new ShapeDrawable();
            bg.setShape(rect);
            bg.getPaint().setColor(ColorUtils.getColor(R.color.default_bg_green));
            tvFreeTime.setBackground(bg);
            tvFreeTime.setText("你正在追");
            tvFreeTime.setTextColor(Color.WHITE);
            visibility = View.VISIBLE;
        }
        tvFreeTime.setVisibility(visibility);
    }
}
