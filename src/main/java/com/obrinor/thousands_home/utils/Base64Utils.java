/*
 * Wraps java.util.Base64; decoding uses the MIME decoder, which skips line breaks and other
 * non-alphabet characters.
 */
package com.obrinor.thousands_home.utils;

import java.util.Base64;

/**
 * Base64 编解码(不依赖 Android, AESUtils.main 可直接运行)
 */
public class Base64Utils {

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        return Base64.getMimeDecoder().decode(text);
    }
}
