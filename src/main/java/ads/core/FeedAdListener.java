package ads.core;

import java.util.List;

/**
 * Feed callbacks. Close, render and exposure pass the first loaded item; a click passes the item
 * whose tag matches.
 */
public interface FeedAdListener extends AdCallback {
    /**
     * 广告加载成功
     * @param items 广告
     */
    void onADLoaded(List<FeedAdItem> items);

    /**
     * 广告点击
     * @param adInfo 广告
     */
    void onADClicked(FeedAdItem adInfo);

    /**
     * 广告曝光
     * @param ad 广告
     */
    void onADExposure(FeedAdItem ad);

    /**
     * 广告渲染成功
     * @param ad 广告
     */
    void onRenderSuccess(FeedAdItem ad);

    /**
     * 广告加载成功，但广告渲染失败
     * @param ad 广告
     */
    void onRenderFail(FeedAdItem ad);

    /**
     * 广告被关闭
     * @param adInfo 广告
     */
    void onADClosed(FeedAdItem adInfo);
}
