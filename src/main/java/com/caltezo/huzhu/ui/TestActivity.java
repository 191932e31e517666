/*
 * Test screen whose public methods taking a View have the signature Android uses for click
 * handlers declared in a layout. Each API test builds one request object and hands it to request,
 * which shows a loading indicator, hides it in loadCompletedBefore, prints exceptions, and shows a
 * failure dialog only while the screen is resumed. The share tests use ShareSDK's one-key share
 * panel, a direct WeChat text share without UI, and WeChat authorization through ShareHelper,
 * which is released on destroy.
 */
package com.caltezo.huzhu.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

import com.caltezo.huzhu.R;
import com.caltezo.huzhu.base.BaseActivity;
import com.caltezo.huzhu.net.HZSubscriber;
import com.caltezo.huzhu.net.MaoApi;
import com.caltezo.huzhu.net.MaoRequest;
import com.caltezo.huzhu.net.MaoResponse;
import com.caltezo.huzhu.net.api.AuthApi;
import com.caltezo.huzhu.net.api.LoginApi;
import com.caltezo.huzhu.net.api.LogoutApi;
import com.caltezo.huzhu.net.api.ProductAllApi;
import com.caltezo.huzhu.net.api.SecretCodeApi;
import com.caltezo.huzhu.net.api.UserInfoApi;
import com.caltezo.huzhu.widget.FailResultDialog;
import com.caltezo.sharesdk.ShareKit;
import com.caltezo.sharesdk.ShareHelper;

import java.util.HashMap;

/**
 * 【测试页面】
 */
public class TestActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, TestActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_test);
    }

    private void request(MaoApi api) {
        // Every test request goes through here, so only one loading indicator and one failure
        // handling path are used.
        showLoading(null);
        addSubscription(MaoRequest.create().addAPI(api).send().subscribe(
                new HZSubscriber() {
                    @Override
                    public final void onResponse(MaoResponse resp) {
                    }

                    @Override
                    public final void onException(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public final void onFail(MaoResponse.FailResult result) {
                        if (resumed) {
                            // The dialog is added to the inherited dialogs list, and the resumed
                            // check keeps it from opening on a paused screen.
                            FailResultDialog dialog = new FailResultDialog(TestActivity.this, result).showFailure();
                            dialogs.add(dialog);
                        }
                    }

                    @Override
                    public final void loadCompletedBefore() {
                        hideLoading();
                    }
                }
        ));
    }

    public void testSecretCode(View view) {
        request(new SecretCodeApi("13000000000"));
    }

    public void testProducts(View view) {
        request(new ProductAllApi());
    }

    public void testLogin(View view) {
        request(new LoginApi("13000000000", "000000"));
    }

    public void testLogout(View view) {
        request(new LogoutApi());
    }

    public void testAuth(View view) {
        request(new AuthApi("张三", "110101199001010000"));
    }

    public void testMine(View view) {
        request(new UserInfoApi());
    }

    public void testOneKeyShare(View view) {
        // The share panel is built by ShareKit for this activity, given a title, text and link,
        // and then shown.
        OnekeyShare oks = ShareKit.createOneKeyShare(this);
        oks.setTitle("标题标题");
        oks.setText("我是分享文本，啦啦啦~");
        oks.setUrl("http://sharesdk.cn");
        oks.show(this);
    }

    public void testShareWithoutUI(View view) {
        // test to share weixin
        ShareSDK.closeDebug();
        ShareSDK.initSDK(this);
        Wechat.ShareParams sp = new Wechat.ShareParams();
        sp.setTitle("测试分享的标题");
        sp.setText("测试分享的文本");
        sp.setUrl("http://sharesdk.cn");
        // SHARE_TEXT sends only the title, text and link set above, with no image.
        sp.setShareType(Platform.SHARE_TEXT);

        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.SSOSetting(true);
        wechat.share(sp);
    }

    public void testThirdPartyWechat(View view) {
        String platformName = Wechat.NAME;
        // On success the toast shows the user id, name, icon and gender read from the platform's
        // stored data, and failure or cancel shows its own toast.
        ShareHelper.getInstance().authorize(this, platformName, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                Toast.makeText(TestActivity.this,
                        "授权成功" + platform.getDb().getUserId() + " " + platform.getDb().getUserName() + " " +
                                platform.getDb().getUserIcon() + " " + platform.getDb().getUserGender(),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                Toast.makeText(TestActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform platform, int action) {
                Toast.makeText(TestActivity.this, "取消授权", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void testThirdPartyQQ(View view) {
        // QQ and Weibo aren't wired up, and these handlers only say so.
        Toast.makeText(this, "QQ未集成", Toast.LENGTH_SHORT).show();
    }

    public void testThirdPartySina(View view) {
        Toast.makeText(this, "微博未集成", Toast.LENGTH_SHORT).show();
    }

    public void clearThirdParty(View view) {
        ShareHelper.getInstance();
        // Clears the stored third-party authorization for this context.
        ShareHelper.clearAuthorization(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the ShareHelper instance that the authorization test uses, before the activity
        // is destroyed.
        ShareHelper.getInstance().release();
        super.onDestroy();
    }
}
