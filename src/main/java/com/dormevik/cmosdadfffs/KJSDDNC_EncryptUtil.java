/*
 * Encrypts and decrypts text for the startup event. Both directions go through KJSDDNC_Run, so
 * key, mode and padding always match, and Base64 wraps the ciphertext on the way out and unwraps
 * it on the way in.
 */
package com.dormevik.cmosdadfffs;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The startup event's protocol: AES (ECB, PKCS5 padding) keyed with the app key's bytes, as Base64 text.
 */
public class KJSDDNC_EncryptUtil {
    private static byte[] KJSDDNC_Run(int mode, byte[] input, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key's UTF-8 bytes are used as they are, so they must be 16, 24 or 32 bytes long;
            // any other length fails init and surfaces as IllegalStateException.
            cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(input);
        } catch (Exception e) {
            throw new IllegalStateException("AES failure", e);
        }
    }

    public static String KJSDDNC_encrypt(String text, String key) {
        return Base64.getEncoder().encodeToString(
                KJSDDNC_Run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8), key));
    }

    public static String KJSDDNC_decrypt(String text, String key) {
        // Text that is not Base64 throws IllegalArgumentException from the decoder before any AES
        // work starts.
        return new String(KJSDDNC_Run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(text), key), StandardCharsets.UTF_8);
    }
}
