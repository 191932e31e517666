/*
 * Shows queued text messages one at a time in a window added directly to the WindowManager. A
 * single reused view is added for each ToastItem polled from the queue. A main-thread message
 * 1001, sent after the item's duration, removes the view and polls the next item, so the chain
 * stops by itself once the queue is empty. makeToast only builds an item: a caller offers it
 * through getQueue and calls showNext when isShowing is false.
 */
package com.caltezo.ok.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.caltezo.ok.R;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class MToast {
    private static MToast instance = null;

    public static BlockingQueue<ToastItem> getQueue(MToast toast) {
        return toast.queue;
    }

    public static boolean isShowing(MToast toast) {
        return toast.showing;
    }

    /**
     * The first context builds the only instance; contexts passed later are ignored.
     */
    public static MToast getInstance(Context context) {
        if (instance == null) {
            instance = new MToast(context);
        }
        return instance;
    }

    public static ToastItem makeToast(Context context, String text) {
        return new ToastItem(context, text);
    }

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View toastView;
    private BlockingQueue<ToastItem> queue;
    private boolean showing;
    /**
     * Bound to the main looper, so each removal and every following show run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    windowManager.removeView(toastView);
                    showNext();
                    break;
            }
        }
    };

    private MToast(Context context) {
        this.windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        this.layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        layoutParams.windowAnimations = R.style.mtoast_anim;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        // With top gravity this margin is a fraction of the screen height, which places the
        // message about 80% of the way down.
        layoutParams.verticalMargin = 0.8f;
        // Touches and key focus pass through to the app below, and the screen stays on while a
        // message is showing.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        this.toastView = LayoutInflater.from(context).inflate(R.layout.lyt_mtoast, null);

        this.contentView = (TextView) toastView.findViewById(R.id.toast_content);

        this.queue = new LinkedBlockingQueue<>();
        this.showing = false;
    }

    private TextView contentView;

    public final void showNext() {
        showing = true;
        try {
            // An empty queue ends the chain by clearing showing.
            ToastItem toastItem = queue.poll();
            if (toastItem == null) {
                showing = false;
                return;
            }
            contentView.setText(toastItem.text);
            // The same view is added every time, so the handler must remove it before the next
            // item can be added.
            windowManager.addView(toastView, layoutParams);
            handler.sendEmptyMessageDelayed(1001, toastItem.duration);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static final class ToastItem {
        public Context context;
        String text;
        int duration;

        public ToastItem(Context context, String text) {
            this.context = context;
            this.text = text;
            // Default display time in milliseconds, used as the delay of message 1001.
            this.duration = 3500;
        }
    }
}
