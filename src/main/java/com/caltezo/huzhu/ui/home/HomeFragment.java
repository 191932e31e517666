/*
 * Shows the home web page and drives its presenter across the fragment lifecycle. onCreate builds
 * the presenter and joins the event bus, and onViewCreated binds the web layout and calls execute
 * to load the home URL. Becoming visible asks the page to refresh itself, a RefreshHomeFragment
 * event reloads the home URL, and onDestroy leaves the bus and releases the presenter.
 */
package com.caltezo.huzhu.ui.home;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.caltezo.huzhu.R;
import com.caltezo.huzhu.base.BaseApplication;
import com.caltezo.huzhu.base.BaseFragment;
import com.caltezo.huzhu.model.RefreshHomeFragment;
import com.caltezo.huzhu.ui.WebActivity;
import com.caltezo.huzhu.util.AppUtils;
import com.caltezo.huzhu.widget.WebLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeFragment extends BaseFragment implements HomeContract.HomeView {

    @Override
    public final void setPresenter(HomeContract.HomePresenter presenter) {
        this.presenter = presenter;
    }

    private HomeContract.HomePresenter presenter;
    private WebLayout webLayout;
    private Handler handler = new Handler();

    public HomeFragment() {

    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter's constructor also calls setPresenter with itself, so this assignment and
        // that callback fill the same field.
        presenter = new HomePresenterImpl(this);
        EventBus.getDefault().register(this);
    }

    @Override public void onResume() {
        super.onResume();
        if (!isHidden()) {
            // After a resume with BaseApplication.wxPaying set, the page is fully reloaded and the
            // flag is cleared, so later resumes go back to the lighter onShown call.
            if (BaseApplication.wxPaying) {
                presenter.refresh();
                BaseApplication.wxPaying = false;
            } else {
                presenter.onShown();
            }
        }
    }

    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            presenter.onShown();
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fg_home, null);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webLayout = (WebLayout) view.findViewById(R.id.wl_home);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webLayout.getLayoutParams();

        // One dp in pixels, rounded by adding 0.5 before the int cast; at density 3.0 it is 3.5,
        // which casts to 3.
        float oneDpPx = 1 * getActivity().getResources().getDisplayMetrics().density + 0.5f;
        // A negative top margin pulls the web layout up by the status bar height plus one dp, so
        // it draws beneath the status bar.
        params.setMargins(0, -AppUtils.getStatusBarHeight() - (int) oneDpPx, 0, 0);

        presenter.bindWebLayout(webLayout);
        presenter.execute();
    }

    @Override public void onDestroy() {
        EventBus.getDefault().unregister(this);
        presenter.release();
        super.onDestroy();
    }

    @Override public final void loadUrl(String url) {
        webLayout.loadUrl(url);
    }

    @Override public final void openUrl(final String url) {
        // Posting defers the activity start to a later message on the handler's looper instead of
        // starting it inside the caller.
        handler.post(new Runnable() {
            @Override public void run() {
                WebActivity.start(getActivity(), url);
            }
        });
    }

    @Subscribe
    public void onReceiveRefresh(RefreshHomeFragment rf) {
        presenter.refresh();
    }
}
