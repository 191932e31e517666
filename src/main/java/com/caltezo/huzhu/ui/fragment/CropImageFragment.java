/*
 * Shows a bitmap in a CropImageView with select and cancel controls. Select hands the cropped
 * bitmap to the OnCropListener, and both controls pop the fragment back stack. Callers set the
 * public bitmap and callback fields before the view is created, and the callback is dropped on
 * detach.
 */
package com.caltezo.huzhu.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caltezo.huzhu.R;
import com.caltezo.huzhu.base.BaseFragment;
import com.caltezo.huzhu.widget.CropImageView;
import com.caltezo.huzhu.widget.FlipperView;

public class CropImageFragment extends BaseFragment implements View.OnClickListener {

    public static String TAG = CropImageFragment.class.getSimpleName();
    /**
     * Receives the crop result. It is cleared in onDetach, so a detached fragment no longer
     * reports.
     */
    public OnCropListener callback = null;
    public CropImageView cropImageView;
    /**
     * Must be assigned before onViewCreated, because that is the only place it is passed to
     * cropImageView.
     */
    public Bitmap bitmap;
    private FlipperView flipperView;

    public CropImageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_crop_image, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cropImageView = (CropImageView) view.findViewById(R.id.cropimageview);
        flipperView = (FlipperView) view.findViewById(R.id.flipperView);
        view.findViewById(R.id.select).setOnClickListener(this);
        view.findViewById(R.id.cancle).setOnClickListener(this);

        if (bitmap != null) {
            cropImageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select:
                if (callback != null) {
                    Bitmap bitmap = null;
                    // A view with zero height has not been laid out yet, so no crop is taken and
                    // the listener receives null.
                    if (cropImageView != null && cropImageView.getHeight() > 0) {
                        bitmap = cropImageView.getCropBitmap();
                    }
                    callback.onCropped(bitmap);
                }
            // The select case has no break, so after reporting it also runs this branch and closes
            // the fragment.
            case R.id.cancle:
                if (getActivity() != null) {
                    getActivity().getFragmentManager().popBackStack();
                }
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (callback != null) {
            callback = null;
        }
    }

    public interface OnCropListener {
        void onCropped(Bitmap bitmap);

    }
}
