package com.caltezo.huzhu;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caltezo.huzhu.ui.FeedbackActivity;
import com.caltezo.huzhu.ui.a.CropImageFragment;
import com.caltezo.huzhu.widget.ZoomImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhotoTest extends ServerTest {

    private FeedbackActivity activity;

    private CropImageFragment pick(int width, int height) throws Exception {
        File file = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.select_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(127, pick.requestCode);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        await(() -> crop() != null && crop().cropImageView != null && crop().cropImageView.getHeight() > 0);
        return crop();
    }

    private CropImageFragment crop() {
        return (CropImageFragment) activity.getFragmentManager().findFragmentByTag(CropImageFragment.class.getName());
    }

    private JSONObject submit() {
        ((TextView) activity.findViewById(R.id.message)).setText("附上截图");
        activity.findViewById(R.id.submit).performClick();
        await(activity::isFinishing);
        return server.feedbacks().get(0);
    }

    /** J9: a picked photo is sampled, cropped square, previewed, and sent with the feedback. */
    @Test
    public void pickedPhotoIsCroppedPreviewedAndSent() throws Exception {
        login("13800000110");
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        CropImageFragment crop = pick(640, 960);
        assertEquals(320, crop.bitmap.getWidth());
        crop.getView().findViewById(R.id.select).performClick();
        await(() -> crop() == null);

        ImageView photo = (ImageView) activity.findViewById(R.id.photo);
        assertEquals(View.VISIBLE, photo.getVisibility());
        Bitmap cropped = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        assertEquals(cropped.getWidth(), cropped.getHeight());

        photo.performClick();
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment preview = (DialogFragment) activity.getFragmentManager().findFragmentByTag("ImagePreviewDialogFragment");
        assertTrue(preview.getDialog().isShowing());
        ImageView zoom = (ImageView) ((android.view.ViewGroup) preview.getView()).getChildAt(0);
        assertTrue(zoom instanceof ZoomImageView);
        assertEquals(cropped, ((BitmapDrawable) zoom.getDrawable()).getBitmap());
        preview.getView().performClick();
        activity.getFragmentManager().executePendingTransactions();
        assertNull(activity.getFragmentManager().findFragmentByTag("ImagePreviewDialogFragment"));
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, photo.getVisibility());

        JSONObject stored = submit();
        assertTrue(stored.getString("picture").matches("\\d{8}\\.jpg"));
        assertTrue(stored.getIntValue("image_size") > 0);
    }

    @Test
    public void cancelledCropLeavesNoPhoto() throws Exception {
        login("13800000111");
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        pick(200, 300).getView().findViewById(R.id.cancle).performClick();
        await(() -> crop() == null);
        assertEquals(View.GONE, activity.findViewById(R.id.photo).getVisibility());
        JSONObject stored = submit();
        assertEquals("", stored.getString("picture"));
        assertNull(stored.get("image"));
    }
}
