// Stand-in for the Kuaishou ad SDK debug tool (com.kwad.devTools.fragment.GlobalConfigFragment): the
// "global config" tab: the material and conversion type tables the tool has stored
// (ConfigStorage), which the position screens pick from. Empty tables say so.
package com.kwad.devTools.fragment;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwad.devTools.R;
import com.kwad.devTools.util.ConfigStorage;

public class GlobalConfigFragment extends ListTabFragment {

    @Override
    public void onResume() {
        super.onResume();
        list.removeAllViews();
        addTable(getString(R.string.ksad_material_type), ConfigStorage.getMaterialTypeStr(requireContext()));
        addTable(getString(R.string.ksad_campaign_type), ConfigStorage.getConvTypeStr(requireContext()));
    }

    private void addTable(String title, String json) {
        addRow(title, true);
        int rows = forEachObject(json, item -> addRow(item.optInt("id") + "  " + item.optString("label"), false));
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
