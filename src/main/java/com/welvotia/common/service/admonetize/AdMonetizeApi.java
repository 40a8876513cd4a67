/*
 * Lazily created singleton whose constructor is private, so getInstance is the only way to obtain
 * it. It holds a switch flag that starts false and a single observer reference.
 */
package com.welvotia.common.service.admonetize;

import android.content.Context;

public class AdMonetizeApi {

    private boolean apiSwitch = false;

    private AdMonetizeOberver adMonetizeOberver;

    private static AdMonetizeApi adMonetizeApi;

    public static AdMonetizeApi getInstance() {
        if (adMonetizeApi == null) {
            adMonetizeApi = new AdMonetizeApi();
        }
        return adMonetizeApi;
    }

    private AdMonetizeApi() {
    }

    @Deprecated
    public void initSDK(Context applicationContext) {


    }

    public void initAcSDK(Context applicationContext) {


    }


}
