/*
 * Handles picking a preset in the host dialog by copying the host at the chosen index into the
 * editable host field; nothing is saved until the user confirms.
 */
package com.caltezo.huzhu.util;

import android.content.DialogInterface;

final class ChoiceListener implements DialogInterface.OnClickListener {
  ChoiceListener(TestSettingController controller, String[] hosts) {
    this.controller = controller;
    this.hosts = hosts;
  }

  final TestSettingController controller;
  final String[] hosts;

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    controller.hostInput.setText(hosts[which]);
  }
}
