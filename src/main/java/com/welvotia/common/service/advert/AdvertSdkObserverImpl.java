/*
 * Fans advert status events out to the registered observers. Delivery follows HashSet iteration
 * order, so observers get no fixed order. getInstance sets the package flag when it creates the
 * singleton, and notifyAdvertReport returns early while that flag is false. reportRegisterEvent is
 * a shortcut that sends SDK_REGISTER with no payload.
 */
package com.welvotia.common.service.advert;

import android.content.Context;

import com.welvotia.common.service.advert.impl.AdvertStatusEnum;
import com.welvotia.utils.futils.LoggerUtil;

import java.util.HashSet;

public class AdvertSdkObserverImpl implements AdvertSdkObserverable {

    /**
     * Because this is a set, registering the same observer twice keeps a single entry, and one
     * remove call drops it.
     */
    private HashSet<AdvertSdkObserver> mSetAdvert= new HashSet<>();
    private static AdvertSdkObserverImpl advertImpl;
    private static boolean isAdvertPackage = false;

    public static AdvertSdkObserverImpl getInstance(Context context) {
        if (advertImpl == null) {
            isAdvertPackage = true;
            advertImpl = new AdvertSdkObserverImpl();
        }
        return advertImpl;
    }

    private AdvertSdkObserverImpl() {
    }

    @Override
    public void registerAdvert(AdvertSdkObserver jhObserver) {
        mSetAdvert.add(jhObserver);
    }

    @Override
    public void removeAdvert(AdvertSdkObserver jhObserver) {
        if (!mSetAdvert.isEmpty()) {
            mSetAdvert.remove(jhObserver);
        }
    }

    public void reportRegisterEvent(Context context) {
        notifyAdvertReport(context,AdvertStatusEnum.SDK_REGISTER,null);
    }


    @Override
    public void notifyAdvertReport(Context context,AdvertStatusEnum status, Object object) {

        if (!isAdvertPackage) {//不存在三方平台注册的Obversable时，则不用通知更新
            return;
        }

        if (!mSetAdvert.isEmpty()) {
            LoggerUtil.d("上报事件："+status);
            // Observers run one after another on the caller's thread, with the same context,
            // status and payload object.
            for (AdvertSdkObserver advert : mSetAdvert) {
                advert.reportAdvertEvent(context,status,object);
            }

        }
    }
}
