// Stand-in for a class of the Kuaishou ad SDK debug tool (com.kwad.devTools): what the
// detail screen does with a material type chosen in its picker. Like a choice from the list
// screen, it stores the type, clears the creative id and saves the entry.
package com.kwad.devTools;

import com.kwad.devTools.model.PosIdEntry;
import com.kwad.devTools.model.PosIdTypeItem;
import com.kwad.devTools.picker.PosIdPicker;

public final class MaterialTypePickListener implements PosIdPicker.OnPickListener {
    public final PosIdDetailActivity activity;

    public MaterialTypePickListener(PosIdDetailActivity posIdDetailActivity) {
        this.activity = posIdDetailActivity;
    }

    @Override
    public void onPicked(PosIdTypeItem item) {
        PosIdEntry entry = PosIdDetailActivity.getPosIdEntry(activity);
        if (item == null || entry == null) {
            return;
        }
        PosIdDetailActivity.getMaterialTypeText(activity).setText(item.label);
        entry.materialType = item.id;
        entry.materialTypeName = item.label;
        entry.creativeIdNumber = 0;
        entry.creativeId = "";
        PosIdDetailActivity.getCreativeIdInput(activity).setText("");
        PosIdDetailActivity.updateEntry(activity, entry);
    }
}
