/*
 * Holds the settings for a set of monitoring modules. Each nested subclass fixes its own defaults
 * for plugin, mode, threshold, name, report category and entrance class, then updates itself from
 * a JSON object passed to applyConfig. The constructor is private, so only the classes nested here
 * can extend PluginConfig. Most subclasses first pass the JSON to the inherited parseBaseConfig
 * and then read their own keys with the org.json opt getters. Those getters never throw on a
 * missing key: they return false, 0, NaN or an empty string, and where no explicit fallback is
 * given, that value replaces the field's default. The four WebView configs and JsError skip
 * parseBaseConfig and keep only the raw JSON text, TestJsonConfig keeps the JSONObject itself, and
 * ErrorConfig ignores its input.
 */
package com.tencent.qapmsdk.base.config

import kotlin.jvm.JvmField
import org.json.JSONObject

/**
 * 子模块的配置基类
 */

internal abstract class PluginConfig private constructor(
    @JvmField
    val plugin: Int,
    @JvmField
    val mode: Long,
    // 阈值
    @JvmField
    var threshold: Int,
    // 子模块的名称
    @JvmField
    var pluginName: String = "",
    //上报类型
    @JvmField
    var category: String = "",
    // 入口
    @JvmField
    var entrance: String = "",
    // 当前上报数量
    @JvmField
    var curReportNum: Int = 0
) : ConfigBase() {

    /**
     * Receives the module's JSON section. Each subclass decides which keys it reads and whether
     * parseBaseConfig runs first; fields it does not assign keep their constructor or initializer
     * values.
     */
    abstract fun applyConfig(config: JSONObject)

    /**
     * Matching is exact and case-sensitive. "page_change" gives PAGE_CHANGE, while "Page_Change",
     * an empty string or any other text falls through to the caller's default.
     */
    fun parseType(type: String, default: ReportType): ReportType {
        return when (type) {
            "at_once" -> ReportType.AT_ONCE
            "to_backend_change" -> ReportType.BACK_END_CHANGE
            "to_frontend_change" -> ReportType.FRONT_ENT_CHANGE
            "page_change" -> ReportType.PAGE_CHANGE
            else -> default
        }
    }

    /*插件*/

    internal class AnrConfig(
      plugin: Int = 140,
      mode: Long = 2048,
      threshold: Int = 100,
      pluginName: String = "Anr",
      category: String = "PERF_ANR",
      entrance: String = "com.tencent.qapmsdk.crash.AnrMonitor"
    ) : PluginConfig(plugin, mode, threshold, pluginName, category, entrance) {
        /**
         * AnrConfig reads only the keys handled by parseBaseConfig and has no settings of its own.
         */
        override fun applyConfig(config: JSONObject) {
            super.parseBaseConfig(config)
        }
    }

    /**
     * The suppression only silences the unused-code warning; the class can still be built and
     * applied like the others.
     */
    @Suppress("UNUSED")
    internal class BatteryConfig(
      plugin: Int = 124,
      mode: Long = 65536,
      threshold: Int = 100,
      pluginName: String = "Battery",
      category: String = "",
      entrance: String = "com.tencent.qapmsdk.qqbattery.QQBatteryMonitor"
    ) : PluginConfig(plugin, mode, threshold, pluginName, category, entrance) {
        override fun applyConfig(config: JSONObject) {
            super.parseBaseConfig(config)
        }
    }

    @Suppress("UNUSED")
    internal class BigBitmapConfig(
      plugin: Int = 152,
      mode: Long = 131072,
      threshold: Int = 150,
      pluginName: String = "BigBitmap",
      category: String = "",
      entrance: String = "com.tencent.qapmsdk.bigbitmap.BitmapMonitor"
    ) : PluginConfig(plugin, mode, threshold, pluginName, category, entrance) {
        override fun applyConfig(config: JSONObject) {
            super.parseBaseConfig(config)
        }
    }

    /**
     * pluginName and entrance default to empty strings here, so this config names no module class.
     * Its threshold default of 2500 is larger than the 100 most modules use.
     */
    @Suppress("UNUSED")
    internal class BlankConfig(
      plugin: Int = 114,
      mode: Long = 33554432,
      threshold: Int = 2500,
      pluginName: String = "",
      category: String = "",
      entrance: String = ""
    ) : PluginConfig(plugin, mode, threshold, pluginName, category, entrance) {
        override fun applyConfig(config: JSONObject) {
            super.parseBaseConfig(config)
        }
    }

    /**
     * plugin and threshold both default to 0 for this module.
     */
    @Suppress("UNUSED")
    internal class BreadCrumbConfig(
      plugin: Int = 0,
      mode: Long = 32768,
      threshold: Int = 0,
      pluginName: String = "BreadCrumb",
      category: String = "",
      entrance: String = "com.tencent.qapmsdk.athena.BreadCrumb"
    ) : PluginConfig(plugin, mode, threshold, pluginName, category, entrance) {

        /**
         * Starts true, but applyConfig replaces it with optBoolean("is_collect_data"), which gives
         * false when the key is absent. The true default therefore holds only until the first
         * applyConfig.
         */
        private var collectData: Boolean = true

        /**
         * Stays null until applyConfig runs, then holds the whole section as JSON text, including
         * keys that are not parsed here.
         */
        var configJson: String? = null
            private set

        override fun applyConfig(config: JSONObject) {
            super.parseBaseConfig(config)
            // The text is taken before the flag is read; org.json toString gives compact JSON such
            // as {"is_collect_data":true}.
            configJson = config.toString()
            collectData = config.optBoolean("is_collect_data")
        }

        /**
         * A getter is needed because collectData is private and has no public accessor.
         */
        @Suppress("UNUSED")
        fun getCollectData(): Boolean {
            return collectData
        }

    }

    internal class DbConfig(
      plugin: Int = 105,
      mode: Long = 2,
      threshold: Int = 100,
      pluginName: String = "DB",
      category: String = "",
      entrance: String = "com.tencent.qapmsdk.db.SQLiteLintCore"
    ) : PluginConfig(plugin, mode, threshold, pluginName, category, entrance) {
        override fun applyConfig(config: JSONObject) {
            super.parseBaseConfig(config)
        }
    }

    /**
     * Mode 0 is shared by DeviceConfig, ExtraConfig, WatchDogConfig, DeadLockConfig, ErrorConfig
     * and TestJsonConfig, so mode alone cannot tell these six apart; their plugin values differ.
     */
    internal class DeviceConfig(
      plugin: Int = 131,
      mode: Long = 0,
      threshold: Int = 100,
      pluginName: String = "Device",
      category: String = "",
      entrance: String = ""
    ) : PluginConfig(plugin, mode, threshold, pluginName, category, entrance) {
        override fun applyConfig(config: JSONObject) {
            super.parseBaseConfig(config)
        }
    }

    @Suppress("UNUSED")
    internal class DropFrameConfig(
      plugin: Int = 101,
      mode: Long = 8,
      threshold: Int = 100,
      pluginName: String = "DropFrame",
      category: String = "",
      entrance: String = "com.tencent.qapmsdk.dropframe.DropFrameMonitor"
    ) : PluginConfig(plugin, mode, threshold, pluginName, category, entrance) {
        override fun applyConfig(config: JSONObject) {
            super.parseBaseConfig(config)
        }
    }

    @Suppress("UNUSED")
    internal class ExtraConfig(
      plugin: Int = 177,
      mode: Long = 0,
      threshold: Int = 2500,
      pluginName: String = "",
      category: String = "",
      entrance: String = ""
    ) : PluginConfig(plugin, mode, threshold, pluginName, category, entrance) {
        override fun applyConfig(config: JSONObject) {
            super.parseBaseConfig(config)
        }
    }

    internal class IoConfig(
      plugin: Int = 106,
      mode: Long = 1,
      threshold: Int = 100,
      pluginName: String = "IO",
      category: String = "",
      entrance: String = "com.tencent.qapmsdk.io.IoCanaryCore"
    ) : PluginConfig(plugin, mode, threshold, pluginName, category, entrance) {

        override fun applyConfig(config: JSONObject) {
            super.parseBaseConfig(config)
        }
    }

    /**
     * Shares mode 1024 and category PERF_CRASH with NativeCrashConfig; the two differ in plugin
     * (144 versus 146) and entrance.
     */
    internal class JavaCrashConfig(
      plugin: Int = 144,
      mode: Long = 1024,
      threshold: Int = 100,
      pluginName: String = "Java Crash",
      category: String = "PERF_CRASH",
      entrance: String = "com.tencent.qapmsdk.crash.CrashMonitor"
    ) : PluginConfig(plugin, mode, threshold, pluginName, category, entrance) {

        /**
         * The initializer is true, but applyConfig sets it to false when "is_oom_dump" is missing.
         */
        @JvmField
        var oomDump: Boolean = true

        override fun applyConfig(config: JSONObject) {
            super.parseBaseConfig(config)
            oomDump = config.optBoolean("is_oom_dump")
        }
    }

    internal class LooperConfig(
      plugin: Int = 102,
      mode: Long = 4,
      threshold: Int = 200,
      pluginName: String = "Looper",
      category: String = "PERF_LAG",
      entrance: String = "com.tencent.qapmsdk.looper.LooperMonitor"
    ) : PluginConfig(plugin, mode, threshold, pluginName, category, entrance) {

        /**
         * Read with an explicit false fallback, so a missing key leaves the same value as the
         * initializer.
         */
        @JvmField
        var openOverQ = false

        /**
         * Readable from outside but set only by applyConfig, through parseType.
         */
        var reportType: ReportType = ReportType.AT_ONCE
            private set

        /**
         * The fallback of true matches the initializer, so native stacks stay on when the key is
         * absent.
         */
        @JvmField
        var openNativeStack = true

        /**
         * A missing "lag_ration" falls back to 0.3 as a double, which is then narrowed to Float;
         * for example, 0.5 in the JSON becomes 0.5f.
         */
        @JvmField
        var lagRation = 0.3f

        override fun applyConfig(config: JSONObject) {
            super.parseBaseConfig(config)
            openOverQ = config.optBoolean("open_over_q", false)
            openNativeStack = config.optBoolean("open_native_stack", true)
            // Runs after parseBaseConfig and overwrites whatever threshold held at that point.
            // With "lag_threshold" absent, optInt gives 0, which replaces the default of 200.
            threshold = config.optInt("lag_threshold")
            lagRation = config.optDouble("lag_ration", 0.3).toFloat()
            // The value stored under the at_once key names the type. For example,
            // {"at_once":"to_backend_change"} gives BACK_END_CHANGE, while a missing key makes
            // optString return "" and parseType return AT_ONCE.
            val atOnce = config.optString("at_once")
            reportType = parseType(atOnce, ReportType.AT_ONCE)
        }
    }

    @Suppress("UNUSED")
    internal class MemoryCeilingConfig(
      plugin: Int = 108,
      mode: Long = 128,
      threshold: Int = 85,
      pluginName: String = "MemoryCellingHprof",
      category: String = "PERF_MEM_CEILING",
      entrance: String = "com.tencent.qapmsdk.memory.MemoryMonitor"
    ) : PluginConfig(plugin, mode, threshold, pluginName, category, entrance) {
        /**
         * 5000 lasts only until applyConfig; a missing "check_interval" sets it to 0.
         */
        @JvmField
        var checkInterval: Int = 5000
        @JvmField
        var cropEnabled = true

        override fun applyConfig(config: JSONObject) {
            super.parseBaseConfig(config)
            checkInterval = config.optInt("check_interval")
            // The JSON value is multiplied by 100 and truncated to an Int: 0.85 gives 85 and 0.857
            // gives 85. A missing key makes optDouble return NaN, and NaN.toInt() in Kotlin is 0.
            threshold = (config.optDouble("check_threshold").toFloat() * 100).toInt()
            // Missing "is_crop" turns the true default into false.
            cropEnabled = config.optBoolean("is_crop")
        }
    }

    internal class MemoryLeakConfig(
      plugin: Int = 107,
      mode: Long = 64,
      threshold: Int = 100,
      pluginName: String = "MemoryLeak",
      category: String = "PERF_MEM_LEAK",
      entrance: String = "com.tencent.qapmsdk.memory.MemoryLeakMonitor"
    ) : PluginConfig(plugin, mode, threshold, pluginName, category, entrance) {

        @Suppress("UNUSED")
        @JvmField
        var checkInterval: Int = 5000
        @Suppress("UNUSED")
        @JvmField
        var maxCheckCount: Int = 100
        @JvmField
        var cropEnabled = true

        /**
         * Missing keys give 0 for both ints and false for is_crop, replacing 5000, 100 and true.
         */
        override fun applyConfig(config: JSONObject) {
            super.parseBaseConfig(config)
            checkInterval = config.optInt("check_interval")
            maxCheckCount = config.optInt("max_check_count")
            cropEnabled = config.optBoolean("is_crop")
        }
    }

    /**
     * Uses the same entrance as MemoryCeilingConfig but has its own plugin (109) and mode, and
     * parses only the shared keys.
     */
    internal class MemoryValueConfig(
      plugin: Int = 109,
      mode: Long = 134217728,
      threshold: Int = 85,
      pluginName: String = "MemoryCellingValue",
      category: String = "",
      entrance: String = "com.tencent.qapmsdk.memory.MemoryMonitor"
    ) : PluginConfig(plugin, mode, threshold, pluginName, category, entrance) {
        override fun applyConfig(config: JSONObject) {
            super.parseBaseConfig(config)
        }
    }

    @Suppress("UNUSED")
    internal class NativeCrashConfig(
      plugin: Int = 146,
      mode: Long = 1024,
      threshold: Int = 100,
      pluginName: String = "Native Crash",
      category: String = "PERF_CRASH",
      entrance: String = ""
    ) : PluginConfig(plugin, mode, threshold, pluginName, category, entrance) {
        override fun applyConfig(config: JSONObject) {
            super.parseBaseConfig(config)
        }
    }

    @Suppress("UNUSED")
    internal class NativeLooperConfig(
      plugin: Int = 103,
      mode: Long = 1048576,
      threshold: Int = 100,
      pluginName: String = "Native Looper",
      category: String = "PERF_CUSTOM_ISSUE",
      entrance: String = "com.tencent.qapmsdk.looper.NativeLooperMonitor"
    ) : PluginConfig(plugin, mode, threshold, pluginName, category, entrance) {
        override fun applyConfig(config: JSONObject) {
            super.parseBaseConfig(config)
        }
    }

    @Suppress("UNUSED")
    internal class PageMonitorConfig(
      plugin: Int = 188,
      mode: Long = 8388608,
      threshold: Int = 2500,
      pluginName: String = "PageMonitor",
      category: String = "",
      entrance: String = ""
    ) : PluginConfig(plugin, mode, threshold, pluginName, category, entrance) {
        override fun applyConfig(config: JSONObject) {
            super.parseBaseConfig(config)
        }
    }

    @Suppress("NO_REFLECTION_IN_CLASS_PATH")
    internal class ResourceConfig(
      plugin: Int = 138,
      mode: Long = 512,
      threshold: Int = 2500,
      pluginName: String = "Resource",
      category: String = "",
      entrance: String = "com.tencent.qapmsdk.resource.ResourceMonitor"
    ) : PluginConfig(plugin, mode, threshold, pluginName, category, entrance) {

        /**
         * Readable outside, set only from "is_global" in applyConfig, and false when that key is
         * missing.
         */
        var global: Boolean = false
            private set

        override fun applyConfig(config: JSONObject) {
            super.parseBaseConfig(config)
            global = config.optBoolean("is_global")
            // 若开启Resource全局方式，则更改采样类型为OPEN_AUTO
            if (global) {
                // Writes to a shared SDKConfig field, so this config changes state outside itself.
                // A false is_global leaves RES_TYPE as it was rather than resetting it.
                SDKConfig.RES_TYPE = ResourceType.OPEN_AUTO.value
            }
        }

        @Suppress("UNUSED")
        enum class ResourceType constructor(val value: Int) {
            OPEN_RESOURCE(1),
            OPEN_TAG(2),
            OPEN_AUTO(7),
            OUTSIDE_TAG(8)
        }
    }

    @Suppress("UNUSED")
    internal class TestJsonConfig(
      plugin: Int = 0,
      mode: Long = 0,
      threshold: Int = 0,
      pluginName: String = "test",
      category: String = "",
      entrance: String = ""
    ) : PluginConfig(plugin, mode, threshold, pluginName, category, entrance) {
        /**
         * Null until applyConfig runs.
         */
        private var config: JSONObject? = null
        override fun applyConfig(config: JSONObject) {
            // Stores the same JSONObject reference that was passed in, so later changes the caller
            // makes to it show through getConfig. No base keys are parsed.
            this.config = config
        }

        fun getConfig(): JSONObject? {
            return config
        }
    }

    internal class WatchDogConfig(
      plugin: Int = 148,
      mode: Long = 0,
      threshold: Int = 100,
      pluginName: String = "WatchDog Looper",
      category: String = "PERF_CUSTOM_ISSUE",
      entrance: String = ""
    ) : PluginConfig(plugin, mode, threshold, pluginName, category, entrance) {

        override fun applyConfig(config: JSONObject) {
            super.parseBaseConfig(config)
        }
    }

    /**
     * The default mode 17179869184 is above Int's maximum of 2147483647, which is why mode needs
     * the Long type.
     */
    internal class WebViewConfig(
      plugin: Int = 141,
      mode: Long = 17179869184L,
      threshold: Int = 2000,
      pluginName: String = "WebView",
      category: String = "",
      entrance: String = "com.tencent.qapmsdk.webview.WebViewMonitor"
    ) : PluginConfig(plugin, mode, threshold, pluginName, category, entrance) {

        @JvmField
        var configJson: String = ""

        /**
         * parseBaseConfig is not called, so threshold, category and the other base fields keep
         * their constructor values; only the JSON text is kept.
         */
        override fun applyConfig(config: JSONObject) {
            configJson = config.toString()
        }
    }

    @Suppress("UNUSED")
    internal class WebViewSampleConfig(
      plugin: Int = 0,
      mode: Long = 68719476736L,
      threshold: Int = 2000,
      pluginName: String = "WebView_Sample",
      category: String = "",
      entrance: String = ""
    ) : PluginConfig(plugin, mode, threshold, pluginName, category, entrance) {

        /**
         * Empty until applyConfig runs, then holds the whole section as text, as in WebViewConfig.
         */
        @JvmField
        var configJson: String = ""

        override fun applyConfig(config: JSONObject) {
            configJson = config.toString()
        }
    }

    @Suppress("unused")
    internal class WebViewBreadConfig(
      plugin: Int = 0,
      mode: Long = 137438953472L,
      threshold: Int = 2000,
      pluginName: String = "WebView_Bread",
      category: String = "",
      entrance: String = ""
    ) : PluginConfig(plugin, mode, threshold, pluginName, category, entrance) {

        /**
         * Same pattern as WebViewConfig: the section is kept only as text and the base fields are
         * left untouched.
         */
        @JvmField
        var configJson: String = ""

        override fun applyConfig(config: JSONObject) {
            configJson = config.toString()
        }
    }

    @Suppress("unused")
    internal class WebViewNetworkConfig(
      plugin: Int = 154,
      mode: Long = 4294967296L,
      threshold: Int = 2000,
      pluginName: String = "WebView_NetWork",
      category: String = "",
      entrance: String = "com.tencent.qapmsdk.webview.WebViewNetworkMonitor"
    ) : PluginConfig(plugin, mode, threshold, pluginName, category, entrance) {

        @JvmField
        var configJson: String = ""

        /**
         * Unlike the other WebView configs, this one has a non-zero plugin (154) and an entrance
         * class, yet it still parses nothing.
         */
        override fun applyConfig(config: JSONObject) {
            configJson = config.toString()
        }
    }

    internal class HttpConfig(
      plugin: Int = 142,
      mode: Long = 8192,
      threshold: Int = 100,
      pluginName: String = "Http",
      category: String = "PERF_NET_REQUEST",
      entrance: String = "com.tencent.qapmsdk.socket.TrafficMonitor"
    ) : PluginConfig(plugin, mode, threshold, pluginName, category, entrance) {

        /**
         * All four flags are read with plain optBoolean, so each becomes false when its key is
         * missing, whatever its initializer.
         */
        @JvmField
        var okHttpEnabled: Boolean = false
        @JvmField
        var httpClientEnabled: Boolean = false
        @JvmField
        var nativeHttpEnabled: Boolean = false
        /**
         * The only Http flag that starts true; it drops to false when "is_upload_cellular_network"
         * is absent.
         */
        @JvmField
        var uploadOnCellular: Boolean = true

        override fun applyConfig(config: JSONObject) {
            super.parseBaseConfig(config)
            okHttpEnabled = config.optBoolean("is_okhttp_enable")
            httpClientEnabled = config.optBoolean("is_httpclient_enable")
            nativeHttpEnabled = config.optBoolean("is_nativehttp_enable")
            uploadOnCellular = config.optBoolean("is_upload_cellular_network")
        }
    }

    @Suppress("UNUSED")
    internal class JsErrorConfig(
      plugin: Int = 143,
      mode: Long = 34359738368L,
      threshold: Int = 100,
      pluginName: String = "JsError",
      category: String = "",
      entrance: String = "com.tencent.qapmsdk.jserror.JsError"
    ) : PluginConfig(plugin, mode, threshold, pluginName, category, entrance) {

        @JvmField
        var configJson: String = ""

        /**
         * Like the WebView configs, this skips parseBaseConfig and keeps only the JSON text.
         */
        override fun applyConfig(config: JSONObject) {
            configJson = config.toString()
        }
    }

    @Suppress("UNUSED")
    internal class DeadLockConfig(
      plugin: Int = 150,
      mode: Long = 0,
      threshold: Int = 100,
      pluginName: String = "DeadLock Looper",
      category: String = "PERF_CUSTOM_ISSUE",
      entrance: String = ""
    ) : PluginConfig(plugin, mode, threshold, pluginName, category, entrance) {

        override fun applyConfig(config: JSONObject) {
            super.parseBaseConfig(config)
        }
    }

    @Suppress("UNUSED")
    internal class ErrorConfig(
      plugin: Int = 113,
      mode: Long = 0,
      threshold: Int = 100,
      pluginName: String = "Error",
      category: String = "",
      entrance: String = ""
    ) : PluginConfig(plugin, mode, threshold, pluginName, category, entrance) {

        /**
         * Every field keeps its constructor value, whatever JSON is passed.
         */
        override fun applyConfig(config: JSONObject) {
            // 无需解析配置
        }
    }
    /*启动耗时start*/

    internal class LaunchConfig(
        plugin: Int = 166,
        mode: Long = 4194304,
        threshold: Int = 2500,
        pluginName: String = "LaunchMonitor",
        category: String = "PERF_LAUNCH",
        entrance: String = "com.tencent.qapmsdk.launch.LaunchMonitor"
    ) : PluginConfig(plugin, mode, threshold, pluginName, category, entrance) {


        /**
         * Starts at 2500 but is separate from the inherited threshold. applyConfig sets it from
         * "cold_launch_threshold", or to 0 when that key is absent.
         */
        var coldLaunchThreshold = 2500
            private set

        /**
         * Set from "warm_launch_threshold" the same way, with 0 when the key is missing.
         */
        var warmLaunchThreshold = 2500
            private set

        /**
         * Set from "first_launch_threshold" the same way, with 0 when the key is missing.
         */
        var firstLaunchThreshold = 2500
            private set

        override fun applyConfig(config: JSONObject) {
            // Base keys are parsed first, then the three launch thresholds are read. Unlike in
            // LooperConfig, the inherited threshold is not overwritten here.
            super.parseBaseConfig(config)
            coldLaunchThreshold = config.optInt("cold_launch_threshold")
            warmLaunchThreshold = config.optInt("warm_launch_threshold")
            firstLaunchThreshold = config.optInt("first_launch_threshold")
        }
    }
}
