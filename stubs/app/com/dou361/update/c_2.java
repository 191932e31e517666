/*
 * Replacement for the app-update library that UpdateManager drives (not served here), under the
 * names it calls: fetches the check URL, parses it with the given parser, compares with the
 * installed versionCode, reports to the listener and shows the update dialog.
 */
package com.dou361.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The update checker. The system property "update.origin" (for example "http://127.0.0.1:8080")
 * replaces the scheme, host and port of the check URL.
 */
public class c_2 {

    public static c_2 d;

    /** the check URL */
    public String a;
    /** turns the reply into an a.a_2 */
    public a_2 c;
    /** told of the outcome */
    public com.dou361.update.c.b e;
    /** told whether the app must exit when the update dialog is closed */
    public com.dou361.update.c.a_2 f;
    /** how the check was started */
    public com.dou361.update.d.b h = com.dou361.update.d.b.b;

    private final Context context;
    private final OkHttpClient client = new OkHttpClient();

    public c_2(Context context) {
        this.context = context.getApplicationContext();
    }

    public static c_2 a() {
        return d;
    }

    /**
     * Checks in the background and reports on the main thread.
     */
    public static void a(final Activity activity) {
        final c_2 manager = d;
        final Handler main = new Handler(Looper.getMainLooper());
        final String url = manager.checkUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = manager.client.newCall(new Request.Builder().url(url).build()).execute();
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        throw new IllegalStateException("HTTP " + response.code());
                    }
                    final com.dou361.update.a.a_2 app = (com.dou361.update.a.a_2) manager.c.a(body);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            manager.deliver(activity, app);
                        }
                    });
                } catch (final Exception ex) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            manager.e.a(-1, String.valueOf(ex.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }

    private String checkUrl() {
        String origin = System.getProperty("update.origin");
        HttpUrl url = HttpUrl.parse(a);
        if (origin == null || url == null) {
            return a;
        }
        return origin + url.encodedPath() + (url.encodedQuery() == null ? "" : "?" + url.encodedQuery());
    }

    private void deliver(Activity activity, com.dou361.update.a.a_2 app) {
        int installed;
        try {
            installed = com.dou361.update.e.c.a(context);
        } catch (Exception ex) {
            e.a(-2, String.valueOf(ex.getMessage()));
            return;
        }
        if (app == null) {
            e.a(-3, "no version in the reply");
        } else if (app.c > installed) {
            e.a(app);
            showDialog(activity, app);
        } else {
            e.a();
        }
    }

    private void showDialog(final Activity activity, final com.dou361.update.a.a_2 app) {
        int layout = com.dou361.update.e.e.b;
        if (activity.isFinishing() || layout == 0) {
            return;
        }
        View view = LayoutInflater.from(activity).inflate(layout, null);
        text(view, "update_version", app.d);
        text(view, "update_desc", app.a);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view)
                .setCancelable(!app.f).create();
        find(view, "update_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.b)));
                } catch (ActivityNotFoundException ignored) {
                }
                dialog.dismiss();
            }
        });
        find(view, "update_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (f != null) {
                    f.a(app.f);
                }
            }
        });
        dialog.show();
    }

    private static View find(View root, String name) {
        return root.findViewById(root.getResources().getIdentifier(name, "id", root.getContext().getPackageName()));
    }

    private static void text(View root, String name, String value) {
        ((TextView) find(root, name)).setText(value);
    }
}
