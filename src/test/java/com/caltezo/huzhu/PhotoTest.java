/*
 * Drives the feedback screen's photo flow under Robolectric. The pick helper writes a solid red
 * PNG to the cache directory, clicks the select-photo button, and answers the captured pick intent
 * with that file's URI. It then waits until the crop fragment has laid out its view. Tests confirm
 * or cancel the crop, open and close the preview dialog, and submit feedback, reading back what
 * the backend stored. One test checks that decoding closes its streams through a content-resolver
 * supplier. Another runs with native graphics so it can read real pixels of the cropped square.
 */
package com.caltezo.huzhu;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caltezo.huzhu.ui.FeedbackActivity;
import com.caltezo.huzhu.ui.fragment.CropImageFragment;
import com.caltezo.huzhu.util.BitmapUtils;
import com.caltezo.huzhu.widget.ZoomImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhotoTest extends ServerTest {

    /**
     * Each test sets this before calling pick or submit, which both read it.
     */
    private FeedbackActivity activity;

    /**
     * The fragment is returned only once its crop view has a non-zero height, because crop sizes
     * and the cropped bitmap depend on layout.
     */
    private CropImageFragment pick(int width, int height) throws Exception {
        File file = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so every pixel of the file stays exactly red whatever the quality
            // argument.
            png(width, height).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.select_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The result below must come back with this intent, so its request code 127 matches the
        // one the activity checks.
        assertEquals(127, pick.requestCode);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The fragment is added and laid out asynchronously, so this polls instead of relying on a
        // single idle.
        await(() -> crop() != null && crop().cropImageView != null && crop().cropImageView.getHeight() > 0);
        return crop();
    }

    /**
     * A solid colour means any pixel taken from inside the picture is red, which lets the crop
     * test spot areas that fall outside it.
     */
    private static Bitmap png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return bitmap;
    }

    private CropImageFragment crop() {
        // The fragment is tagged with its class name; a null here is how the tests see that the
        // crop has closed.
        return (CropImageFragment) activity.getFragmentManager().findFragmentByTag(CropImageFragment.class.getName());
    }

    /**
     * Fills the message, submits, and waits for the activity to finish after the reply. The server
     * is new for each test, so feedback 0 is this test's.
     */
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
        // The source is 640 by 960.
        CropImageFragment crop = pick(640, 960);
        // The decoded bitmap is 320 wide, half of 640, so the decode sampled the picture down by
        // two.
        assertEquals(320, crop.bitmap.getWidth());
        crop.getView().findViewById(R.id.select).performClick();
        await(() -> crop() == null);

        ImageView photo = (ImageView) activity.findViewById(R.id.photo);
        assertEquals(View.VISIBLE, photo.getVisibility());
        Bitmap cropped = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // Equal width and height show the crop came out square.
        assertEquals(cropped.getWidth(), cropped.getHeight());

        photo.performClick();
        // Showing a dialog fragment is a pending transaction, so it must run before
        // findFragmentByTag can see the dialog.
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment preview = (DialogFragment) activity.getFragmentManager().findFragmentByTag("ImagePreviewDialogFragment");
        assertTrue(preview.getDialog().isShowing());
        ImageView zoom = (ImageView) ((android.view.ViewGroup) preview.getView()).getChildAt(0);
        assertTrue(zoom instanceof ZoomImageView);
        assertEquals(cropped, ((BitmapDrawable) zoom.getDrawable()).getBitmap());
        // Tapping the preview closes only the dialog; the activity keeps running and the thumbnail
        // stays visible.
        preview.getView().performClick();
        activity.getFragmentManager().executePendingTransactions();
        assertNull(activity.getFragmentManager().findFragmentByTag("ImagePreviewDialogFragment"));
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, photo.getVisibility());

        JSONObject stored = submit();
        // The stored name is eight digits plus .jpg, whatever the picked file was called.
        assertTrue(stored.getString("picture").matches("\\d{8}\\.jpg"));
        assertTrue(stored.getIntValue("image_size") > 0);
    }

    /** A photo taller than the screen but not once scaled is centred, so it fills the crop square. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scaledPhotoCoversCropSquare() throws Exception {
        // Native graphics mode makes getPixel return the colours actually drawn, which this test
        // depends on.
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // If the square were not placed wholly inside the 630 by 700 picture, its top or bottom
        // left pixel would not be red.
        Bitmap square = pick(630, 700).cropImageView.getCropBitmap();
        assertEquals(Color.RED, square.getPixel(0, 0));
        assertEquals(Color.RED, square.getPixel(0, square.getHeight() - 1));
    }

    /** Decoding a picked photo closes both streams that it opens. */
    @Test
    public void decodeClosesItsStreams() {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        png(40, 30).compress(Bitmap.CompressFormat.PNG, 100, data);
        // A one-element array lets the anonymous stream count closes from inside the supplier.
        int[] closed = new int[1];
        Uri uri = Uri.parse("content://media/external/images/media/1");
        Context context = RuntimeEnvironment.getApplication();
        // The supplier gives a fresh stream on every call, so each open made by the decode gets
        // its own stream and its own counted close.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(data.toByteArray()) {
            @Override
            public void close() {
                closed[0]++;
            }
        });
        // A 40-pixel-wide image comes back at full width, so it was not sampled down.
        assertEquals(40, BitmapUtils.decodeSampledBitmap(context, uri).getWidth());
        assertEquals(2, closed[0]);
    }

    @Test
    public void cancelledCropLeavesNoPhoto() throws Exception {
        login("13800000111");
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The cancel button id is cancle as it stands in the layout.
        pick(200, 300).getView().findViewById(R.id.cancle).performClick();
        await(() -> crop() == null);
        assertEquals(View.GONE, activity.findViewById(R.id.photo).getVisibility());
        JSONObject stored = submit();
        // After a cancelled crop the feedback carries an empty picture name and no image field.
        assertEquals("", stored.getString("picture"));
        assertNull(stored.get("image"));
    }
}
