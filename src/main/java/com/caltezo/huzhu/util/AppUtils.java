/*
 * Small device and app helpers that read from the application instance: opening the dialer for a
 * number, hiding the soft keyboard, and reading the status bar height, the telephony device id and
 * the app's version name. Failed lookups return a default value (0, the preset id string or an
 * empty name) instead of throwing.
 */
package com.caltezo.huzhu.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.caltezo.huzhu.base.BaseApplication;

public final class AppUtils {
  public static boolean dialPhone(Context context, String phone) {
    boolean succeed;

    Intent intent = new Intent(Intent.ACTION_DIAL);
    Uri data = Uri.parse("tel:" + phone);
    intent.setData(data);

    PackageManager packageManager = BaseApplication.getInstance().getPackageManager();
    // MATCH_DEFAULT_ONLY checks for an app that can handle the dial intent. Without one, a toast
    // saying no phone app is installed is shown and false is returned instead of starting the
    // activity.
    ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
    if (resolveInfo == null) {
      Toast.makeText(BaseApplication.getInstance(), "未安装电话应用", Toast.LENGTH_SHORT).show();
      succeed = false;
    } else {
      context.startActivity(intent);
      succeed = true;
    }

    return succeed;
  }

  /**
   * 隐藏软键盘
   */
  public static void hideKeyboard(Context context, View view) {
    ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  public static int getStatusBarHeight() {
    int result = 0;
    // The platform dimension is looked up by name; an id of 0 means it does not exist, and the
    // height stays 0.
    int resourceId = BaseApplication.getInstance().getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      result = BaseApplication.getInstance().getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }

  public static String getDeviceId() {
    String deviceID = "000000000000000";
    // Any exception from the telephony lookup, such as a missing permission, leaves the preset
    // value in place.
    try {
      TelephonyManager tm = (TelephonyManager) BaseApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
      deviceID = tm.getDeviceId();
    } catch (Exception e) {

    }
    return deviceID;
  }

  public static String getVersionName() {

    PackageManager manager = BaseApplication.getInstance().getPackageManager();
    String name = "";
    try {
      PackageInfo info = manager.getPackageInfo(BaseApplication.getInstance().getPackageName(), PackageManager.GET_ACTIVITIES);
      name = info.versionName;


    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return name;
  }

}
