/*
 * Tests the update check against the backend. Before each test the update origin property is
 * pointed at the server, the static updateHandled flag is reset by reflection, and the callback
 * and dialog history are cleared. The server's setLatestVersion decides the answer. Tests cover
 * the Mine entry's three outcomes, a check started by a page that is then destroyed, a forced
 * update whose refusal asks to exit, and reply code 109 starting a silent check.
 */
package com.caltezo.huzhu;

import android.app.AlertDialog;
import android.widget.TextView;

import com.caltezo.huzhu.ui.MainActivity;
import com.caltezo.huzhu.ui.TestActivity;
import com.caltezo.ok.update.UpdateManager;
import com.dou361.update.UpdateHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends ServerTest {

    /**
     * The lambda writes into this holder; null means the exit listener was never called.
     */
    private final Boolean[] exitAsked = new Boolean[1];

    @Before
    public void pointUpdateCheckAtServer() throws Exception {
        // The base class's @Before has already started the server, so its host is available here.
        System.setProperty("update.origin", "http://" + server.getHost());
        // as in a new process: no check has been answered yet
        setAnswered(false);
        UpdateManager.setUpdateCallback(null);
        ShadowAlertDialog.reset();
    }

    /**
     * The field is static, so it is set with a null owner.
     */
    private static void setAnswered(boolean answered) throws Exception {
        Field handled = UpdateManager.class.getDeclaredField("updateHandled");
        handled.setAccessible(true);
        handled.set(null, answered);
    }

    private AlertDialog awaitUpdateDialog() {
        // Waits for a dialog that is showing, since an earlier dismissed one can still be the
        // latest.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void catchExit() {
        UpdateHelper.getInstance().exitListener = shouldExit -> exitAsked[0] = shouldExit;
    }

    /** J11: Mine "update" says when the app is the latest, shows a newer version, reports errors. */
    @Test
    public void mineUpdateEntryReportsEachOutcome() {
        login("13800000070");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 1 is Mine; its view must exist before its update entry can be found.
        main.selectTab(1);
        main.getFragmentManager().executePendingTransactions();

        main.findViewById(R.id.tv_mine_update).performClick();
        await(() -> main.getString(R.string.latest_version).equals(ShadowToast.getTextOfLatestToast()));
        // When the app is already the latest, only the toast appears and no dialog is shown.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Advancing the clock three seconds lets timed work from the previous check run before the
        // next tap.
        idleFor(3000);
        // Version code 2, name 1.1.0, not forced, with a description that contains an HTML space
        // entity and a line break.
        server.setLatestVersion(2, "1.1.0", false, "新功能&nbsp;<br/>修复");
        main.findViewById(R.id.tv_mine_update).performClick();
        AlertDialog dialog = awaitUpdateDialog();
        assertEquals("1.1.0", text(dialog, R.id.update_version));
        // The entity became a space and the break tag became a newline.
        assertEquals("新功能 \n修复", text(dialog, R.id.update_desc));
        // An update that is not forced can be cancelled.
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.dismiss();

        idleFor(3000);
        // With the server stopped, the next check fails and shows the error toast.
        server.stop();
        main.findViewById(R.id.tv_mine_update).performClick();
        await(() -> main.getString(R.string.update_exception_please_try_again).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A Mine page made anew while a check runs still checks on its own taps. */
    @Test
    public void mineMadeAnewDuringCheckStillChecks() throws Exception {
        login("13800000071");
        setAnswered(true); // no silent check at start
        MainActivity main;
        synchronized (server) { // the server answers no check until both pages have asked
            ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
            first.get().selectTab(1);
            first.get().getFragmentManager().executePendingTransactions();
            first.get().findViewById(R.id.tv_mine_update).performClick();
            // The first page is destroyed while its check is still waiting on the server.
            first.pause().stop().destroy();

            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.selectTab(1);
            main.getFragmentManager().executePendingTransactions();
            main.findViewById(R.id.tv_mine_update).performClick();
        }
        // The second page's tap still gets its answer as a toast.
        await(() -> main.getString(R.string.latest_version).equals(ShadowToast.getTextOfLatestToast()));
        idleFor(3000);
        // Clearing toasts means only a new toast can satisfy the wait below.
        ShadowToast.reset();
        main.findViewById(R.id.tv_mine_update).performClick();
        await(() -> main.getString(R.string.latest_version).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void refusingForcedUpdateAsksToExit() {
        server.setLatestVersion(3, "2.0.0", true, "必须更新");
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        catchExit();
        UpdateManager.checkUpdateManually(activity);
        AlertDialog dialog = awaitUpdateDialog();
        // A forced update's dialog cannot be cancelled.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.update_cancel).performClick();
        // Cancelling a forced update calls the exit listener with true.
        assertEquals(Boolean.TRUE, exitAsked[0]);
    }

    /** A reply with code 109 starts a silent check, which shows the forced update. */
    @Test
    public void code109ChecksForUpdate() {
        server.setLatestVersion(3, "2.0.0", true, "必须更新");
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        catchExit();
        tap(activity, "用户信息");
        assertEquals("2.0.0", text(awaitUpdateDialog(), R.id.update_version));
    }
}
