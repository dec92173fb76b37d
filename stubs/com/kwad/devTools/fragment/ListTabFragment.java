// Stand-in for the Kuaishou ad SDK debug tool: what its list tabs (GlobalConfigFragment,
// PosIdConfigFragment) share: a scrolling column of rows, and the walk over a stored JSON array.
package com.kwad.devTools.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.kwad.devTools.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.function.Consumer;

abstract class ListTabFragment extends Fragment {
    LinearLayout list;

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

    /** Hands each object of the JSON array {@code json} to {@code row}; answers how many (0 for no text or no array). */
    static int forEachObject(String json, Consumer<JSONObject> row) {
        int rows = 0;
        if (!StringUtil.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        row.accept(item);
                        rows++;
                    }
                }
            } catch (JSONException e) {
                rows = 0;
            }
        }
        return rows;
    }
}
