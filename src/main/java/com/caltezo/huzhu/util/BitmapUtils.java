/*
 * Decodes an image behind a content Uri in two passes: first it reads only the size, then it
 * decodes the pixels with a sample size that scales the image down when it is wider than the
 * screen. DecodeTask runs this off the main thread.
 */
package com.caltezo.huzhu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

/**
 * 处理位图的工具类
 */
public final class BitmapUtils {

  public interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap);
  }

  /** 从 Uri 解码位图，宽度超出屏幕时按屏幕尺寸缩小采样 */
  public static Bitmap decodeSampledBitmap(Context context, Uri uri) {
    if (context == null || uri == null) return null;
    BitmapHolder holder = new BitmapHolder();
    try {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      DisplayMetrics metrics = context.getResources().getDisplayMetrics();
      // The bounds pass consumes the stream, so the pixel pass opens the Uri a second time.
      try (InputStream boundsStream = context.getContentResolver().openInputStream(uri)) {
        BitmapFactory.decodeStream(boundsStream, null, options);
      }
      int w = options.outWidth;
      int h = options.outHeight;
      int ratioW = 1;//图片的比例
      int ratioH = 1;
      if (w > metrics.widthPixels) {
        // The ratios use integer division: a 3000x4000 image on a 1080x1920 screen gives 2 and 2,
        // so inSampleSize is 2, and the larger ratio wins.
        ratioW = w / metrics.widthPixels;
        ratioH = h / metrics.heightPixels;
        options.inSampleSize = ratioW <= ratioH ? ratioH : ratioW;
      }
      options.inJustDecodeBounds = false;
      Bitmap decodedBitmap;
      try (InputStream pixelStream = context.getContentResolver().openInputStream(uri)) {
        decodedBitmap = BitmapFactory.decodeStream(pixelStream, null, options);
      }
      holder.bitmapRef = new SoftReference<Bitmap>(decodedBitmap);
    } catch (IOException e) {
      // Returns null on I/O failure, just as it does for null arguments.
      return null;
    }

    return holder.bitmapRef.get();
  }

  private static final class BitmapHolder {
    SoftReference<Bitmap> bitmapRef;
  }

}
