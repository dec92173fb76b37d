package ads.core;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.hunantv.media.widget.IVideoView;

/**
 * 广告视图宿主接口
 * 定义广告SDK与宿主应用之间的交互回调接口
 */
public interface AdViewHost extends AdCallback {
    /**
     * 请求恢复正片播放
     */
    void resumePlay();

    /**
     * 获取当前播放时间
     * 
     * @return 当前播放时间
     */
    int getCurrentTime();

    /**
     * 获取正片播放器实例
     * 
     * @return 正片播放器实例
     */
    IVideoView getPositiveView();
    
    /**
     * 更新广告状态
     */
    void onUpdateStatus(final boolean isShowing, final boolean byPauseVip, final boolean contentPlaying);
    
    /**
     * 广告点击回调
     */
    void onAdClick();
    
    /**
     * 更新广告时间
     * 
     * @param current 当前广告播放时间
     */
    void onUpdateAdTime(int current);
    
    /**
     * 广告完成回调
     */
    void onAdComplete();
    
    /**
     * 广告准备就绪回调
     */
    void onAdPrepared();
    
    /**
     * 广告开始播放回调
     */
    void onAdStart();
    
    /**
     * 广告错误回调
     * 
     * @param error 错误信息
     */
    void onAdError(@NonNull AdError2 error);
    
    /**
     * 广告点击回调（带URL参数）
     * 
     * @param url 点击URL
     */
    void onAdClick(String url);

    /**
     * 检查正片是否正在播放
     * 
     * @return true-正片正在播放，false-正片未播放
     */
    boolean isContentPlaying();

    /**
     * 广告请求成功回调
     */
    void onAdRequestSuccess();

    /**
     * 获取视频宽度
     * 
     * @return 视频宽度
     */
    int getVideoWith();
    
    /**
     * 获取视频高度
     * 
     * @return 视频高度
     */
    int getVideoHeight();
    
    /**
     * 广告倒计时点击回调
     */
    void onAdCountClicked();
    
    /**
     * 获取视频截图
     * 
     * @param width 截图宽度
     * @param height 截图高度
     * @return 视频截图Bitmap
     */
    Bitmap getSnapshot(int width, int height);
    
    /**
     * 点击全屏按钮回调
     */
    void onClickFullScreenButton();
    
    /**
     * 视频尺寸变化回调
     * 
     * @param width 新的视频宽度
     * @param height 新的视频高度
     */
    void onVideoSizeChanged(int width, int height);
    
    /**
     * 点击返回按钮回调
     */
    void onClickBackButton();
    
    /**
     * 检查是否处于全屏状态
     * 
     * @return true-全屏状态，false-非全屏状态
     */
    boolean isFullScreen();
}
