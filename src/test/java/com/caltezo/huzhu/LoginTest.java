/*
 * Drives the SMS login screen against the test server and reads the issued code back through
 * server.lastCode. The main case types a phone number and checks its spaced formatting. It then
 * requests a code, enters it, and expects the account in AccountSet and in the account preference
 * file. The other cases cover a wrong code, shown in a timed top banner, and a short number that
 * is refused before anything is sent.
 */
package com.caltezo.huzhu;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caltezo.huzhu.model.AccountSet;
import com.caltezo.huzhu.ui.LoginActivity;
import com.caltezo.ok.util.PrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends ServerTest {

    private LoginActivity activity;

    private LoginActivity open() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        return activity;
    }

    private TextView view(int id) {
        return (TextView) activity.findViewById(id);
    }

    /** J4: phone, code from the server, confirm: the account is stored and the screen returns OK. */
    @Test
    public void smsLoginStoresAccountAndReturnsOk() {
        open();
        EditText phone = (EditText) view(R.id.et_phone_number);
        phone.setText("13800000000");
        // Eleven digits are shown in groups of 3, 4 and 4 separated by spaces, so 13800000000
        // reads as 138 0000 0000.
        assertEquals("138 0000 0000", phone.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_clear_phone).getVisibility());

        view(R.id.tv_get_auth_code).performClick();
        await(() -> server.lastCode("13800000000") != null);
        // Once a code is issued, the button shows the resend countdown starting at 60.
        assertEquals(activity.getString(R.string.reget, 60), view(R.id.tv_get_auth_code).getText().toString());

        TextView confirm = view(R.id.tv_login_confirm);
        assertFalse(confirm.isEnabled());
        view(R.id.et_auth_code).setText(server.lastCode("13800000000"));
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("13800000000", AccountSet.getInstance().getCurrentAccount().getPhone());
        // The phone is stored under "phone" in the "account" preference file, not in the default
        // file.
        assertEquals("13800000000", PrefUtil.getString("phone", "account"));
    }

    @Test
    public void wrongCodeShowsBannerForItsSeconds() {
        open();
        view(R.id.et_phone_number).setText("13800000000");
        view(R.id.tv_get_auth_code).performClick();
        await(() -> server.lastCode("13800000000") != null);
        // Picks whichever of two fixed codes differs from the issued one, so the entered code is
        // always wrong.
        view(R.id.et_auth_code).setText("000000".equals(server.lastCode("13800000000")) ? "111111" : "000000");
        view(R.id.tv_login_confirm).performClick();

        TextView banner = view(R.id.tv_top_error);
        await(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals("验证码错误", banner.getText().toString());
        assertFalse(AccountSet.getInstance().isLogin());
        // After 3000 ms of idling the banner is hidden again.
        idleFor(3000);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void shortPhoneAsksForWholeNumberAndSendsNothing() {
        open();
        view(R.id.et_phone_number).setText("1380000");
        view(R.id.tv_get_auth_code).performClick();
        assertEquals(activity.getString(R.string.enter_complete_phone), ShadowToast.getTextOfLatestToast());
        // A real 300 ms pause gives a wrongly sent request time to reach the server before
        // checking that no code was issued.
        sleep(300);
        assertNull(server.lastCode("1380000"));
        // The button still shows its first label, so no countdown was started.
        assertEquals(activity.getString(R.string.get_auth_code), view(R.id.tv_get_auth_code).getText().toString());
    }
}
