/*
 * Binds 1-based episode numbers into cells. It highlights the cell after currentIndex and picks
 * each cell's lock icon from unlockIndex and unlockedList. Callers set these fields and refresh
 * the adapter.
 */
package com.cydarex.qkvideo.ui.drama

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cydarex.qkvideo.R
import java.util.ArrayList

class DramaListAdapter(layoutId: Int, data: List<Int?>) : BaseQuickAdapter<Int, BaseViewHolder>(layoutId, data) {

    var currentIndex: Int = 0
    var unlockIndex: Int = 0
    var unlockedList: List<Int> = ArrayList()

    override fun convert(helper: BaseViewHolder, item: Int?) {
        val tv = helper.getView<TextView>(R.id.tv_text)
        val imageLock = helper.getView<ImageView>(R.id.image_lock)
        val rootView = helper.getView<FrameLayout>(R.id.fl_root)
        tv.text = "第${item}集"
        // The item is compared with currentIndex + 1, so a currentIndex of 0 highlights episode 1.
        if (item == currentIndex + 1) {
            tv.setTextColor(ColorUtils.getColor(R.color.default_font_orange))
            rootView.setBackgroundResource(R.drawable.xml_bg_fff0e9_4)
        } else {
            tv.setTextColor(ColorUtils.getColor(R.color.default_font_gray))
            rootView.setBackgroundResource(R.drawable.xml_bg_f5f5f5_4)
        }

        helper.addOnClickListener(R.id.tv_text)
        helper.addOnClickListener(R.id.fl_root)

        item?.let {
            // True when the episode is absent from unlockedList. Example with unlockIndex 3 and
            // unlockedList [5]: episode 2 hides the icon, episode 5 shows the unlock icon and
            // episode 7 shows the lock icon.
            val hasUnlock = !unlockedList.contains(it)
            imageLock.visibility = if (it <= unlockIndex && hasUnlock) View.GONE else View.VISIBLE
            imageLock.setImageResource(if (hasUnlock) R.drawable.ic_drama_item_lock else R.drawable.ic_drama_item_unlock)
        }

    }
}
