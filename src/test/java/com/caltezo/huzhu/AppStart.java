/*
 * Runs the app's launch in Robolectric and saves a screenshot of each stage. First an optional
 * host property is written to preferences and to an update-origin system property. Then the
 * launcher activity named in the manifest is built, the main looper is advanced past the launch
 * delay, and the activity it started is built. The looper runs on before a final capture, and each
 * capture draws the window's decor view into a PNG.
 */
package com.caltezo.huzhu;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.caltezo.ok.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a device does and writes a PNG of each screen it reaches to
 * target/screens. Run it with the README's start command; -Dapp.host=host:port points the app and
 * its update check at a backend.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String host = System.getProperty("app.host");
        // This is set before the launcher starts so the app's first request already uses the given
        // backend; without the property the stored base_url is left unchanged.
        if (host != null && !host.isEmpty()) {
            PrefUtil.put("base_url", host);
            System.setProperty("update.origin", "http://" + host);
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class comes from the manifest's launch intent, so the run follows whichever
        // activity the app declares.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity guide = Robolectric.buildActivity(launcher, launch).setup().get();
        shot(guide, "1-launch");

        // Advances virtual time by 2000 ms, the delay after which the launcher starts the next
        // screen. If no screen was started, next is null and the following line fails.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(app).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        shot(main, "2-main");
        // Thirty rounds of 100 ms virtual time plus a 20 ms real sleep, about 3 s of looper time.
        // This gives background callbacks time to post their results before the last shot.
        for (int i = 0; i < 30; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shot(main, "3-home");
    }

    private static void shot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor view can still have zero size here, so each side is at least 1 pixel and
        // createBitmap gets a valid size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs does nothing if the directory exists; the path is relative to the test run's
        // working directory.
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
