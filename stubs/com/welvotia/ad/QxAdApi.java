// Stand-in for the optional ad module (com.welvotia.ad, loaded by QxAdManager through reflection),
// an ad service that can't be had here. Plain stand-in: it shows no ad, it only records the calls.
package com.welvotia.ad;

import android.app.Application;
import android.content.Context;

import com.welvotia.common.qxad.impl.AdShowCallBack;
import com.welvotia.common.qxad.impl.QxAdService;

import java.util.ArrayList;
import java.util.List;

public class QxAdApi implements QxAdService {

    /** Names of the calls received, in order ("initAd", "showAd"); read by tests. */
    public static final List<String> calls = new ArrayList<>();
    public static Application lastApplication;
    public static AdShowCallBack lastShowCallBack;

    public QxAdApi() {
    }

    @Override
    public void initAd(Application application, Context applicationContext) {
        lastApplication = application;
        synchronized (calls) {
            calls.add("initAd");
        }
    }

    @Override
    public void showAd(AdShowCallBack callBack) {
        lastShowCallBack = callBack;
        synchronized (calls) {
            calls.add("showAd");
        }
    }
}
