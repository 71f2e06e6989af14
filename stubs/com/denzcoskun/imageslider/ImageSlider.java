/*
 * Stand-in for the com.denzcoskun image-slider library view: a horizontally scrolling row of
 * slides, each image loaded from its URL off the main thread and shown when it arrives.
 */
package com.denzcoskun.imageslider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.denzcoskun.imageslider.constants.ScaleTypes;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.SlideModel;

public class ImageSlider extends HorizontalScrollView {

    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LinearLayout slides;

    public ImageSlider(Context context) {
        this(context, null);
    }

    public ImageSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        slides = new LinearLayout(context);
        addView(slides, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageList(List<SlideModel> imageList, ScaleTypes scaleType) {
        slides.removeAllViews();
        int width = (int) (320 * getResources().getDisplayMetrics().density);
        for (SlideModel slide : imageList) {
            ImageView image = new ImageView(getContext());
            // The scaleType argument is ignored here and every slide uses FIT_CENTER, unlike the
            // library, which applies the given scale type to its slides.
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setContentDescription(slide.title);
            slides.addView(image, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
            LOADER.execute(() -> {
                try (InputStream in = new URL(slide.imageUrl).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    mainHandler.post(() -> image.setImageBitmap(bitmap));
                } catch (Exception e) {
                    Log.w("ImageSlider", "Could not load " + slide.imageUrl, e);
                }
            });
        }
    }
}
