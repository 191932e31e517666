/*
 * Tests the Mine tab against the test server. showMine builds MainActivity, switches to tab 1 and
 * returns the Mine fragment, and text reads a TextView by id. The cases check the account and
 * figures the server holds, and that a session already ended on the server signs the app out and
 * opens login. A third case checks that the logout entry ends the session, opens login, and leaves
 * no account signed in once that screen is built.
 */
package com.caltezo.huzhu;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltezo.huzhu.model.AccountSet;
import com.caltezo.huzhu.net.api.LogoutApi;
import com.caltezo.huzhu.ui.LoginActivity;
import com.caltezo.huzhu.ui.MainActivity;
import com.caltezo.huzhu.ui.fragment.MineFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineTest extends ServerTest {

    private MainActivity main;

    private MineFragment showMine() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectTab(1);
        main.getFragmentManager().executePendingTransactions();
        return (MineFragment) main.getFragmentManager().findFragmentByTag(MineFragment.class.getSimpleName());
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** J6: the Mine page shows the account and the figures the server holds for it. */
    @Test
    public void minePageShowsAccountAndBalances() {
        login("13800000001");
        // Sets 2 plans, 12.5 profit and 3 reward for this phone. The page shows money with two
        // decimals, so 12.5 appears as 12.50 and 3 as 3.00.
        server.setBalances("13800000001", 2, 12.5, 3);
        MineFragment mine = showMine();
        assertTrue(mine.isVisible());

        // The figures arrive asynchronously, so an empty plan count means the reply has not been
        // applied yet.
        await(() -> text(R.id.tv_mine_plan_count).length() > 0);
        assertEquals("13800000001", text(R.id.tv_mine_username));
        assertEquals(main.getString(R.string.no_real_name_auth), text(R.id.tv_real_name_auth));
        assertEquals("成交方案 2", text(R.id.tv_mine_plan_count));
        assertEquals("累计盈利 12.50", text(R.id.tv_mine_total_balance));
        assertEquals("推荐奖励 3.00", text(R.id.tv_mine_total_reward_balance));
        assertEquals("当前版本 1.0.0", text(R.id.tv_mine_current_version));
        ImageView avatar = (ImageView) main.findViewById(R.id.iv_mine_header);
        // The avatar also loads asynchronously; the test passes once a drawable is set.
        await(() -> avatar.getDrawable() != null);
    }

    /** A session the server no longer knows (code 208) signs out and opens the login screen. */
    @Test
    public void expiredSessionSignsOutAndOpensLogin() {
        login("13800000002");
        // Ends the session on the server only, so the app still believes it is logged in when the
        // Mine tab makes its next request.
        send(new LogoutApi());
        showMine();
        await(() -> !AccountSet.getInstance().isLogin());
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** J10: logout ends the server session and opens the login screen, which clears the account. */
    @Test
    public void logoutOpensLoginAndClearsAccount() {
        login("13800000003");
        showMine();
        main.findViewById(R.id.tv_mine_logout).performClick();
        // Waits with peek so the intent stays queued for the get on the next line.
        await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // The local account is checked only after the login screen has been built from the intent.
        assertNotNull(Robolectric.buildActivity(LoginActivity.class, next).setup().get());
        assertFalse(AccountSet.getInstance().isLogin());
        // A direct request after logout is answered with code 208, which shows the server session
        // is gone.
        assertEquals(208, send(new com.caltezo.huzhu.net.api.UserInfoApi()).getFailResult().code);
    }
}
