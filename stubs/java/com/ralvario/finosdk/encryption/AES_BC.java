// Stand-in for the partner SDK's class of the same name, written from its callers in this app
// (AEPSValidationActivity, ViewAEPSTransaction, ServiceManager).
package com.ralvario.finosdk.encryption;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption of the texts exchanged between the app and the SDK.
 *
 * Scheme (the stand-in's own; both ends use this class): AES/CBC/PKCS5Padding with the 256-bit
 * key SHA-256(UTF-8 bytes of the key string), a random 16-byte IV, and the output
 * Base64(IV followed by the cipher text), without line breaks. The default provider is used: on
 * Android P and later the platform "BC" provider no longer offers AES to apps targeting 28.
 *
 * Neither method throws: on any failure (null input, bad Base64, wrong key) they return "".
 */
public class AES_BC {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private static AES_BC instance;

    private final SecureRandom random = new SecureRandom();

    public static synchronized AES_BC getInstance() {
        if (instance == null) {
            instance = new AES_BC();
        }
        return instance;
    }

    public String encryptEncode(String plainText, String key) {
        if (plainText == null || key == null) {
            return "";
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public String decryptDecode(String cipherText, String key) {
        if (cipherText == null || key == null || cipherText.length() == 0) {
            return "";
        }
        try {
            byte[] in = Base64.decode(cipherText, Base64.DEFAULT);
            if (in.length <= IV_LENGTH) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(in, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static SecretKeySpec secretKey(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        return new SecretKeySpec(digest, "AES");
    }
}
