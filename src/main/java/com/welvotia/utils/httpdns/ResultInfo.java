/*
 * Plain holder for one parsed API reply; its fields are public and unchecked, and toString()
 * prints all four for logging.
 */
package com.welvotia.utils.httpdns;

/**
 * 接口返回结果：code(0为成功)、msg、解密后的data、服务器ts
 */
public class ResultInfo {
    public int code;
    public String msg;
    public String data;
    public String time;

    public ResultInfo() {
    }

    @Override
    public String toString() {
        return "ResultInfo{code=" + code + ", msg='" + msg + "', data='" + data + "', time='" + time + "'}";
    }
}
