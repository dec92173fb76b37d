// Stand-in for Tencent QAPM (com.tencent.qapmsdk.base.config.SDKConfig): process-wide settings;
// RES_TYPE is the resource sampling type (0 until a config raises it).
package com.tencent.qapmsdk.base.config;

public final class SDKConfig {
    public static volatile int RES_TYPE = 0;

    private SDKConfig() {
    }
}
