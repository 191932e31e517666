/*
 * Base class for all the Robolectric tests here. Before each test it resets Glide's singleton,
 * starts a fresh backend on port 0, points the app's base URL at it, and clears cookies and the
 * stored account. After each test it stops the server. Replies are delivered on the main looper,
 * so the helpers poll a condition while advancing that looper rather than blocking. send batches
 * apis into one MaoRequest and turns every outcome into a MaoResponse or an assertion error. login
 * chains a code request and a login the way the app does, then stores the account.
 */
package com.caltezo.huzhu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bumptech.glide.Glide;
import com.caltezo.huzhu.common.Urls;
import com.caltezo.huzhu.model.Account;
import com.caltezo.huzhu.model.AccountSet;
import com.caltezo.huzhu.net.HZSubscriber;
import com.caltezo.huzhu.net.MaoApi;
import com.caltezo.huzhu.net.MaoRequest;
import com.caltezo.huzhu.net.MaoResponse;
import com.caltezo.huzhu.net.api.LoginApi;
import com.caltezo.huzhu.net.api.SecretCodeApi;
import com.caltezo.ok.net.OCookieJar;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the backend stand-in on a free local port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    /**
     * A new server is created for each test, so the accounts and feedback it records start empty.
     */
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        // Glide is process-wide: a load left unfinished by an earlier test would hold up this one's
        Field glide = Glide.class.getDeclaredField("glide");
        // Setting the static field to null makes Glide build a new instance the next time it is
        // used.
        glide.setAccessible(true);
        glide.set(null, null);
        // Port 0 lets the system pick a free port; getHost includes the chosen port.
        server = new BackendServer(0).start();
        Urls.setBaseUrl(server.getHost());
        // Clearing cookies and the account here keeps one test's session from leaking into the
        // next.
        OCookieJar.getInstance().clearCookie();
        AccountSet.getInstance().doAfterLogout();
    }

    @After
    public void stopServer() {
        server.stop();
        // Resets the update origin that UpdateTest points at the server, so a later update check
        // does not go to this test's stopped server.
        System.setProperty("update.origin", "http://127.0.0.1:1");
    }

    /** Lets the main looper run, 10 ms at a time, until the condition holds (replies arrive on it). */
    public static void await(BooleanSupplier condition) {
        // The deadline is 10 seconds; after that the wait fails with an AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idleFor moves the looper clock forward and runs the tasks that come due; the real
            // sleep gives network threads time to post their replies.
            idleFor(10);
            sleep(5);
        }
    }

    public static void idleFor(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Taps the button with the given label on a screen whose buttons are its content's children. */
    public static void tap(Activity activity, String label) {
        // The screen is assumed to be laid out as content, then its first child, then that child's
        // first child holding the buttons; only the direct children of that last one are scanned.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        buttons = (ViewGroup) buttons.getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View child = buttons.getChildAt(i);
            // contentEquals is used because getText returns a CharSequence, not a String.
            if (child instanceof Button && label.contentEquals(((Button) child).getText())) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** Sends the apis as one request and waits for the outcome. */
    public static MaoResponse send(MaoApi... apis) {
        MaoRequest request = MaoRequest.create();
        for (MaoApi api : apis) {
            request.addAPI(api);
        }
        // An array holder lets the anonymous subscriber hand its result back to this method.
        final MaoResponse[] result = new MaoResponse[1];
        request.send().subscribe(new HZSubscriber() {
            @Override
            public void onResponse(MaoResponse response) {
                result[0] = response;
            }

            @Override
            public void onFail(MaoResponse.FailResult failResult) {
                // A refusal is wrapped in a response with success false, so callers read
                // getFailResult the same way whichever callback ran.
                result[0] = new MaoResponse(false);
                result[0].setFailResult(failResult, "");
            }

            @Override
            public void onException(Throwable e) {
                // Transport errors are never turned into a response; they fail the test.
                throw new AssertionError(e);
            }
        });
        await(() -> result[0] != null);
        return result[0];
    }

    /** Signs in over the network the way the login screen does, and stores the account. */
    protected Account login(String phone) {
        send(new SecretCodeApi(phone));
        // lastCode returns the code the backend issued for this phone, so the login always uses a
        // valid code.
        LoginApi api = new LoginApi(phone, server.lastCode(phone));
        send(api);
        LoginApi.Resp resp = api.getResp();
        // The account is built from the login reply's fields in constructor order.
        Account account = new Account(resp.id, resp.identity, resp.identity_name, resp.nick_name, resp.phone, resp.head_img);
        AccountSet.getInstance().doAfterLogin(account);
        return account;
    }
}
