// Stand-in for Tencent QAPM (com.tencent.qapmsdk.base.config.ConfigBase): the base of a plugin's
// config. parseBaseConfig takes the settings object the plugin was given and keeps it as the
// plugin's base settings.
package com.tencent.qapmsdk.base.config;

import org.json.JSONObject;

public abstract class ConfigBase {
    protected JSONObject baseConfig;

    public void parseBaseConfig(JSONObject config) {
        baseConfig = config;
    }
}
