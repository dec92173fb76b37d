// Stand-in for the Kuaishou ad SDK debug tool (com.kwad.devTools.fragment.GlobalConfigFragment): the
// "global config" tab: the material and conversion type tables the tool has stored
// (ConfigStorage), which the position screens pick from. Empty tables say so.
package com.kwad.devTools.fragment;

import android.content.Context;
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

import com.kwad.devTools.R;
import com.kwad.devTools.util.ConfigStorage;
import com.kwad.devTools.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalConfigFragment extends Fragment {
    private LinearLayout list;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        ScrollView scroll = new ScrollView(context);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        return scroll;
    }

    @Override
    public void onResume() {
        super.onResume();
        list.removeAllViews();
        addTable(getString(R.string.ksad_material_type), ConfigStorage.getMaterialTypeStr(requireContext()));
        addTable(getString(R.string.ksad_campaign_type), ConfigStorage.getConvTypeStr(requireContext()));
    }

    private void addTable(String title, String json) {
        addRow(title, true);
        int rows = 0;
        if (!StringUtil.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        addRow(item.optInt("id") + "  " + item.optString("label"), false);
                        rows++;
                    }
                }
            } catch (JSONException e) {
                rows = 0;
            }
        }
        if (rows == 0) {
            addRow("（未配置）", false);
        }
    }

    private void addRow(String text, boolean header) {
        TextView row = new TextView(list.getContext());
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        row.setPadding(pad, header ? pad : pad / 2, pad, pad / 2);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, header ? 15 : 14);
        row.setText(text);
        list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
