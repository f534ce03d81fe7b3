/*
 * Works out how far to downsample an image to fit a view. decodeImageSize reads only an image's
 * dimensions, getImageViewSize estimates the target size from the view through a chain of
 * fallbacks, and calculateInSampleSize turns the two sizes into a BitmapFactory sample factor.
 */
package com.base.library.util;

import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.reflect.Field;

/*
 * 接收ImageView大小，进行图片吗的按比例压缩
 */
public class ImageUtils {

    public static ImageSize decodeImageSize(final InputStream in) {
        // 获得图片的宽、高并不把它加载到内存当中去
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so no pixel memory is allocated; the stream has been read,
        // so decoding pixels needs a fresh or reset stream.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        return new ImageSize(options.outWidth, options.outHeight);
    }

    /**
     * 根据源图大小和目标大小计算inSampleSize
     */
    public static int calculateInSampleSize(final ImageSize sourceImageSize, final ImageSize viewSize) {
        final int width = sourceImageSize.width;
        final int height = sourceImageSize.height;
        final int reqWidth = viewSize.width;
        final int reqHeight = viewSize.height;

        int inSampleSize = 1;
        // Sampling happens only when both dimensions exceed the target; if either fits, the factor
        // stays 1.
        if (width > reqWidth && height > reqHeight) {
            // 计算实际 宽、高和目标宽 高的比率
            int widthRatio = Math.round((float) width / (float) reqWidth);
            int heightRatio = Math.round((float) height / (float) reqHeight);
            // The larger ratio wins so both sides fit: 2000x1000 into 500x400 gives round(4.0)=4
            // and round(2.5)=3, so 4.
            inSampleSize = Math.max(widthRatio, heightRatio);
        }

        return inSampleSize;
    }

    public static ImageSize getImageViewSize(final View imageView) {
        ImageSize imageSize = new ImageSize();
        imageSize.width = getViewWidth(imageView);
        imageSize.height = getViewHeight(imageView);
        return imageSize;
    }

    /**
     * 从view中获取图片的高度
     */
    private static int getViewHeight(final View view) {
        int height = 0;
        if (view != null) {
            final ViewGroup.LayoutParams params = view.getLayoutParams();
            // Measured height is ignored when the layout params ask for WRAP_CONTENT.
            if (params != null && params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                height = view.getHeight();
            }
            if (height <= 0 && params != null) {
                // Explicit layout height; MATCH_PARENT and WRAP_CONTENT are negative and fall
                // through.
                height = params.height;
            }
            if (height <= 0) {
                // Next falls back to the ImageView maximum height, and last to the screen height;
                // a null view returns 0.
                height = getMaxFieldValue(view, "mMaxHeight");
            }
            if (height <= 0) {
                DisplayMetrics displayMetrics = view.getContext().getResources().getDisplayMetrics();
                height = displayMetrics.heightPixels;
            }
        }
        return height;
    }

    /**
     * 从view中获取图片的宽度
     */
    private static int getViewWidth(final View view) {
        int width = 0;
        if (view != null) {
            final ViewGroup.LayoutParams params = view.getLayoutParams();
            // Same fallback order as getViewHeight, applied to width.
            if (params != null && params.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                width = view.getWidth();
            }
            if (width <= 0 && params != null) {
                width = params.width;
            }
            if (width <= 0) {
                width = getMaxFieldValue(view, "mMaxWidth");
            }
            if (width <= 0) {
                DisplayMetrics displayMetrics = view.getContext().getResources().getDisplayMetrics();
                width = displayMetrics.widthPixels;
            }
        }

        return width;
    }

    /**
     * 根据反射获取ImageView的最大高或宽
     */
    private static int getMaxFieldValue(Object obj, String fieldName) {
        int value = 0;
        try {
            // The field is looked up on ImageView, so for any other view getInt throws and the
            // caught exception leaves 0.
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = field.getInt(obj);
            // A non-positive value or the Integer.MAX_VALUE default counts as unset and yields 0.
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;
            }
        } catch (Exception e) {
        }
        return value;
    }

    public static class ImageSize {
        int width;
        int height;

        @Override
        public String toString() {
            return "ImageSize{" + "width=" + width + ", height=" + height + '}';
        }

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public ImageSize() {
        }

    }
}
