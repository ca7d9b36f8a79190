/*
 * Encrypts and decrypts strings with AES-GCM under one fixed key held in the class. encrypt puts a
 * fresh random 12-byte IV in front of the ciphertext and Base64-encodes both, and decrypt splits
 * that layout apart again. Both build a new Cipher on every call through cipher, and wrap any
 * failure in IllegalStateException.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES-GCM with the one shared key; the text is Base64 of (12-byte random IV + ciphertext). */
public class CryptoHelper {
    /**
     * Its UTF-8 bytes are used directly as the AES key, so changing it makes every earlier
     * ciphertext undecryptable.
     */
    private static final String KEY = "gU4rDa-c0nt4ct!k";

    public static String encrypt(String text) {
        try {
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            byte[] enc = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
            // copyOf widens the IV array to the full length and arraycopy fills the tail, giving
            // the IV followed by the ciphertext with its 16-byte GCM tag at the end.
            byte[] out = Arrays.copyOf(iv, iv.length + enc.length);
            System.arraycopy(enc, 0, out, iv.length, enc.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Throws IllegalStateException when the text is not ours (bad Base64, wrong key, altered). */
    public static String decrypt(String base64) {
        try {
            byte[] in = Base64.getDecoder().decode(base64);
            // The first 12 bytes are the IV and the rest is ciphertext plus tag. Input too short
            // to hold both fails, and that failure surfaces as IllegalStateException.
            byte[] plain = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(in, 12)).doFinal(in, 12, in.length - 12);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode, byte[] iv) throws Exception {
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        // 128 is the tag length in bits, which matches the 16-byte tag that encrypt appends.
        c.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"), new GCMParameterSpec(128, iv));
        return c;
    }
}
