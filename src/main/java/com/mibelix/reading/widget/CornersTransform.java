/*
 * Rounds the corners of a bitmap loaded by Glide: it paints the source through a shader onto a
 * same-size ARGB_8888 canvas as a rounded rectangle, so the areas outside the curves stay
 * transparent.
 */
package com.mibelix.reading.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class CornersTransform extends BitmapTransformation {
    /**
     * Corner radius in bitmap pixels, used for both axes.
     */
    private float radius;

    public CornersTransform(int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are not used; the output keeps the source size.
        return cornersImage(pool, toTransform);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }

    private Bitmap cornersImage(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        Bitmap bitmap = null;
        try {
            // 创建一个与源图片一样大小的bitmap
            bitmap = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            // Creates a new bitmap when the pool has none of this size and config.
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }
            // 用源图片创建BitmapShader
            BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP,Shader.TileMode.CLAMP);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setShader(shader);
            paint.setAntiAlias(true);
            //绘制圆角
            RectF rectF = new RectF(0,0, source.getWidth(), source.getHeight());
            canvas.drawRoundRect(rectF, radius, radius, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
