package app.ad.callback;

import android.view.View;

/**
 * Callback for interactions with child views inside a custom ad item.
 */
public interface ItemActionListener {
    /**
     * 自定义广告item 子view的交互回调
     * @param view  触发交互的原始view
     * @param extra 自定义的扩展信息
     */
    void onItemAction(View view, Object extra);

}
