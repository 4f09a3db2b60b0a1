package com.galnotra.sdk.base.report.adjust;

public final class R {
	public static final class attr {
		public static final int linearlayout_divider_height=0x7f0100c4;
		public static final int linearlayout_divider_width=0x7f0100c3;
		public static final int radiogroup_divider_height=0x7f0100c6;
		public static final int radiogroup_divider_width=0x7f0100c5;
	}
	public static final class color {
		public static final int lilith_sdk_common_background=0x7f0d00b2;
		public static final int lilith_sdk_common_border_gray=0x7f0d00b3;
		public static final int lilith_sdk_common_browser_title_bar=0x7f0d00b4;
		public static final int lilith_sdk_common_btn_blue=0x7f0d00b5;
		public static final int lilith_sdk_common_btn_blue_pressed=0x7f0d00b6;
		public static final int lilith_sdk_common_btn_orange=0x7f0d00b7;
		public static final int lilith_sdk_common_btn_orange_pressed=0x7f0d00b8;
		public static final int lilith_sdk_font_button=0x7f0d00b9;
		public static final int lilith_sdk_font_content_black=0x7f0d00ba;
		public static final int lilith_sdk_font_content_blue=0x7f0d00bb;
		public static final int lilith_sdk_font_input_hint=0x7f0d00bc;
		public static final int lilith_sdk_font_main_title=0x7f0d00bd;
	}
	public static final class dimen {
		public static final int lilith_sdk_acti_code_dialog_width=0x7f0a00ad;
		public static final int lilith_sdk_common_big=0x7f0a00ae;
		public static final int lilith_sdk_common_browser_title_height=0x7f0a00af;
		public static final int lilith_sdk_common_dialog_height=0x7f0a00b0;
		public static final int lilith_sdk_common_dialog_width=0x7f0a00b1;
		public static final int lilith_sdk_common_middle=0x7f0a00b2;
		public static final int lilith_sdk_common_small=0x7f0a00b3;
		public static final int lilith_sdk_font_button=0x7f0a00b4;
		public static final int lilith_sdk_font_content=0x7f0a00b5;
		public static final int lilith_sdk_font_content_sp=0x7f0a00b6;
		public static final int lilith_sdk_font_main_title=0x7f0a00b7;
		public static final int lilith_sdk_version_check_dialog_height=0x7f0a00cd;
		public static final int lilith_sdk_version_check_dialog_width=0x7f0a00ce;
	}
	public static final class drawable {
		public static final int back_button_bg_pressed=0x7f020110;
		public static final int lilith_sdk_browser_back_button_bg_selector=0x7f0200e2;
		public static final int lilith_sdk_btn_close=0x7f0200e3;
		public static final int lilith_sdk_btn_close_normal=0x7f0200e4;
		public static final int lilith_sdk_btn_close_pressed=0x7f0200e5;
		public static final int lilith_sdk_common_btn_back=0x7f0200e6;
		public static final int lilith_sdk_common_btn_blue=0x7f0200e7;
		public static final int lilith_sdk_common_btn_close=0x7f0200e8;
		public static final int lilith_sdk_common_btn_orange=0x7f0200e9;
		public static final int lilith_sdk_common_checkbox=0x7f0200ea;
		public static final int lilith_sdk_common_checkbox_checked=0x7f0200eb;
		public static final int lilith_sdk_common_checkbox_normal=0x7f0200ec;
		public static final int lilith_sdk_common_toast_bg=0x7f0200ed;
		public static final int lilith_sdk_dialog_loading_ring=0x7f0200ee;
		public static final int lilith_sdk_shape_round_rect_gray_border=0x7f0200ef;
		public static final int transparent=0x7f020112;
	}
	public static final class id {
		public static final int acti_code_text=0x7f0e0139;
		public static final int btn_group=0x7f0e0128;
		public static final int btn_left=0x7f0e0132;
		public static final int btn_retry=0x7f0e0144;
		public static final int btn_right=0x7f0e0133;
		public static final int btn_title_right=0x7f0e0146;
		public static final int content=0x7f0e0131;
		public static final int content_wrapper=0x7f0e0147;
		public static final int ib_back=0x7f0e013f;
		public static final int layout_error=0x7f0e0142;
		public static final int layout_header=0x7f0e013d;
		public static final int layout_scroll=0x7f0e013b;
		public static final int layout_swipe_to_refresh=0x7f0e013a;
		public static final int loading=0x7f0e0148;
		public static final int text=0x7f0e0149;
		public static final int title=0x7f0e0075;
		public static final int title_layout=0x7f0e0145;
		public static final int tv_error_msg=0x7f0e0143;
		public static final int tv_title=0x7f0e0141;
		public static final int view_browser_view=0x7f0e013c;
		public static final int view_left_divider=0x7f0e0140;
		public static final int view_loading_progress=0x7f0e013e;
	}
	public static final class integer {
		public static final int lilith_sdk_version_code=0x7f0c000c;
	}
	public static final class layout {
		public static final int lilith_sdk_acti_code=0x7f030064;
		public static final int lilith_sdk_browser=0x7f030065;
		public static final int lilith_sdk_common_dialog=0x7f030066;
		public static final int lilith_sdk_dialog_loading=0x7f030067;
	}
	public static final class raw {
		public static final int lilith_sdk_debug_ips=0x7f060002;
		public static final int lilith_sdk_ips=0x7f060003;
		public static final int traceroute=0x7f060004;
	}
	public static final class string {
		public static final int lilith_sdk_version_name=0x7f070138;
	}
	public static final class style {
		public static final int Lilith_SDK_Common_Activity_Style=0x7f0b008d;
		public static final int Lilith_SDK_Common_Btn=0x7f0b00d7;
		public static final int Lilith_SDK_Common_Btn_Big=0x7f0b00d8;
		public static final int Lilith_SDK_Common_Btn_Big_Bg_blue=0x7f0b00d9;
		public static final int Lilith_SDK_Common_Btn_Big_Bg_orange=0x7f0b00da;
		public static final int Lilith_SDK_Common_Btn_Small=0x7f0b00db;
		public static final int Lilith_SDK_Common_Btn_Small_Bg_blue=0x7f0b00dc;
		public static final int Lilith_SDK_Common_Btn_Small_Bg_orange=0x7f0b00dd;
		public static final int Lilith_SDK_Common_Dialog=0x7f0b00de;
		public static final int Lilith_SDK_Common_Input=0x7f0b00df;
		public static final int Lilith_SDK_Common_Input_Big=0x7f0b00e0;
		public static final int Lilith_SDK_Common_Input_Middle=0x7f0b00e1;
		public static final int Lilith_SDK_Common_Input_Small=0x7f0b00e2;
		public static final int Lilith_SDK_Common_Progress_Bar_Style=0x7f0b00e3;
		public static final int Lilith_SDK_Dialog_Activity_Style=0x7f0b008e;
		public static final int Lilith_SDK_Domestic_Common_Checkbox=0x7f0b00e4;
		public static final int Lilith_SDK_Transparent_Activity_Style=0x7f0b008f;
		public static final int Lilith_SDK_Transparent_Activity_Style_No_Animation=0x7f0b00e5;
	}
	public static final class styleable {
		public static final int DividerLinearLayout_linearlayout_divider_height=1;
		public static final int DividerLinearLayout_linearlayout_divider_width=0;
		public static final int DividerRadioGroup_radiogroup_divider_height=1;
		public static final int DividerRadioGroup_radiogroup_divider_width=0;
		public static final int[] DividerLinearLayout={
			0x7f0100c3, 0x7f0100c4
		};
		public static final int[] DividerRadioGroup={
			0x7f0100c5, 0x7f0100c6
		};
	}
}
