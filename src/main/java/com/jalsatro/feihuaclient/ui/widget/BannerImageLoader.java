/*
 * Lets the banner library show each item by passing its path object straight to Glide, which loads
 * it into the given ImageView.
 */
package com.jalsatro.feihuaclient.ui.widget;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * Banner的图片加载器，用Glide加载图片地址。
 */
public class BannerImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }
}
