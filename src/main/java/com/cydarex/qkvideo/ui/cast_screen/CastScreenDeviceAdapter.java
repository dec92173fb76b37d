/*
 * Fills each list row with a discovered UPnP device's friendly name. It highlights the row whose
 * device UDN string equals CastScreenDeviceActivity.lastCastUrl, turning its title orange and
 * showing the tips view.
 */
package com.cydarex.qkvideo.ui.cast_screen;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ColorUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cydarex.qkvideo.R;

import java.util.Objects;

import org.fourthline.cling.model.meta.Device;

public class CastScreenDeviceAdapter extends BaseQuickAdapter<Device, BaseViewHolder> {

    public CastScreenDeviceAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, Device item) {
        helper.setText(R.id.tv_title, item.getDetails().getFriendlyName());

        // Objects.equals returns false rather than throwing when lastCastUrl is null, so with no
        // stored value no row is highlighted.
        if (Objects.equals(item.getIdentity().getUdn().toString(), CastScreenDeviceActivity.lastCastUrl)){
            helper.setTextColor(R.id.tv_title, ColorUtils.getColor(R.color.default_font_orange));
            helper.setVisible(R.id.tips, true);
        }else{
            // Both branches set the colour and the tip visibility because row views are reused. A
            // row that once showed the matched device would otherwise keep the orange title and
            // visible tip.
            helper.setTextColor(R.id.tv_title, ColorUtils.getColor(R.color.white));
            helper.setVisible(R.id.tips, false);
        }
    }
}
