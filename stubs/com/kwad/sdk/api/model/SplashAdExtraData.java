package com.kwad.sdk.api.model;

/**
 * Stand-in for the Kuaishou ad SDK (cannot be had): extra settings of a splash request. The
 * stand-in splash has no shake interaction, so they are taken and not used.
 */
public class SplashAdExtraData {

    public void setDisableShakeStatus(boolean disable) {
    }
}
