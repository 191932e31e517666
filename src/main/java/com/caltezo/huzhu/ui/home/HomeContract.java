/*
 * Defines the home screen's presenter and view: the presenter binds a web layout and reacts to
 * show, refresh and release, while the view loads or opens URLs.
 */
package com.caltezo.huzhu.ui.home;

import com.caltezo.huzhu.base.Callback;
import com.caltezo.huzhu.base.ResultCallback;
import com.caltezo.huzhu.widget.WebLayout;

public interface HomeContract {
    interface HomePresenter extends Callback {
        /**
         * 设置webLayout
         */
        void bindWebLayout(WebLayout webLayout);

        void onShown();

        void release();

        void refresh();
    }

    interface HomeView extends ResultCallback<HomePresenter> {
        void loadUrl(String url);

        void openUrl(String url);
    }
}
