/*
 * Supplies a countdown overlay for a splash ad. It shows the remaining count and, when enabled, a
 * skip hint whose text changes as the count moves.
 */
package app.ad.feed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.cydarex.qkvideo.R;

public class SplashSkipView implements AdViewProvider {
    /**
     * Used as raw pixels in getLayoutParams, unlike the right margin, which is converted from dp.
     */
    private int topMargin = 120;
    private int duration = 60;
    private boolean showSkipText = false;
    private TextView timeText;
    private TextView skipText;
    private View line;

    public SplashSkipView() {
    }

    public SplashSkipView(int topMargin, int duration, boolean showSkipText) {
        this.topMargin = topMargin;
        this.duration = duration;
        this.showSkipText = showSkipText;
    }

    @Override
    public View createView(Context context) {
        View view = View.inflate(context, R.layout.ad_item_splash_skip_view, null);
        timeText = view.findViewById(R.id.ad_skip_time);
        skipText = view.findViewById(R.id.ad_skip_text);
        line = view.findViewById(R.id.ad_skip_line);

        skipText.setVisibility(View.VISIBLE);
        line.setVisibility(View.VISIBLE);

        return view;
    }

    /**
     * Must be called after createView, which finds the text views. The time text always shows i
     * followed by "s". With showSkipText on and a duration of 10 or less, the hint reads i seconds
     * until skip. Otherwise, with a duration of 60, any i of 50 or lower gives the plain skip
     * label, and i = 55 gives 55 - 60 + 10 = 5 seconds until skip.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void setSizeMode(int i) {
        if (showSkipText) {
            if (duration <= 10) {
                skipText.setText(i + "s后可跳过");
            } else {
                if (duration - i >= 10) {
                    skipText.setText("跳过");
                } else {
                    skipText.setText((i - duration + 10) + "s后可跳过");
                }
            }
        }
        this.timeText.setText(i + "s");
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.END | Gravity.TOP;
        layoutParams.topMargin = topMargin;
        layoutParams.rightMargin = ConvertUtils.dp2px(15);
        return layoutParams;
    }

}
