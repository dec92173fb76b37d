package app.util;

import android.view.ViewGroup;

import com.blankj.utilcode.util.ActivityUtils;
import com.cydarex.qkvideo.bean.AdModel;
import com.cydarex.qkvideo.ui.home.HomeFragment;

/**
 * Loads the banner ad into a given container (the ad rows of the home feed, the ad page of the
 * focus banner) through the home page's banner loading (HomeFragment.loadBannerIfEnabled), with
 * the same ad ids request and the same reports, and an ad state of its own.
 */
public class AdLoader {

    private final AdModel adModel = new AdModel();

    public void loadBannerIfEnabled(ViewGroup container) {
        HomeFragment.loadBannerIfEnabled(ActivityUtils.getActivityByContext(container.getContext()), container, adModel);
    }
}
