// Stand-in for the Kuaishou ad SDK debug tool (com.kwad.devTools.fragment.PosIdConfigFragment): the
// "ad position config" tab: one row per stored position entry (ConfigStorage) with its id, kind and
// forced settings; a tap opens PosIdDetailActivity for that id ("key_pos_id"). Rows are re-read on
// each resume, so edits made on the detail screen show when coming back.
package com.kwad.devTools.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.kwad.devTools.model.PosIdEntry;
import com.kwad.devTools.util.ConfigStorage;
import com.kwad.devTools.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PosIdConfigFragment extends Fragment {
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
        String json = ConfigStorage.loadEntries(requireContext());
        int rows = 0;
        if (!StringUtil.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        PosIdEntry entry = new PosIdEntry();
                        entry.parseJson(item);
                        addEntryRow(entry);
                        rows++;
                    }
                }
            } catch (JSONException e) {
                rows = 0;
            }
        }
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
