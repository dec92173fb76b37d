/*
 * Edits the stored settings of one ad position entry: its conversion type, material type and
 * creative id. onCreate reads the id from the intent, looks the entry up in the JSON string held
 * by ConfigStorage and fills the views from it. The type rows launch PosIdConfigListActivity for a
 * result, and onActivityResult copies the chosen type into posIdEntry and writes it back through
 * saveEntry. The clear button resets the entry through clearEntry. Every storage write parses the
 * whole stored array, changes matching entries and serializes everything again.
 */
package com.kwad.devTools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.kwad.devTools.model.PosIdEntry;
import com.kwad.devTools.model.PosIdTypeItem;
import com.kwad.devTools.picker.PosIdPicker;
import com.kwad.devTools.util.ConfigStorage;
import com.kwad.devTools.util.JsonArrayUtil;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@QAPMInstrumented
public class PosIdDetailActivity extends FragmentActivity implements View.OnClickListener {
    private ImageView backButton;
    private ImageView clearCreativeIdView;
    private TextView clearButton;
    private LinearLayout convertTypeLayout;
    private EditText creativeIdInput;
    /**
     * Working copy of the entry being edited. It is a separate object from the stored JSON, so
     * changes reach storage only through saveEntry or clearEntry.
     */
    private PosIdEntry posIdEntry;
    private TextView materialTypeText;
    private TextView convertTypeText;
    /**
     * JSON array strings of all material and conversion types. They are read from ConfigStorage in
     * onCreate and passed unchanged to the list screen.
     */
    private String materialTypeStr;
    private String convTypeStr;
    private LinearLayout materialTypeLayout;
    private PosIdPicker picker;

    /**
     * Static accessor for a private field, for code that holds a reference to this activity.
     */
    public static ImageView getClearCreativeIdView(PosIdDetailActivity posIdDetailActivity) {
        return posIdDetailActivity.clearCreativeIdView;
    }

    /**
     * Same rules as the type parser on the list screen: null or empty input gives an empty list,
     * non-object elements are skipped, and a JSONException keeps what was parsed before it.
     */
    private static List<PosIdEntry> parseEntries(String str) {
        List<PosIdEntry> arrayList = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(str)) {
                JSONArray jSONArray = new JSONArray(str);
                if (jSONArray.length() > 0) {
                    for (int i = 0; i < jSONArray.length(); i++) {
                        JSONObject optJSONObject = jSONArray.optJSONObject(i);
                        if (optJSONObject != null) {
                            PosIdEntry configPosIdEntry = new PosIdEntry();
                            configPosIdEntry.parseJson(optJSONObject);
                            arrayList.add(configPosIdEntry);
                        }
                    }
                }
            }
        } catch (JSONException e) {
        }
        return arrayList;
    }

    /**
     * Public route into saveEntry, so outside callers persist the entry and update the clear
     * button the same way.
     */
    public static void updateEntry(PosIdDetailActivity posIdDetailActivity, PosIdEntry posIdEntry) {
        posIdDetailActivity.saveEntry(posIdEntry);
    }

    /**
     * Nothing is written when storage is empty, so an entry can only be updated, never added. The
     * first entry with the same id is replaced by the given object. If none matches, the list is
     * still re-serialized unchanged, and in both cases the clear button gets its active look.
     * Elements that parseEntries skipped are not written back.
     */
    private void saveEntry(PosIdEntry posIdEntry) {
        String loadEntries = ConfigStorage.loadEntries(this);
        if (!TextUtils.isEmpty(loadEntries)) {
            List<PosIdEntry> entries = parseEntries(loadEntries);
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).id == posIdEntry.id) {
                    entries.set(i, posIdEntry);
                    break;
                }
            }
            ConfigStorage.saveEntries(this, JsonArrayUtil.toJsonArray(entries).toString());
            setClearButtonState(true);
        }
    }

    /**
     * Only changes colour and selected state. The button stays clickable in both states, so a
     * click always reaches clearEntry.
     */
    private void setClearButtonState(boolean enabled) {
        this.clearButton.setTextColor(ContextCompat.getColor(this, enabled ? R.color.ksad_white : R.color.ksad_gray_bf));
        this.clearButton.setSelected(enabled);
    }

    public static TextView getMaterialTypeText(PosIdDetailActivity posIdDetailActivity) {
        return posIdDetailActivity.materialTypeText;
    }

    /**
     * Unlike saveEntry, this resets every stored entry with the id, not just the first. The six
     * fields go to 0 or an empty string both in storage and in posIdEntry; with empty storage
     * neither is touched.
     */
    private void clearEntry(PosIdEntry posIdEntry) {
        String loadEntries = ConfigStorage.loadEntries(this);
        if (!TextUtils.isEmpty(loadEntries)) {
            List<PosIdEntry> entries = parseEntries(loadEntries);
            Iterator<PosIdEntry> it = entries.iterator();
            while (it.hasNext()) {
                PosIdEntry configPosIdEntry = it.next();
                if (configPosIdEntry.id == posIdEntry.id) {
                    configPosIdEntry.materialType = 0;
                    configPosIdEntry.materialTypeName = "";
                    configPosIdEntry.convertType = 0;
                    configPosIdEntry.convertTypeName = "";
                    configPosIdEntry.creativeIdNumber = 0;
                    configPosIdEntry.creativeId = "";
                }
            }
            this.posIdEntry.materialType = 0;
            this.posIdEntry.materialTypeName = "";
            this.posIdEntry.convertType = 0;
            this.posIdEntry.convertTypeName = "";
            this.posIdEntry.creativeIdNumber = 0;
            this.posIdEntry.creativeId = "";
            ConfigStorage.saveEntries(this, JsonArrayUtil.toJsonArray(entries).toString());
            setClearButtonState(false);
        }
    }

    public static TextView getConvertTypeText(PosIdDetailActivity posIdDetailActivity) {
        return posIdDetailActivity.convertTypeText;
    }

    public static PosIdEntry getPosIdEntry(PosIdDetailActivity posIdDetailActivity) {
        return posIdDetailActivity.posIdEntry;
    }

    public static void resetClearButton(PosIdDetailActivity posIdDetailActivity) {
        posIdDetailActivity.setClearButtonState(false);
    }

    public static EditText getCreativeIdInput(PosIdDetailActivity posIdDetailActivity) {
        return posIdDetailActivity.creativeIdInput;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Action 0 is ACTION_DOWN, so the focus check runs once per touch gesture.
        if (motionEvent.getAction() == 0) {
            View currentFocus = getCurrentFocus();
            // Hide the keyboard when touching outside the focused EditText
            boolean hideKeyboard = false;
            if (currentFocus != null && (currentFocus instanceof EditText)) {
                // Bounds are the focused view's window position plus its size, with strict
                // comparisons, so a touch exactly on an edge counts as outside. Example: a field
                // at (40, 200) sized 300 by 60 keeps the keyboard for 40 < x < 340 and 200 < y <
                // 260.
                int[] location = {0, 0};
                currentFocus.getLocationInWindow(location);
                int left = location[0];
                int top = location[1];
                int height = top + currentFocus.getHeight();
                int width = left + currentFocus.getWidth();
                if (motionEvent.getX() > ((float) left) && motionEvent.getX() < ((float) width) && motionEvent.getY() > ((float) top) && motionEvent.getY() < ((float) height)) {
                    ((EditText) currentFocus).setCursorVisible(true);
                } else {
                    ((EditText) currentFocus).setCursorVisible(false);
                    hideKeyboard = true;
                }
            }
            if (hideKeyboard) {
                InputMethodManager inputMethodManager = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    // hideKeyboard is only set where currentFocus is a non-null EditText, so this
                    // call has a view to take the token from.
                    inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(motionEvent);
        } else if (getWindow().superDispatchTouchEvent(motionEvent)) {
            return true;
        } else {
            return super.dispatchTouchEvent(motionEvent);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 is the conversion type list and 2 the material type list, matching the
        // startActivityForResult calls in onClick. A null item, sent when the user backed out
        // without choosing, changes nothing.
        if (resultCode == RESULT_OK && intent != null) {
            if (requestCode == 1) {
                PosIdTypeItem posIdTypeItem = (PosIdTypeItem) intent.getSerializableExtra("key_type_selected");
                if (posIdTypeItem != null) {
                    convertTypeText.setText(posIdTypeItem.label);
                    posIdEntry.convertType = posIdTypeItem.id;
                    posIdEntry.convertTypeName = posIdTypeItem.label;
                    // A new type invalidates the creative id, so its number and text are cleared
                    // in the entry and in the input before saving.
                    posIdEntry.creativeIdNumber = 0;
                    posIdEntry.creativeId = "";
                    creativeIdInput.setText("");
                    saveEntry(posIdEntry);
                }
            } else if (requestCode == 2) {
                PosIdTypeItem posIdTypeItem2 = (PosIdTypeItem) intent.getSerializableExtra("key_type_selected");
                if (posIdTypeItem2 != null) {
                    materialTypeText.setText(posIdTypeItem2.label);
                    posIdEntry.materialType = posIdTypeItem2.id;
                    posIdEntry.materialTypeName = posIdTypeItem2.label;
                    posIdEntry.creativeIdNumber = 0;
                    posIdEntry.creativeId = "";
                    creativeIdInput.setText("");
                    saveEntry(posIdEntry);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        QAPMActionInstrumentation.onClickEventEnter(view, this);
        Intent intent;
        if (view.equals(backButton)) {
            onBackPressed();
        } else if (view.equals(convertTypeLayout)) {
            intent = new Intent(this, PosIdConfigListActivity.class);
            intent.putExtra("key_page_title", getString(R.string.ksad_campaign_type));
            intent.putExtra("key_conv_type_str", convTypeStr);
            startActivityForResult(intent, 1);
        } else if (view.equals(materialTypeLayout)) {
            intent = new Intent(this, PosIdConfigListActivity.class);
            intent.putExtra("key_page_title", getString(R.string.ksad_material_type));
            intent.putExtra("key_material_type_str", materialTypeStr);
            // The entry's own material type ids act as a whitelist on the list screen.
            intent.putExtra("key_type_list", posIdEntry.materialTypes);
            startActivityForResult(intent, 2);
        } else if (view.equals(clearButton)) {
            materialTypeText.setText(getString(R.string.ksad_select));
            convertTypeText.setText(getString(R.string.ksad_select));
            creativeIdInput.setText("");
            clearEntry(posIdEntry);
        } else if (view.equals(clearCreativeIdView)) {
            creativeIdInput.setText("");
            setClearButtonState(false);
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        QAPMTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(bundle);
        setContentView(R.layout.ksad_activity_pos_detail);
        // 0 means the extra is missing. The screen then shows a short toast and returns with only
        // the layout set and no listeners attached; so it does for an id that storage does not hold.
        long longExtra = getIntent().getLongExtra("key_pos_id", 0);
        // Zero is also the missing-extra default, so an entry whose id is 0 takes this same path.
        if (longExtra == 0) {
            Toast.makeText(this, "未知异常", Toast.LENGTH_SHORT).show();
            QAPMAppInstrumentation.activityCreateEndIns();
            return;
        }
        String loadEntries = ConfigStorage.loadEntries(this);
        PosIdEntry posIdEntry2 = null;
        if (!TextUtils.isEmpty(loadEntries)) {
            // The first entry with a matching id wins; empty storage or no match leaves posIdEntry
            // null.
            Iterator<PosIdEntry> it = parseEntries(loadEntries).iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                PosIdEntry configPosIdEntry = it.next();
                if (configPosIdEntry.id == longExtra) {
                    posIdEntry2 = configPosIdEntry;
                    break;
                }
            }
        }
        posIdEntry = posIdEntry2;
        if (posIdEntry == null) {
            Toast.makeText(this, "未知异常", Toast.LENGTH_SHORT).show();
            QAPMAppInstrumentation.activityCreateEndIns();
            return;
        }
        materialTypeStr = ConfigStorage.getMaterialTypeStr(this);
        convTypeStr = ConfigStorage.getConvTypeStr(this);
        ((TextView) findViewById(R.id.ksad_tv_pos_id)).setText(String.valueOf(posIdEntry.id));
        ((TextView) findViewById(R.id.ksad_tv_pos_type)).setText(posIdEntry.typeName);
        creativeIdInput = (EditText) findViewById(R.id.kasd_tv_creative_id);
        convertTypeText = (TextView) findViewById(R.id.ksad_tv_convert_type);
        materialTypeText = (TextView) findViewById(R.id.ksad_tv_material_type);
        clearCreativeIdView = (ImageView) findViewById(R.id.ksad_tv_clear_creative_id);
        // True when any of the three stored settings is non-empty; it decides the clear button's
        // initial look.
        boolean hasConfig = false;
        if (!TextUtils.isEmpty(posIdEntry.convertTypeName)) {
            convertTypeText.setText(posIdEntry.convertTypeName);
            hasConfig = true;
        }
        if (!TextUtils.isEmpty(posIdEntry.materialTypeName)) {
            materialTypeText.setText(posIdEntry.materialTypeName);
            hasConfig = true;
        }
        if (!TextUtils.isEmpty(posIdEntry.creativeId)) {
            creativeIdInput.setText(posIdEntry.creativeId);
            hasConfig = true;
        }
        // The watcher is added after the stored creative id is put into the field, so filling the
        // field above does not reach it.
        creativeIdInput.addTextChangedListener(new CreativeIdWatcher(this));
        backButton = (ImageView) findViewById(R.id.ksad_iv_back);
        convertTypeLayout = (LinearLayout) findViewById(R.id.ksad_ll_convert_type);
        materialTypeLayout = (LinearLayout) findViewById(R.id.ksad_ll_material_type);
        clearButton = (TextView) findViewById(R.id.ksad_tv_clear);
        // The creative id field also gets this listener, but no onClick branch matches it, so its
        // clicks only pass through the QAPM enter and exit calls.
        for (View view : new View[]{backButton, convertTypeLayout, materialTypeLayout, clearButton, clearCreativeIdView, creativeIdInput}) {
            view.setOnClickListener(this);
        }
        setClearButtonState(hasConfig);
        picker = new PosIdPicker(this);
        picker.listener = new MaterialTypePickListener(this);
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    /**
     * The remaining overrides report key and lifecycle events to QAPM around their super calls.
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
