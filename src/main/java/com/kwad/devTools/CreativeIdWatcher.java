// Stand-in for a class of the Kuaishou ad SDK debug tool (com.kwad.devTools): the
// creative-id input's watcher. Each change is stored into the entry and saved; the clear icon shows
// only while there is text.
package com.kwad.devTools;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.kwad.devTools.model.PosIdEntry;

public final class CreativeIdWatcher implements TextWatcher {
    public final PosIdDetailActivity activity;

    public CreativeIdWatcher(PosIdDetailActivity posIdDetailActivity) {
        this.activity = posIdDetailActivity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s == null ? "" : s.toString().trim();
        PosIdDetailActivity.getClearCreativeIdView(activity).setVisibility(text.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        PosIdEntry entry = PosIdDetailActivity.getPosIdEntry(activity);
        if (entry == null) {
            return;
        }
        entry.creativeId = text;
        long number = 0;
        try {
            number = text.isEmpty() ? 0 : Long.parseLong(text);
        } catch (NumberFormatException e) {
            number = 0;
        }
        entry.creativeIdNumber = number;
        PosIdDetailActivity.updateEntry(activity, entry);
        if (text.isEmpty() && TextUtils.isEmpty(entry.materialTypeName) && TextUtils.isEmpty(entry.convertTypeName)) {
            PosIdDetailActivity.resetClearButton(activity);
        }
    }
}
