/*
 * Binds title tabs, colouring the tab at selectedPosition orange and the rest gray. A change to
 * selectedPosition shows only once the items are bound again.
 */
package com.cydarex.qkvideo.ui.drama

import android.widget.TextView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cydarex.qkvideo.R

class DramaTitleAdapter(layoutId: Int, data: List<String?>) : BaseQuickAdapter<String, BaseViewHolder>(layoutId, data) {

    var selectedPosition: Int = 0

    override fun convert(helper: BaseViewHolder, item: String?) {
        val leftRightPaddingWidth = ConvertUtils.dp2px(16f)
        // The first tab gets no left padding, so it sits flush with the start of the list. Every
        // other tab gets 16dp on both sides.
        if (helper.layoutPosition == 0) {
            helper.itemView.setPadding(0, 0, leftRightPaddingWidth, 0)
        } else {
            helper.itemView.setPadding(leftRightPaddingWidth, 0, leftRightPaddingWidth, 0)
        }
        val tv = helper.getView<TextView>(R.id.tv_text)
        tv.text = item
        if (helper.layoutPosition == selectedPosition) {
            tv.setTextColor(ColorUtils.getColor(R.color.default_font_orange))
        } else {
            tv.setTextColor(ColorUtils.getColor(R.color.default_font_gray))
        }
        // Taps are handled by the child-click listener that the caller sets on the adapter.
        helper.addOnClickListener(R.id.tv_text)
    }

}
