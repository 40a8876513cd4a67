/*
 * One call with no arguments; it carries no user data, only the fact that it was made.
 */
package com.welvotia.common.service.distribute;

/**
 * 渠道可选能力：服务器返回是新注册用户时通知渠道
 */
public interface IAdvert {
    void setRegister();
}
