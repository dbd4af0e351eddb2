package com.garlemex.sdk.player.impl;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import com.garlemex.sdk.network.util.ByteEncoder;

/**
 * Generates an encrypted stream token.
 */
public final class TokenGenerator implements HeaderFactory {

    private Context context;

    /**
     * Default constructor.
     *
     * @param context Context to encode the token.
     */
    public TokenGenerator(Context context) {
        this.context = context;
    }

    /**
     * Resize a byte array.
     *
     * @param original original array
     * @param desiredSize desired size of the modified array
     * @return a byte array with a suitable size
     */
    private static byte[] resize(byte[] original, int desiredSize) {
        // Longer arrays keep their leading bytes. Shorter ones are right-aligned and left-padded
        // with zeros, for example 3 bytes resized to 5 give 0,0,b0,b1,b2.
        if (original.length == desiredSize) {
            return original;
        }
        byte[] adaptedVar = new byte[desiredSize];

        if (original.length > desiredSize) {
            System.arraycopy(original, 0, adaptedVar, 0, desiredSize);
        } else {
            Arrays.fill(adaptedVar, (byte) 0);
            System.arraycopy(original, 0, adaptedVar, desiredSize - original.length,
                    original.length);
        }
        return adaptedVar;
    }

    @Override
    public byte[] generateToken(long id, String dgApiKey) throws StreamKeyException {
        try {
            String uuid = ByteEncoder.getUuid(context);
            String time = String.valueOf(System.currentTimeMillis());

            String token = ByteEncoder.encode(String.valueOf(Math.abs(id)))
                    + ":" + uuid + ":" + time + "+";

            // the key is the last 16 of 24 bytes of dgApiKey XORed with the 16 bytes
            // of uuid in reversed order.
            byte[] key24 = dgApiKey.getBytes("UTF-8");
            byte[] key16 = uuid.getBytes("UTF-8");
            byte[] key24adapt = resize(key24, 24);
            byte[] key16adapt = resize(key16, 16);

            byte[] mask = new byte[16];
            // Uses bytes 8 to 23 of the resized key and the uuid bytes from last to first, giving
            // a 16-byte, 128-bit AES key.
            for (int i = 0; i < 16; i += 1) {
                mask[i] = (byte) (key24adapt[8 + i] ^ key16adapt[15 - i]);
            }

            // AES encryption of token data.
            SecretKey aeskey = new SecretKeySpec(mask, "AES");
            // Uses the provider's default mode and padding for "AES".
            Cipher aesEngine = Cipher.getInstance("AES");
            aesEngine.init(Cipher.ENCRYPT_MODE, aeskey);
            // Encoded with the platform default charset, unlike the UTF-8 used for the key.
            byte[] plain = token.getBytes();
            byte[] encrypted = aesEngine.doFinal(plain);

            // prefix with the 4 bytes 0x0a 0x0b 0x0c and len(encrypted_data) + 10
            byte[] finale = new byte[encrypted.length + 4];
            finale[0] = 0x0a - 0;
            finale[1] = 0x0b - 0;
            finale[2] = 0x0c - 0;
            // The cast wraps when the encrypted length exceeds 245, since 255 minus 10 is the
            // largest value that fits in the byte.
            finale[3] = (byte) (encrypted.length + 10);
            System.arraycopy(encrypted, 0, finale, 4, encrypted.length);
            return finale;
        } catch (BadPaddingException e) {
            throw new StreamKeyException(e);
        } catch (InvalidKeyException e) {
            throw new StreamKeyException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new StreamKeyException(e);
        } catch (UnsupportedEncodingException e) {
            throw new StreamKeyException(e);
        } catch (NoSuchPaddingException e) {
            throw new StreamKeyException(e);
        } catch (IllegalBlockSizeException e) {
            throw new StreamKeyException(e);
        }
    }

}
