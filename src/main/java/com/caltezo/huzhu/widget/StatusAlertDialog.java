/*
 * Animated alert dialog that shows one of several icon types (error cross, success tick, warning,
 * custom image, progress wheel or none) above a title, a body and up to two buttons. Text, type
 * and button flags set before onCreate are only stored in fields and replayed once the views are
 * created; after that the setters write straight into the views. showType swaps the visible icon
 * frame and replays its animation, and onStart plays the open animation. cancel() and any button
 * tap without a listener play modalOut first and only then run the real cancel or dismiss.
 */
package com.caltezo.huzhu.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltezo.huzhu.R;

import java.util.List;

public final class StatusAlertDialog extends AppCompatDialog
        implements View.OnClickListener {

    private View maskLeft;
    private View maskRight;
    private View dividerLine;
    private View contentView;
    private TextView titleText;
    private TextView contentText;
    private FrameLayout errorFrame;
    private FrameLayout successFrame;
    private FrameLayout progressFrame;
    private FrameLayout warningFrame;
    private Button confirmButton;
    private Button cancelButton;
    private Animation windowFade;
    private SuccessTickView successTick;
    private ImageView customImage;
    private ImageView errorX;
    /**
     * Tells the modalOut end handler whether to finish with Dialog.cancel, which also notifies
     * cancel listeners, or with a plain dismiss.
     */
    private boolean pendingCancel;
    /**
     * One of the *_TYPE constants; NORMAL_TYPE and any unknown value show no icon.
     */
    private int type;
    private boolean contentVisible;
    private String title;
    private String content;
    private String cancelText;
    private String confirmText;

    private int wheelBarColor = -1;
    private Animation errorFrameIn;
    private AnimationSet errorXIn;
    private Animation successBowRotate;
    private AnimationSet successMaskLayout;
    private AnimationSet modalIn;
    private AnimationSet modalOut;
    private Drawable drawable;
    /**
     * When set, a tap on that button calls it instead of dismissing, and the dialog stays open
     * unless the listener closes it.
     */
    DialogActionListener cancelListener;
    DialogActionListener confirmListener;
    /**
     * Read when the views are created and, for confirm, on every later showType. Changing them at
     * other times does not move the buttons by itself.
     */
    boolean cancelVisible;
    boolean confirmVisible;

    /**
     * Holds the progress wheel settings; its wheel view is attached in onCreate.
     */
    ProgressWheelBinder wheelHelper;


    public StatusAlertDialog(Context context) {
        this(context, StatusAlertDialog.NORMAL_TYPE);
    }

    public StatusAlertDialog(Context context, int alertType) {
        // Being cancelable means the back key calls the overridden cancel(), so the dialog
        // animates out then too. Outside touches are ignored unless a caller turns them on.
        super(context, R.style.alert_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        wheelHelper = new ProgressWheelBinder(context);

        type = alertType;
        errorFrameIn = AnimationLoader.loadAnimation(getContext(), R.anim.error_frame_in);
        errorXIn = (AnimationSet) AnimationLoader.loadAnimation(getContext(), R.anim.error_x_in);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            // drop the first alpha animation of the set on old platforms
            List<Animation> animations = errorXIn.getAnimations();
            // Scans for the first AlphaAnimation. If there is none, i ends at size() and nothing
            // is removed.
            int i = 0;
            while (i < animations.size() && !(animations.get(i) instanceof AlphaAnimation)) {
                i++;
            }
            if (i < animations.size()) {
                animations.remove(i);
            }
        }

        successBowRotate = AnimationLoader.loadAnimation(getContext(), R.anim.success_bow_roate);
        successMaskLayout = (AnimationSet) AnimationLoader.loadAnimation(getContext(), R.anim.success_mask_layout);

        modalIn = (AnimationSet) AnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        modalOut = (AnimationSet) AnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
        modalOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting defers the real close until this animation callback has returned. super
                // is used because cancel() here is overridden and would start the animation again.
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pendingCancel) {
                            StatusAlertDialog.super.cancel();
                        } else {
                            StatusAlertDialog.super.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Fades the whole window by writing alpha = 1 - t into its layout params; at t = 0.25 the
        // window is 75% opaque. It runs by being started on confirmButton and leaves that view's
        // own transformation unchanged.
        windowFade = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.alpha = 1 - interpolatedTime;
                getWindow().setAttributes(layoutParams);
            }
        };
        windowFade.setDuration(120);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views exist only from here on, so setters called earlier just stored their values for
        // the replay below.
        setContentView(R.layout.dialog_alert);
        // The open and close animations run on this view. It is null until now, and showType uses
        // that to tell whether the views exist yet.
        contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        titleText = (TextView) findViewById(R.id.title_text);
        contentText = (TextView) findViewById(R.id.content_text);
        errorFrame = (FrameLayout) findViewById(R.id.error_frame);
        errorX = (ImageView) errorFrame.findViewById(R.id.error_x);
        successFrame = (FrameLayout) findViewById(R.id.success_frame);
        progressFrame = (FrameLayout) findViewById(R.id.progress_dialog);
        successTick = (SuccessTickView) successFrame.findViewById(R.id.success_tick);
        maskLeft = successFrame.findViewById(R.id.mask_left);
        maskRight = successFrame.findViewById(R.id.mask_right);
        customImage = (ImageView) findViewById(R.id.custom_image);
        dividerLine = findViewById(R.id.v_dialog_line);
        warningFrame = (FrameLayout) findViewById(R.id.warning_frame);
        confirmButton = (Button) findViewById(R.id.confirm_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        // Attaching the wheel lets the binder push the settings it has stored so far.
        wheelHelper.wheel = (ProgressWheel) findViewById(R.id.progressWheel);
        wheelHelper.applyToWheel();
        // -1 means no bar colour was set.
        if (wheelBarColor != -1) {
            wheelHelper.setBarColor(wheelBarColor);
        }
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        if (confirmButton != null) {
            confirmButton.setVisibility(confirmVisible ? View.VISIBLE : View.GONE);
        }
        if (cancelButton != null) {
            cancelButton.setVisibility(cancelVisible ? View.VISIBLE : View.GONE);
        }
        // Replays values stored before creation. Null values leave the layout's defaults in place.
        setTitleText(title);
        setContentText(content);
        setCancelText(cancelText);
        setConfirmText(confirmText);
        // fromCreate = true skips the reset and the icon animation, because onStart plays that
        // animation afterwards.
        showType(type, true);
    }

    /**
     * Only the error and success types animate their icon. The success tick restarts from zero
     * width and draws over 750 ms after a 100 ms delay, while the right mask rotates.
     */
    private void playTypeAnimation() {
        if (type == ERROR_TYPE) {
            errorFrame.startAnimation(errorFrameIn);
            errorX.startAnimation(errorXIn);
        } else if (type == SUCCESS_TYPE) {
            // reset the tick and animate it again
            SuccessTickView tick = successTick;
            tick.leftWidth = 0.0f;
            tick.rightWidth = 0.0f;
            tick.invalidate();
            Animation tickAnimation = new SuccessTickAnimation(tick);
            tickAnimation.setDuration(750L);
            tickAnimation.setStartOffset(100L);
            tick.startAnimation(tickAnimation);
            maskRight.startAnimation(successBowRotate);
        }
    }

    /**
     * Before onCreate this only records the type. Later, unless called from onCreate, it hides
     * every icon frame, re-syncs confirm visibility from confirmVisible and clears running icon
     * animations, so a type switch never leaves two icons or a stale animation.
     */
    final void showType(int alertType, boolean fromCreate) {
        type = alertType;
        if (contentView != null) {
            if (!fromCreate) {
                // Reset all icons
                customImage.setVisibility(View.GONE);
                errorFrame.setVisibility(View.GONE);
                successFrame.setVisibility(View.GONE);
                warningFrame.setVisibility(View.GONE);
                progressFrame.setVisibility(View.GONE);
                if (confirmButton != null) {
                    confirmButton.setVisibility(confirmVisible ? View.VISIBLE : View.GONE);
                }

                errorFrame.clearAnimation();
                errorX.clearAnimation();
                successTick.clearAnimation();
                maskLeft.clearAnimation();
                maskRight.clearAnimation();
            }

            // Show the proper icon and configure the button accordingly
            switch (type) {
                case ERROR_TYPE:
                    errorFrame.setVisibility(View.VISIBLE);
                    break;
                case SUCCESS_TYPE:
                    successFrame.setVisibility(View.VISIBLE);
                    // successMaskLayout needs at least two child animations, the first for the
                    // left mask and the second for the right, or get(1) throws.
                    maskLeft.startAnimation(successMaskLayout.getAnimations().get(0));
                    maskRight.startAnimation(successMaskLayout.getAnimations().get(1));
                    break;
                case WARNING_TYPE:
                    // Warning recolours the confirm button, and the reset above does not restore
                    // that background when switching to another type.
                    confirmButton.setBackgroundResource(R.drawable.red_button_background);
                    warningFrame.setVisibility(View.VISIBLE);
                    break;
                case CUSTOM_IMAGE_TYPE:
                    // Without a drawable, the custom type shows no icon at all.
                    if (customImage != null && drawable != null) {
                        customImage.setVisibility(View.VISIBLE);
                        customImage.setImageDrawable(drawable);
                    }
                    break;
                case WAITING_TYPE:
                    // Waiting hides the confirm button even if the reset above showed it, leaving
                    // the progress wheel and any cancel button.
                    confirmButton.setVisibility(View.GONE);
                    progressFrame.setVisibility(View.VISIBLE);
                    break;
            }
            if (!fromCreate) {
                playTypeAnimation();
            }
        }
    }

    public final StatusAlertDialog setTitleText(String title) {
        this.title = title;
        if (titleText != null && this.title != null) {
            titleText.setText(this.title);
        }
        return this;
    }

    /**
     * A null text keeps the current body. Any non-null text, even empty, shows the body and the
     * divider. Before onCreate the text is only stored.
     */
    public final StatusAlertDialog setContentText(String text) {
        this.content = text;
        if (contentText != null && this.content != null) {
            contentVisible = true;
            if (contentText != null) {
                contentText.setVisibility(contentVisible ? View.VISIBLE : View.GONE);
            }
            dividerLine.setVisibility(View.VISIBLE);
            contentText.setText(this.content);
        }
        return this;
    }

    /**
     * Besides setting the label, this sets cancelVisible, but the button's visibility is applied
     * from that flag only in onCreate.
     */
    public final StatusAlertDialog setCancelText(String text) {
        this.cancelText = text;
        if (cancelButton != null && this.cancelText != null) {
            cancelVisible = true;
            cancelButton.setText(this.cancelText);
        }
        return this;
    }

    public final StatusAlertDialog setConfirmText(String text) {
        this.confirmText = text;
        if (confirmButton != null && this.confirmText != null) {
            confirmButton.setText(this.confirmText);
        }
        return this;
    }

    @Override
    protected final void onStart() {
        // Alpha is reset to 1 because windowFade leaves the window fully transparent after an
        // earlier dismissal of this same dialog.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = 1;
        getWindow().setAttributes(layoutParams);
        contentView.startAnimation(modalIn);
        playTypeAnimation();
    }

    @Override
    public final void cancel() {
        animateDismiss(true);
    }

    /**
     * Both animations start together, and modalOut's end listener does the actual close. dismiss()
     * itself is not overridden, so calling it directly closes the dialog with no animation.
     */
    private void animateDismiss(boolean isCancel) {
        pendingCancel = isCancel;
        confirmButton.startAnimation(windowFade);
        contentView.startAnimation(modalOut);
    }

    /**
     * A tap goes to the matching listener if one is set. Otherwise the dialog animates out with
     * dismiss, not cancel, so cancel listeners do not fire.
     */
    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.cancel_button) {
            if (cancelListener != null) {
                cancelListener.onAction();
            } else {
                animateDismiss(false);
            }
        } else if (v.getId() == R.id.confirm_button) {
            if (confirmListener != null) {
                confirmListener.onAction();
            } else {
                animateDismiss(false);
            }
        }
    }

    public static final int NORMAL_TYPE = 0;

    public static final int ERROR_TYPE = 1;

    public static final int SUCCESS_TYPE = 2;

    public static final int WARNING_TYPE = 3;

    public static final int CUSTOM_IMAGE_TYPE = 4;

    public static final int WAITING_TYPE = 5;

    public interface DialogActionListener {
        void onAction();
    }
}
