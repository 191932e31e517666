/*
 * Simulates a process restart. After a real login, reflection nulls the in-memory account, the
 * cookie jar singleton and the Retrofit factory's client. The test then launches the guide screen
 * and checks that the account is reloaded from saved settings. A new request must still succeed on
 * the persisted cookie.
 */
package com.caltezo.huzhu;

import com.caltezo.huzhu.model.AccountSet;
import com.caltezo.huzhu.net.MaoRequest;
import com.caltezo.huzhu.net.api.UserInfoApi;
import com.caltezo.huzhu.ui.GuideActivity;
import com.caltezo.ok.net.OCookieJar;
import com.caltezo.ok.net.RetroFactory;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SessionTest extends ServerTest {

    /**
     * Sets the named declared field to null; owner is null for a static field.
     */
    private static void forget(Class<?> type, Object owner, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(owner, null);
    }

    /** J18: after a restart the account comes back from the settings and the cookie keeps the session. */
    @Test
    public void restartKeepsAccountAndSession() throws Exception {
        login("13800000040");
        // The plan count of 1 set here is read after the restart to show the request was answered
        // for this phone's session.
        server.setBalances("13800000040", 1, 0, 0);

        // a restart: the process forgets the account, the cookie jar and the client it held in memory
        forget(AccountSet.class, AccountSet.getInstance(), "mCurrentAccount");
        forget(OCookieJar.class, null, "instance");
        // Dropping the client means the next request builds a new one, which uses the recreated
        // cookie jar.
        forget(RetroFactory.class, MaoRequest.MaoRetroFactory.getInstance(), "client");
        assertFalse(AccountSet.getInstance().isLogin());

        // Starting the guide screen is what restores the account; the controller itself is not
        // needed afterwards.
        Robolectric.buildActivity(GuideActivity.class).setup();
        assertTrue(AccountSet.getInstance().isLogin());
        assertEquals("13800000040", AccountSet.getInstance().getCurrentAccount().getPhone());
        UserInfoApi info = new UserInfoApi();
        assertTrue(send(info).isSuccess());
        assertEquals(1, info.getResp().plan_count);
    }
}
