/*
 * Draws a bitmap through a shader onto a blank bitmap of the same size, so only pixels inside a
 * rounded rectangle are copied.
 */
package com.xc.hdscreen.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers.
 */
public class ImageUtil {

    /**
     * The bitmap with its corners rounded by radius (in pixels), as a drawable.
     */
    public static Drawable getRounddedCornerBitmap(Bitmap bitmap, float radius) {
        // ARGB_8888 keeps an alpha channel, so the cut-off corners stay transparent.
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP on both axes; the shader maps the source one-to-one because the rectangle below
        // matches the bitmap's size exactly.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // For example, a 100x100 bitmap with radius 10 loses a quarter circle of 10 px at each
        // corner and keeps everything else.
        new Canvas(out).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return new BitmapDrawable(out);
    }
}
