/*
 * Loads an ad service implementation by its class name through reflection, caches it, and forwards
 * init and show calls to it from a single shared manager. Call initAd before showAd, because
 * showAd uses the cached service directly. getCommonInterfaceImpl reuses the cached instance once
 * a load has succeeded, and it returns null while loading keeps failing.
 */
package com.welvotia.common.qxad;

import android.app.Application;
import android.content.Context;

import com.welvotia.common.qxad.impl.AdShowCallBack;
import com.welvotia.common.qxad.impl.QxAdService;

public class QxAdManager {

    /**
     * Created on the first getInstance call and returned unchanged by every later call.
     */
    private static  QxAdManager qxAdManager;

    /**
     * Assigned both by getCommonInterfaceImpl and by initAd, so after one successful load the
     * class is never resolved again.
     */
    QxAdService mAdImpl;

    public  static QxAdManager getInstance() {
        if (qxAdManager == null) {
            qxAdManager = new QxAdManager();
        }
        return  qxAdManager;
    }

    /**
     * Resolves the implementation and initializes it in one step; does nothing if the class
     * cannot be loaded (the error is printed by getCommonInterfaceImpl).
     */
    public void initAd(Application application,Context applicationContext) {
        if ((mAdImpl = getCommonInterfaceImpl(applicationContext)) != null)
            mAdImpl.initAd(application,applicationContext);
    }

    public void showAd(AdShowCallBack callBack) {
        mAdImpl.showAd(callBack);
    }


    public QxAdService getCommonInterfaceImpl(Context context) {
        try {
            if (mAdImpl == null) {
                // newInstance needs an accessible no-argument constructor. The cast to QxAdService
                // is not covered by the catch blocks below.
                mAdImpl = (QxAdService) Class.forName("com.welvotia.ad.QxAdApi").newInstance();
            }
            return mAdImpl;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
       return mAdImpl;
    }
}
