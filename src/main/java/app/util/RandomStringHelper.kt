/*
 * Builds random alphanumeric strings by picking each character independently from a 62-character
 * alphabet.
 */
package app.util

import java.util.Random

object RandomStringHelper {

    val EMPTY = "";

    /**
     * 生成16位随机字符串
     */
    fun randomString(): String {
        return randomStringOfLength(16)
    }

    /**
     * 生成指定位数的随机字符串
     * @param size 字符串长度
     */
    fun randomStringOfLength(size: Int): String {
        val random = Random()
        val sb = StringBuilder()

        for (i in 1..size) {
            // nextInt(62) yields 0 to 61, exactly the valid indices of the alphabet.
            val randomInt = random.nextInt(62)
            sb.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"[randomInt])
        }
        return sb.toString()
    }
}
