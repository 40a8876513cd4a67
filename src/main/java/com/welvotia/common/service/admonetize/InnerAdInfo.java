/*
 * Extends an ad info record with display and playback fields. It copies the four position and type
 * fields from a given QxAdInfo, and it starts play_duration at 0 and play_count at 1.
 */
package com.welvotia.common.service.admonetize;

public class InnerAdInfo extends QxAdInfo {
    public String display_type;
    public String platform_app_id;
    public int play_duration = 0;
    public int play_count=1;

    public InnerAdInfo(QxAdInfo info) {
        this.display_position_name = info.display_position_name;
        this.display_type_id = info.display_type_id;
        this.display_type_ids = info.display_type_ids;
        this.display_position_id = info.display_position_id;
    }
}
