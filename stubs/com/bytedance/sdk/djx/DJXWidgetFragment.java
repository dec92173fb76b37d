/*
 * Stand-in for the ByteDance short-drama SDK (DJX): what its two widget fragments (draw and drama
 * detail) share. The widget's params are kept under a key in the fragment's arguments, so a
 * fragment the fragment manager makes again finds them; they are let go when the fragment is
 * destroyed for good.
 */
package com.bytedance.sdk.djx;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

abstract class DJXWidgetFragment<P> extends Fragment implements IDJXWidget {
    private static final String ARG_KEY = "djx_widget_params";
    private static final Map<Integer, Object> PARAMS = new HashMap<>();
    private static int nextKey = 1;

    P params;

    void keepParams(P params) {
        int key;
        synchronized (PARAMS) {
            key = nextKey++;
            PARAMS.put(key, params);
        }
        Bundle args = new Bundle();
        args.putInt(ARG_KEY, key);
        setArguments(args);
        this.params = params;
    }

    @SuppressWarnings("unchecked")
    P params() {
        if (params == null && getArguments() != null) {
            synchronized (PARAMS) {
                params = (P) PARAMS.get(getArguments().getInt(ARG_KEY));
            }
        }
        return params;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() == null || !getActivity().isChangingConfigurations()) {
            if (getArguments() != null) {
                synchronized (PARAMS) {
                    PARAMS.remove(getArguments().getInt(ARG_KEY));
                }
            }
        }
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    static TextView text(Context context, String s, int sp, boolean bold) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        if (bold) {
            tv.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return tv;
    }

    static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
