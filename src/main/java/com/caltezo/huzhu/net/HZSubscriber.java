/*
 * Base RxJava subscriber for MaoResponse batches that routes each result to onResponse, onFail or
 * onException, calling loadCompletedBefore first in every path except onCompleted. Before onFail
 * it handles two failure codes: one triggers a silent update check on the top activity, and the
 * other logs the account out through AccountSet.
 */
package com.caltezo.huzhu.net;

import com.caltezo.huzhu.base.BaseApplication;
import com.caltezo.huzhu.model.AccountSet;
import com.caltezo.ok.update.UpdateManager;

import rx.Subscriber;

public abstract class HZSubscriber extends Subscriber<MaoResponse> {

    public HZSubscriber() {

    }


    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        loadCompletedBefore();
        onException(e);
    }

    @Override
    public void onNext(MaoResponse maoResponse) {
        loadCompletedBefore();
        if (maoResponse.isSuccess()) {
            onResponse(maoResponse);
        } else {
            // getFailResult never returns null, so a failure without an error object reads code 0
            // and matches neither case.
            switch (maoResponse.getFailResult().code) {
                case 109://强制更新APP
                    forceUpdate();
                    break;
                case 208://未登录
                    clearAccount();
                    break;
            }
            onFail(maoResponse.getFailResult());
        }
    }

    private void clearAccount() {
        AccountSet.getInstance().doAfterLogout();
    }

    private void forceUpdate() {
        if (BaseApplication.getTopActivity() != null)
            UpdateManager.checkUpdateSilently(BaseApplication.getTopActivity());
    }

    public void loadCompletedBefore() {

    }

    public abstract void onResponse(MaoResponse maoResponse);

    public abstract void onFail(MaoResponse.FailResult failResult);

    public abstract void onException(Throwable e);

}
