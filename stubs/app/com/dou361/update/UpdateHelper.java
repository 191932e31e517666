/*
 * Replacement for the app-update library that UpdateManager drives (not served here): fetches the
 * check URL, parses it with the given parser, compares with the installed versionCode, reports to
 * the listener and shows the update dialog.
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

import com.dou361.update.bean.Update;
import com.dou361.update.listener.ExitListener;
import com.dou361.update.listener.UpdateListener;
import com.dou361.update.type.UpdateType;
import com.dou361.update.util.DialogConfig;
import com.dou361.update.util.VersionUtil;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The update checker. The system property "update.origin" (for example "http://127.0.0.1:8080")
 * replaces the scheme, host and port of the check URL.
 */
public class UpdateHelper {

    public static UpdateHelper instance;

    /** the check URL */
    public String checkUrl;
    /** turns the reply into an Update */
    public UpdateParser parser;
    /** told of the outcome */
    public UpdateListener listener;
    /** told whether the app must exit when the update dialog is closed */
    public ExitListener exitListener;
    /** how the check was started */
    public UpdateType updateType = UpdateType.SILENT;

    private final Context context;
    private final OkHttpClient client = new OkHttpClient();

    public UpdateHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UpdateHelper getInstance() {
        return instance;
    }

    /**
     * Checks in the background and reports on the main thread.
     */
    public static void check(final Activity activity) {
        final UpdateHelper manager = instance;
        final Handler main = new Handler(Looper.getMainLooper());
        final String url = manager.requestUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = manager.client.newCall(new Request.Builder().url(url).build()).execute();
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        throw new IllegalStateException("HTTP " + response.code());
                    }
                    final Update app = (Update) manager.parser.parse(body);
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
                            manager.listener.onCheckError(-1, String.valueOf(ex.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }

    private String requestUrl() {
        String origin = System.getProperty("update.origin");
        HttpUrl url = HttpUrl.parse(checkUrl);
        if (origin == null || url == null) {
            return checkUrl;
        }
        return origin + url.encodedPath() + (url.encodedQuery() == null ? "" : "?" + url.encodedQuery());
    }

    private void deliver(Activity activity, Update app) {
        int installed;
        try {
            installed = VersionUtil.getVersionCode(context);
        } catch (Exception ex) {
            listener.onCheckError(-2, String.valueOf(ex.getMessage()));
            return;
        }
        if (app == null) {
            listener.onCheckError(-3, "no version in the reply");
        } else if (app.versionCode > installed) {
            listener.onUpdateFound(app);
            showDialog(activity, app);
        } else {
            listener.onNoUpdate();
        }
    }

    private void showDialog(final Activity activity, final Update app) {
        int layout = DialogConfig.layout;
        if (activity.isFinishing() || layout == 0) {
            return;
        }
        View view = LayoutInflater.from(activity).inflate(layout, null);
        text(view, "update_version", app.versionName);
        text(view, "update_desc", app.description);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view)
                .setCancelable(!app.forced).create();
        find(view, "update_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.downloadUrl)));
                } catch (ActivityNotFoundException ignored) {
                }
                dialog.dismiss();
            }
        });
        find(view, "update_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (exitListener != null) {
                    exitListener.onDialogClosed(app.forced);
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
