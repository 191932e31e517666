/*
 * Drives TestActivity's buttons through the label-based tap helper. One test checks that an api
 * button shows a StatusAlertDialog while loading, then replaces it with a failure dialog carrying
 * the server's message, which later hides itself. The other works through the share and authorize
 * buttons against ShareSDK, reading its lastShare field and seeding the platform database
 * directly.
 */
package com.caltezo.huzhu;

import android.widget.TextView;

import com.caltezo.huzhu.ui.TestActivity;
import com.caltezo.huzhu.widget.StatusAlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class TestScreenTest extends ServerTest {

    private TestActivity activity;

    private void tap(String label) {
        // Delegates to ServerTest.tap with this screen.
        tap(activity, label);
    }

    /** J14: an api button sends its request behind the loading dialog; a refusal shows its dialog. */
    @Test
    public void apiButtonShowsLoadingThenFailure() {
        activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // No code was requested, so the server refuses and the failure carries its wrong-code
        // message.
        tap("验证码登录");
        StatusAlertDialog loading = (StatusAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Waits until a dialog other than the loading one is the latest.
        await(() -> ShadowDialog.getLatestDialog() != loading);
        assertFalse(loading.isShowing());
        StatusAlertDialog failure = (StatusAlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(loading, failure);
        assertEquals("验证码错误", ((TextView) failure.findViewById(R.id.content_text)).getText().toString());
        // The failure dialog closes on its own, so the test waits for it to stop showing.
        await(() -> !failure.isShowing());
    }

    @Test
    public void shareAndSignInButtonsReachTheService() {
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        // Removing the stored account makes the first authorize attempt fail.
        wechat.removeAccount(true);
        activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        tap("一键分享");
        assertEquals("标题标题", ShareSDK.lastShare.title);
        assertEquals("http://sharesdk.cn", ShareSDK.lastShare.url);
        tap("微信分享");
        assertEquals("测试分享的文本", ShareSDK.lastShare.text);

        tap("微信授权");
        idleFor(10);
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        // Seeding a token and user id makes the platform count as authorized; the success toast
        // starts with that id.
        wechat.getDb().putToken("t");
        wechat.getDb().putUserId("wx-9");
        tap("微信授权");
        idleFor(10);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("授权成功wx-9"));
        tap("清除授权");
        assertFalse(wechat.isAuthValid());

        tap("QQ授权");
        // QQ and Weibo give their toast at once, with no idling needed.
        assertEquals("QQ未集成", ShadowToast.getTextOfLatestToast());
        tap("微博授权");
        assertEquals("微博未集成", ShadowToast.getTextOfLatestToast());
    }
}
