/*
 * encrypt turns UTF-8 text into Base64 ciphertext and decrypt reverses it. Both use a Cipher that
 * cipher builds fresh for each call from the one fixed key.
 */
package base.http;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求参数加密、返回数据解密：AES（ECB/PKCS5Padding），密文为 Base64 文本
 */
public class AesUtils {

    /** 应用内唯一的密钥（16 字节，AES-128） */
    private static final String KEY = "ysl8660SeulAppK1";

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static String encrypt(String text) {
        // Null passes through as null in both directions instead of throwing.
        if (text == null) return null;
        try {
            byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(bytes);
        } catch (Exception e) {
            throw new IllegalStateException("加密失败", e);
        }
    }

    public static String decrypt(String text) {
        if (text == null) return null;
        try {
            // Trimming first lets ciphertext with surrounding whitespace or a trailing newline
            // decode. Bad Base64, a wrong length or bad padding all surface as
            // IllegalArgumentException.
            byte[] bytes = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text.trim()));
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("解密失败", e);
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        // A new Cipher per call means threads never share one, since a Cipher object holds state
        // between calls.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }
}
