/*
 * Eager singleton that loads remote or local images into ImageViews with Glide, using full disk
 * caching, a loading placeholder and an error image. Each load first tags the view with its source
 * under R.id.imageloader_uri. recycle clears Glide's disk cache.
 */
package com.symetia.ceibaii.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.symetia.ceibaii.R;

import java.io.File;

/**
 * @description: glide 封装
 */
public class GlideUtils {

    private static final GlideUtils instance = new GlideUtils();

    /**
     * 获取GlideUtils实例 ,单例模式
     */
    public static GlideUtils getInstance() {
        return instance;
    }

    private GlideUtils() {
    }

    //加载网络图片
    public void loadUrlImage(Context context, String url, ImageView iv_img) {
        // Tags the view with the url it was last asked to show, so code reading the tag can
        // compare it with a later request.
        iv_img.setTag(R.id.imageloader_uri, url);
        Glide.with(context).load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL) // 启用缓存
                .placeholder(R.drawable.loadicon)
                .error(R.drawable.icon_error)
                .into(iv_img);
    }

    public void loadHeaderUrlImage(String url, ImageView iv_img) {
        iv_img.setTag(R.id.imageloader_uri, url);
        // Uses the view's own context, so no Context argument is needed, unlike loadUrlImage.
        Glide.with(iv_img.getContext()).load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL) // 启用缓存
                .placeholder(R.drawable.loadicon)
                .error(R.drawable.icon_error)
                .into(iv_img);
    }

    public void loadLocalImage(String uri, ImageView iv_img) {
        // The uri string is treated as a filesystem path.
        File file = new File(uri);
        iv_img.setTag(R.id.imageloader_uri, uri);
        Glide.with(iv_img.getContext())
                .load(file)
                .diskCacheStrategy(DiskCacheStrategy.ALL) // 启用缓存
                .placeholder(R.drawable.loadicon)
                .error(R.drawable.icon_error)
                .into(iv_img);
    }

    /**
     * 释放资源
     */
    public void recycle(Context ctx) {
        // Glide allows clearDiskCache only off the main thread and throws otherwise, so callers
        // must run this on a background thread.
        Glide.get(ctx).clearDiskCache();
    }
}
