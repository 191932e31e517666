/*
 * Takes the interval ticks for a self-closing failure dialog and dismisses the owner's dialog on
 * each tick; completion and errors are ignored.
 */
package com.caltezo.huzhu.widget;

import rx.Subscriber;

final class IntervalDismissSubscriber extends Subscriber {

    final FailResultDialog owner;

    IntervalDismissSubscriber(FailResultDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onCompleted() {
    }

    @Override
    public final void onError(Throwable e) {
    }

    @Override
    public final void onNext(Object o) {
        owner.dialog.dismiss();
    }
}
