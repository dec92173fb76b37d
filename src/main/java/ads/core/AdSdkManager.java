/*
 * Process-wide singleton that stores app identifiers and passes settings to the ad engine, policy
 * and analytics modules. init starts analytics in every process and records the Application in
 * AdContext. Only in the main process does it then set up AdPolicy, AdEngine and activity
 * lifecycle callbacks, and mark itself initialized. Extra info must be set before init, because
 * init reads it once when it starts analytics. Most setters only forward to static AdSettings or
 * AdPlayerSettings state, so they act globally rather than on this instance.
 */
package ads.core;

import android.app.Application;
import android.content.Context;

import com.renvivel.mgutil.SourceKitLogger;

import app.common.util.ActivityUtil;
import app.common.util.DeviceUtils2;
import ads.sdk.config.AdConfigStore;
import ads.sdk.config.AdSettings;
import ads.sdk.engine.ActivityLifecycleHolder;
import ads.sdk.engine.AdEngine;
import ads.sdk.engine.AdPlayerSettings;
import ads.sdk.engine.AdPolicy;
import app.adx.AdContext;
import app.track.Analytics;

/**
 * 广告SDK管理类：负责SDK初始化、配置管理等功能
 */
public class AdSdkManager {
    // 单例实例
    private static volatile AdSdkManager instance;
    
    // SDK配置信息
    private String appId = ""; // 应用ID
    /**
     * Held only for getAppKey; init takes its own appKey argument and never writes this field.
     */
    private String appKey = ""; // 应用密钥
    /**
     * May be set to null; getExtraInfo turns null into an empty string before init hands it to
     * analytics.
     */
    private String extraInfo = ""; // 额外信息
    
    // SDK状态
    private volatile boolean initialized = false; // 是否已初始化完成
    /**
     * Public, so callers can write it directly; isEnabled reads it, and no method in this class
     * changes it from true.
     */
    public boolean enabled = true; // 是否启用
    
    /**
     * 设置测试模式
     * 
     * @param testMode true-启用测试模式，false-关闭测试模式
     */
    public static void setTestMode(boolean testMode) {
        AdSettings.setTestMode(testMode);
    }
    
    /**
     * 设置调试模式
     * 
     * @param debugMode true-启用调试模式，false-关闭调试模式
     */
    public static void setDebugMode(boolean debugMode) {
        // Writes the static field directly, so the change is global and not tied to any instance.
        AdSettings.debugMode = debugMode;
    }
    
    /**
     * 获取SDK版本号
     * 
     * @return SDK版本字符串
     */
    public static String getSdkVersion() {
        return AdEngine.getInstance().getSdkVersion();
    }
    
    /**
     * 获取单例实例
     * 双重检查锁定（DCL）实现单例模式
     * 
     * @return AdSdkManager单例实例
     */
    public static AdSdkManager getInstance() {
        // The first check runs without the lock, so later calls take no lock. The second check
        // inside the lock stops two racing threads from each creating an instance, and the
        // volatile field makes the finished object visible to other threads.
        if (instance == null) {
            synchronized (AdSdkManager.class) {
                if (instance == null) {
                    instance = new AdSdkManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * 初始化分析统计模块
     * 
     * @param context 应用上下文
     */
    public void initNetwork(Context context) {
        // 初始化分析统计
        Analytics.getInstance().init(context);
    }
    
    /**
     * 设置应用密钥
     * 
     * @param key 应用密钥
     */
    public void setAppKey(String key) {
        this.appKey = key;
    }
    
    /**
     * 获取应用密钥
     * 
     * @return 应用密钥
     */
    public String getAppKey() {
        return appKey;
    }
    
    /**
     * 设置额外信息
     * 
     * @param info 额外信息字符串
     */
    public void setExtraInfo(String info) {
        this.extraInfo = info;
    }
    
    /**
     * 获取额外信息
     * 
     * @return 额外信息字符串，如果为null则返回空字符串
     */
    public String getExtraInfo() {
        return extraInfo != null ? extraInfo : "";
    }
    
    /**
     * 设置应用ID
     * 
     * @param id 应用ID
     */
    public void setAppId(String id) {
        this.appId = id;
    }
    
    /**
     * 获取应用ID
     * 
     * @return 应用ID
     */
    public String getAppId() {
        return appId;
    }
    
    /**
     * 初始化广告SDK
     * 
     * @param context 应用上下文
     */
    public void init(Application context, String deviceId, String appKey) {
        // Analytics setup has its own try block, so a failure there is only printed and the rest
        // of init still runs.
        try {
            // 初始化基础分析统计
            Analytics.getInstance().setIds(
                    DeviceUtils2.getImei(context),
                    deviceId,
                    appKey);
            // getExtraInfo is read here, so setExtraInfo only affects analytics if it is called
            // before init.
            Analytics.getInstance().start(context, getExtraInfo(), AdConfigStore.getConfigInfo(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 保存应用上下文引用
        AdContext.setApplication(context);
        
        // Policy, engine and lifecycle hooks are set up only in the main process; in any other
        // process, initialized stays false.
        if (ActivityUtil.isMainProcess(context)) {
            try {
                // 初始化广告策略模块
                AdPolicy.getInstance().deviceId = deviceId;
                AdPolicy.getInstance().init(context);
                AdEngine.getInstance().init(context, true, appKey); // 初始化广告引擎
                
                // 打印SDK版本信息
                SourceKitLogger.a("mgmi", "init getSdkVersion:" + getSdkVersion());
                
                // 注册Activity生命周期监听
                context.registerActivityLifecycleCallbacks(ActivityLifecycleHolder.getInstance());
                
                // 标记初始化完成
                initialized = true;
            } catch (Exception e) {
                // Any exception here leaves initialized false, even if earlier steps in the block
                // already ran.
                e.printStackTrace();
                // 打印异常日志
                SourceKitLogger.a("mgmi", "init " + "Exception"+e.toString());
            }
        }
    }
    
    /**
     * 检查SDK是否已初始化完成
     * 
     * @return true-已初始化，false-未初始化
     */
    public boolean isInitialized() {
        // True only after main-process setup succeeded; the field is volatile, so a thread other
        // than the one that ran init sees the update.
        return initialized;
    }
    
    /**
     * 检查SDK是否已启用
     * 
     * @return true-已启用，false-未启用
     */
    public boolean isEnabled() {
        return enabled;
    }
    
    /**
     * 设置缓存大小
     * 
     * @param megabytes 缓存大小
     */
    public void setCacheSize(int megabytes) {
        // Goes to the shared AdSettings instance, unlike most settings here, which use static
        // AdSettings methods.
        AdSettings.getInstance().setCacheSize(megabytes);
    }
    
    /**
     * 检查缓存是否已启用
     * 
     * @return true-已启用，false-未启用
     */
    public boolean isCacheEnabled() {
        return AdSettings.isCacheEnabled();
    }
    
    /**
     * 设置加载超时时间
     * 
     * @param timeout 超时时间
     */
    public void setLoadTimeout(int timeout){
        AdPlayerSettings.setLoadTimeout(timeout);
    }
    
    /**
     * 设置重试次数
     * 
     * @param retryCount 重试次数
     */
    public void setRetryCount(int retryCount){
        AdPlayerSettings.setRetryCount(retryCount);
    }
    
    /**
     * 设置网络开关
     * 
     * @param enabled 开关状态
     */
    public void setNetworkEnabled(boolean enabled){
        // Unlike the other switches, this one goes to the AdEngine singleton instead of
        // AdSettings.
        AdEngine.getInstance().setNetworkEnabled(enabled);
    }
    
    /**
     * 设置日志记录开关
     * 
     * @param enabled 开关状态
     */
    public void setCollectEnabled(boolean enabled){
        AdSettings.setCollectEnabled(enabled);
    }
    
    /**
     * 检查日志记录是否已启用
     * 
     * @return true-已启用，false-未启用
     */
    public boolean isLogEnabled(){
        return AdSettings.isLogEnabled();
    }
    
    /**
     * 检查调试模式是否已启用
     * 
     * @return true-已启用，false-未启用
     */
    public boolean isDebugEnabled(){
        return AdSettings.isDebugEnabled();
    }
    
    /**
     * 设置预加载开关
     * 
     * @param enabled 开关状态
     */
    public void setPreloadEnabled(boolean enabled){
        AdSettings.setPreloadEnabled(enabled);
    }
    
    /**
     * 设置统计分析开关
     * 
     * @param enabled 开关状态
     */
    public void setAnalyticsEnabled(boolean enabled){
        AdSettings.setAnalyticsEnabled(enabled);
    }
}
