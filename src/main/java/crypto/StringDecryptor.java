/*
 * Decrypts a text secret using a key derived from a password. decrypt decodes the secret with
 * ByteCodec, and hashPassword turns the password into SHA-1 digest text. deriveKey then stretches
 * that text with PBKDF2 under a fixed salt into a 128-bit AES key, and the decrypted bytes are
 * read back as text. Every failure returns null rather than throwing.
 */
package crypto;

import codec.ByteCodec;

import text.CharsetConstants;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class StringDecryptor {
    /**
     * All derivation settings are fixed fields, so a given password always produces the same key.
     * Changing any of them leaves secrets encrypted under the old settings undecryptable.
     */
    private final String charsetName = "UTF8";
    private final String keyAlgorithm = "PBKDF2WithHmacSHA1";
    private final String saltText = "aload_0 aload_1 putfield getfield invokespecial return";
    /**
     * Measured in bits, so the derived key is 16 bytes.
     */
    private final int keyLength = 128;
    private final int iterationCount = 512;
    private final String cipherAlgorithm = "AES";

    private SecretKey deriveKey(char[] password) throws NoSuchAlgorithmException, InvalidKeySpecException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance(this.keyAlgorithm);

        String saltText = this.saltText;
        Charset charset = Charset.forName(this.charsetName);

        byte[] saltBytes = saltText.getBytes(charset);

        int iterationCount = this.iterationCount;
        int keyLength = this.keyLength;
        PBEKeySpec password_spec = new PBEKeySpec(password, saltBytes, iterationCount, keyLength);

        SecretKey secret_key = factory.generateSecret(password_spec);
        // Only the raw bytes are rewrapped under the cipher algorithm name, so the Cipher accepts
        // the PBKDF2 output as an AES key.
        byte[] encoded = secret_key.getEncoded();
        String cipherAlgorithm = this.cipherAlgorithm;
        SecretKey secretKeySpec = new SecretKeySpec(encoded, cipherAlgorithm);
        return secretKeySpec;
    }

    // Turns the password into the encoded SHA-1 digest used as PBKDF2 input
    private char[] hashPassword(String password) throws NoSuchAlgorithmException {
        MessageDigest messageDigest_SHA1 = MessageDigest.getInstance("SHA1");

        Charset charset = Charset.forName(this.charsetName);
        byte[] bArr = password.getBytes(charset);
        messageDigest_SHA1.update(bArr);
        byte[] digest = messageDigest_SHA1.digest();
        // SHA-1 output is always 20 bytes, so the whole digest is encoded.
        int length = messageDigest_SHA1.digest().length;
        String c = ByteCodec.encode(digest, 0, length, ByteCodec.STANDARD, false);

        return c.toCharArray();
    }

    public final String decrypt(String password_hash, String secret) {
        if (password_hash == null || secret == null) {
            return null;
        } else {
            try {
                byte[] decoded = ByteCodec.decode(secret);
                SecretKey secret_key = this.deriveKey(this.hashPassword(password_hash));
                Cipher instance = Cipher.getInstance(this.cipherAlgorithm);
                instance.init(Cipher.DECRYPT_MODE, secret_key);

                byte[] bytes = instance.doFinal(decoded);
                String str3 = new String(bytes, CharsetConstants.TEXT_CHARSET);

                return str3;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
