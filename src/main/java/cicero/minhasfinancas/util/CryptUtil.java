/*
 * Encrypts a file into a sibling file and decrypts such a file back, both by streaming through a
 * javax.crypto AES cipher built from the raw bytes of a key string. Encryption writes to the input
 * path plus ".cryptMF" and returns that File. Decryption writes to a path the caller chooses. The
 * two round-trip only when given the same key string.
 */
package cicero.minhasfinancas.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CryptUtil {

    public static void decryptFile(String path, String resultPath, String key) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException {

        // String.getBytes uses the platform default charset, and AES accepts only 16, 24 or 32 key
        // bytes. Any other length makes cipher.init throw InvalidKeyException before any file is
        // opened.
        byte[] keyBytes = key.getBytes();
        SecretKeySpec sks = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, sks);
        File file = new File(path);
        FileInputStream fis = new FileInputStream(file);
        FileOutputStream fos = new FileOutputStream(resultPath);
        CipherInputStream cis = new CipherInputStream(fis, cipher);
        byte[] buffer = new byte[1024];
        int read;
        // Copies the decrypted bytes in 1024-byte chunks until read returns -1. Closing cis
        // afterwards also closes the underlying fis.
        while ((read = cis.read(buffer)) >= 0) {
            fos.write(buffer, 0, read);
        }
        fos.flush();
        fos.close();
        cis.close();
    }

    public static File encryptFile(String path, String key) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException {

        File file = new File(path);
        byte[] keyBytes = key.getBytes();
        SecretKeySpec sks = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, sks);
        FileInputStream fis = new FileInputStream(file);
        // The output name follows from the input path, so an existing ".cryptMF" file beside the
        // input is overwritten.
        FileOutputStream fos = new FileOutputStream(path.concat(".cryptMF"));
        CipherOutputStream cos = new CipherOutputStream(fos, cipher);
        byte[] b = new byte[1024];
        int i;
        while ((i = fis.read(b)) >= 0) {
            cos.write(b, 0, i);
        }
        // Closing the CipherOutputStream finishes the cipher and writes the final padded block,
        // and it also closes fos; without the close the output would lack its last block.
        cos.flush();
        cos.close();
        fis.close();

        return new File(path.concat(".cryptMF"));
    }

}
