package com.caltezo.huzhu;

import android.app.Activity;
import android.app.Fragment;
import android.support.design.widget.TabLayout;

import com.caltezo.huzhu.model.Account;
import com.caltezo.huzhu.model.AccountSet;
import com.caltezo.huzhu.ui.LoginActivity;
import com.caltezo.huzhu.ui.MainActivity;
import com.caltezo.huzhu.ui.fragment.MineFragment;
import com.caltezo.huzhu.ui.home.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests the main screen's tab bar. Each test opens MainActivity with no stored account, so
 * selecting Mine starts LoginActivity for a result and leaves Mine hidden. The result sent back
 * decides whether Mine is shown or Home stays. Back presses are also checked, including the
 * press-twice-to-exit rule.
 */
public class TabsTest extends ServerTest {

    private MainActivity main;
    private TabLayout tabs;

    @Before
    public void openMain() {
        // The base class's @Before runs first, so the account is already cleared when the screen
        // opens.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tabs = (TabLayout) main.findViewById(R.id.tab_main);
    }

    private Fragment fragment(Class<?> type) {
        // Fragments are tagged with their simple class name; pending transactions run first so
        // show and hide changes are visible.
        main.getFragmentManager().executePendingTransactions();
        return main.getFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    private ShadowActivity.IntentForResult tapMine() {
        // Tab 1 is Mine.
        tabs.getTabAt(1).select();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertTrue(fragment(MineFragment.class).isHidden());
        return login;
    }

    /** J3: Mine asks for a login; once logged in it is shown, and Back returns to Home. */
    @Test
    public void mineNeedsLoginThenBackGoesHome() {
        ShadowActivity.IntentForResult login = tapMine();
        // The account is stored before the OK result arrives, so the activity sees a logged-in
        // user when it handles it.
        AccountSet.getInstance().doAfterLogin(new Account("1", false, null, null, "13800000090", null));
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertTrue(fragment(MineFragment.class).isVisible());
        assertEquals(1, tabs.getSelectedTabPosition());

        // Back from Mine switches to Home instead of finishing the activity.
        main.onBackPressed();
        assertTrue(fragment(HomeFragment.class).isVisible());
        assertEquals(0, tabs.getSelectedTabPosition());
        assertFalse(main.isFinishing());
    }

    @Test
    public void cancelledLoginStaysOnHome() {
        ShadowActivity.IntentForResult login = tapMine();
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTrue(fragment(HomeFragment.class).isVisible());
        assertTrue(fragment(MineFragment.class).isHidden());
        assertEquals(0, tabs.getSelectedTabPosition());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        main.onBackPressed();
        // The first back press only shows the reminder toast.
        assertEquals(main.getString(R.string.back_by_reclick), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 2100 ms is past the two-second window, so the next press counts as a first press again.
        idleFor(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // A press straight after the previous one falls inside the window and finishes the
        // activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
