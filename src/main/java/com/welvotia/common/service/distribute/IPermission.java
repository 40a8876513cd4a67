/*
 * Matches Activity.onRequestPermissionsResult, so grantResults lines up index by index with
 * permissions.
 */
package com.welvotia.common.service.distribute;

/**
 * 权限申请结果转发
 */
public interface IPermission {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
