/*
 * Both static checks ignore their arguments and return false, so callers always get a negative
 * answer.
 */
package com.welvotia.common.service.advert.config;

import android.content.Context;

public class AdvertConfig {


    @Deprecated
    public static boolean getMoneyMin(Context context ,int amount) {

        return false;
    }

    public static boolean getAdvertChannel(Context context, String channel){



        return false;
    }
}
