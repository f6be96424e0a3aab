// Stand-in for the not-served library com.google.android.vending.licensing (the licence verification
// library, AESObfuscator). obfuscate() encrypts a value with AES under a key derived from the salt,
// application id and device id. There is no licence service here and a licence check always
// refuses: unobfuscate(), which licence checks go through, never validates a value and always
// throws ValidationException.
package com.google.android.vending.licensing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AESObfuscator {

    private static final String HEADER = "com.android.vending.licensing.AESObfuscator-1|";

    private final Cipher encryptor;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            PBEKeySpec spec = new PBEKeySpec((applicationId + deviceId).toCharArray(), salt, 1024, 256);
            SecretKeySpec key = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
            byte[] iv = new byte[16];
            System.arraycopy(MessageDigest.getInstance("SHA-256").digest(salt), 0, iv, 0, 16);
            encryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
            encryptor.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Invalid environment", e);
        }
    }

    public String obfuscate(String original, String key) {
        if (original == null) return null;
        try {
            byte[] out = encryptor.doFinal((HEADER + key + original).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Invalid environment", e);
        }
    }

    /** Licence checks always refuse here: no obfuscated value is ever validated. */
    public String unobfuscate(String obfuscated, String key) throws ValidationException {
        throw new ValidationException("No licence service: the value cannot be validated");
    }
}
