/*
 * Serializable drama record whose equals, hashCode and copy use only id, not the unlock fields.
 */
package com.cydarex.qkvideo.bean

import java.io.Serializable
import java.util.ArrayList

data class DramaInfoBean(
    val id: Long,
) : Serializable {
    var mUnlockIndex: Int = 0
    var mHasUnlockIndexMap: List<Int> = ArrayList()
}
