/*
 * Public fields for one ad slot, with display_type_ids held beside the single display_type_id.
 */
package com.welvotia.common.service.admonetize;

/**
 * 广告位信息
 */
public class QxAdInfo {
    public String display_position_name;//广告位名称
    public String display_type_id;//广告类型id
    public String display_type_ids;
    public String display_position_id;//广告位id
}
