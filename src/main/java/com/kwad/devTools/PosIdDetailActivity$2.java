// Stand-in for the Kuaishou ad SDK debug tool (com.kwad.devTools.PosIdDetailActivity$2): what the
// detail screen does with a material type chosen in its picker. Like a choice from the list
// screen, it stores the type, clears the creative id and saves the entry.
package com.kwad.devTools;

import com.kwad.devTools.model.PosIdEntry;
import com.kwad.devTools.model.PosIdTypeItem;
import com.kwad.devTools.picker.PosIdPicker;

public final class PosIdDetailActivity$2 implements PosIdPicker.OnPickListener {
    public final PosIdDetailActivity this$0;

    public PosIdDetailActivity$2(PosIdDetailActivity posIdDetailActivity) {
        this.this$0 = posIdDetailActivity;
    }

    @Override
    public void onPicked(PosIdTypeItem item) {
        PosIdEntry entry = PosIdDetailActivity.getPosIdEntry(this$0);
        if (item == null || entry == null) {
            return;
        }
        PosIdDetailActivity.getMaterialTypeText(this$0).setText(item.label);
        entry.materialType = item.id;
        entry.materialTypeName = item.label;
        entry.creativeIdNumber = 0;
        entry.creativeId = "";
        PosIdDetailActivity.getCreativeIdInput(this$0).setText("");
        PosIdDetailActivity.updateEntry(this$0, entry);
    }
}
