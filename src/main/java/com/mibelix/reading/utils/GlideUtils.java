/*
 * Loads images into ImageViews through Glide, from a URL or path string or from a drawable
 * resource id. The public overloads take the view's own context and pass it to private loaders.
 * Those loaders skip a finishing Activity and build RequestOptions with full disk caching,
 * ARGB_8888 decoding and a placeholder and error image, with optional centre-crop. Each loader
 * wraps its work in a catch that swallows any exception, so no error reaches the caller.
 * loadScreenZFX instead fetches a bitmap first and resizes the view before handing it to Glide.
 */
package com.mibelix.reading.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mibelix.reading.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ideal.library.utils.DimenUtils;

public class GlideUtils {


    /**
     * A null view returns at once because its context is needed for the request; each public
     * overload makes the same check.
     */
    public static void load(ImageView iv, String url) {
        if (iv == null) return;
        load(iv.getContext(), url, iv,false);
    }
    public static void load(ImageView iv, String url,boolean isCenterCrop) {
        if (iv == null) return;
        load(iv.getContext(), url, iv,isCenterCrop);
    }

    /**
     * rid serves as both the placeholder and the error drawable, in place of the grey colour that
     * the other overloads use.
     */
    public static void load(ImageView iv, String url,int rid) {
        if (iv == null) return;
        load(iv.getContext(), url, iv,rid);
    }

    public static void load(ImageView iv, int resId,boolean isCenterCrop) {
        if (iv == null) return;
        load(iv.getContext(),resId,iv,isCenterCrop);
    }

    public static void load(ImageView iv, int resId) {
        if (iv == null) return;
        load(iv.getContext(),resId,iv,false);
    }

    /**
     * Any context loads, an Activity or a wrapper around one; no request is started once an
     * Activity is finishing. Placeholder and error share one colour resource.
     */
    private static void load(Context context, String path, ImageView iv,boolean isCenterCrop) {
        try {
            if (context != null && !(context instanceof Activity && ((Activity) context).isFinishing())) {
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .placeholder(R.color.color_CCCCCC)
                        .error(R.color.color_CCCCCC);
                if(isCenterCrop){
                    options.centerCrop();
                }
                Glide.with(context).load(path).apply(options).into(iv);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same flow as the string loader, but it loads a resource id instead of a path.
     */
    private static void load(Context context,int resId,ImageView iv,boolean isCenterCrop){

        try{
            if(context!=null&&!(context instanceof Activity&&((Activity)context).isFinishing())){
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .placeholder(R.color.color_CCCCCC)
                        .error(R.color.color_CCCCCC);
                if(isCenterCrop){
                    options.centerCrop();
                }
                Glide.with(context).load(resId).apply(options).into(iv);
            }

        }catch (Exception e){

        }
    }


    private static void load(Context context, String path, ImageView iv,int rid) {

        try {
            if (context != null && !(context instanceof Activity && ((Activity) context).isFinishing())) {
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .placeholder(rid)
                        .error(rid);

                Glide.with(context).load(path).apply(options).into(iv);
            }
        } catch (Exception e) {

        }
    }



    public static void loadScreenZFX(final Context context, final ImageView iv, final String imageUrl) {
        try{
            // The cast assumes an Activity; any other context throws ClassCastException, which the
            // empty catch absorbs, so nothing loads.
            if (context != null && !((Activity) context).isFinishing()) {
                final RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(context).asBitmap()
                        .load(imageUrl)
                        .apply(options)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                iv.setImageBitmap(resource);
                                // Both sizes come from the screen height: with a height of 1920
                                // the view becomes 640 wide and 960 tall.
                                int width = DimenUtils.getScreenHeight(context)/3;
                                int height = DimenUtils.getScreenHeight(context)/2;
                                // This callback runs later, outside the surrounding try, so it
                                // relies on the view already having layout params.
                                ViewGroup.LayoutParams lp = iv.getLayoutParams();
                                lp.width =width;
                                lp.height = height;
                                iv.setLayoutParams(lp);
                                // A second request for the same URL and options goes straight into
                                // the view, so Glide manages the image after the resize; with
                                // DiskCacheStrategy.ALL it can be served from cache.
                                Glide.with(context).asBitmap().load(imageUrl).apply(options).into(iv);
                            }
                        });
            }
        } catch (Exception e) {

        }

    }
}
