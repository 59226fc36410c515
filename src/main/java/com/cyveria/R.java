package com.cyveria;

public final class R {
    public static final class anim {
        public static final int cyveria_popup_hide = 0x7f040000;
        public static final int cyveria_popup_show = 0x7f040001;
    }
    public static final class drawable {
        public static final int cyveria_alert = 0x7f020001;
        public static final int cyveria_bell = 0x7f020002;
        public static final int cyveria_btnlaunchbg = 0x7f020003;
        public static final int cyveria_copy = 0x7f020004;
        public static final int cyveria_cursor_color = 0x7f020005;
        public static final int cyveria_down = 0x7f020006;
        public static final int cyveria_edittextbg = 0x7f020007;
        public static final int cyveria_flag = 0x7f020008;
        public static final int cyveria_heartimage = 0x7f020009;
        public static final int cyveria_launchpopup_background = 0x7f02000a;
        public static final int cyveria_layoutbackground = 0x7f02000b;
        public static final int cyveria_megaphone = 0x7f02000c;
        public static final int cyveria_settings = 0x7f02000d;
        public static final int cyveria_textarea = 0x7f02000e;
        public static final int cyveria_trofy = 0x7f02000f;
        public static final int cyveria_up = 0x7f020010;
        public static final int cyveria_user_image = 0x7f020011;
        public static final int cyveria_user_settings = 0x7f020012;
        public static final int cyveria_user_settings_btnsave = 0x7f020013;
        public static final int cyveria_user_settings_text_bg = 0x7f020014;
        public static final int cyveria_welcome_btnclaim = 0x7f020015;
        public static final int cyveria_welcome_edemail = 0x7f020016;
        public static final int cyveria_whatsapplogo = 0x7f020017;
        public static final int cyveria_whatsapplogobg = 0x7f020018;
        public static final int cyveria_whatsappshare = 0x7f020019;
        public static final int cyveria_whitelabel = 0x7f02001a;
    }
    public static final class id {
        public static final int cyveria_btnclaim = 0x7f0b01c5;
        public static final int cyveria_btnlaunchbar = 0x7f0b01ba;
        public static final int cyveria_btnremindlater = 0x7f0b01b9;
        public static final int cyveria_btnsignup = 0x7f0b01c3;
        public static final int cyveria_campaignimage = 0x7f0b01cb;
        public static final int cyveria_claimed = 0x7f0b01d7;
        public static final int cyveria_custom_link = 0x7f0b01e4;
        public static final int cyveria_custom_link_btn_layout = 0x7f0b01e3;
        public static final int cyveria_custom_link_layout = 0x7f0b01df;
        public static final int cyveria_custom_link_top = 0x7f0b01dc;
        public static final int cyveria_custom_param = 0x7f0b01e0;
        public static final int cyveria_custom_share_link = 0x7f0b01cf;
        public static final int cyveria_desc = 0x7f0b01cd;
        public static final int cyveria_details = 0x7f0b01dd;
        public static final int cyveria_divider2 = 0x7f0b01bd;
        public static final int cyveria_drop_terms = 0x7f0b01e9;
        public static final int cyveria_dropdown1 = 0x7f0b01de;
        public static final int cyveria_dropdown2 = 0x7f0b01e6;
        public static final int cyveria_earnings = 0x7f0b01c9;
        public static final int cyveria_earnings_on_hold = 0x7f0b01da;
        public static final int cyveria_edittext_email = 0x7f0b01c4;
        public static final int cyveria_gridView = 0x7f0b01d2;
        public static final int cyveria_growth_title = 0x7f0b01c8;
        public static final int cyveria_hold = 0x7f0b01d9;
        public static final int cyveria_image = 0x7f0b01be;
        public static final int cyveria_launchimage = 0x7f0b01bb;
        public static final int cyveria_layout_terms = 0x7f0b01e8;
        public static final int cyveria_no_network = 0x7f0b01ec;
        public static final int cyveria_no_social_installed = 0x7f0b01d1;
        public static final int cyveria_popup = 0x7f0b01c0;
        public static final int cyveria_progress = 0x7f0b01d5;
        public static final int cyveria_progressbar = 0x7f0b01e2;
        public static final int cyveria_progressbar_terms = 0x7f0b01ea;
        public static final int cyveria_referral_link_title = 0x7f0b01ce;
        public static final int cyveria_reward_details = 0x7f0b01c2;
        public static final int cyveria_row_text = 0x7f0b01db;
        public static final int cyveria_savelink = 0x7f0b01e1;
        public static final int cyveria_settings = 0x7f0b01ca;
        public static final int cyveria_settings_friends = 0x7f0b01e5;
        public static final int cyveria_settings_reload = 0x7f0b01ed;
        public static final int cyveria_share_link = 0x7f0b01d0;
        public static final int cyveria_show_more = 0x7f0b01d3;
        public static final int cyveria_skip_welcome = 0x7f0b01c6;
        public static final int cyveria_tblrewarded = 0x7f0b01e7;
        public static final int cyveria_text = 0x7f0b01bf;
        public static final int cyveria_title = 0x7f0b01cc;
        public static final int cyveria_total_earinings = 0x7f0b01d6;
        public static final int cyveria_txtclaimed = 0x7f0b01d8;
        public static final int cyveria_txtlaunchmessage = 0x7f0b01bc;
        public static final int cyveria_user_earnings = 0x7f0b01d4;
        public static final int cyveria_user_profile = 0x7f0b01c1;
        public static final int cyveria_wom_bg = 0x7f0b01c7;
        public static final int cyveria_wom_terms = 0x7f0b01eb;
        public static final int linearLayout2 = 0x7f0b012e;
    }
    public static final class layout {
        public static final int cyveria_lauchbar = 0x7f030023;
        public static final int cyveria_launch_popup = 0x7f030024;
        public static final int cyveria_rows_grid = 0x7f030025;
        public static final int cyveria_welcomescreen = 0x7f030026;
        public static final int cyveria_wom_growthhackscreen = 0x7f030027;
        public static final int cyveria_wom_user_settings = 0x7f030028;
    }
    public static final class string {
        public static final int cyveria_btnclaimoffer = 0x7f0d0002;
        public static final int cyveria_btnfacebooksharetext = 0x7f0d0003;
        public static final int cyveria_btnreload = 0x7f0d0004;
        public static final int cyveria_btnremindlatertext = 0x7f0d0005;
        public static final int cyveria_btntwittertext = 0x7f0d0006;
        public static final int cyveria_btnwhatsapptext = 0x7f0d0007;
        public static final int cyveria_growth_desc = 0x7f0d0008;
        public static final int cyveria_growth_link = 0x7f0d0009;
        public static final int cyveria_growth_link_title = 0x7f0d000a;
        public static final int cyveria_growth_seemore = 0x7f0d000b;
        public static final int cyveria_growth_title = 0x7f0d000c;
        public static final int cyveria_growth_title_text = 0x7f0d000d;
        public static final int cyveria_launch_btnclaimoffer = 0x7f0d000e;
        public static final int cyveria_launch_btnremidlater = 0x7f0d000f;
        public static final int cyveria_no_network_message = 0x7f0d0010;
        public static final int cyveria_remindlater = 0x7f0d0011;
        public static final int cyveria_txtclaimthisoffer = 0x7f0d0012;
        public static final int cyveria_txtlaunchtext = 0x7f0d0013;
        public static final int cyveria_txtofferdescription = 0x7f0d0014;
        public static final int cyveria_txtoffertitle = 0x7f0d0015;
        public static final int cyveria_user_settings_btnsave = 0x7f0d0016;
        public static final int cyveria_user_settings_claimed = 0x7f0d0017;
        public static final int cyveria_user_settings_earnings = 0x7f0d0018;
        public static final int cyveria_user_settings_name = 0x7f0d0019;
        public static final int cyveria_user_settings_onhold = 0x7f0d001a;
        public static final int cyveria_user_settings_personalurl = 0x7f0d001b;
        public static final int cyveria_user_settings_referrer = 0x7f0d001c;
        public static final int cyveria_user_settings_septr = 0x7f0d001d;
        public static final int cyveria_user_settings_share = 0x7f0d001e;
        public static final int cyveria_user_settings_terms = 0x7f0d001f;
        public static final int cyveria_user_settings_total_earnings = 0x7f0d0020;
        public static final int cyveria_user_settings_zero = 0x7f0d0021;
        public static final int cyveria_welcome_btnclaim = 0x7f0d0022;
        public static final int cyveria_welcome_btnsignup = 0x7f0d0023;
        public static final int cyveria_welcome_btnskip = 0x7f0d0024;
        public static final int cyveria_welcome_desc = 0x7f0d0025;
        public static final int cyveria_welcome_text_email = 0x7f0d0026;
        public static final int cyveria_welcome_title = 0x7f0d0027;
    }
    public static final class style {
        public static final int cyveria_activity_style = 0x7f0e0006;
        public static final int cyveria_slide_activity = 0x7f0e0007;
    }
}
