/* Stand-in for Banner 1.x (com.youth.banner): a ViewPager of images with autoplay, dots and a click listener; only the members this app calls. */
package com.youth.banner.listener;

public interface OnBannerListener {

    /** position：被点击图片在 setImages 列表中的下标 */
    void OnBannerClick(int position);
}
