// Stand-in for the Kuaishou ad SDK debug tool (com.kwad.devTools.picker.PosIdPicker): the type
// picker of the detail screen. The tool builds it and sets its listener; nothing shows it.
package com.kwad.devTools.picker;

import android.content.Context;

import com.kwad.devTools.model.PosIdTypeItem;

public class PosIdPicker {
    public OnPickListener listener;
    private final Context context;

    public PosIdPicker(Context context) {
        this.context = context;
    }

    public interface OnPickListener {
        void onPicked(PosIdTypeItem item);
    }
}
