/* Stand-in for Banner 1.x (com.youth.banner): a ViewPager of images with autoplay, dots and a click listener; only the members this app calls. */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** 由使用者实现：把 path 指向的图片显示到 imageView */
public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
