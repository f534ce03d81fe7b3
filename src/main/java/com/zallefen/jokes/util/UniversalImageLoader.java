/*
 * Sets up the shared Universal Image Loader singleton once and builds two display presets, one
 * with a gallery placeholder and one with a default avatar placeholder. The first call to
 * getInstance(Context) configures caches and threads, fills both static option fields and sets the
 * flag. Later calls return the loader that is already configured. The option fields stay null
 * until that first call.
 */
package com.zallefen.jokes.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zallefen.jokes.R;

public class UniversalImageLoader extends ImageLoader {
    /**
     * Set only after init and after both presets are built, so a true value means duanzi_Options
     * and userface_default are ready.
     */
    public static boolean isInited = false;

    public synchronized static ImageLoader getInstance(Context context) {
        if (isInited) {
            return ImageLoader.getInstance();

        } else {
            // Thread priority is 3, which is NORM_PRIORITY 5 minus 2. Memory is capped by a 2 MB
            // LRU cache and disk by 128 MB under MD5 file names. LIFO order loads the most
            // recently requested images first, using three worker threads.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .memoryCache(new LRULimitedMemoryCache(2 * 1024 * 1024))
                    .memoryCacheSize(2 * 1024 * 1024)
                    .diskCacheSize(128 * 1024 * 1024)
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .writeDebugLogs()
                    .threadPoolSize(3)
                    .build();
            ImageLoader loader = ImageLoader.getInstance();
            loader.init(config);

            setDefaultImageOption();
            setDuanziImageOption();
            isInited = true;
            return loader;
        }
    }

    public static DisplayImageOptions duanzi_Options;
    /**
     * Images are cached in memory and on disk, rotated by EXIF, scaled exactly to the view and
     * decoded as RGB_565 (2 bytes per pixel, no alpha). gallery_link is shown while loading or
     * when the URI is empty.
     */
    private static void setDuanziImageOption() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.bitmapConfig(Bitmap.Config.RGB_565);

        builder.showImageOnLoading(R.mipmap.gallery_link);
        builder.showImageForEmptyUri(R.mipmap.gallery_link);
        duanzi_Options = builder.build();
    }
    public static DisplayImageOptions userface_default;
    /**
     * Same settings as the content preset, but head_default is shown while loading or for an empty
     * URI.
     */
    private static void setDefaultImageOption() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.bitmapConfig(Bitmap.Config.RGB_565);

        builder.showImageOnLoading(R.mipmap.head_default);
        builder.showImageForEmptyUri(R.mipmap.head_default);
        userface_default = builder.build();
    }

}
