// Stand-in for the Kuaishou ad SDK debug tool (com.kwad.devTools.model.PosIdEntry): the debug
// settings stored for one ad position (its id, its kind, the forced conversion and material type,
// the forced creative id, and the material types the position allows).
package com.kwad.devTools.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class PosIdEntry {
    public long id;
    public String typeName;
    public int materialType;
    public String materialTypeName;
    public int convertType;
    public String convertTypeName;
    public long creativeIdNumber;
    public String creativeId;
    public ArrayList<Integer> materialTypes = new ArrayList<>();

    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optLong("id");
        typeName = json.optString("typeName");
        materialType = json.optInt("materialType");
        materialTypeName = json.optString("materialTypeName");
        convertType = json.optInt("convertType");
        convertTypeName = json.optString("convertTypeName");
        creativeIdNumber = json.optLong("creativeIdNumber");
        creativeId = json.optString("creativeId");
        materialTypes = new ArrayList<>();
        JSONArray types = json.optJSONArray("materialTypes");
        if (types != null) {
            for (int i = 0; i < types.length(); i++) {
                materialTypes.add(types.optInt(i));
            }
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("typeName", typeName);
            json.put("materialType", materialType);
            json.put("materialTypeName", materialTypeName);
            json.put("convertType", convertType);
            json.put("convertTypeName", convertTypeName);
            json.put("creativeIdNumber", creativeIdNumber);
            json.put("creativeId", creativeId);
            json.put("materialTypes", new JSONArray(materialTypes));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
