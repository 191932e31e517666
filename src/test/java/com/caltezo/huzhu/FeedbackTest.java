/*
 * Drives the feedback screen against the test server from ServerTest. One case logs in, fills in
 * message and contact, and submits. It then checks the toast, that the screen closes, and the
 * record the server kept. The other case submits without logging in and expects the server's
 * refusal in a dialog, with the submit button enabled again for a retry.
 */
package com.caltezo.huzhu;

import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caltezo.huzhu.ui.FeedbackActivity;
import com.caltezo.huzhu.widget.StatusAlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FeedbackTest extends ServerTest {

    private FeedbackActivity activity;

    private TextView view(int id) {
        return (TextView) activity.findViewById(id);
    }

    /** J9: a message (and contact) is sent; the server keeps it, the screen thanks and closes. */
    @Test
    public void feedbackIsSentAndScreenCloses() {
        login("13800000020");
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        Button submit = (Button) view(R.id.submit);
        // Submit stays disabled until a message is typed and is disabled again while the request
        // runs.
        assertFalse(submit.isEnabled());
        view(R.id.message).setText("页面打不开");
        view(R.id.phone).setText("13800000020");
        assertTrue(submit.isEnabled());
        submit.performClick();
        assertFalse(submit.isEnabled());

        await(activity::isFinishing);
        assertEquals(activity.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        JSONObject stored = server.feedbacks().get(0);
        assertEquals("页面打不开", stored.getString("opinion"));
        assertEquals("13800000020", stored.getString("contact"));
        // No picture was attached, so the server record holds an empty string rather than null.
        assertEquals("", stored.getString("picture"));
    }

    @Test
    public void refusalShowsDialogAndAllowsRetry() {
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        view(R.id.message).setText("页面打不开");
        Button submit = (Button) view(R.id.submit);
        submit.performClick();
        // Submit becoming enabled again marks the end of the refused request, so the dialog is
        // read only after that.
        await(submit::isEnabled);
        StatusAlertDialog dialog = (StatusAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("请先登录", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertFalse(activity.isFinishing());
        // A refused submission leaves no record on the server.
        assertTrue(server.feedbacks().isEmpty());
    }
}
