// Stand-in for the Kuaishou ad SDK debug tool (com.kwad.devTools.fragment.BasicInfoFragment): the
// "basic info" tab: ad SDK version, app package and version, system version and device model.
package com.kwad.devTools.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.kwad.devTools.SdkInfo;

/**
 * Builds a scrolling column of name and value rows in code. The app version falls back to empty
 * when the package lookup fails, and a null value prints as empty.
 */
public class BasicInfoFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        ScrollView scroll = new ScrollView(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        String versionName = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }
        addRow(list, "SDK版本", SdkInfo.getSdkVersion());
        addRow(list, "应用包名", context.getPackageName());
        addRow(list, "应用版本", versionName);
        addRow(list, "系统版本", "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
        addRow(list, "设备型号", Build.MANUFACTURER + " " + Build.MODEL);
        return scroll;
    }

    private static void addRow(LinearLayout list, String name, String value) {
        TextView row = new TextView(list.getContext());
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, list.getResources().getDisplayMetrics());
        row.setPadding(pad, pad, pad, pad);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        row.setText(name + "：" + (value == null ? "" : value));
        list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
