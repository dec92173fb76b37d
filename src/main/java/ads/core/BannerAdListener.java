package ads.core;

import java.util.List;

/**
 * In bidding mode onBidLoss replaces onADLoaded; the ecpm is -1 when no valid ad loaded.
 */
public interface BannerAdListener extends AdCallback {
    /**
     * 广告加载成功
     * @param items 广告
     */
    void onADLoaded(List<AdInfoProvider> items);

    /**
     * 竞价模式下广告加载完成后回调，返回首个有效广告的 ecpm
     */
    void onBidLoss(int ecpm);
}
