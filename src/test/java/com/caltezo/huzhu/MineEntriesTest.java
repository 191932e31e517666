/*
 * Checks where each entry on the Mine tab leads. showMine signs in a local account with the given
 * verified flag, builds MainActivity and switches to the Mine tab. tap clicks a view and returns
 * the next started intent, and assertWebPage expects the web screen with the entry's title and
 * address. The dialer case registers an activity that handles dialing. The second case registers
 * none, so it sees the toast, and uses a verified account to check the real-name entry.
 */
package com.caltezo.huzhu;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.caltezo.huzhu.common.Urls;
import com.caltezo.huzhu.model.Account;
import com.caltezo.huzhu.model.AccountSet;
import com.caltezo.huzhu.ui.FeedbackActivity;
import com.caltezo.huzhu.ui.MainActivity;
import com.caltezo.huzhu.ui.RealNameActivity;
import com.caltezo.huzhu.ui.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineEntriesTest extends ServerTest {

    private MainActivity main;

    private void showMine(boolean verified) {
        // The account goes straight into AccountSet without the server; the second argument is the
        // verified flag.
        AccountSet.getInstance().doAfterLogin(new Account("1", verified, null, null, "13800000100", null));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectTab(1);
        main.getFragmentManager().executePendingTransactions();
    }

    private Intent tap(int id) {
        main.findViewById(id).performClick();
        // Returns null when the tap starts nothing, which the no-dialer case relies on.
        return shadowOf(main).getNextStartedActivity();
    }

    private void assertWebPage(int id, int title, String url) {
        Intent intent = tap(id);
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(main.getString(title), intent.getStringExtra("title"));
        assertEquals(url, intent.getStringExtra("url"));
    }

    /** J7: each Mine entry opens its screen. */
    @Test
    public void entriesOpenTheirScreens() {
        showMine(false);
        assertWebPage(R.id.tv_mine_project, R.string.mine_project, Urls.myPlanUrl);
        assertWebPage(R.id.tv_mine_invite_friend, R.string.mine_invite_friend, Urls.inviteUrl);
        assertWebPage(R.id.tv_mine_common_program, R.string.mine_common_program, Urls.questionUrl);
        assertWebPage(R.id.tv_mine_apply_for_help, R.string.mine_apply_for_help, Urls.applyUrl);
        assertWebPage(R.id.tv_mine_about, R.string.mine_about_OK, Urls.aboutUrl);
        assertEquals(FeedbackActivity.class.getName(), tap(R.id.tv_mine_feedback).getComponent().getClassName());
        assertTrue(main.findViewById(R.id.tv_real_name_auth).isClickable());
        assertEquals(RealNameActivity.class.getName(), tap(R.id.tv_real_name_auth).getComponent().getClassName());

        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:")), dialer);
        Intent dial = tap(R.id.tv_mine_telephone_counseling);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
    }

    @Test
    public void noDialerSaysSoAndVerifiedAccountHasNoRealNameEntry() {
        showMine(true);
        // With no activity that can dial, the tap starts nothing and a toast is shown.
        assertNull(tap(R.id.tv_mine_telephone_counseling));
        assertEquals("未安装电话应用", ShadowToast.getTextOfLatestToast());
        // A verified account shows the already-verified text in place of the entry.
        assertEquals(main.getString(R.string.already_real_name), ((android.widget.TextView) main.findViewById(R.id.tv_real_name_auth)).getText().toString());
        assertFalse(main.findViewById(R.id.tv_real_name_auth).isClickable());
    }
}
