/*
 * Lazily created singleton with no state or behaviour beyond returning its one instance.
 */
package com.caltezo.huzhu.model;

public class RefreshHomeFragment {

    private static RefreshHomeFragment INSTANCE;

    public static RefreshHomeFragment getInstance() {
        if (INSTANCE == null)
            INSTANCE = new RefreshHomeFragment();
        return INSTANCE;
    }

}
