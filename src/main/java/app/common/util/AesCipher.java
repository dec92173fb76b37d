/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, using the UTF-8 bytes of
 * the key string directly as the AES key. encryptAes and decryptAes both go through the shared
 * aesCipher helper. They add Base64 on the cipher-text side and UTF-8 on the plain-text side. Any
 * failure gives an empty string rather than an exception.
 */
package app.common.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {


    public static String charset = "UTF-8";
    public static String charsetBom = "UTF-8_BOM";
    public static String charsetGbk = "GBK";
    /**
     * 乱码问题
     */
    private static int FUCK_BOM_SIZE = 8;

    /**
     * 解密
     */
    public static String decryptAes(String inStr, String key) {
        try {
            byte[] encryptByte = Base64Codec.decode(inStr);
            // The key's UTF-8 byte length must be a valid AES size (16, 24 or 32); any other
            // length makes init throw inside aesCipher, which returns null.
            byte[] finalBytes = aesCipher(encryptByte, key.getBytes(charset),
                    Cipher.DECRYPT_MODE);
            if (finalBytes == null) {
                return "";
            }
            return new String(finalBytes, charset);
        } catch (Throwable ignored) {
        }
        return "";
    }

    /**
     * Returns null instead of throwing when the cipher cannot be created, initialised or run, such
     * as on a bad key length or a padding mismatch while decrypting; both callers turn null into
     * "".
     */
    private static byte[] aesCipher(byte[] content, byte[] key, int mode) {
        byte[] bs = null;
        try {
            SecretKey skeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, skeySpec);
            bs = cipher.doFinal(content);
        } catch (Throwable ex) {
        }
        return bs;
    }

    /**
     * 加密
     */
    public static String encryptAes(String data, String key) {
        try {
            byte[] bytes = aesCipher(data.getBytes(charset),
                    key.getBytes(charset), Cipher.ENCRYPT_MODE);
            if (bytes == null) {
                return "";
            }
            return Base64Codec.encode(bytes);
        } catch (Throwable ignored) {
        }
        return "";
    }

}
