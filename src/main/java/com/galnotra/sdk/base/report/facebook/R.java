package com.galnotra.sdk.base.report.facebook;

public final class R {

    public static final class attr {
        public static final int cardBackgroundColor = 2130772125;
        public static final int cardCornerRadius = 2130772126;
        public static final int cardElevation = 2130772127;
        public static final int cardMaxElevation = 2130772128;
        public static final int cardPreventCornerOverlap = 2130772130;
        public static final int cardUseCompatPadding = 2130772129;
        public static final int com_facebook_auxiliary_view_position = 2130772373;
        public static final int com_facebook_confirm_logout = 2130772375;
        public static final int com_facebook_foreground_color = 2130772369;
        public static final int com_facebook_horizontal_alignment = 2130772374;
        public static final int com_facebook_is_cropped = 2130772380;
        public static final int com_facebook_login_text = 2130772376;
        public static final int com_facebook_logout_text = 2130772377;
        public static final int com_facebook_object_id = 2130772370;
        public static final int com_facebook_object_type = 2130772371;
        public static final int com_facebook_preset_size = 2130772379;
        public static final int com_facebook_style = 2130772372;
        public static final int com_facebook_tooltip_mode = 2130772378;
        public static final int contentPadding = 2130772131;
        public static final int contentPaddingBottom = 2130772135;
        public static final int contentPaddingLeft = 2130772132;
        public static final int contentPaddingRight = 2130772133;
        public static final int contentPaddingTop = 2130772134;
        public static final int linearlayout_divider_height = 2130772164;
        public static final int linearlayout_divider_width = 2130772163;
        public static final int radiogroup_divider_height = 2130772166;
        public static final int radiogroup_divider_width = 2130772165;
    }

    public static final class color {
        public static final int cardview_dark_background = 2131558418;
        public static final int cardview_light_background = 2131558419;
        public static final int cardview_shadow_end_color = 2131558420;
        public static final int cardview_shadow_start_color = 2131558421;
        public static final int com_facebook_blue = 2131558422;
        public static final int com_facebook_button_background_color = 2131558423;
        public static final int com_facebook_button_background_color_disabled = 2131558424;
        public static final int com_facebook_button_background_color_focused = 2131558425;
        public static final int com_facebook_button_background_color_focused_disabled = 2131558426;
        public static final int com_facebook_button_background_color_pressed = 2131558427;
        public static final int com_facebook_button_background_color_selected = 2131558428;
        public static final int com_facebook_button_border_color_focused = 2131558429;
        public static final int com_facebook_button_login_silver_background_color = 2131558430;
        public static final int com_facebook_button_login_silver_background_color_pressed = 2131558431;
        public static final int com_facebook_button_send_background_color = 2131558432;
        public static final int com_facebook_button_send_background_color_pressed = 2131558433;
        public static final int com_facebook_button_text_color = 2131558650;
        public static final int com_facebook_device_auth_text = 2131558434;
        public static final int com_facebook_likeboxcountview_border_color = 2131558435;
        public static final int com_facebook_likeboxcountview_text_color = 2131558436;
        public static final int com_facebook_likeview_text_color = 2131558437;
        public static final int com_facebook_messenger_blue = 2131558438;
        public static final int com_facebook_send_button_text_color = 2131558651;
        public static final int com_facebook_share_button_text_color = 2131558439;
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
        public static final int cardview_compat_inset_shadow = 2131361877;
        public static final int cardview_default_elevation = 2131361878;
        public static final int cardview_default_radius = 2131361879;
        public static final int com_facebook_auth_dialog_corner_radius = 2131361880;
        public static final int com_facebook_auth_dialog_corner_radius_oversized = 2131361881;
        public static final int com_facebook_button_corner_radius = 2131361882;
        public static final int com_facebook_likeboxcountview_border_radius = 2131361883;
        public static final int com_facebook_likeboxcountview_border_width = 2131361884;
        public static final int com_facebook_likeboxcountview_caret_height = 2131361885;
        public static final int com_facebook_likeboxcountview_caret_width = 2131361886;
        public static final int com_facebook_likeboxcountview_text_padding = 2131361887;
        public static final int com_facebook_likeboxcountview_text_size = 2131361888;
        public static final int com_facebook_likeview_edge_padding = 2131361889;
        public static final int com_facebook_likeview_internal_padding = 2131361890;
        public static final int com_facebook_likeview_text_size = 2131361891;
        public static final int com_facebook_profilepictureview_preset_size_large = 2131361892;
        public static final int com_facebook_profilepictureview_preset_size_normal = 2131361893;
        public static final int com_facebook_profilepictureview_preset_size_small = 2131361894;
        public static final int com_facebook_share_button_compound_drawable_padding = 2131361895;
        public static final int com_facebook_share_button_padding_bottom = 2131361896;
        public static final int com_facebook_share_button_padding_left = 2131361897;
        public static final int com_facebook_share_button_padding_right = 2131361898;
        public static final int com_facebook_share_button_padding_top = 2131361899;
        public static final int com_facebook_share_button_text_size = 2131361900;
        public static final int com_facebook_tooltip_horizontal_padding = 2131361901;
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
        public static final int com_facebook_auth_dialog_background = 2130837586;
        public static final int com_facebook_auth_dialog_cancel_background = 2130837587;
        public static final int com_facebook_auth_dialog_header_background = 2130837588;
        public static final int com_facebook_button_background = 2130837589;
        public static final int com_facebook_button_icon = 2130837590;
        public static final int com_facebook_button_icon_blue = 2130837591;
        public static final int com_facebook_button_icon_white = 2130837592;
        public static final int com_facebook_button_like_background = 2130837593;
        public static final int com_facebook_button_like_icon_selected = 2130837594;
        public static final int com_facebook_button_login_silver_background = 2130837595;
        public static final int com_facebook_button_send_background = 2130837596;
        public static final int com_facebook_button_send_icon_blue = 2130837597;
        public static final int com_facebook_button_send_icon_white = 2130837598;
        public static final int com_facebook_close = 2130837599;
        public static final int com_facebook_favicon_white = 2130837600;
        public static final int com_facebook_profile_picture_blank_portrait = 2130837601;
        public static final int com_facebook_profile_picture_blank_square = 2130837602;
        public static final int com_facebook_send_button_icon = 2130837603;
        public static final int com_facebook_tooltip_black_background = 2130837604;
        public static final int com_facebook_tooltip_black_bottomnub = 2130837605;
        public static final int com_facebook_tooltip_black_topnub = 2130837606;
        public static final int com_facebook_tooltip_black_xout = 2130837607;
        public static final int com_facebook_tooltip_blue_background = 2130837608;
        public static final int com_facebook_tooltip_blue_bottomnub = 2130837609;
        public static final int com_facebook_tooltip_blue_topnub = 2130837610;
        public static final int com_facebook_tooltip_blue_xout = 2130837611;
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
        public static final int messenger_bubble_large_blue = 2130837763;
        public static final int messenger_bubble_large_white = 2130837764;
        public static final int messenger_bubble_small_blue = 2130837765;
        public static final int messenger_bubble_small_white = 2130837766;
        public static final int messenger_button_blue_bg_round = 2130837767;
        public static final int messenger_button_blue_bg_selector = 2130837768;
        public static final int messenger_button_send_round_shadow = 2130837769;
        public static final int messenger_button_white_bg_round = 2130837770;
        public static final int messenger_button_white_bg_selector = 2130837771;
        public static final int transparent = 2130837778;
    }

    public static final class id {
        public static final int acti_code_text = 2131624249;
        public static final int automatic = 2131624039;
        public static final int bottom = 2131623966;
        public static final int box_count = 2131624036;
        public static final int btn_group = 2131624232;
        public static final int btn_left = 2131624242;
        public static final int btn_retry = 2131624260;
        public static final int btn_right = 2131624243;
        public static final int btn_title_right = 2131624262;
        public static final int button = 2131624037;
        public static final int cancel_button = 2131624096;
        public static final int center = 2131623967;
        public static final int com_facebook_body_frame = 2131624098;
        public static final int com_facebook_button_xout = 2131624100;
        public static final int com_facebook_device_auth_instructions = 2131624093;
        public static final int com_facebook_device_dialog_title = 2131624092;
        public static final int com_facebook_fragment_container = 2131624091;
        public static final int com_facebook_login_activity_progress_bar = 2131624097;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131624102;
        public static final int com_facebook_tooltip_bubble_view_text_body = 2131624101;
        public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131624099;
        public static final int confirmation_code = 2131624094;
        public static final int content = 2131624241;
        public static final int content_wrapper = 2131624263;
        public static final int display_always = 2131624040;
        public static final int ib_back = 2131624255;
        public static final int inline = 2131624038;
        public static final int large = 2131624042;
        public static final int layout_error = 2131624258;
        public static final int layout_header = 2131624253;
        public static final int layout_scroll = 2131624251;
        public static final int layout_swipe_to_refresh = 2131624250;
        public static final int left = 2131623972;
        public static final int loading = 2131624264;
        public static final int messenger_send_button = 2131624275;
        public static final int never_display = 2131624041;
        public static final int normal = 2131623949;
        public static final int open_graph = 2131624033;
        public static final int page = 2131624034;
        public static final int progress_bar = 2131624095;
        public static final int right = 2131623973;
        public static final int small = 2131624043;
        public static final int standard = 2131624000;
        public static final int text = 2131624265;
        public static final int title = 2131624053;
        public static final int title_layout = 2131624261;
        public static final int top = 2131623975;
        public static final int tv_error_msg = 2131624259;
        public static final int tv_title = 2131624257;
        public static final int unknown = 2131624035;
        public static final int view_browser_view = 2131624252;
        public static final int view_left_divider = 2131624256;
        public static final int view_loading_progress = 2131624254;
    }

    public static final class integer {
        public static final int lilith_sdk_version_code = 2131492876;
    }

    public static final class layout {
        public static final int com_facebook_activity_layout = 2130903065;
        public static final int com_facebook_device_auth_dialog_fragment = 2130903066;
        public static final int com_facebook_login_fragment = 2130903067;
        public static final int com_facebook_tooltip_bubble = 2130903068;
        public static final int lilith_sdk_acti_code = 2130903140;
        public static final int lilith_sdk_browser = 2130903141;
        public static final int lilith_sdk_common_dialog = 2130903142;
        public static final int lilith_sdk_dialog_loading = 2130903143;
        public static final int messenger_button_send_blue_large = 2130903146;
        public static final int messenger_button_send_blue_round = 2130903147;
        public static final int messenger_button_send_blue_small = 2130903148;
        public static final int messenger_button_send_white_large = 2130903149;
        public static final int messenger_button_send_white_round = 2130903150;
        public static final int messenger_button_send_white_small = 2130903151;
    }

    public static final class raw {
        public static final int lilith_sdk_debug_ips = 2131099650;
        public static final int lilith_sdk_ips = 2131099651;
        public static final int traceroute = 2131099652;
    }

    public static final class string {
        public static final int com_facebook_device_auth_instructions = 2131165203;
        public static final int com_facebook_image_download_unknown_error = 2131165204;
        public static final int com_facebook_internet_permission_error_message = 2131165205;
        public static final int com_facebook_internet_permission_error_title = 2131165206;
        public static final int com_facebook_like_button_liked = 2131165207;
        public static final int com_facebook_like_button_not_liked = 2131165208;
        public static final int com_facebook_loading = 2131165209;
        public static final int com_facebook_loginview_cancel_action = 2131165210;
        public static final int com_facebook_loginview_log_in_button = 2131165211;
        public static final int com_facebook_loginview_log_in_button_long = 2131165212;
        public static final int com_facebook_loginview_log_out_action = 2131165213;
        public static final int com_facebook_loginview_log_out_button = 2131165214;
        public static final int com_facebook_loginview_logged_in_as = 2131165215;
        public static final int com_facebook_loginview_logged_in_using_facebook = 2131165216;
        public static final int com_facebook_send_button_text = 2131165217;
        public static final int com_facebook_share_button_text = 2131165218;
        public static final int com_facebook_tooltip_default = 2131165219;
        public static final int lilith_sdk_version_name = 2131165496;
        public static final int messenger_send_button_text = 2131165249;
    }

    public static final class style {
        public static final int Base_CardView = 2131427494;
        public static final int CardView = 2131427484;
        public static final int CardView_Dark = 2131427536;
        public static final int CardView_Light = 2131427537;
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
        public static final int MessengerButton = 2131427558;
        public static final int MessengerButtonText = 2131427565;
        public static final int MessengerButtonText_Blue = 2131427566;
        public static final int MessengerButtonText_Blue_Large = 2131427567;
        public static final int MessengerButtonText_Blue_Small = 2131427568;
        public static final int MessengerButtonText_White = 2131427569;
        public static final int MessengerButtonText_White_Large = 2131427570;
        public static final int MessengerButtonText_White_Small = 2131427571;
        public static final int MessengerButton_Blue = 2131427559;
        public static final int MessengerButton_Blue_Large = 2131427560;
        public static final int MessengerButton_Blue_Small = 2131427561;
        public static final int MessengerButton_White = 2131427562;
        public static final int MessengerButton_White_Large = 2131427563;
        public static final int MessengerButton_White_Small = 2131427564;
        public static final int com_facebook_auth_dialog = 2131427736;
        public static final int com_facebook_button = 2131427737;
        public static final int com_facebook_button_like = 2131427738;
        public static final int com_facebook_button_send = 2131427739;
        public static final int com_facebook_button_share = 2131427740;
        public static final int com_facebook_loginview_default_style = 2131427741;
        public static final int com_facebook_loginview_silver_style = 2131427742;
        public static final int tooltip_bubble_text = 2131427743;
    }

    public static final class styleable {
        public static final int[] CardView = {16843071, 16843072, 2130772125, 2130772126, 2130772127, 2130772128, 2130772129, 2130772130, 2130772131, 2130772132, 2130772133, 2130772134, 2130772135};
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_android_minWidth = 0;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardPreventCornerOverlap = 7;
        public static final int CardView_cardUseCompatPadding = 6;
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 12;
        public static final int CardView_contentPaddingLeft = 9;
        public static final int CardView_contentPaddingRight = 10;
        public static final int CardView_contentPaddingTop = 11;
        public static final int[] DividerLinearLayout = {2130772163, 2130772164};
        public static final int DividerLinearLayout_linearlayout_divider_height = 1;
        public static final int DividerLinearLayout_linearlayout_divider_width = 0;
        public static final int[] DividerRadioGroup = {2130772165, 2130772166};
        public static final int DividerRadioGroup_radiogroup_divider_height = 1;
        public static final int DividerRadioGroup_radiogroup_divider_width = 0;
        public static final int[] com_facebook_like_view = {2130772369, 2130772370, 2130772371, 2130772372, 2130772373, 2130772374};
        public static final int com_facebook_like_view_com_facebook_auxiliary_view_position = 4;
        public static final int com_facebook_like_view_com_facebook_foreground_color = 0;
        public static final int com_facebook_like_view_com_facebook_horizontal_alignment = 5;
        public static final int com_facebook_like_view_com_facebook_object_id = 1;
        public static final int com_facebook_like_view_com_facebook_object_type = 2;
        public static final int com_facebook_like_view_com_facebook_style = 3;
        public static final int[] com_facebook_login_view = {2130772375, 2130772376, 2130772377, 2130772378};
        public static final int com_facebook_login_view_com_facebook_confirm_logout = 0;
        public static final int com_facebook_login_view_com_facebook_login_text = 1;
        public static final int com_facebook_login_view_com_facebook_logout_text = 2;
        public static final int com_facebook_login_view_com_facebook_tooltip_mode = 3;
        public static final int[] com_facebook_profile_picture_view = {2130772379, 2130772380};
        public static final int com_facebook_profile_picture_view_com_facebook_is_cropped = 1;
        public static final int com_facebook_profile_picture_view_com_facebook_preset_size = 0;
    }
}
