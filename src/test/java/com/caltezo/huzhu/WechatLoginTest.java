/*
 * Tests LoginActivity's WeChat sign-in against the inherited server and the ShareSDK classes here,
 * whose authorize succeeds only when a token and user id sit in the platform's db. Each test
 * resets the shared Wechat platform and may install a WeChat package and seed the db. It then taps
 * the WeChat entry and awaits the asynchronous outcome.
 */
package com.caltezo.huzhu;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.caltezo.huzhu.model.AccountSet;
import com.caltezo.huzhu.ui.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WechatLoginTest extends ServerTest {

    private Platform wechat;
    private ActivityController<LoginActivity> controller;
    private LoginActivity activity;

    /**
     * getPlatform hands out one cached Wechat for the whole run, so without this reset a sign-in
     * from an earlier test would carry over.
     */
    @Before
    public void signOutOfWechat() {
        wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.removeAccount(true);
    }

    /**
     * Makes the shadow package manager report a package named com.tencent.mm; in the last test
     * none is installed and the WeChat entry stays hidden.
     */
    private static void installWechat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private TextView view(int id) {
        return (TextView) activity.findViewById(id);
    }

    private void openAndTapWechat() {
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.tv_wechat_login).performClick();
    }

    private void awaitBindMode() {
        // The confirm button's text is the sign that bind mode began, so it is awaited before the
        // title and hidden entries are checked.
        await(() -> activity.getString(R.string.bind).contentEquals(view(R.id.tv_login_confirm).getText()));
        assertEquals(activity.getString(R.string.bind_phone), view(R.id.tv_title).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_third_party_login).getVisibility());
    }

    /** J5: an unbound WeChat id binds a phone; the next WeChat login is bound and logs straight in. */
    @Test
    public void unboundWechatBindsPhoneThenLogsIn() {
        installWechat();
        // With both token and user id in the db, authorize succeeds; wx-user-1 is the id the
        // server later stores on the account.
        wechat.getDb().putToken("token-1");
        wechat.getDb().putUserId("wx-user-1");
        openAndTapWechat();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_third_party_login).getVisibility());
        awaitBindMode();

        view(R.id.et_phone_number).setText("13800000050");
        view(R.id.tv_get_auth_code).performClick();
        await(() -> server.lastCode("13800000050") != null);
        view(R.id.et_auth_code).setText(server.lastCode("13800000050"));
        view(R.id.tv_login_confirm).performClick();
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("wx-user-1", server.account("13800000050").getString("wechat_id"));

        // The db still holds wx-user-1, so this sign-in succeeds and the server now finds the
        // binding, finishing without bind mode.
        openAndTapWechat();
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("13800000050", AccountSet.getInstance().getCurrentAccount().getPhone());
    }

    @Test
    public void leavingBindModeSignsOutOfWechat() {
        installWechat();
        wechat.getDb().putToken("token-2");
        wechat.getDb().putUserId("wx-user-2");
        openAndTapWechat();
        awaitBindMode();
        assertTrue(wechat.isAuthValid());
        // isAuthValid reads a flag that only removeAccount clears, so its turning false shows the
        // teardown signed out of WeChat.
        controller.pause().stop().destroy();
        assertFalse(wechat.isAuthValid());
    }

    @Test
    public void wechatEntryNeedsWechatAndItsSignIn() {
        // performClick fires even on the hidden entry; with nothing in the db authorize reports an
        // error, shown as the third_auth_fail toast.
        openAndTapWechat();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_third_party_login).getVisibility());
        await(() -> activity.getString(R.string.third_auth_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AccountSet.getInstance().isLogin());
    }
}
