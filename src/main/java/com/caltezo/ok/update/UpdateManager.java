/*
 * Checks a server for a newer app version and reports the result to a one-shot callback.
 * checkUpdate must run first: it builds the request URL, configures a fresh shared UpdateHelper
 * with a JSON parser, a listener and an exit handler, and marks the manager initialized.
 * checkUpdateSilently and checkUpdateManually do nothing before that. All state is static, so it
 * lasts for the whole process.
 */
package com.caltezo.ok.update;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.dou361.update.UpdateHelper;
import com.dou361.update.UpdateParser;
import com.dou361.update.bean.Update;
import com.dou361.update.listener.ExitListener;
import com.dou361.update.listener.UpdateListener;
import com.dou361.update.type.UpdateType;
import com.dou361.update.util.DialogConfig;
import com.dou361.update.util.VersionUtil;
import com.caltezo.huzhu.R;
import com.caltezo.ok.update.bean.CheckReq;
import com.caltezo.ok.update.bean.CheckResp;
import com.caltezo.ok.update.tracker.ActivityTracker;

import java.util.Map;

public class UpdateManager {
    private static boolean debugMode;
    private static boolean initialized;
    /**
     * Set once a check reports an update or no update, never on error; after that
     * checkUpdateSilently returns at once.
     */
    private static boolean updateHandled;
    private static boolean updateAvailable;
    /**
     * Read by checkUpdate; it stays 0 until setDialogLayout runs, so call setDialogLayout first to
     * get the custom dialog.
     */
    private static int dialogLayoutRes;
    private static UpdateCallback updateCallback;

    public interface UpdateCallback {
        void onUpdateAvailable();

        void onNoUpdate();

        void onError();
    }

    public static void setDialogLayout() {
        dialogLayoutRes = R.layout.dlg_update;
    }

    /**
     * Only prepares the helper and performs no check itself. If the version code cannot be read,
     * versionCode keeps the CheckReq default.
     */
    public static void checkUpdate(Context context) {
        ActivityTracker.register(context);
        CheckReq param = new CheckReq();
        param.appid = 3;
        try {
            param.versionCode = VersionUtil.getVersionCode(context.getApplicationContext());
        } catch (PackageManager.NameNotFoundException e) {
            UpdateManager.class.getSimpleName();
            e.getMessage();
        }
        // debugMode picks the test host, otherwise the live one; the query string is built by the
        // request bean.
        String url = (debugMode ? "http://localtest.service.example" : "https://www.service.example") + "/api/checkVersionNew.do" + "?" + param.convertToParams();
        UpdateHelper.instance = new UpdateHelper(context);
        UpdateHelper updateAppManager = UpdateHelper.getInstance();
        DialogConfig.setLayout(0);
        updateAppManager.checkUrl = url;
        updateAppManager.parser = new UpdateParser() {
            @Override
            public Object parse(String json) {
                CheckResp update = JSON.parseObject(json, CheckResp.class);
                if (null == update) {
                    return null;
                }
                Update appBean = new Update();
                appBean.versionCode = update.app.versionCode;
                appBean.versionName = update.app.versionName;
                appBean.apkSize = update.app.apkSize;
                appBean.description = CheckResp.noHtml(update.app.desc);
                appBean.downloadUrl = update.app.url;
                // Any positive value, such as 1, makes the update mandatory; 0 or a negative value
                // does not.
                appBean.forced = update.app.forced > 0;
                return appBean;
            }

        };
        updateAppManager.listener = new DefaultUpdateListener();
        updateAppManager.exitListener = new ExitListener() {
            @Override
            public void onDialogClosed(boolean shouldExit) {
                // 关闭所有已记录的 Activity 并退出应用
                if (shouldExit) {
                    for (Map.Entry<String, Activity> entry : ActivityTracker.getInstance().activities.entrySet()) {
                        entry.getValue().finish();
                    }
                    System.exit(0);
                }
            }
        };
        DialogConfig.setLayout(dialogLayoutRes);
        initialized = true;
    }

    public static void checkUpdateSilently(Activity context) {
        // Skipped before checkUpdate and after any found or no-update result; after an error a
        // later call may check again.
        if (!initialized || updateHandled) {
            return;
        }
        UpdateHelper updateAppManager = UpdateHelper.getInstance();
        updateAppManager.updateType = UpdateType.SILENT;
        // A new listener each time; it keeps no state of its own and reads and clears the shared
        // static callback.
        updateAppManager.listener = new DefaultUpdateListener();
        UpdateHelper.check(context);
    }

    public static void checkUpdateManually(Activity context) {
        // Manual checks ignore updateHandled, so the user can ask again after an earlier result.
        if (!initialized) {
            return;
        }
        UpdateHelper updateAppManager = UpdateHelper.getInstance();
        updateAppManager.updateType = UpdateType.MANUAL;
        updateAppManager.listener = new DefaultUpdateListener();
        UpdateHelper.check(context);
    }

    public static void setUpdateCallback(UpdateCallback callback) {
        updateCallback = callback;
    }

    public static UpdateCallback getUpdateCallback() {
        return updateCallback;
    }

    /**
     * Each result reaches the current callback at most once, because it is cleared after firing;
     * call setUpdateCallback again before the next check that needs to be notified.
     */
    public static final class DefaultUpdateListener extends UpdateListener {
        @Override
        public void onUpdateFound(Update result) {
            updateHandled = true;
            updateAvailable = true;
            if (null != updateCallback) {
                updateCallback.onUpdateAvailable();
                setUpdateCallback(null);
            }
        }

        @Override
        public void onNoUpdate() {
            updateHandled = true;
            updateAvailable = false;
            if (null != updateCallback) {
                updateCallback.onNoUpdate();
                setUpdateCallback(null);
            }
        }

        @Override
        public void onCheckError(int code, String error) {
            // Errors leave updateHandled and updateAvailable unchanged.
            if (null != updateCallback) {
                updateCallback.onError();
                setUpdateCallback(null);
            }
        }
    }
}
