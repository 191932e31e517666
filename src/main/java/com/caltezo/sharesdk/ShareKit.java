/*
 * Initializes ShareSDK with the given context and returns a new one-key share panel for the caller
 * to set up.
 */
package com.caltezo.sharesdk;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

public final class ShareKit {

    public static OnekeyShare createOneKeyShare(Context context) {
        ShareSDK.initSDK(context);
        return new OnekeyShare();
    }
}
