/*
 * Tests the debug overlay buttons on the main screen. One button opens an AlertDialog for editing
 * the backend host, with a list of presets and an edit field. confirmHost types a host and
 * confirms it. Tests check that the host is saved under base_url, that Urls are rebuilt, and that
 * only a different host signs out and clears cookies. Cancelling changes nothing, and the clear
 * button opens TestActivity.
 */
package com.caltezo.huzhu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.caltezo.huzhu.common.Urls;
import com.caltezo.huzhu.model.AccountSet;
import com.caltezo.huzhu.ui.MainActivity;
import com.caltezo.huzhu.ui.TestActivity;
import com.caltezo.ok.net.OCookieJar;
import com.caltezo.ok.util.PrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TestOverlayTest extends ServerTest {

    private MainActivity main;

    private AlertDialog openHostDialog() {
        main.findViewById(R.id.btn_test_setting).performClick();
        // The dialog is shown by the click, so the shadow's latest dialog is the one just opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void confirmHost(String host) {
        AlertDialog dialog = openHostDialog();
        ((EditText) dialog.findViewById(R.id.et_test_setting)).setText(host);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dismissal run before isShowing is checked.
        idleFor(10);
        assertFalse(dialog.isShowing());
    }

    /** J13: a confirmed host is saved and used; only a changed one signs out and drops cookies. */
    @Test
    public void confirmedHostIsSavedAndUsed() {
        // Saving this server's host first means the screen starts on it, and confirming the same
        // host counts as no change.
        PrefUtil.put("base_url", server.getHost());
        login("13800000060");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("http://" + server.getHost() + "/", Urls.buildUrlPrefix(false));

        confirmHost(server.getHost());
        assertTrue(AccountSet.getInstance().isLogin());
        // Cookies are still there, showing that an unchanged host keeps the session.
        assertFalse(OCookieJar.getInstance().getCookieStore().isEmpty());

        AlertDialog dialog = openHostDialog();
        // Clicking preset 3 copies it into the edit field; no view is needed for the click.
        dialog.getListView().performItemClick(null, 3, 3);
        assertEquals("www.portal.example", ((EditText) dialog.findViewById(R.id.et_test_setting)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);
        assertEquals("www.portal.example", PrefUtil.getString("base_url"));
        assertTrue(Urls.homeUrl.startsWith("http://www.portal.example/"));
        // Confirming a different host signs the user out and empties the cookie store.
        assertFalse(AccountSet.getInstance().isLogin());
        assertTrue(OCookieJar.getInstance().getCookieStore().isEmpty());
    }

    @Test
    public void cancelKeepsHostAndClearOpensTestScreen() {
        PrefUtil.put("base_url", server.getHost());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = openHostDialog();
        ((EditText) dialog.findViewById(R.id.et_test_setting)).setText("other.example");
        // The negative button discards the typed host.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(10);
        assertEquals(server.getHost(), PrefUtil.getString("base_url"));
        assertTrue(Urls.homeUrl.contains(server.getHost()));

        main.findViewById(R.id.btn_test_clear_and_setting).performClick();
        // The clear button starts TestActivity.
        assertEquals(TestActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
