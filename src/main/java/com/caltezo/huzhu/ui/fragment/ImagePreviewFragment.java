/*
 * Full-screen dialog that shows previewBitmap in a zoomable image on a black background built in
 * code, and dismisses on a tap outside the image.
 */
package com.caltezo.huzhu.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.caltezo.huzhu.base.BaseDialogFragment;
import com.caltezo.huzhu.widget.ZoomImageView;

public final class ImagePreviewFragment extends BaseDialogFragment {

    /**
     * 直接设置需要预览的图片.
     */
    public Bitmap previewBitmap = null;
    /**
     * Fixed image size in pixels, used only when both values are positive; otherwise the image
     * wraps its content.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;

    /**
     * Empty override, so calls to hideKeyboard on this dialog do nothing.
     */
    @Override
    protected final void hideKeyboard(View v) {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {

        LinearLayout contentView = new LinearLayout(getActivity());

        contentView.setBackgroundColor(getResources().getColor(android.R.color.black));
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        contentView.setLayoutParams(layoutParams);

        ZoomImageView imageView = new ZoomImageView(getActivity());
        LinearLayout.LayoutParams imageLayout;
        if (imageWidth > 0 && imageHeight > 0) {
            imageLayout = new LinearLayout.LayoutParams(imageWidth, imageHeight);
        } else {
            imageLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        contentView.addView(imageView, imageLayout);
        // previewBitmap must be set before the view is created; a null bitmap leaves the image
        // empty.
        if (previewBitmap != null) {
            imageView.setImageBitmap(previewBitmap);
        }
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips dismiss once the fragment is no longer attached to an activity.
                if (getActivity() != null) {
                    dismiss();
                }
            }
        });
        // Consuming the click here keeps taps on the image from reaching contentView's listener,
        // so only the black area around it dismisses the dialog.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // intercept click event of ZoomImageView
            }
        });

        return contentView;
    }
}
