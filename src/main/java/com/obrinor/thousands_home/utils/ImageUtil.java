/*
 * Converts between base64 text and Bitmaps and shrinks image files. getimage samples a file down
 * to fit 480x800, then compressImage lowers JPEG quality until the data is about 100KB and decodes
 * the result again.
 */
package com.obrinor.thousands_home.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 图片处理: base64 与 Bitmap 互转, 按尺寸缩放并压缩
 */
public class ImageUtil {
    private static final float MAX_WIDTH = 480f;
    private static final float MAX_HEIGHT = 800f;
    private static final int MAX_SIZE_KB = 100;

    //纯 base64 或 data:image/...;base64, 开头的地址转成 Bitmap, 不是图片时为 null
    public static Bitmap urlToBitMap(String url) {
        try {
            // With no comma, indexOf gives -1 and +1 makes it 0, so the whole string is read as
            // base64. Bytes that are not an image make decodeByteArray return null.
            byte[] bytes = Base64Utils.decode(url.substring(url.indexOf(",") + 1));
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    //按比例缩小到 480x800 以内, 再压缩到 100KB 以内
    public static Bitmap getimage(String srcPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        // Example: a 1200x900 file gives max(2.5, 1.125) = 2.5, truncated to 2, so it decodes at
        // 600x450; a file already inside the box gives 0, which is raised to 1.
        int scale = (int) Math.max(options.outWidth / MAX_WIDTH, options.outHeight / MAX_HEIGHT);
        options.inJustDecodeBounds = false;
        options.inSampleSize = Math.max(scale, 1);
        return compressImage(BitmapFactory.decodeFile(srcPath, options));
    }

    private static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality drops by 10 from 100 and stops at 10 even if the data is still too large; the
        // integer division lets up to 100KB plus 1023 bytes pass.
        while (baos.size() / 1024 > MAX_SIZE_KB && quality > 10) {
            baos.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        byte[] bytes = baos.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return Base64Utils.encode(baos.toByteArray());
    }
}
