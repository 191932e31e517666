/*
 * Contract through which a presenter of type T is handed to the object that uses it.
 */
package com.caltezo.huzhu.base;

public interface ResultCallback<T> {
    void setPresenter(T presenter);
}
