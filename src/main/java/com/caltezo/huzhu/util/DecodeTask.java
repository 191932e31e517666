/*
 * Runs BitmapUtils.decodeSampledBitmap on a background thread and hands the result, which may be
 * null, to the callback on the main thread.
 */
package com.caltezo.huzhu.util;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

public final class DecodeTask extends AsyncTask<Uri, Void, Bitmap> {

  final FragmentActivity activity;
  final BitmapUtils.BitmapCallback callback;
  final Uri uri;

  public DecodeTask(FragmentActivity activity, BitmapUtils.BitmapCallback callback, Uri uri) {
    this.activity = activity;
    this.callback = callback;
    this.uri = uri;
  }

  /** 在后台完成 */
  @Override
  protected final Bitmap doInBackground(Uri... params) {
    // Decodes the Uri passed to execute, not the uri field, so callers must pass the Uri there.
    return BitmapUtils.decodeSampledBitmap(activity, params[0]);
  }

  /** 在主线程完成 */
  @Override
  protected final void onPostExecute(Bitmap bitmap) {
    super.onPostExecute(bitmap);
    if (callback != null) {
      callback.onBitmapLoaded(bitmap);
    }
  }
}
