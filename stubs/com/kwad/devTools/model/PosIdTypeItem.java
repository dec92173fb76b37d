// Stand-in for the Kuaishou ad SDK debug tool (com.kwad.devTools.model.PosIdTypeItem): one
// material or conversion type, {"id":int,"label":string} in the stored tables.
package com.kwad.devTools.model;

import org.json.JSONObject;

import java.io.Serializable;

public class PosIdTypeItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public String label;
    public boolean selected;

    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optInt("id");
        label = json.optString("label");
    }
}
