/*
 * Static DES/CBC/PKCS5Padding helpers that convert between UTF-8 text and unwrapped Base64
 * ciphertext. Both use the same KEY and IV constants, so decrypt accepts what encrypt produces.
 */
package app.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {

    /**
     * DES uses an 8-byte key and an 8-byte block, so KEY and IV must each encode to 8 bytes in
     * UTF-8.
     */
    private static final String KEY = "CHANGEME"; // 8字节密钥
    private static final String IV  = "CHANGEME"; // 8字节IV

    /**
     * DES/CBC/PKCS5 解密
     * @param base64Ciphertext base64编码的密文
     * @return 解密后的明文
     */
    public static String decrypt(String base64Ciphertext) throws Exception {

        byte[] keyBytes = KEY.getBytes("UTF-8");
        byte[] ivBytes  = IV.getBytes("UTF-8");

        byte[] cipherBytes = Base64.decode(base64Ciphertext, Base64.NO_WRAP);

        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "DES");
        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);

        // Throws BadPaddingException when the key or IV differs from the one used to encrypt, or
        // when the data was altered; every exception reaches the caller.
        byte[] plainBytes = cipher.doFinal(cipherBytes);
       return  new String(plainBytes, "UTF-8");

    }

    public static String encrypt(String plainText) throws Exception {
        byte[] keyBytes = KEY.getBytes("UTF-8");
        byte[] ivBytes  = IV.getBytes("UTF-8");
        byte[] plainBytes = plainText.getBytes("UTF-8");
        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "DES");
        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
        // Padding rounds up to the next multiple of 8 bytes: 5 bytes of text give 8 bytes (12
        // Base64 characters), and 8 bytes give 16 bytes (24 characters).
        byte[] cipherBytes = cipher.doFinal(plainBytes);
        return Base64.encodeToString(cipherBytes, Base64.NO_WRAP);
    }
}
