// Stand-in for the ad SDK's net library (sdk.net.http.json.JsonParser): parses a response body into
// a Gson tree.
package sdk.net.http.json;

import com.google.gson.JsonElement;

public final class JsonParser {
    private JsonParser() {
    }

    public static JsonElement parse(String content) {
        return com.google.gson.JsonParser.parseString(content);
    }
}
