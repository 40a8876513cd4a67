package com.welvotia.common.service.admonetize;

/**
 * 广告变现观察者
 */
public interface AdMonetizeOberver {
}
