/*
 * Wraps AesCipher and KeyedCipher with keys fixed in this class. The AES pair returns "" on
 * failure, and decodeIfFlagged transforms its input only when the flag says so.
 */
package app.common.util;

import android.text.TextUtils;

public class SecureStrings {

    public static String decryptString(String data) {

        // Runs encryptAes with the fixed key and hands any non-empty Base64 result to
        // EcpmUtils.decodeString; an AES failure gives "".
        String value = AesCipher.encryptAes(data, "YOUR_AES_KEY_PLACEHOLDER_32BYTES");
        if (!TextUtils.isEmpty(value)) {

            return EcpmUtils.decodeString((value));
        }

        return "";
    }

    public static String encryptString(String str) {
        return AesCipher.decryptAes(str, "YOUR_AES_KEY_PLACEHOLDER_32BYTES");
    }

    public static String decodeString(String str) {
        return KeyedCipher.decodeWithKey(str, Base64Codec.decode("VlRnbUAhJDEwMDlBZEJveQ=="));
    }

    public static String decodeIfFlagged(String str, String type) {
        // Transforms only when type equals "1", ignoring case; any other type, null included,
        // returns str unchanged.
        return "1".equalsIgnoreCase(type) ? KeyedCipher.decodeWithKey(str, Base64Codec.decode("VlRnbUAhJDEwMDlBZEJveQ==")) : str;
    }}
