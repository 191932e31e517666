/*
 * Drives a test settings panel for choosing the server host. The constructor applies any saved
 * base URL and wires three buttons. The settings button opens a dialog whose ChoiceListener,
 * ConfirmListener and CancelListener read and write this object's package-private hostInput,
 * baseUrl, selectedHost, urlChanged and dialog fields. The other two buttons post dismissTask to
 * the main-thread handler, and one of them also opens TestActivity and fades the panel out.
 */
package com.caltezo.huzhu.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.caltezo.huzhu.R;
import com.caltezo.huzhu.common.Urls;
import com.caltezo.huzhu.model.AccountSet;
import com.caltezo.huzhu.ui.TestActivity;
import com.caltezo.ok.util.PrefUtil;

public final class TestSettingController implements View.OnClickListener {

  public View rootView;
  public Context context;
  public ViewPager viewPager;
  public AlertDialog dialog;
  public Handler handler;
  /**
   * Runs on the main-thread handler and dismisses the dialog only if one exists and is still
   * showing.
   */
  public Runnable dismissTask = new Runnable() {

    @Override
    public final void run() {
      if (dialog != null && dialog.isShowing()) {
        dialog.dismiss();
      }
    }
  };
  String baseUrl;
  EditText hostInput;
  boolean urlChanged;
  String selectedHost;
  private boolean active = true;

  public TestSettingController(Context context, View rootView) {
    this.context = context;
    this.rootView = rootView;

    handler = new Handler(context.getMainLooper());
    AccountSet.getInstance().reset();
    // The saved base_url, written by ConfirmListener, is re-applied to Urls at startup; when none
    // is saved, Urls keeps its own value.
    baseUrl = PrefUtil.getString("base_url");
    if (!TextUtils.isEmpty(baseUrl)) {
      Urls.setBaseUrl(baseUrl);
    }

    // The empty handler consumes clicks on the panel so they do not reach the views beneath it.
    rootView.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        //切记不要让点击事件向下穿透。
      }

    });
    rootView.findViewById(R.id.btn_test_setting).setOnClickListener(this);
    rootView.findViewById(R.id.btn_test_clear_and_setting).setOnClickListener(this);
    rootView.findViewById(R.id.btn_test_cancel).setOnClickListener(this);

  }

  @Override
  public final void onClick(View v) {

    switch (v.getId()) {
      case R.id.btn_test_setting:
        // Cancels any pending dismissal so the new dialog is not closed right after it opens.
        handler.removeCallbacks(dismissTask);
        final String[] names = {"localtest", "local", "apitest", "online"};
        final String[] urls = {"localtest.service.example", "local.devhost.example", "t.service.example", "www.portal.example"};

        final LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.dlg_setting, null);
        hostInput = (EditText) layout.findViewById(R.id.et_test_setting);
        // The field defaults to the third preset host and is overwritten with the saved base URL
        // when there is one.
        hostInput.setText(urls[2]);
        if (!TextUtils.isEmpty(baseUrl)) {
          hostInput.setText(baseUrl);
        }
        // No preset is checked at first (-1), and choosing one only fills hostInput.
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.test_setting)
                .setSingleChoiceItems(names, -1, new ChoiceListener(this, urls))
                .setView(layout)
                .setPositiveButton("确定", new ConfirmListener(this))
                .setNegativeButton("取消", new CancelListener(this))
                .show();
        break;
      case R.id.btn_test_clear_and_setting:
        active = false;
        handler.post(dismissTask);
        TestActivity.start(context);

        fadeOut();
        break;
      case R.id.btn_test_cancel:
        handler.post(dismissTask);
        break;
    }

  }

  /**
   * Fades the panel from opaque to transparent over 500 ms. fillAfter keeps it transparent until
   * the end callback hides it; the callback then restores alpha 1 and clears the animation so the
   * panel appears fully opaque if shown again.
   */
  final void fadeOut() {
    AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
    alphaAnimation.setDuration(500);
    alphaAnimation.setFillAfter(true);
    rootView.startAnimation(alphaAnimation);
    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public final void onAnimationStart(Animation animation) {
      }

      @Override
      public final void onAnimationEnd(Animation animation) {
        rootView.setVisibility(View.GONE);
        rootView.setAlpha(1);
        rootView.clearAnimation();
      }

      @Override
      public final void onAnimationRepeat(Animation animation) {
      }
    });
  }
}
