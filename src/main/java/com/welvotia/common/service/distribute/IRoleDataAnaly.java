/*
 * Two role events, creation and level-up, each given the current Activity and the full JHRoleData.
 */
package com.welvotia.common.service.distribute;

import android.app.Activity;

import com.welvotia.common.model.JHRoleData;

/**
 * 角色数据上报（创建、升级）
 */
public interface IRoleDataAnaly {
    void roleCreate(Activity activity, JHRoleData data);

    void roleLevelUpdate(Activity activity, JHRoleData data);
}
