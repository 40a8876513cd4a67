/*
 * Holds init inputs, a landscape flag and the ResultInfo from the init request, both filled
 * through setters.
 */
package com.welvotia.common.model;

import com.welvotia.utils.httpdns.ResultInfo;

/**
 * 初始化参数
 */
public class JHInitParams {
    private boolean landScape;//是否横屏
    private ResultInfo resultInfo;//融合初始化接口返回

    public void setLandScape(boolean landScape) {
        this.landScape = landScape;
    }

    public void setResultInfo(ResultInfo resultInfo) {
        this.resultInfo = resultInfo;
    }
}
