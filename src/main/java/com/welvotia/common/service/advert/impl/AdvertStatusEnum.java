package com.welvotia.common.service.advert.impl;

/**
 * 上报给广告观察者的事件
 */
public enum AdvertStatusEnum {
    /**
     * Observers may branch on these values, so a new value needs handling there too.
     */
    APPLICATION_INIT,//Application 创建
    SDK_INIT,//SDK 初始化
    ON_REQUEST_PERMISSIONS,//权限申请结果
    SDK_CREATE_ORDER,//下单
    GAME_CREATE_ROLE,//创建角色
    GAME_UPDATE_LEVEL,//角色升级
    ON_RESUME,
    ON_PAUSE,
    ON_DESTROY,
    SDK_LOGIN,//登录
    SDK_USER_ID,//用户id
    SDK_REGISTER,//注册
    SDK_PAY_FINISH//支付完成
}
