/*
 * Encrypts and decrypts whole byte arrays with AES-GCM under a 256-bit key that is made once and
 * stored base64-encoded through PrefUtils. getInstance binds the one shared instance to a
 * context's preferences, and getSecretKey needs that call first. Encoded output is the IV, then
 * the cipher text with GCM's 16-byte tag, which is the layout decode expects.
 */
package com.priletia.vmspreschool;

import android.content.Context;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM over whole files: encode puts a random 12-byte IV before the cipher text, and decode
 * reads it back. This app's own key is kept in PrefUtils.
 */
public class EncryptDecryptUtils {
    /**
     * decode splits its input at this offset, so both methods must agree on it.
     */
    private static final int IV_LENGTH = 12;
    private static final EncryptDecryptUtils instance = new EncryptDecryptUtils();
    private PrefUtils prefUtils;

    public static EncryptDecryptUtils getInstance(Context context) {
        // Each call replaces prefUtils on the shared instance, so the context passed last is the
        // one used.
        instance.prefUtils = PrefUtils.getInstance(context);
        return instance;
    }

    /** The saved key, made and saved on first use. */
    public SecretKey getSecretKey() throws Exception {
        String saved = prefUtils.getSecretKey();
        // The new key is saved before it is returned, so later calls get this same key back.
        if (saved == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            saved = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
            prefUtils.saveSecretKey(saved);
        }
        return new SecretKeySpec(Base64.decode(saved, Base64.NO_WRAP), "AES");
    }

    public static byte[] encode(SecretKey yourKey, byte[] fileData) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // 128 is the tag length in bits; a fresh random IV per call keeps one key from reusing an
        // IV.
        cipher.init(Cipher.ENCRYPT_MODE, yourKey, new GCMParameterSpec(128, iv));
        byte[] encrypted = cipher.doFinal(fileData);
        // copyOf keeps the IV and zero-fills the rest, which arraycopy overwrites: 100 input bytes
        // give 12 + 100 + 16 = 128.
        byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return result;
    }

    public static byte[] decode(SecretKey yourKey, byte[] fileData) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The IV is read from the first 12 bytes; doFinal checks the tag and throws on a wrong key
        // or altered data.
        cipher.init(Cipher.DECRYPT_MODE, yourKey, new GCMParameterSpec(128, fileData, 0, IV_LENGTH));
        return cipher.doFinal(fileData, IV_LENGTH, fileData.length - IV_LENGTH);
    }
}
