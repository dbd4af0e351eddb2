package com.garlemex.sdk.network.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Text encoding of bytes, and the device id.
 */
public final class ByteEncoder {

    private ByteEncoder() {
    }

    /**
     * @param bytes bytes to encode.
     * @return the bytes as lower case hexadecimal text.
     */
    public static String encode(final byte[] bytes) {
        // Two characters per byte, so an empty array gives "".
        final StringBuilder text = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // High nibble, then low. Masking with 0xf drops the sign extension of negative bytes,
            // so (byte) 0xA5 gives "a5".
            text.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return text.toString();
    }

    /**
     * @param text text to encode.
     * @return its UTF-8 bytes as lower case hexadecimal text.
     */
    public static String encode(final String text) {
        return encode(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * @param context a context of the application.
     * @return the id of this installation, made once and kept in the preferences.
     */
    public static synchronized String getUuid(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("garlemex_sdk", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        // The synchronized method keeps two first calls from each making and storing a different
        // id.
        if (uuid == null) {
            // 32 hex characters: the UUID text without its four hyphens.
            uuid = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so the id is stored before it is returned.
            prefs.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }
}
