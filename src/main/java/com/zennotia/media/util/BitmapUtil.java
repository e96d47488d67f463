/*
 * Static helpers that convert bitmaps between JPEG files, PNG byte arrays and NV21 camera frames.
 * The methods share no state and can be called in any order. The two file writers catch and print
 * every exception, so a failed write still returns normally, while the in-memory converters let
 * exceptions reach the caller.
 */
package com.zennotia.media.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;

public class BitmapUtil {

    public static void saveBitmap(Bitmap bitmap, String filePath){
        try {
            File f= new File(filePath);
            try (FileOutputStream fos = new FileOutputStream(f)) {
                // Quality 75 of 100 trades some detail for a smaller file, and any existing file
                // at the path is overwritten.
                bitmap.compress(Bitmap.CompressFormat.JPEG,75,fos);
                fos.flush();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveBitmap(Bitmap bitmap, String filePath,int dstWidth,int dstHeight){
        try {
            // Passing true turns on filtering while scaling; createScaledBitmap can return the
            // input itself when the size already matches.
            Bitmap bmp = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);

            File f= new File(filePath);
            try (FileOutputStream fos = new FileOutputStream(f)) {
                bmp.compress(Bitmap.CompressFormat.JPEG,75,fos);
                fos.flush();
            }
            // The identity check keeps the caller's bitmap usable when no scaled copy was made, so
            // only a temporary copy is recycled.
            if (bmp != bitmap) {
                bmp.recycle();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static byte[] bitmapToBytes(Bitmap bm, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, quality, baos);
        return baos.toByteArray();
    }

    public static Bitmap bytesToBitmap(byte[] buffer) {
        // A null buffer throws on the length read, and bytes that do not decode yield null.
        return BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
    }

    /**
     * 将YUV格式数据转化成实际的Bitmap对象
     */
    public static Bitmap getBitmap(byte[] data, int width, int height) {
        // 这里需要将预览数据转换成Bitmap格式的
        YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The whole frame is compressed at quality 100 to keep loss from the intermediate JPEG
        // step as small as possible before it is decoded back.
        image.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 100, baos);
        data = baos.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        SoftReference<Bitmap> reference = new SoftReference<Bitmap>(BitmapFactory.decodeByteArray(data, 0, data.length, options));
        return reference.get();
    }

}
