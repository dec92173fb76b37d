/*
 * Fills an ad bean's logo and origin label from string resources, using the context stored in
 * AdContext.
 */
package app.adx;

import android.text.TextUtils;

import com.teltenix.R;
import com.teltenix.net.bean.BaseAdWidgetInfoImpBean;

public class AdLogoHelper {


    /**
     * 应用广告标识和出网资料
     *
     * @param adBean    数据bean
     * @param hasAdLogo 是否有广告标识
     * @param originStr 出网资料
     */
    public static void applyLogo(BaseAdWidgetInfoImpBean adBean,
                                 boolean hasAdLogo,
                                 String originStr) {
        // Does nothing without a bean or before AdContext has a context.
        if (adBean == null || AdContext.getContext() == null) {
            return;
        }
        // With a logo, an empty origin uses the template text and any other origin is formatted
        // into the label; without a logo the label is empty.
        String logoDesc = hasAdLogo ? TextUtils.isEmpty(originStr)
                ? AdContext.getContext().getResources().getString(R.string.mgmi_template_ad) :
                AdContext.getContext().getResources().getString(R.string.mgmi_adform_dsc, originStr) : "";
        adBean.setAdLogoAndOriginName(logoDesc);
    }
}
