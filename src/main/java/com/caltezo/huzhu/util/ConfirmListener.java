/*
 * Confirm button of the host dialog; it takes the typed host as the new base URL, stores it under
 * base_url and in Urls, and dismisses the dialog.
 */
package com.caltezo.huzhu.util;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.caltezo.huzhu.common.Urls;
import com.caltezo.huzhu.model.AccountSet;
import com.caltezo.ok.net.OCookieJar;
import com.caltezo.ok.util.PrefUtil;

final class ConfirmListener implements DialogInterface.OnClickListener {
  ConfirmListener(TestSettingController controller) {this.controller = controller;}

  final TestSettingController controller;

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    String host = controller.hostInput.getText().toString();
    // Only a change from a previously saved non-empty host logs the account out, clears cookies
    // and sets urlChanged; a first-time choice does not.
    if (!TextUtils.isEmpty(controller.baseUrl) && !controller.baseUrl.equals(host)) {
      AccountSet.getInstance().doAfterLogout();
      OCookieJar.getInstance().clearCookie();
      controller.urlChanged = true;
    }
    controller.selectedHost = host;
    controller.baseUrl = host;
    PrefUtil.put("base_url", host);
    Urls.setBaseUrl(host);
    if (controller.dialog != null) {
      controller.dialog.dismiss();
    }
  }
}
