package com.galnotra.sdk.abroad;

public final class R {
    public static final class attr {
        public static final int linearlayout_divider_height = 2130772164;
        public static final int linearlayout_divider_width = 2130772163;
        public static final int radiogroup_divider_height = 2130772166;
        public static final int radiogroup_divider_width = 2130772165;
    }

    public static final class color {
        public static final int lilith_sdk_abroad_font_gray = 2131558577;
        public static final int lilith_sdk_abroad_login_btn_text_color = 2131558656;
        public static final int lilith_sdk_abroad_mobile_verify_text_color = 2131558657;
        public static final int lilith_sdk_common_background = 2131558578;
        public static final int lilith_sdk_common_border_gray = 2131558579;
        public static final int lilith_sdk_common_browser_title_bar = 2131558580;
        public static final int lilith_sdk_common_btn_blue = 2131558581;
        public static final int lilith_sdk_common_btn_blue_pressed = 2131558582;
        public static final int lilith_sdk_common_btn_orange = 2131558583;
        public static final int lilith_sdk_common_btn_orange_pressed = 2131558584;
        public static final int lilith_sdk_font_button = 2131558585;
        public static final int lilith_sdk_font_content_black = 2131558586;
        public static final int lilith_sdk_font_content_blue = 2131558587;
        public static final int lilith_sdk_font_input_hint = 2131558588;
        public static final int lilith_sdk_font_main_title = 2131558589;
    }

    public static final class dimen {
        public static final int lilith_sdk_abroad_common_border_radius = 2131361952;
        public static final int lilith_sdk_abroad_common_border_width = 2131361953;
        public static final int lilith_sdk_abroad_common_button_divider = 2131361954;
        public static final int lilith_sdk_abroad_common_content_top_margin = 2131361955;
        public static final int lilith_sdk_abroad_common_dialog_activity_height = 2131361956;
        public static final int lilith_sdk_abroad_common_dialog_activity_width = 2131361957;
        public static final int lilith_sdk_abroad_common_title_height = 2131361958;
        public static final int lilith_sdk_abroad_font_content_sp = 2131361959;
        public static final int lilith_sdk_abroad_font_input = 2131361960;
        public static final int lilith_sdk_abroad_login_group_margin = 2131361798;
        public static final int lilith_sdk_abroad_login_text_size = 2131361961;
        public static final int lilith_sdk_abroad_logo_title_height = 2131361962;
        public static final int lilith_sdk_abroad_logo_title_width = 2131361963;
        public static final int lilith_sdk_abroad_protocol_widget_height = 2131361964;
        public static final int lilith_sdk_acti_code_dialog_width = 2131361965;
        public static final int lilith_sdk_common_big = 2131361966;
        public static final int lilith_sdk_common_browser_title_height = 2131361967;
        public static final int lilith_sdk_common_dialog_height = 2131361968;
        public static final int lilith_sdk_common_dialog_width = 2131361969;
        public static final int lilith_sdk_common_middle = 2131361970;
        public static final int lilith_sdk_common_small = 2131361971;
        public static final int lilith_sdk_font_button = 2131361972;
        public static final int lilith_sdk_font_content = 2131361973;
        public static final int lilith_sdk_font_content_sp = 2131361974;
        public static final int lilith_sdk_font_main_title = 2131361975;
        public static final int lilith_sdk_version_check_dialog_height = 2131361997;
        public static final int lilith_sdk_version_check_dialog_width = 2131361998;
    }

    public static final class drawable {
        public static final int back_button_bg_pressed = 2130837776;
        public static final int lilith_sdk_abroad_email_verify = 2130837706;
        public static final int lilith_sdk_abroad_email_verify_dim = 2130837707;
        public static final int lilith_sdk_abroad_lilith_login = 2130837714;
        public static final int lilith_sdk_abroad_lilith_login_normal = 2130837715;
        public static final int lilith_sdk_abroad_lilith_login_pressed = 2130837716;
        public static final int lilith_sdk_abroad_login_password_left_icon = 2130837717;
        public static final int lilith_sdk_abroad_login_password_left_icon_dim = 2130837718;
        public static final int lilith_sdk_abroad_login_player_id_left_icon = 2130837719;
        public static final int lilith_sdk_abroad_login_player_id_left_icon_dim = 2130837720;
        public static final int lilith_sdk_abroad_logo_title = 2130837721;
        public static final int lilith_sdk_abroad_quick_login = 2130837722;
        public static final int lilith_sdk_abroad_quick_login_normal = 2130837723;
        public static final int lilith_sdk_abroad_quick_login_pressed = 2130837724;
        public static final int lilith_sdk_abroad_shape_round_rect_blue_border = 2130837725;
        public static final int lilith_sdk_abroad_shape_round_rect_blue_fill = 2130837726;
        public static final int lilith_sdk_abroad_show_password = 2130837727;
        public static final int lilith_sdk_abroad_show_password_dim = 2130837728;
        public static final int lilith_sdk_abroad_verify_bg = 2130837729;
        public static final int lilith_sdk_browser_back_button_bg_selector = 2130837730;
        public static final int lilith_sdk_btn_close = 2130837731;
        public static final int lilith_sdk_btn_close_normal = 2130837732;
        public static final int lilith_sdk_btn_close_pressed = 2130837733;
        public static final int lilith_sdk_common_btn_back = 2130837734;
        public static final int lilith_sdk_common_btn_blue = 2130837735;
        public static final int lilith_sdk_common_btn_close = 2130837736;
        public static final int lilith_sdk_common_btn_orange = 2130837737;
        public static final int lilith_sdk_common_checkbox = 2130837738;
        public static final int lilith_sdk_common_checkbox_checked = 2130837739;
        public static final int lilith_sdk_common_checkbox_normal = 2130837740;
        public static final int lilith_sdk_common_toast_bg = 2130837741;
        public static final int lilith_sdk_dialog_loading_ring = 2130837742;
        public static final int lilith_sdk_shape_round_rect_gray_border = 2130837743;
        public static final int transparent = 2130837778;
    }

    public static final class id {
        public static final int acti_code_text = 2131624249;
        public static final int btn_acquire_verify = 2131624248;
        public static final int btn_cancel = 2131624233;
        public static final int btn_confirm = 2131624229;
        public static final int btn_group = 2131624232;
        public static final int btn_left = 2131624242;
        public static final int btn_main = 2131624238;
        public static final int btn_register = 2131624237;
        public static final int btn_retry = 2131624260;
        public static final int btn_right = 2131624243;
        public static final int btn_show_password = 2131624239;
        public static final int btn_title_right = 2131624262;
        public static final int check_protocol = 2131624245;
        public static final int common_logo = 2131624235;
        public static final int content = 2131624241;
        public static final int content_wrapper = 2131624263;
        public static final int email_text = 2131624226;
        public static final int email_verify = 2131624227;
        public static final int ib_back = 2131624255;
        public static final int layout_error = 2131624258;
        public static final int layout_header = 2131624253;
        public static final int layout_scroll = 2131624251;
        public static final int layout_swipe_to_refresh = 2131624250;
        public static final int loading = 2131624264;
        public static final int login_btn_group = 2131624244;
        public static final int pass_word = 2131624228;
        public static final int player_id = 2131624236;
        public static final int protocol_content = 2131624234;
        public static final int protocol_title = 2131624231;
        public static final int root = 2131624240;
        public static final int text = 2131624265;
        public static final int text_protocol = 2131624246;
        public static final int title = 2131624053;
        public static final int title_layout = 2131624261;
        public static final int tv_error_msg = 2131624259;
        public static final int tv_title = 2131624257;
        public static final int verify_code = 2131624247;
        public static final int view_browser_view = 2131624252;
        public static final int view_left_divider = 2131624256;
        public static final int view_loading_progress = 2131624254;
        public static final int widget_protocol = 2131624230;
    }

    public static final class integer {
        public static final int lilith_sdk_version_code = 2131492876;
    }

    public static final class layout {
        public static final int lilith_sdk_abroad_activity_find_pass_email = 2130903132;
        public static final int lilith_sdk_abroad_activity_login = 2130903133;
        public static final int lilith_sdk_abroad_activity_protocol = 2130903134;
        public static final int lilith_sdk_abroad_activity_register = 2130903135;
        public static final int lilith_sdk_abroad_dialog_activity_common_title = 2130903136;
        public static final int lilith_sdk_abroad_login_include = 2130903137;
        public static final int lilith_sdk_abroad_widget_protocol = 2130903138;
        public static final int lilith_sdk_abroad_widget_verify = 2130903139;
        public static final int lilith_sdk_acti_code = 2130903140;
        public static final int lilith_sdk_browser = 2130903141;
        public static final int lilith_sdk_common_dialog = 2130903142;
        public static final int lilith_sdk_dialog_loading = 2130903143;
    }

    public static final class raw {
        public static final int lilith_sdk_abroad_protocol = 2131099649;
        public static final int lilith_sdk_debug_ips = 2131099650;
        public static final int lilith_sdk_ips = 2131099651;
        public static final int traceroute = 2131099652;
    }

    public static final class string {
        public static final int lilith_sdk_abroad_acti_acquire = 2131165389;
        public static final int lilith_sdk_abroad_acti_dialog_title = 2131165390;
        public static final int lilith_sdk_abroad_common_accept = 2131165391;
        public static final int lilith_sdk_abroad_common_cancel = 2131165392;
        public static final int lilith_sdk_abroad_common_confirm = 2131165393;
        public static final int lilith_sdk_abroad_common_decline = 2131165394;
        public static final int lilith_sdk_abroad_connecting = 2131165395;
        public static final int lilith_sdk_abroad_diagnose_dialog_content = 2131165396;
        public static final int lilith_sdk_abroad_diagnose_fail = 2131165397;
        public static final int lilith_sdk_abroad_diagnose_start = 2131165398;
        public static final int lilith_sdk_abroad_diagnose_success = 2131165399;
        public static final int lilith_sdk_abroad_err_acti_code_format = 2131165400;
        public static final int lilith_sdk_abroad_err_acti_not_correct = 2131165401;
        public static final int lilith_sdk_abroad_err_connection = 2131165402;
        public static final int lilith_sdk_abroad_err_login_bound = 2131165403;
        public static final int lilith_sdk_abroad_err_network = 2131165404;
        public static final int lilith_sdk_abroad_err_password_char = 2131165405;
        public static final int lilith_sdk_abroad_err_player_id_char = 2131165406;
        public static final int lilith_sdk_abroad_err_protocol = 2131165407;
        public static final int lilith_sdk_abroad_err_user_not_found = 2131165464;
        public static final int lilith_sdk_abroad_err_user_registered = 2131165408;
        public static final int lilith_sdk_abroad_err_verify_code = 2131165465;
        public static final int lilith_sdk_abroad_err_verify_code_format = 2131165466;
        public static final int lilith_sdk_abroad_err_verify_login = 2131165409;
        public static final int lilith_sdk_abroad_find_pass_email_addr = 2131165467;
        public static final int lilith_sdk_abroad_find_pass_email_confirm = 2131165468;
        public static final int lilith_sdk_abroad_lilith_login_name = 2131165410;
        public static final int lilith_sdk_abroad_notice_find_pass = 2131165411;
        public static final int lilith_sdk_abroad_notice_reset_pass_success = 2131165469;
        public static final int lilith_sdk_abroad_protocol_title = 2131165412;
        public static final int lilith_sdk_abroad_quick_login_name = 2131165413;
        public static final int lilith_sdk_abroad_quit_message = 2131165414;
        public static final int lilith_sdk_abroad_quit_title = 2131165415;
        public static final int lilith_sdk_abroad_register_forget_passwd = 2131165416;
        public static final int lilith_sdk_abroad_register_login = 2131165417;
        public static final int lilith_sdk_abroad_register_password_hint = 2131165418;
        public static final int lilith_sdk_abroad_register_player_id_hint = 2131165419;
        public static final int lilith_sdk_abroad_register_register = 2131165420;
        public static final int lilith_sdk_abroad_retry = 2131165421;
        public static final int lilith_sdk_abroad_version_upgrade = 2131165422;
        public static final int lilith_sdk_abroad_version_upgrade_left = 2131165423;
        public static final int lilith_sdk_abroad_version_upgrade_right = 2131165424;
        public static final int lilith_sdk_abroad_version_upgrade_title = 2131165425;
        public static final int lilith_sdk_abroad_widget_email_verify_hint = 2131165470;
        public static final int lilith_sdk_abroad_widget_protocol_span = 2131165426;
        public static final int lilith_sdk_abroad_widget_verify_acquire = 2131165471;
        public static final int lilith_sdk_abroad_widget_verify_loading = 2131165472;
        public static final int lilith_sdk_abroad_widget_verify_loading_unit = 2131165473;
        public static final int lilith_sdk_domestic_acti_acquire = 2131165447;
        public static final int lilith_sdk_domestic_acti_dialog_title = 2131165448;
        public static final int lilith_sdk_domestic_err_acti_code_format = 2131165449;
        public static final int lilith_sdk_domestic_err_acti_not_correct = 2131165450;
        public static final int lilith_sdk_version_name = 2131165496;
    }

    public static final class style {
        public static final int Lilith_SDK_Abroad_Common_Dialog = 2131427468;
        public static final int Lilith_SDK_Common_Activity_Style = 2131427469;
        public static final int Lilith_SDK_Common_Btn = 2131427543;
        public static final int Lilith_SDK_Common_Btn_Big = 2131427544;
        public static final int Lilith_SDK_Common_Btn_Big_Bg_blue = 2131427545;
        public static final int Lilith_SDK_Common_Btn_Big_Bg_orange = 2131427546;
        public static final int Lilith_SDK_Common_Btn_Small = 2131427547;
        public static final int Lilith_SDK_Common_Btn_Small_Bg_blue = 2131427548;
        public static final int Lilith_SDK_Common_Btn_Small_Bg_orange = 2131427549;
        public static final int Lilith_SDK_Common_Dialog = 2131427550;
        public static final int Lilith_SDK_Common_Input = 2131427551;
        public static final int Lilith_SDK_Common_Input_Big = 2131427552;
        public static final int Lilith_SDK_Common_Input_Middle = 2131427553;
        public static final int Lilith_SDK_Common_Input_Small = 2131427554;
        public static final int Lilith_SDK_Common_Progress_Bar_Style = 2131427555;
        public static final int Lilith_SDK_Dialog_Activity_Style = 2131427470;
        public static final int Lilith_SDK_Domestic_Common_Checkbox = 2131427556;
        public static final int Lilith_SDK_Transparent_Activity_Style = 2131427471;
        public static final int Lilith_SDK_Transparent_Activity_Style_No_Animation = 2131427557;
    }

    public static final class styleable {
        public static final int[] DividerLinearLayout = new int[]{2130772163, 2130772164};
        public static final int DividerLinearLayout_linearlayout_divider_height = 1;
        public static final int DividerLinearLayout_linearlayout_divider_width = 0;
        public static final int[] DividerRadioGroup = new int[]{2130772165, 2130772166};
        public static final int DividerRadioGroup_radiogroup_divider_height = 1;
        public static final int DividerRadioGroup_radiogroup_divider_width = 0;
    }
}
