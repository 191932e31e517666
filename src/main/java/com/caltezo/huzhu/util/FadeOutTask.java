/*
 * Wraps the controller's fadeOut in a Runnable so it can be posted or scheduled.
 */
package com.caltezo.huzhu.util;

public final class FadeOutTask implements Runnable {
  public FadeOutTask(TestSettingController controller) {
    this.controller = controller;
  }

  final TestSettingController controller;

  @Override
  public final void run() {
    controller.fadeOut();
  }
}
