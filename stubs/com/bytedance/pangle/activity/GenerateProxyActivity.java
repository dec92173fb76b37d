package com.bytedance.pangle.activity;

import android.app.Activity;

/**
 * Stand-in for the Pangle/CSJ ad SDK (cannot be had): the base of the SDK's plug-in stub
 * activities that ship in the tree. There is no plug-in here, so it is a plain Activity that
 * names its own package.
 */
public class GenerateProxyActivity extends Activity {

    public String getPluginPkgName() {
        return getPackageName();
    }
}
