/*
 * An animated percentage bar. setProgress runs a 200 ms ValueAnimator from 0 to the target. On
 * each frame the fill view's width becomes that share of the bar's width, the indicator is centred
 * on the fill's end and the percent label is placed 5 dp to the right of it.
 */
package com.renvivel.viewgroup.dynamicview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltenix.R;

import app.util.DensityUtils;

public class VoteProgressBar extends RelativeLayout {

    private View progressColor;
    private View progressIndicator;
    private TextView progressText;

    public VoteProgressBar(Context context) {
        super(context);
    }

    public VoteProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoteProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Static wrapper that the animator's update listener calls on every frame.
     */
    public static void setBarProgress(VoteProgressBar bar,int progress){
        bar.setProgressWithanin(progress);
    }

    /**
     * 设置进度
     * @param progress
     */
    private void setProgressWithanin(int progress){
        // The child views are looked up on first use and cached, so the layout must hold all three
        // ids before the first frame.
        if( progressColor == null )
          progressColor = findViewById(R.id.progresscolor);
        if( progressIndicator == null )
            progressIndicator = findViewById(R.id.progressindicator);
        if( progressText == null )
            progressText = (TextView)findViewById(R.id.progressText);
        // Progress 40 on a 300 px bar gives a 120 px fill. The indicator's left margin is
        // 120 minus half its width, and the label sits 5 dp to the right of that.
        double left = (progress/100.0) * getWidth();

        // getWidth is 0 before the bar is laid out, so progress set that early gives a zero-width
        // fill and an indicator margin of minus half its width.
        progressColor.getLayoutParams().width = (int)left;
        left = progressColor.getLayoutParams().width - progressIndicator.getWidth()/2;
        progressText.setText(String .valueOf(progress) + "%");
        LayoutParams indicatorParam = (LayoutParams) progressIndicator.getLayoutParams();
        indicatorParam.leftMargin = (int)left;
        LayoutParams textViewParam = (LayoutParams)progressText.getLayoutParams();
        textViewParam.leftMargin = (int)(left+ DensityUtils.dip2px(getContext(),5));
    }

    /**
     * 设置进度
     * @param progress
     */
    public void setProgress(int progress){
        // Each call starts a new animation from 0, so binding a row again replays the fill from
        // empty.
        ValueAnimator valueAnimator =
                ValueAnimator.ofInt(0,progress).setDuration(200);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setBarProgress(VoteProgressBar.this,(Integer)(animation.getAnimatedValue()));
            }
        });
        valueAnimator.start();
    }
}
