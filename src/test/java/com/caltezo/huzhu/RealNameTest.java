/*
 * Tests the real-name verification screen. A helper fills the name and ID fields and taps the bind
 * button. Tests then check either the local validation message in the top error view or the round
 * trip to the server. A subscriber on the default EventBus counts home-refresh events to show that
 * exactly one is posted on success. Server-side effects are read from the backend's stored account
 * for the phone.
 */
package com.caltezo.huzhu;

import android.view.View;
import android.widget.TextView;

import com.caltezo.huzhu.model.AccountSet;
import com.caltezo.huzhu.model.RefreshHomeFragment;
import com.caltezo.huzhu.ui.RealNameActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RealNameTest extends ServerTest {

    public static class RefreshCounter {
        int count;

        @Subscribe
        public void onRefresh(RefreshHomeFragment event) {
            count++;
        }
    }

    private RealNameActivity activity;

    private TextView view(int id) {
        return (TextView) activity.findViewById(id);
    }

    private void submit(String name, String id) {
        view(R.id.et_real_name_name).setText(name);
        view(R.id.et_real_name_idcard).setText(id);
        view(R.id.tv_real_name_binding).performClick();
    }

    /** J8: a valid name and ID are verified on the server; the account is updated and home refreshed. */
    @Test
    public void verifiedNameUpdatesAccountAndRefreshesHome() {
        login("13800000010");
        RefreshCounter counter = new RefreshCounter();
        // The default bus is shared across the process, so the counter is unregistered in finally
        // to keep it from counting events in later tests.
        EventBus.getDefault().register(counter);
        try {
            activity = Robolectric.buildActivity(RealNameActivity.class).setup().get();
            submit("张三", "110101199001011234");
            // The activity finishes only after the server accepts, so the refresh event has
            // already been posted.
            await(activity::isFinishing);
            assertEquals(1, counter.count);
        } finally {
            EventBus.getDefault().unregister(counter);
        }
        assertTrue(AccountSet.getInstance().isRealName());
        assertEquals("张三", AccountSet.getInstance().getCurrentAccount().getUserName());
        assertEquals("110101199001011234", server.account("13800000010").getString("identity_no"));
    }

    @Test
    public void invalidInputIsShownAndNothingSent() {
        login("13800000011");
        activity = Robolectric.buildActivity(RealNameActivity.class).setup().get();
        TextView error = view(R.id.tv_top_error);
        // A Latin name is rejected with name_error before any request is made.
        submit("Tom", "110101199001011234");
        assertEquals(activity.getString(R.string.name_error), error.getText().toString());
        // A 17-digit ID is rejected with idcard_error.
        submit("张三", "11010119900101123");
        assertEquals(activity.getString(R.string.idcard_error), error.getText().toString());
        // This 15-character ID is also rejected locally, unlike the 15-character one in the
        // refusal test below, which gets through to the server.
        submit("张三", "110101901301123");
        assertEquals(View.VISIBLE, error.getVisibility());
        view(R.id.et_real_name_name).setText("李四");
        // Editing a field hides the error again.
        assertEquals(View.GONE, error.getVisibility());
        // The pause gives any stray request time to reach the server; identity still being false
        // shows nothing was sent.
        sleep(200);
        assertFalse(server.account("13800000011").getBooleanValue("identity"));
    }

    @Test
    public void serverRefusalShowsItsMessage() {
        activity = Robolectric.buildActivity(RealNameActivity.class).setup().get();
        // With no login, input that passes local checks is refused by the server, and its message
        // is shown as sent.
        submit("张三", "110101900101123");
        TextView error = view(R.id.tv_top_error);
        await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("请先登录", error.getText().toString());
        assertFalse(activity.isFinishing());
    }
}
