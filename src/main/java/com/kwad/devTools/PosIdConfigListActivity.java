/*
 * Shows a selectable list of ad position type items and returns the chosen one to the caller.
 * onCreate parses a JSON array string from the launching intent into PosIdTypeItem objects. These
 * are either material types, filtered by an id whitelist, or conversion types, and the list is
 * bound to a ConfigListAdapter. A click marks one item selected and records it in selectedType.
 * Going back, by the system key or the back icon, puts that item into the result intent.
 */
package com.kwad.devTools;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.kwad.devTools.adapter.ConfigListAdapter;
import com.kwad.devTools.model.PosIdTypeItem;
import com.kwad.devTools.util.StringUtil;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@QAPMInstrumented
public class PosIdConfigListActivity extends FragmentActivity {
    private String pageTitle;
    /**
     * Last clicked item. It stays null until a click, so backing out without choosing returns a
     * null extra.
     */
    private PosIdTypeItem selectedType;
    /**
     * Only one of these two lists is filled per launch: material types when the material string is
     * non-empty, otherwise conversion types. The other list stays null.
     */
    private List<PosIdTypeItem> materialTypeList;
    private List<PosIdTypeItem> convTypeList;

    /**
     * Static setter used by the click listener below; it returns the item it stored.
     */
    public static PosIdTypeItem setSelectedType(PosIdConfigListActivity posIdConfigListActivity, PosIdTypeItem posIdTypeItem) {
        posIdConfigListActivity.selectedType = posIdTypeItem;
        return posIdTypeItem;
    }

    /**
     * Returns an empty list for a null or empty string. Array elements that are not JSON objects
     * are skipped. A JSONException ends parsing and keeps the items added so far.
     */
    private static List<PosIdTypeItem> parseTypeList(String str) {
        List<PosIdTypeItem> arrayList = new ArrayList<>();
        if (!StringUtil.isEmpty(str)) {
            try {
                JSONArray jSONArray = new JSONArray(str);
                if (jSONArray.length() > 0) {
                    for (int i = 0; i < jSONArray.length(); i++) {
                        JSONObject optJSONObject = jSONArray.optJSONObject(i);
                        if (optJSONObject != null) {
                            PosIdTypeItem posIdTypeItem = new PosIdTypeItem();
                            posIdTypeItem.parseJson(optJSONObject);
                            arrayList.add(posIdTypeItem);
                        }
                    }
                }
            } catch (JSONException unused) {
            }
        }
        return arrayList;
    }

    private void bindAdapter(final ConfigListAdapter adapter, final List<PosIdTypeItem> list) {
        adapter.setData(list);
        // The listener closes over this same list, so selection flags change on the very objects
        // the adapter shows.
        adapter.listener = new ConfigListAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(PosIdTypeItem configItem) {
                // Only the clicked item stays selected
                for (PosIdTypeItem configItem2 : list) {
                    // Compares by reference, so a separate item with equal fields is not treated
                    // as the clicked one.
                    configItem2.selected = configItem2 == configItem;
                }
                PosIdConfigListActivity.setSelectedType(PosIdConfigListActivity.this, configItem);
                // Full refresh, because every row's selected flag may have changed.
                adapter.notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The detail screen reads this back with getSerializableExtra; it is null when nothing was
        // clicked.
        intent.putExtra("key_type_selected", selectedType);
        // setResult runs before super.onBackPressed finishes the activity, so the caller receives
        // this result.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Tracing starts before super.onCreate and is closed by activityCreateEndIns at the end of
        // this method.
        QAPMTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(bundle);
        setContentView(R.layout.ksad_activity_pos_id_config_list);
        pageTitle = getIntent().getStringExtra("key_page_title");
        String stringExtra = getIntent().getStringExtra("key_material_type_str");
        String stringExtra2 = getIntent().getStringExtra("key_conv_type_str");
        if (!TextUtils.isEmpty(stringExtra)) {
            // Ids allowed for this entry; a material item is listed only when its id appears in
            // this list.
            ArrayList<Integer> integerArrayListExtra = getIntent().getIntegerArrayListExtra("key_type_list");
            List<PosIdTypeItem> parseTypeList = parseTypeList(stringExtra);
            materialTypeList = new ArrayList<>();
            // A missing or empty id list leaves materialTypeList empty, so the screen shows no
            // material items. Example: parsed ids 1, 2 and 3 with an allowed list of [2, 3] list
            // only items 2 and 3.
            if (integerArrayListExtra != null && integerArrayListExtra.size() > 0) {
                for (PosIdTypeItem configItem : parseTypeList) {
                    if (integerArrayListExtra.contains(configItem.id)) {
                        materialTypeList.add(configItem);
                    }
                }
            }
        } else if (!TextUtils.isEmpty(stringExtra2)) {
            convTypeList = parseTypeList(stringExtra2);
        }
        ((TextView) findViewById(R.id.ksad_tv_page_title)).setText(pageTitle);
        findViewById(R.id.ksad_iv_back).setOnClickListener(new PosIdConfigListBackListener(this));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.ksad_rv_configs);
        ConfigListAdapter adapter = new ConfigListAdapter(PosIdConfigListActivity.this);
        recyclerView.setAdapter(adapter);
        // At most one of the two lists is non-null, so at most one bindAdapter call runs. When
        // both strings are empty, the adapter gets no data.
        if (convTypeList != null) {
            bindAdapter(adapter, convTypeList);
        }
        if (materialTypeList != null) {
            bindAdapter(adapter, materialTypeList);
        }
        adapter.notifyDataSetChanged();
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    /**
     * The remaining overrides only report key and lifecycle events to QAPM around their super
     * calls.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        QAPMActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onRestart() {
        QAPMAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        QAPMAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        QAPMApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        QAPMApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
