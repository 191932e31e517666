/*
 * Main screen with a home tab and a mine tab, each backed by a fragment that is added once in
 * onCreate and afterwards switched by hide and show. During creation it also shows a launch
 * overlay that either fades out after two seconds or shows a three-page guide pager, depending on
 * a stored flag. Choosing the mine tab while logged out opens LoginActivity and sets
 * pendingMineTab, and the overridden showPendingFragment and onLoggedOut hooks then finish or
 * cancel that switch. currentTab changes only in highlightTab and stops repeated transactions.
 * Back goes to home first, then exits only on a second press within two seconds.
 */
package com.caltezo.huzhu.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.caltezo.huzhu.R;
import com.caltezo.huzhu.adapter.ViewPagerAdapter;
import com.caltezo.huzhu.base.BaseActivity;
import com.caltezo.huzhu.base.BaseApplication;
import com.caltezo.huzhu.base.BaseFragment;
import com.caltezo.huzhu.model.AccountSet;
import com.caltezo.huzhu.ui.fragment.MineFragment;
import com.caltezo.huzhu.ui.home.HomeFragment;
import com.caltezo.huzhu.util.FadeOutTask;
import com.caltezo.huzhu.util.TestSettingController;
import com.caltezo.ok.update.UpdateManager;
import com.caltezo.ok.util.PrefUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 【主页】
 */
public class MainActivity extends BaseActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    private TabLayout    tabLayout;
    private TabLayout.Tab homeTab, mineTab;
    private BaseFragment homeFragment, mineFragment;
    private boolean      pendingMineTab;
    private View guideView;
    private TestSettingController guideController;
    private int                   currentTab       = Tab.HOME;
    private Handler               handler          = new Handler();
    private boolean               backPressPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_main);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        guideView = findViewById(R.id.rl_main_guide);
        guideController = new TestSettingController(this, guideView);
        if (guideController.rootView != null) {
            guideController.rootView.setVisibility(View.VISIBLE);
            // With no stored value, the default true takes the fade-out path. The guide pager
            // appears only when the flag is stored as false, and the flag is then set to true, so
            // the next launch fades out instead.
            if (PrefUtil.getBoolean("guide_launch", true)) {
                // The FadeOutTask runs on the controller's own handler, and onDestroy clears that
                // handler so the task can't run after destruction.
                guideController.handler.postDelayed(new FadeOutTask(guideController), 2000L);
            } else {
                // 显示引导页
                PrefUtil.put("guide_launch", true);
                guideController.viewPager = (ViewPager) guideController.rootView.findViewById(R.id.vp_guide);
                List<ViewPagerAdapter.IconHolder> pages = new ArrayList<>();
                // Each IconHolder supplies one page's image through its icon field, so three
                // holders give three full-screen ImageView pages.
                pages.add(new ViewPagerAdapter.IconHolder());
                pages.add(new ViewPagerAdapter.IconHolder());
                pages.add(new ViewPagerAdapter.IconHolder());
                List<View> pageViews = new ArrayList<>();
                for (ViewPagerAdapter.IconHolder page : pages) {
                    ImageView imageView = new ImageView(guideController.context);
                    imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
                    imageView.setImageResource(page.icon);
                    pageViews.add(imageView);
                }
                ViewPagerAdapter adapter = new ViewPagerAdapter(pageViews);
                guideController.viewPager.setAdapter(adapter);
                guideController.viewPager.setVisibility(View.VISIBLE);
            }
        }
        tabLayout = (TabLayout) findViewById(R.id.tab_main);
        // Tabs at positions 0 and 1 come from the layout. Each tab's tag stores its Tab constant,
        // which the listener reads back, and the null checks cover a layout with fewer tabs.
        homeTab = tabLayout.getTabAt(0);
        if (homeTab != null) {
            homeTab.setTag(Tab.HOME).
                    setCustomView(R.layout.tab_home);
        }
        mineTab = tabLayout.getTabAt(1);
        if (mineTab != null) {
            mineTab.setTag(Tab.MINE).
                    setCustomView(R.layout.tab_mine);
        }
        homeFragment = HomeFragment.newInstance();
        mineFragment = MineFragment.newInstance();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public final void onTabSelected(TabLayout.Tab tab) {
                // Selections made by the user and selections made by highlightTab both arrive
                // here. The currentTab guard in selectTab turns the second kind into a no-op.
                selectTab((Integer) tab.getTag());
            }

            @Override
            public final void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public final void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // 使用隐藏显示切换 Fragment
        getFragmentManager().beginTransaction().
                add(R.id.fl_main_pager, mineFragment, MineFragment.class.getSimpleName()).
                add(R.id.fl_main_pager, homeFragment, HomeFragment.class.getSimpleName()).
                hide(mineFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the silent update check repeats each time the screen comes back
        // to the foreground.
        UpdateManager.checkUpdateSilently(this);
    }

    @Override
    protected final void showPendingFragment() {
        super.showPendingFragment();
        // If the mine tab was requested while logged out, this completes that switch now, and the
        // flag is cleared first so it happens only once.
        if (pendingMineTab) {
            pendingMineTab = false;
            selectTab(Tab.MINE);
        }
    }

    @Override
    protected final void onLoggedOut() {
        super.onLoggedOut();
        // A tap on mine left the tab bar showing mine while currentTab stayed HOME.
        // highlightTab(HOME) puts the bar back, and the following selectTab(HOME) does nothing
        // because currentTab is already HOME.
        if (pendingMineTab) {
            pendingMineTab = false;
            highlightTab(Tab.HOME);
        }
        selectTab(Tab.HOME);
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (guideController.handler != null) {
            guideController.handler.removeCallbacksAndMessages(null);
            guideController.handler = null;
        }
        super.onDestroy();
    }

    public final void selectTab(int tabIndex) {
        // Both branches act only when the tab actually changes, so re-selecting the current tab
        // sends no analytics event and runs no transaction.
        if (tabIndex == Tab.HOME && currentTab != Tab.HOME) {
            MobclickAgent.onEvent(BaseApplication.getInstance(), "tab_home");
            getFragmentManager().beginTransaction().hide(mineFragment).show(homeFragment).
                    commitAllowingStateLoss();
            highlightTab(Tab.HOME);
        } else if (tabIndex == Tab.MINE && currentTab != Tab.MINE) {
            // Logged-in users switch at once. Others are sent to LoginActivity from whichever
            // activity is on top, and pendingMineTab remembers the request.
            if (AccountSet.getInstance().isLogin()) {
                MobclickAgent.onEvent(BaseApplication.getInstance(), "tab_me");
                getFragmentManager().beginTransaction().hide(homeFragment).
                        show(mineFragment).commitAllowingStateLoss();
                highlightTab(Tab.MINE);
            } else {
                pendingMineTab = true;
                LoginActivity.start(BaseApplication.getTopActivity());
            }
        }
    }

    private void highlightTab(int tabIndex) {
        switch (tabIndex) {
            case Tab.HOME:
                // currentTab is set before select() on purpose. select() calls onTabSelected,
                // which calls selectTab, and that call finds the tab already current and returns
                // without another transaction.
                currentTab = Tab.HOME;
                homeTab.select();
                break;
            case Tab.MINE:
                currentTab = Tab.MINE;
                mineTab.select();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back on the mine tab only returns to home and never leaves the app.
        if (currentTab != Tab.HOME) {
            selectTab(Tab.HOME);
            return;
        }
        if (!backPressPending) {
            // The first press arms backPressPending and shows a toast, and after 2000 ms this
            // runnable disarms it. A second press inside that window reaches super.onBackPressed.
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    backPressPending = false;
                }
            }, 2000);
            Toast.makeText(this, getString(R.string.back_by_reclick), Toast.LENGTH_SHORT).show();
            backPressPending = true;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The constants match the tab positions passed to getTabAt, 0 for home and 1 for mine.
     */
    class Tab {
        final static int HOME      = 0;
        final static int MINE      = 1;
    }
}
