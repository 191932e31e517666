/*
 * Only the layout-id overload of setContentView calls initViews; setting a View directly does not
 * call it.
 */
package com.caltezo.huzhu.base;

/**
 * A screen that binds its views in initViews(), which runs right after setContentView.
 */
public class DefaultActivity extends BaseActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initViews();
    }

    protected void initViews() {
    }
}
