/*
 * Bare result holder with a status code and a description, both assigned directly with no checks.
 */
package com.welvotia.common.model;

/**
 * 充值结果
 */
public class CommonBackChargeInfo {
    public int statusCode;
    public String desc;
}
