package com.galnotra.sdk.base.report.appsflyer;

public final class R {
    public R() {
    }

    public static final class drawable {
        public static final int back_button_bg_pressed = 2130837776;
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

        public drawable() {
        }
    }

    public static final class layout {
        public static final int lilith_sdk_acti_code = 2130903140;
        public static final int lilith_sdk_browser = 2130903141;
        public static final int lilith_sdk_common_dialog = 2130903142;
        public static final int lilith_sdk_dialog_loading = 2130903143;

        public layout() {
        }
    }

    public static final class integer {
        public static final int lilith_sdk_version_code = 2131492876;

        public integer() {
        }
    }

    public static final class string {
        public static final int lilith_sdk_version_name = 2131165496;

        public string() {
        }
    }

    public static final class id {
        public static final int acti_code_text = 2131624249;
        public static final int btn_group = 2131624232;
        public static final int btn_left = 2131624242;
        public static final int btn_retry = 2131624260;
        public static final int btn_right = 2131624243;
        public static final int btn_title_right = 2131624262;
        public static final int content = 2131624241;
        public static final int content_wrapper = 2131624263;
        public static final int ib_back = 2131624255;
        public static final int layout_error = 2131624258;
        public static final int layout_header = 2131624253;
        public static final int layout_scroll = 2131624251;
        public static final int layout_swipe_to_refresh = 2131624250;
        public static final int loading = 2131624264;
        public static final int text = 2131624265;
        public static final int title = 2131624053;
        public static final int title_layout = 2131624261;
        public static final int tv_error_msg = 2131624259;
        public static final int tv_title = 2131624257;
        public static final int view_browser_view = 2131624252;
        public static final int view_left_divider = 2131624256;
        public static final int view_loading_progress = 2131624254;

        public id() {
        }
    }

    public static final class dimen {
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

        public dimen() {
        }
    }

    public static final class color {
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

        public color() {
        }
    }

    public static final class style {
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

        public style() {
        }
    }

    public static final class raw {
        public static final int lilith_sdk_debug_ips = 2131099650;
        public static final int lilith_sdk_ips = 2131099651;
        public static final int traceroute = 2131099652;

        public raw() {
        }
    }

    public static final class styleable {
        public static final int[] DividerLinearLayout = new int[]{2130772163, 2130772164};
        public static final int DividerLinearLayout_linearlayout_divider_height = 1;
        public static final int DividerLinearLayout_linearlayout_divider_width = 0;
        public static final int[] DividerRadioGroup = new int[]{2130772165, 2130772166};
        public static final int DividerRadioGroup_radiogroup_divider_height = 1;
        public static final int DividerRadioGroup_radiogroup_divider_width = 0;

        public styleable() {
        }
    }
}
