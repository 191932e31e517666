/*
 * Follows app start from the manifest's launcher activity to the main screen, without the test
 * server. It checks that nothing starts before 2000 ms of looper time, and that MainActivity
 * starts after that while the launcher finishes. It then builds MainActivity from that intent and
 * checks the two tabs, which fragment is shown, and that the guide overlay hides after 2600 ms
 * more.
 */
package com.caltezo.huzhu;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.caltezo.huzhu.ui.MainActivity;
import com.caltezo.huzhu.ui.fragment.MineFragment;
import com.caltezo.huzhu.ui.home.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** J1: the launcher screen hands over to the main screen after 2 s, Home tab shown. */
    @Test
    public void launcherOpensMainScreenOnHomeTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity guide = Robolectric.buildActivity(launcher, launch).setup().get();

        // Nothing has started at time zero, which shows the handover waits for the timer rather
        // than happening at once.
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_main);
        assertEquals(2, tabs.getTabCount());
        assertNotNull(tabs.getTabAt(1).getCustomView());
        // The fragments are looked up by their classes' simple names, which serve as their tags.
        HomeFragment home = (HomeFragment) main.getFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName());
        MineFragment mine = (MineFragment) main.getFragmentManager().findFragmentByTag(MineFragment.class.getSimpleName());
        assertTrue(home.isVisible());
        assertTrue(mine.isHidden());
        assertNotNull(home.getView().findViewById(R.id.wl_home));

        View guideOverlay = main.findViewById(R.id.rl_main_guide);
        assertEquals(View.VISIBLE, guideOverlay.getVisibility());
        // The overlay is still visible right after setup and hidden 2600 ms later, so a timer
        // dismisses it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertEquals(View.GONE, guideOverlay.getVisibility());
        assertFalse(main.isFinishing());
    }
}
