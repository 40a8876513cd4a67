package com.ixvotec.connector;

public final class R {

    public static final class color {
        public static final int color_base_line = 0x7f020003;
        public static final int color_black = 0x7f020004;
        public static final int color_blue = 0x7f020005;
        public static final int color_gary = 0x7f020006;
        public static final int color_gift_dialog = 0x7f020007;
        public static final int color_high_light_orange = 0x7f020008;
        public static final int color_light_orange = 0x7f020009;
        public static final int color_line = 0x7f02000A;
        public static final int color_orange = 0x7f02000B;
        public static final int color_progress = 0x7f02000C;
        public static final int color_red = 0x7f02000D;
        public static final int color_sign_background_canchoose = 0x7f02000E;
        public static final int color_sign_background_dischoose = 0x7f02000F;
        public static final int color_sign_background_ischoose = 0x7f020010;
        public static final int color_sign_clander = 0x7f020011;
        public static final int color_sign_text = 0x7f020012;
        public static final int color_status_bar = 0x7f020013;
        public static final int color_text_dischoose = 0x7f020014;
        public static final int color_transparent = 0x7f020015;
        public static final int color_white = 0x7f020016;
        public static final int dis_choose = 0x7f020017;

        private color() {}
    }

    public static final class drawable {
        public static final int dalvotor_alipay = 0x7f030001;
        public static final int dalvotor_back_black = 0x7f030002;
        public static final int dalvotor_commonsdk_dialog_close = 0x7f030003;
        public static final int dalvotor_commonsdk_dialog_tip = 0x7f030004;
        public static final int dalvotor_pay_stroke = 0x7f030006;
        public static final int dalvotor_splash = 0x7f030007;
        public static final int dalvotor_wxpay = 0x7f030008;
        public static final int progressbar_shape = 0x7f03000D;
        public static final int qianxi = 0x7f03000E;
        public static final int qxyx_base_btn_selector = 0x7f03000F;
        public static final int qxyx_dialog_white_bg = 0x7f030010;
        public static final int qxyx_goodcomment_close = 0x7f030011;
        public static final int qxyx_gray_btn_selector = 0x7f030012;
        public static final int qxyx_h5_loadding_anima = 0x7f030013;
        public static final int qxyx_h5_loading0 = 0x7f030014;
        public static final int qxyx_h5_loading1 = 0x7f030015;
        public static final int qxyx_h5_loading2 = 0x7f030016;
        public static final int qxyx_h5_loading3 = 0x7f030017;
        public static final int qxyx_h5_loading4 = 0x7f030018;
        public static final int qxyx_h5_loading5 = 0x7f030019;
        public static final int qxyx_h5_loading6 = 0x7f03001A;
        public static final int qxyx_h5_loading7 = 0x7f03001B;
        public static final int qxyx_header_close = 0x7f03001C;
        public static final int qxyx_login_register_gray_btn = 0x7f03001D;
        public static final int qxyx_login_register_gray_btn_click = 0x7f03001E;
        public static final int qxyx_text_color_3_selector = 0x7f03001F;
        public static final int qxyx_text_color_4_selector = 0x7f030020;
        public static final int qxyx_web_back = 0x7f030021;
        public static final int sdk_common_black = 0x7f030022;
        public static final int white_oval = 0x7f030023;

        private drawable() {}
    }

    public static final class id {
        public static final int amount = 0x7f040000;
        public static final int back = 0x7f040001;
        public static final int btnUpdateLater = 0x7f040002;
        public static final int btnUpdateNow = 0x7f040003;
        public static final int click_common = 0x7f040004;
        public static final int close_ignore_gift_tip = 0x7f040005;
        public static final int confi = 0x7f040006;
        public static final int good_common_img = 0x7f040007;
        public static final int dalvotor_commonsdk_notice_ad_close = 0x7f040008;
        public static final int dalvotor_commonsdk_notice_ad_img = 0x7f040009;
        public static final int dalvotor_loading_img = 0x7f04000A;
        public static final int dalvotor_loading_message = 0x7f04000B;
        public static final int ignore_gift_tip_toast = 0x7f04000C;
        public static final int img = 0x7f04000D;
        public static final int img_back = 0x7f04000E;
        public static final int ll = 0x7f04000F;
        public static final int loading_message = 0x7f040010;
        public static final int lodding = 0x7f040011;
        public static final int lodiing_text = 0x7f040012;
        public static final int p1 = 0x7f040013;
        public static final int progress_bar = 0x7f040014;
        public static final int qxyx_close = 0x7f040015;
        public static final int qxyx_dialog_action = 0x7f040016;
        public static final int qxyx_dialog_cancel = 0x7f040017;
        public static final int qxyx_dialog_content = 0x7f040018;
        public static final int qxyx_dialog_content1 = 0x7f040019;
        public static final int qxyx_dialog_content2 = 0x7f04001A;
        public static final int qxyx_dialog_read = 0x7f04001B;
        public static final int qxyx_dialog_title = 0x7f04001C;
        public static final int qxyx_login_bg_iv = 0x7f04001D;
        public static final int qxyx_webview_back = 0x7f04001E;
        public static final int qxyx_webview_container = 0x7f04001F;
        public static final int qxyx_webview_title = 0x7f040020;
        public static final int rl_confrim = 0x7f040021;
        public static final int root = 0x7f040022;
        public static final int tv_msg = 0x7f040023;
        public static final int tv_title = 0x7f040024;
        public static final int update_content_lb = 0x7f040025;
        public static final int update_title = 0x7f040026;
        public static final int upload_image = 0x7f040027;
        public static final int wx = 0x7f040028;
        public static final int zfb = 0x7f040029;

        private id() {}
    }

    public static final class layout {
        public static final int activity_main = 0x7f050000;
        public static final int dalvotor_commonsdk_ban_dialog = 0x7f050001;
        public static final int dalvotor_commonsdk_notice_ad = 0x7f050002;
        public static final int dalvotor_commonsdk_notice_ad_land = 0x7f050003;
        public static final int dalvotor_pay_native = 0x7f050004;
        public static final int qxyx_dialog_checkpay = 0x7f050006;
        public static final int qxyx_dialog_secret = 0x7f050007;
        public static final int qxyx_good_comment = 0x7f050008;
        public static final int qxyx_h5_loading_layout = 0x7f050009;
        public static final int qxyx_loading = 0x7f05000A;
        public static final int qxyx_login_bg = 0x7f05000B;
        public static final int qxyx_webview_page = 0x7f05000C;
        public static final int update_dialog = 0x7f05000D;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 0x7f060000;

        private string() {}
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f070001;
        public static final int AppTheme = 0x7f070002;

        private style() {}
    }

    public static final class xml {
        public static final int filepaths = 0x7f080000;
        public static final int network_security_config = 0x7f080001;

        private xml() {}
    }

    private R() {}
}
