/*
 * Flip corner for a long strip icon whose image container gets a fixed aspect ratio instead of the
 * static resource's. When layoutType is 4 and the ad has no current static resource with playTimes
 * 1, the width is the container width, or a screen side when that width is zero, divided by 2.27,
 * and the height is a fifth of the width. Otherwise the inherited sizing applies. After the
 * inherited binding, the web view is looked up from the inflated layout.
 */
package com.renvivel.viewgroup.dynamicview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvivel.brower.ImgoAdWebView;
import com.teltenix.R;
import com.teltenix.model.VASTFloatAd;

import app.adx.provider.AdServiceProvider;
import app.adx.service.helper.AdHelper;
import app.common.util.DeviceUtils2;

public class LargeIconCornerView extends FlipFramelayout {
    private ImgoAdWebView webView;
    private boolean autoSized = false;
    /**
     * Only 4 enables any sizing in layoutCorner; other values leave the image container as
     * inflated.
     */
    public int layoutType = 4;

    public AdHelper adHelper;

    public LargeIconCornerView setLayoutType(int layoutType) {
        this.layoutType = layoutType;
        return this;
    }

    public LargeIconCornerView(@NonNull Context context) {
        super(context);
        initAdHelper(context);
    }

    public LargeIconCornerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAdHelper(context);
    }

    public LargeIconCornerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAdHelper(context);
    }

    private void initAdHelper(Context context) {
        adHelper = AdServiceProvider.getInstance().getAdHelper();
    }

    @Override
    public void bindAdView(VASTFloatAd ad) {
        super.bindAdView(ad);
        webView = findViewById(R.id.banner_webview);
    }
    /**
     * Example: a container width of 1080 gives 1080 / 2.27 = 475 px wide and 475 / 5 = 95 px high.
     */
    private void updateSizeFromWidth(){
        if (scropContainerWidth != 0){
            ViewGroup.LayoutParams layoutParams = ((FrameLayout) findViewById(R.id.image_container))
                    .getLayoutParams();
            layoutParams.width = (int) (scropContainerWidth / 2.27);
            layoutParams.height = (int) (layoutParams.width / 5.00);
        } else {
            layoutImage();
        }
    }

    /**
     * The inherited bindAdView calls layoutCorner, so it reaches this override.
     */
    @Override
    public void layoutCorner() {
        //长条icon：没有可用的静态资源尺寸时按固定比例计算
        if (layoutType == 4) {
            if (ad.getCurrentStaticResource() == null
                    || ad.getCurrentStaticResource().getPlayTimes() != 1) {
                updateSizeFromWidth();
                return;
            }
            // super.layoutCorner calls the parent's private layoutImage, not the one below,
            // because private methods are not overridden.
            super.layoutCorner();
        }
    }

    /**
     * fullScreen takes the screen height as the base, otherwise the width; only
     * updateSizeFromWidth calls it.
     */
    private void layoutImage(){
        ViewGroup.LayoutParams layoutParams = ((FrameLayout) findViewById(R.id.image_container))
                .getLayoutParams();
        if (fullScreen) {
            layoutParams.width = (int) (DeviceUtils2.getScreenSize(getContext()).y / 2.27);
            layoutParams.height = (int) (layoutParams.width / 5.00);
        } else {

            layoutParams.width = (int) (DeviceUtils2.getScreenSize(getContext()).x / 2.27);
            layoutParams.height = (int) (layoutParams.width / 5.00);
        }
    }


}
