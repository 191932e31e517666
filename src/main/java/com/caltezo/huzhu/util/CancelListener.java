/*
 * Cancel button of the host dialog; it resets selectedHost to the saved baseUrl and leaves stored
 * settings and Urls unchanged.
 */
package com.caltezo.huzhu.util;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {
  final TestSettingController controller;

  CancelListener(TestSettingController controller) {
    this.controller = controller;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    controller.selectedHost = controller.baseUrl;
  }
}
