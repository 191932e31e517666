/*
 * Collects a feedback message, an optional contact phone and an optional cropped photo, then sends
 * them through SendFeedBackApi. Picking a photo opens the gallery with request code 127.
 * onActivityResult then decodes the chosen image with DecodeTask, shows CropImageFragment, and
 * keeps the cropped result in photoBitmap. On submit, a present photo is JPEG-compressed on a
 * background AsyncTask and its bytes are attached before submitFeedback sends the request; with no
 * photo the request goes out at once. The submitting and hasContent flags together decide whether
 * the submit button is enabled.
 */
package com.caltezo.huzhu.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.os.AsyncTaskCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltezo.huzhu.R;
import com.caltezo.huzhu.base.BaseActivity;
import com.caltezo.huzhu.net.HZSubscriber;
import com.caltezo.huzhu.net.MaoRequest;
import com.caltezo.huzhu.net.MaoResponse;
import com.caltezo.huzhu.net.api.SendFeedBackApi;
import com.caltezo.huzhu.ui.fragment.CropImageFragment;
import com.caltezo.huzhu.ui.fragment.ImagePreviewFragment;
import com.caltezo.huzhu.util.BitmapUtils.BitmapCallback;
import com.caltezo.huzhu.util.DecodeTask;
import com.caltezo.huzhu.widget.FailResultDialog;
import com.caltezo.ok.widget.MToast;
import com.caltezo.ok.widget.MToast.ToastItem;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 反馈界面
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The extension and the format go together: the upload name ends in .jpg and compressBitmap
     * encodes as JPEG, so changing one means changing the other.
     */
    public static String fileExtension = ".jpg";
    public static Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    private ImageView selectPhotoButton;
    private ImageView photoView;
    private Bitmap photoBitmap;
    private EditText messageInput;
    private EditText phoneInput;
    private Button submitButton;

    private String fileName;
    /**
     * hasContent tracks only the message field. submitting is true from a submit click until a
     * failure or exception resets it. The button is enabled only when hasContent is true and
     * submitting is false.
     */
    private boolean hasContent;
    private boolean submitting;

    /**
     * Posts the delayed hide of errorView; onDestroy clears its queue and sets it to null.
     */
    private Handler handler = new Handler();

    TextView errorView;
    TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        // Runs on each edit of messageInput. The phone field has no watcher, so an empty phone
        // does not disable submit.
        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            hasContent = !TextUtils.isEmpty(text);
            submitButton.setEnabled(!submitting && hasContent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_feedback);
        errorView = (TextView) findViewById(R.id.tv_top_error);
        selectPhotoButton = (ImageView) findViewById(R.id.select_photo);
        photoView = (ImageView) findViewById(R.id.photo);
        messageInput = (EditText) findViewById(R.id.message);
        phoneInput = (EditText) findViewById(R.id.phone);
        submitButton = (Button) findViewById(R.id.submit);
        selectPhotoButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        submitButton.setEnabled(false);
        messageInput.addTextChangedListener(inputWatcher);
    }

    @Override
    protected void onDestroy() {
        // Dropping the pending messages first keeps the delayed errorView hide from running after
        // the activity is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_photo:
                try {
                    // Any exception from starting the picker, such as no app handling ACTION_PICK,
                    // is swallowed and nothing happens.
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // 127 must match the request code checked in onActivityResult.
                    startActivityForResult(intent, 127);
                } catch (Exception e) {

                }
                break;
            // photoView gets this listener only in onCropped, so the preview opens only once a
            // cropped photo exists.
            case R.id.photo:
                ImagePreviewFragment previewDialog = new ImagePreviewFragment();
                previewDialog.previewBitmap = photoBitmap;
                previewDialog.show(getFragmentManager(), "ImagePreviewDialogFragment");
                break;
            case R.id.submit:
                // Guards again against an empty message: the toast is queued through MToast and
                // the case breaks out before any state changes.
                if (TextUtils.isEmpty(messageInput.getText().toString())) {
                    ToastItem item = MToast.makeToast(this, "输入内容为空");
                    MToast toast = MToast.getInstance(item.context);
                    // queue the toast and start showing only if none is showing yet
                    if (MToast.getQueue(toast).offer(item) && !MToast.isShowing(toast)) {
                        toast.showNext();
                    }
                    break;
                }
                // Because submitting is set here, a text edit made while the request is in flight
                // leaves the button disabled.
                submitting = true;
                submitButton.setEnabled(false);

                Date timestamp = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",
                        Locale.getDefault());
                // The upload name is the current date in the device locale as eight digits
                // (yyyyMMdd) followed by .jpg, so two photos sent on the same day get the same
                // name.
                fileName = sdf.format(timestamp) + fileExtension;
                // With a photo, the request is built now but sent only after the background
                // compression hands its bytes back.
                if (photoBitmap != null) {
                    final SendFeedBackApi api = new SendFeedBackApi(messageInput.getText().toString(), phoneInput.getText().toString(), fileName);
                    Bitmap bitmap = photoBitmap;
                    BytesCallback callback = new BytesCallback() {
                        @Override
                        public void onBytesReady(byte[] bytes) {
                            submitFeedback(api, bytes);
                        }
                    };
                    AsyncTaskCompat.executeParallel(new AsyncTask<Bitmap, Void, byte[]>() {
                                @Override
                                protected byte[] doInBackground(Bitmap... params) {
                                    return compressBitmap(params);
                                }

                                private byte[] compressBitmap(Bitmap... params) {
                                    byte[] data = null;
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    try {
                                        Bitmap bitmap = params[0];
                                        // Encodes at quality 50 of 100. If compress throws, the
                                        // exception is dropped and data stays null, and
                                        // submitFeedback then sends without an attachment.
                                        bitmap.compress(compressFormat, 50, baos);
                                        data = baos.toByteArray();
                                        baos.close();
                                    } catch (Exception e) {
                                    }
                                    return data;
                                }

                                @Override
                                protected void onPostExecute(byte[] bytes) {
                                    super.onPostExecute(bytes);
                                    if (callback != null) {
                                        callback.onBytesReady(bytes);
                                    }
                                }
                            },
                            bitmap);
                } else {
                    // Without a photo the picture name is empty and no bytes are attached.
                    SendFeedBackApi api = new SendFeedBackApi(messageInput.getText().toString(), phoneInput.getText().toString(), "");
                    submitFeedback(api, null);
                }

                break;
        }
    }

    public interface BytesCallback {
        void onBytesReady(byte[] bytes);
    }

    /**
     * Attaches imgData under the name already stored in the request's picture field, shows the
     * loading text, and sends this one API in a MaoRequest. The subscription is registered with
     * addSubscription. A null imgData sends the text fields only.
     */
    public void submitFeedback(SendFeedBackApi api, byte[] imgData) {

        if (imgData != null) {
            api.attachFile(api.getReq().picture, imgData);
        }

        showLoading(getString(R.string.uploading_feedback));

        addSubscription(MaoRequest.create()
                .addAPI(api)
                .send()
                .subscribe(new HZSubscriber() {

                    @Override
                    public void loadCompletedBefore() {
                        // Clears the loading indicator shown in submitFeedback.
                        super.loadCompletedBefore();
                        hideLoading();
                    }

                    @Override
                    public void onFail(MaoResponse.FailResult failResult) {
                        // The button state is restored before the resumed check, so it is right
                        // even when the activity is in the background; only the error display is
                        // skipped then.
                        submitting = false;
                        submitButton.setEnabled(hasContent);
                        if (!resumed) {
                            return;
                        }
                        // Type 1 shows the message inline for failResult.seconds, so 3 seconds
                        // posts the hide 3000 ms later. Any other type opens a FailResultDialog,
                        // which is kept in dialogs.
                        if (failResult.type == 1) {
                            errorView.setText(failResult.message);
                            errorView.setVisibility(View.VISIBLE);
                            handler.postDelayed(() -> errorView.setVisibility(View.GONE),
                                    failResult.seconds * 1000);
                        } else {
                            FailResultDialog failResultDialog = new FailResultDialog(FeedbackActivity.this, failResult).showFailure();
                            dialogs.add(failResultDialog);
                        }
                    }

                    @Override
                    public void onResponse(MaoResponse response) {
                        // A success shows a toast and closes the screen, so submitting is not
                        // reset here.
                        Toast.makeText(FeedbackActivity.this, R.string.feedback_success, Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onException(Throwable e) {
                        // The reset goes through runOnUiThread before the button is touched, and
                        // no message is shown for an exception.
                        runOnUiThread(() -> {
                            submitting = false;
                            submitButton.setEnabled(hasContent);
                        });
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The callback is built for every result, but it is used only when the request code is 127
        // and data carries a Uri.
        BitmapCallback callback = new BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                CropImageFragment cropFragment = new CropImageFragment();
                // A null bitmap still opens the crop fragment, just with no image set.
                if (bitmap != null) {
                    cropFragment.bitmap = bitmap;
                    // Sets the image directly only when cropImageView already exists; otherwise
                    // the fragment has just the bitmap field.
                    if (cropFragment.cropImageView != null) {
                        cropFragment.cropImageView.setImageBitmap(bitmap);
                    }
                }
                cropFragment.callback = new CropImageFragment.OnCropListener() {
                    @Override
                    public void onCropped(Bitmap croppedBitmap) {
                        photoView.setVisibility(View.VISIBLE);
                        photoView.setImageBitmap(croppedBitmap);
                        photoView.setOnClickListener(FeedbackActivity.this);
                        // photoBitmap switches to the cropped copy, which is the one later
                        // compressed and uploaded.
                        photoBitmap = croppedBitmap;
                    }
                };
                try {
                    FragmentManager fm = getFragmentManager();
                    // The class name serves as the fragment tag, so an existing crop fragment is
                    // shown again instead of a second one being added.
                    Fragment currentFragment = fm.findFragmentByTag(cropFragment.getClass()
                            .getName());
                    if (currentFragment != null) {
                        if (!currentFragment.isVisible()) {
                            fm.beginTransaction().show(currentFragment).commit();
                        }
                    } else {
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.add(android.R.id.content, cropFragment, cropFragment.getClass()
                                .getName());
                        // Putting the transaction on the back stack lets the back key remove the
                        // crop fragment.
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                } catch (Exception e) {
                }
            }
        };
        if (requestCode == 127 && resultCode == RESULT_OK
                && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // Decodes off the main thread through DecodeTask, which gets the callback and the Uri.
            AsyncTaskCompat.executeParallel(
                    new DecodeTask(FeedbackActivity.this, callback, uri), uri);

        }
    }
}
