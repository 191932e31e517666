/*
 * Image button that acts as Back: a click hides the soft keyboard and sends onBackPressed to the
 * Activity behind its context.
 */
package com.caltezo.ok.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

public class OBack extends ImageView {
    public OBack(Context context) {
        this(context, null);
    }

    public OBack(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The listener is set in the constructor, so a later setOnClickListener call replaces the
        // back behavior.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 先隐藏键盘
                InputMethodManager im = ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                im.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // 然后退出 Activity
                finishActivity();
            }

            /**
             * 解析 Context 获取 Activity 并退出
             */
            private void finishActivity() {
                Context context = getContext();
                // Unwraps ContextWrapper layers until an Activity appears; a context that is
                // neither ends the search and nothing happens.
                while (!(context instanceof Activity)) {
                    if (context instanceof ContextWrapper) {
                        context = ((ContextWrapper) context).getBaseContext();
                    } else {
                        return;
                    }
                }
                Activity activity = (Activity) context;
                // Uses onBackPressed rather than finish, so the Activity's own back handling still
                // applies.
                activity.onBackPressed();
            }
        });
    }
}
