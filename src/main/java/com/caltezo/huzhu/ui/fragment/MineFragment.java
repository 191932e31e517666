/*
 * Shows the logged-in user's profile page: name, avatar, real-name status and three totals fetched
 * through UserInfoApi, plus rows that open web pages, activities, the dialer, a manual update
 * check or logout. onViewCreated binds the views and sends each registered row's tap to onClick.
 * onResume and onHiddenChanged call refreshUserInfo, which fills the page from AccountSet and a
 * network request, or clears it and switches MainActivity to tab 0 when no one is logged in. The
 * updating flag and handler are shared between the update callback built in onClick and onDestroy,
 * which cancels pending resets.
 */
package com.caltezo.huzhu.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.caltezo.huzhu.R;
import com.caltezo.huzhu.base.ActivityLauncher;
import com.caltezo.huzhu.base.BaseApplication;
import com.caltezo.huzhu.base.LoginRequiredFragment;
import com.caltezo.huzhu.common.Urls;
import com.caltezo.huzhu.model.Account;
import com.caltezo.huzhu.model.AccountSet;
import com.caltezo.huzhu.net.HZSubscriber;
import com.caltezo.huzhu.net.MaoRequest;
import com.caltezo.huzhu.net.MaoResponse;
import com.caltezo.huzhu.net.api.LogoutApi;
import com.caltezo.huzhu.net.api.UserInfoApi;
import com.caltezo.huzhu.ui.FeedbackActivity;
import com.caltezo.huzhu.ui.LoginActivity;
import com.caltezo.huzhu.ui.MainActivity;
import com.caltezo.huzhu.ui.RealNameActivity;
import com.caltezo.huzhu.ui.WebActivity;
import com.caltezo.huzhu.util.AppUtils;
import com.caltezo.huzhu.widget.FailResultDialog;
import com.caltezo.ok.common.CircleTransform;
import com.caltezo.ok.update.UpdateManager;
import com.caltezo.sharesdk.ShareHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

/**
 * "我的"  Fragment
 */
public class MineFragment extends LoginRequiredFragment implements View.OnClickListener {

    //头像
    private ImageView headerImage;
    /**
     * Only the ten rows given a listener in onViewCreated react to taps; username, servicePhone,
     * serviceTime and currentVersion only display text.
     */
    private TextView username, project, inviteFriend, commonProgram, applyForHelp, telephoneCounseling, servicePhone,
            feedback, serviceTime, about, update, currentVersion, logout,realNameAuth;
    TextView planCount;//成交方案
    TextView totalBalance;//累计盈利
    TextView totalRewardBalance;//累计推荐奖励的盈利
    /**
     * Right-arrow icon shown beside the username while real-name verification is missing; it is
     * loaded once in refreshUserInfo and then reused.
     */
    private Drawable arrowDrawable;

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to container, because the fragment manager
        // adds the returned view itself.
        return inflater.inflate(R.layout.fg_mine, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerImage = (ImageView) view.findViewById(R.id.iv_mine_header);
        username = (TextView) view.findViewById(R.id.tv_mine_username);
        project = (TextView) view.findViewById(R.id.tv_mine_project);
        inviteFriend = (TextView) view.findViewById(R.id.tv_mine_invite_friend);
        commonProgram = (TextView) view.findViewById(R.id.tv_mine_common_program);
        applyForHelp = (TextView) view.findViewById(R.id.tv_mine_apply_for_help);
        telephoneCounseling = (TextView) view.findViewById(R.id.tv_mine_telephone_counseling);
        servicePhone = (TextView) view.findViewById(R.id.tv_mine_service_phone);
        feedback = (TextView) view.findViewById(R.id.tv_mine_feedback);
        serviceTime = (TextView) view.findViewById(R.id.tv_mine_service_time);
        about = (TextView) view.findViewById(R.id.tv_mine_about);
        update = (TextView) view.findViewById(R.id.tv_mine_update);
        currentVersion = (TextView) view.findViewById(R.id.tv_mine_current_version);
        logout = (TextView) view.findViewById(R.id.tv_mine_logout);
        realNameAuth= (TextView) view.findViewById(R.id.tv_real_name_auth);
        planCount= (TextView) view.findViewById(R.id.tv_mine_plan_count);
        totalBalance= (TextView) view.findViewById(R.id.tv_mine_total_balance);
        totalRewardBalance= (TextView) view.findViewById(R.id.tv_mine_total_reward_balance);

        project.setOnClickListener(this);
        inviteFriend.setOnClickListener(this);
        commonProgram.setOnClickListener(this);
        applyForHelp.setOnClickListener(this);
        telephoneCounseling.setOnClickListener(this);
        feedback.setOnClickListener(this);
        about.setOnClickListener(this);
        update.setOnClickListener(this);
        logout.setOnClickListener(this);
        realNameAuth.setOnClickListener(this);

        // Both labels are cleared when the view is built, so any text set in the layout never
        // shows.
        servicePhone.setText("");
        serviceTime.setText("");
        String version = AppUtils.getVersionName();
        // The version line is only filled when AppUtils returns a non-empty name; otherwise the
        // layout's own text stays.
        if (!TextUtils.isEmpty(version))
            currentVersion.setText(getString(R.string.mine_current_version, version));

        //设置statusbar的高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later the placeholder view status_bar gets a height equal to the
            // status bar, so the page content starts below it. LinearLayout.LayoutParams is used,
            // so status_bar must sit inside a LinearLayout.
            int height = AppUtils.getStatusBarHeight();
            View statusbar = view.findViewById(R.id.status_bar);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            statusbar.setLayoutParams(params);
        }
    }

    @Override
    public void onDestroy() {
        // Dropping the queued runnables stops the delayed updating resets from running after the
        // fragment is gone. The handler is nulled, and the update callbacks create a new one if
        // they fire later.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // A check still running reports to the next Mine page's callback, not to this one.
        UpdateManager.setUpdateCallback(null);
        super.onDestroy();
    }

    /**
     * Set when a manual update check starts. Further taps on the update row do nothing until a
     * callback clears it again, 3000 ms after the result arrives.
     */
    boolean updating;
    /**
     * Created with the fragment and used only to delay the reset of updating.
     */
    Handler handler = new Handler();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_real_name_auth:
                MobclickAgent.onEvent(BaseApplication.getInstance(), "me_identify");
                ActivityLauncher.openActivity(getActivity(), RealNameActivity.class);
                break;
            case R.id.tv_mine_project:
                //project
                MobclickAgent.onEvent(BaseApplication.getInstance(), "me_myplans");
                WebActivity.start(getContext(), getString(R.string.mine_project), Urls.myPlanUrl);
                break;
            case R.id.tv_mine_invite_friend:
                //invitefriend
                MobclickAgent.onEvent(BaseApplication.getInstance(), "me_invite");
                WebActivity.start(getContext(), getString(R.string.mine_invite_friend), Urls.inviteUrl);
                break;
            case R.id.tv_mine_common_program:
                //commonprogram
                MobclickAgent.onEvent(BaseApplication.getInstance(), "");
                WebActivity.start(getContext(), getString(R.string.mine_common_program), Urls.questionUrl);
                break;
            case R.id.tv_mine_apply_for_help:
                //applyforhelp
                MobclickAgent.onEvent(BaseApplication.getInstance(), "me_apply");
                WebActivity.start(getContext(), getString(R.string.mine_apply_for_help), Urls.applyUrl);
                break;
            case R.id.tv_mine_telephone_counseling:
                //telephonecounseling
                MobclickAgent.onEvent(BaseApplication.getInstance(), "me_consult");
                AppUtils.dialPhone(getActivity(), "");
                break;
            case R.id.tv_mine_feedback:
                //feedback
                MobclickAgent.onEvent(BaseApplication.getInstance(), "me_feedback");
                ActivityLauncher.openActivity(getActivity(), FeedbackActivity.class);
                break;
            case R.id.tv_mine_about:
                //about
                MobclickAgent.onEvent(BaseApplication.getInstance(), "me_about");
                WebActivity.start(getContext(), getString(R.string.mine_about_OK), Urls.aboutUrl);
                break;
            case R.id.tv_mine_update:
                //update
                MobclickAgent.onEvent(BaseApplication.getInstance(), "me_update");
                // Example: tap at 0 s, result at 1 s, reset at 4 s. Taps between 0 s and 4 s start
                // no new check.
                if (!updating) {
                    updating = true;
                    // A callback that is already registered is left as it is. This fragment
                    // installs its own callback only when none is set, and only that callback
                    // clears updating.
                    if (UpdateManager.getUpdateCallback() == null) {
                        UpdateManager.setUpdateCallback(new UpdateManager.UpdateCallback() {
                            @Override
                            public void onUpdateAvailable() {
                                // The handler may have been nulled by onDestroy, so each callback
                                // recreates it before posting.
                                if (handler == null) handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        updating = false;
                                    }
                                }, 3000);
                            }

                            @Override
                            public void onNoUpdate() {
                                if (handler == null) handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        updating = false;
                                    }
                                }, 3000);
                                // The toast uses the application context, so it can still be shown
                                // if the result arrives after the fragment's activity has gone.
                                Toast.makeText(BaseApplication.getInstance(), R.string.latest_version, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError() {
                                if (handler == null) handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        updating = false;
                                    }
                                }, 3000);
                                Toast.makeText(BaseApplication.getInstance(), R.string.update_exception_please_try_again, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    UpdateManager.checkUpdateManually(getActivity());
                }
                break;
            case R.id.tv_mine_logout:
                //logout
                MobclickAgent.onEvent(BaseApplication.getInstance(), "me_logout");
                LogoutApi api = new LogoutApi();
                // addSubscription comes from the base class. The subscriber's callbacks run
                // whenever the request completes.
                addSubscription(MaoRequest.create().addAPI(api).send().subscribe(new HZSubscriber() {
                    @Override
                    public void onResponse(MaoResponse response) {
                        // On success the app leaves for the login screen without checking whether
                        // the fragment is still resumed.
                        goToLogin();
                    }

                    @Override
                    public void onFail(MaoResponse.FailResult failResult) {
                        // Failures are ignored while the base class's resumed flag is false, so no
                        // dialog opens over a page that is not in front.
                        if (!resumed) return;
                        // Failure code 208 is handled the same as success and goes to the login
                        // screen. Any other code shows a FailResultDialog, which is recorded in
                        // the base class's dialogs list.
                        if (failResult.code == 208) {
                            goToLogin();
                        } else {
                            dialogs.add(new FailResultDialog(getActivity(), failResult).showFailure());
                        }
                    }

                    @Override
                    public void onException(Throwable e) {
                    }
                }));
                break;

        }
    }

    /**
     * Releases the ShareHelper instance and clears its stored authorization before opening
     * LoginActivity. Both logout and the stats request reach this method.
     */
    final void goToLogin() {
        ShareHelper.getInstance().release();
        ShareHelper.clearAuthorization(getActivity());
        LoginActivity.start(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment still gets onResume, so the refresh is skipped then and runs in
        // onHiddenChanged once the fragment is shown.
        if (!isHidden()) refreshUserInfo();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) refreshUserInfo();
    }

    private void refreshUserInfo() {
        // When logged in, the page is filled from the current Account and then from the network.
        // Otherwise it is cleared and the host switches tabs.
        if (AccountSet.getInstance().isLogin()) {
            //获取用户头像,用户名
            Account account = AccountSet.getInstance().getCurrentAccount();
            username.setText(account.getUserName());//用户名
            //头像
            String url = account.getHeaderImageUrl();
            if (TextUtils.isEmpty(url)) {
                // Without an avatar URL the bundled default image is shown. Both branches apply
                // CircleTransform so the avatar is drawn as a circle.
                Glide.with(getActivity()).load(R.drawable.img_avatar).transform(new CircleTransform(getActivity())).into(headerImage);
            } else {
                Glide.with(getActivity()).load(url).asBitmap().centerCrop().transform(new CircleTransform(getActivity())).into(headerImage);
            }

            //设置实名认证状态
            if (AccountSet.getInstance().isRealName()) {
                // A verified user's label is made unclickable and the arrow beside the username is
                // removed. An unverified user gets a clickable label and the arrow.
                realNameAuth.setText(R.string.already_real_name);
                realNameAuth.setClickable(false);
                username.setCompoundDrawables(null,null,null,null);
            } else {
                realNameAuth.setText(R.string.no_real_name_auth);
                realNameAuth.setClickable(true);

                if (arrowDrawable == null){
                    arrowDrawable = getResources().getDrawable(R.drawable.icon_arrow_right);
                    // setCompoundDrawables draws a drawable within its existing bounds, so the
                    // bounds are set to its minimum size before first use.
                    arrowDrawable.setBounds(0,0,arrowDrawable.getMinimumWidth(),arrowDrawable.getMinimumHeight());
                }
                username.setCompoundDrawables(null,null,arrowDrawable,null);
            }

            //请求接口,获取(成交方案、累计盈利和收推荐奖励的盈利)
            final UserInfoApi api = new UserInfoApi();
            // Runs on every resume or unhide, so the three totals are fetched again each time the
            // page is shown.
            addSubscription(MaoRequest.create().addAPI(api).send().subscribe(new HZSubscriber() {
                @Override
                public void onResponse(MaoResponse response) {
                    UserInfoApi.Resp resp = api.getResp();
                    planCount.setText(getString(R.string.plan_count,resp.plan_count));//成交方案
                    // DecimalFormat("0.00") always shows two decimals and at least one integer
                    // digit. For example 1234.5 becomes "1234.50" and 0.126 becomes "0.13".
                    totalBalance.setText(getString(R.string.mine_total_balance, new DecimalFormat("0.00").format(resp.total_balance)));//累计盈利
                    totalRewardBalance.setText(getString(R.string.mine_reword_balance, new DecimalFormat("0.00").format(resp.total_reward_balance)));//收推荐奖励的盈利
                }


                @Override
                public void onFail(MaoResponse.FailResult failResult) {
                    if (!resumed) return;
                    // Same handling as a logout failure: code 208 sends the user to login, other
                    // failures show a dialog while resumed.
                    if (failResult.code  == 208){
                        goToLogin();
                    }else{
                        dialogs.add(new FailResultDialog(getActivity(), failResult).showFailure());
                    }
                }

                @Override
                public void onException(Throwable e) {
                }
            }));
        } else {
            // Clears the name, the real-name label and the avatar so nothing from a previous
            // account stays visible.
            username.setText("");
            realNameAuth.setText("");
            headerImage.setImageDrawable(null);
            ((MainActivity) getActivity()).selectTab(0);
        }
    }
}
