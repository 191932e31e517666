package com.caltezo.ok.update;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.dou361.update.c_2;
import com.dou361.update.e.c;
import com.dou361.update.e.e;
import com.caltezo.huzhu.R;
import com.caltezo.ok.update.bean.CheckReq;
import com.caltezo.ok.update.bean.CheckResp;
import com.caltezo.ok.update.tracker.ActivityTracker;

import java.util.Map;

public class UpdateManager {
    private static boolean debugMode;
    private static boolean initialized;
    private static boolean updateHandled;
    private static boolean updateAvailable;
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

    public static void checkUpdate(Context context) {
        ActivityTracker.register(context);
        CheckReq param = new CheckReq();
        param.appid = 3;
        try {
            param.versionCode = c.a(context.getApplicationContext());
        } catch (PackageManager.NameNotFoundException e) {
            UpdateManager.class.getSimpleName();
            e.getMessage();
        }
        String url = (debugMode ? "http://localtest.service.example" : "https://www.service.example") + "/api/checkVersionNew.do" + "?" + param.convertToParams();
        c_2.d = new c_2(context);
        c_2 updateAppManager = c_2.a();
        e.a(0);
        updateAppManager.a = url;
        updateAppManager.c = new com.dou361.update.a_2() {
            @Override
            public Object a(String json) {
                CheckResp update = JSON.parseObject(json, CheckResp.class);
                if (null == update) {
                    return null;
                }
                com.dou361.update.a.a_2 appBean = new com.dou361.update.a.a_2();
                appBean.c = update.app.versionCode;
                appBean.d = update.app.versionName;
                appBean.e = update.app.apkSize;
                appBean.a = CheckResp.noHtml(update.app.desc);
                appBean.b = update.app.url;
                appBean.f = update.app.forced > 0;
                return appBean;
            }

        };
        updateAppManager.e = new DefaultUpdateListener();
        updateAppManager.f = new com.dou361.update.c.a_2() {
            @Override
            public void a(boolean shouldExit) {
                // 关闭所有已记录的 Activity 并退出应用
                if (shouldExit) {
                    for (Map.Entry<String, Activity> entry : ActivityTracker.getInstance().activities.entrySet()) {
                        entry.getValue().finish();
                    }
                    System.exit(0);
                }
            }
        };
        e.a(dialogLayoutRes);
        initialized = true;
    }

    public static void checkUpdateSilently(Activity context) {
        if (!initialized || updateHandled) {
            return;
        }
        c_2 updateAppManager = c_2.a();
        updateAppManager.h = com.dou361.update.d.b.b;
        updateAppManager.e = new DefaultUpdateListener();
        c_2.a(context);
    }

    public static void checkUpdateManually(Activity context) {
        if (!initialized) {
            return;
        }
        c_2 updateAppManager = c_2.a();
        updateAppManager.h = com.dou361.update.d.b.a;
        updateAppManager.e = new DefaultUpdateListener();
        c_2.a(context);
    }

    public static void setUpdateCallback(UpdateCallback callback) {
        updateCallback = callback;
    }

    public static UpdateCallback getUpdateCallback() {
        return updateCallback;
    }

    public static final class DefaultUpdateListener extends com.dou361.update.c.b {
        @Override
        public void a(com.dou361.update.a.a_2 result) {
            updateHandled = true;
            updateAvailable = true;
            if (null != updateCallback) {
                updateCallback.onUpdateAvailable();
                setUpdateCallback(null);
            }
        }

        @Override
        public void a() {
            updateHandled = true;
            updateAvailable = false;
            if (null != updateCallback) {
                updateCallback.onNoUpdate();
                setUpdateCallback(null);
            }
        }

        @Override
        public void a(int code, String error) {
            if (null != updateCallback) {
                updateCallback.onError();
                setUpdateCallback(null);
            }
        }
    }
}
