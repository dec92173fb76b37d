package com.qq.e.ads;

import android.app.Activity;

/**
 * Stand-in for the GDT ad SDK (cannot be had): the base of the SDK's ad activities that ship in
 * the tree (PortraitADActivity, LandscapeADActivity, ...). The stand-in ads show themselves in
 * the caller's activity, so this is a plain Activity.
 */
public class ADActivity extends Activity {
}
