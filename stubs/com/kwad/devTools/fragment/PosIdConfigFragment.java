// Stand-in for the Kuaishou ad SDK debug tool (com.kwad.devTools.fragment.PosIdConfigFragment): the
// "ad position config" tab: one row per stored position entry (ConfigStorage) with its id, kind and
// forced settings; a tap opens PosIdDetailActivity for that id ("key_pos_id"). Rows are re-read on
// each resume, so edits made on the detail screen show when coming back.
package com.kwad.devTools.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwad.devTools.model.PosIdEntry;
import com.kwad.devTools.util.ConfigStorage;

public class PosIdConfigFragment extends ListTabFragment {

    @Override
    public void onResume() {
        super.onResume();
        list.removeAllViews();
        int rows = forEachObject(ConfigStorage.loadEntries(requireContext()), item -> {
            PosIdEntry entry = new PosIdEntry();
            entry.parseJson(item);
            addEntryRow(entry);
        });
        if (rows == 0) {
            addRow("暂无广告位", null);
        }
    }

    private void addEntryRow(final PosIdEntry entry) {
        StringBuilder text = new StringBuilder();
        text.append(entry.id);
        if (!TextUtils.isEmpty(entry.typeName)) {
            text.append("  ").append(entry.typeName);
        }
        if (!TextUtils.isEmpty(entry.convertTypeName)) {
            text.append("\n").append(entry.convertTypeName);
        }
        if (!TextUtils.isEmpty(entry.materialTypeName)) {
            text.append("\n").append(entry.materialTypeName);
        }
        if (!TextUtils.isEmpty(entry.creativeId)) {
            text.append("\n").append(entry.creativeId);
        }
        addRow(text.toString(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent().setClassName(v.getContext(), "com.kwad.devTools.PosIdDetailActivity");
                intent.putExtra("key_pos_id", entry.id);
                startActivity(intent);
            }
        });
    }

    private void addRow(String text, View.OnClickListener click) {
        TextView row = new TextView(list.getContext());
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        row.setPadding(pad, pad, pad, pad);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        row.setText(text);
        row.setOnClickListener(click);
        list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
