/*
 * Checks the status dialogs and hybrid callback messages in a TestActivity built fresh for each
 * test. show turns a server failure result into a dialog through FailResultDialog, and text and
 * visibility read the dialog's views by id. The cases cover the self-closing banner type, confirm
 * types with default or given button texts, a link that starts a screen, the loading dialog, and
 * the JSON fields of a callback. Waiting uses await and idleFor from ServerTest.
 */
package com.caltezo.huzhu;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brinerix.zero.hybrid.Message;
import com.caltezo.huzhu.net.MaoResponse;
import com.caltezo.huzhu.ui.TestActivity;
import com.caltezo.huzhu.ui.WebActivity;
import com.caltezo.huzhu.widget.FailResultDialog;
import com.caltezo.huzhu.widget.StatusAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DialogsTest extends ServerTest {

    private TestActivity activity;

    @Before
    public void openScreen() {
        activity = Robolectric.buildActivity(TestActivity.class).setup().get();
    }

    /**
     * seconds is 1 so the self-closing type can be awaited quickly; type picks the layout each
     * test checks.
     */
    private StatusAlertDialog show(int type, String message, String confirm, String url) {
        MaoResponse.FailResult fail = new MaoResponse.FailResult();
        fail.type = type;
        fail.message = message;
        fail.confirm = confirm;
        fail.url = url;
        fail.seconds = 1;
        // Asserting here that the dialog is showing means every caller starts from a visible
        // dialog.
        StatusAlertDialog dialog = new FailResultDialog(activity, fail).showFailure().dialog;
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String text(StatusAlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static int visibility(StatusAlertDialog dialog, int id) {
        return dialog.findViewById(id).getVisibility();
    }

    /** J16: type 1 shows the message without buttons and closes itself after its seconds. */
    @Test
    public void bannerTypeClosesItself() {
        StatusAlertDialog dialog = show(1, "稍后再试", null, null);
        assertEquals("稍后再试", text(dialog, R.id.content_text));
        assertEquals(View.GONE, visibility(dialog, R.id.confirm_button));
        assertEquals(View.GONE, visibility(dialog, R.id.cancel_button));
        // Passes only after the 1 second set in show has run out and the dialog has closed itself.
        await(() -> !dialog.isShowing());
    }

    @Test
    public void confirmTypesUseGivenOrDefaultTexts() {
        StatusAlertDialog plain = show(2, "余额不足", null, null);
        assertEquals("余额不足", text(plain, R.id.title_text));
        // No confirm text was given, so the button falls back to the app's confirm string.
        assertEquals(activity.getString(R.string.confirm), text(plain, R.id.confirm_button));
        assertEquals(View.GONE, visibility(plain, R.id.cancel_button));
        assertEquals("知道了", text(show(2, "余额不足", "知道了", null), R.id.confirm_button));

        StatusAlertDialog link = show(3, "请先完善资料", "去完善", "http://example.test/page");
        assertEquals("请先完善资料", text(link, R.id.content_text));
        assertEquals(activity.getString(R.string.cancel), text(link, R.id.cancel_button));
        assertEquals(View.VISIBLE, visibility(link, R.id.cancel_button));
        // For type 3, tapping confirm starts a screen whose url extra is the failure's url.
        link.findViewById(R.id.confirm_button).performClick();
        assertEquals("http://example.test/page", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        link.findViewById(R.id.cancel_button).performClick();
        // Idling 500 ms lets a dismissal posted to the looper run before the check.
        idleFor(500);
        assertFalse(link.isShowing());
    }

    @Test
    public void loadingIsWaitingTypeUntilHidden() {
        activity.showLoading("加载中");
        // showLoading returns nothing, so the dialog is taken as the latest one Robolectric
        // recorded.
        StatusAlertDialog loading = (StatusAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("加载中", text(loading, R.id.title_text));
        assertEquals(View.VISIBLE, visibility(loading, R.id.progress_dialog));
        assertEquals(View.GONE, visibility(loading, R.id.confirm_button));
        activity.hideLoading();
        assertFalse(loading.isShowing());
    }

    /** J17: the hybrid callback message carries the ids, the outcome, the data and the error id. */
    @Test
    public void hybridCallbackMessages() {
        JSONObject ok = JSON.parseObject(Message.createCallBack(3, 7, "{\"n\":1}"));
        assertEquals(3, ok.getIntValue("client_id"));
        assertEquals(7, ok.getIntValue("callback_id"));
        assertTrue(ok.getBooleanValue("success"));
        assertEquals("{\"n\":1}", ok.getString("data"));
        assertEquals(-1, ok.getIntValue("err_id"));

        // Giving an error id in place of data produces a failed message with empty data and that
        // id in err_id. A success carries err_id -1.
        JSONObject failed = JSON.parseObject(Message.createCallBack(3, 8, Message.ERROR_PARSE_MSG));
        assertFalse(failed.getBooleanValue("success"));
        assertEquals("", failed.getString("data"));
        assertEquals(Message.ERROR_PARSE_MSG, failed.getIntValue("err_id"));
        assertEquals(8, failed.getIntValue("callback_id"));
    }
}
