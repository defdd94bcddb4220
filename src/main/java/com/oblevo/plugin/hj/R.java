package com.oblevo.plugin.hj;

public final class R {
	public static final class style {
		
		public static final int AppBaseTheme = 2130968576;

		public static final int AppTheme = 2130968577;
		
		public static final int HJ_ExitDialogTheme = 2130968578;
		
		public static final int MyDialogStyle = 2130968579;

		public static final int Translucent_NoTitle = 2130968580;
	}
	
	public static final class string {
		
		public static final int hj_back_game = 2131099649;
		
		public static final int hj_exit_game = 2131099650;
		
		public static final int hj_exit_tip = 2131099651;
		
		public static final int se_back_game = 2131099652;
		
		public static final int se_cancel = 2131099653;
		
		public static final int se_confirm = 2131099654;
		
		public static final int se_exit_game = 2131099655;
		
		public static final int se_exit_tip = 2131099656;
	}
	
	public static final class layout {
		
		public static final int com_hjgame_exit_dialog = 2130903040;
		public static final int com_hjgame_login_dialog = 2130903041;
		public static final int hj_float_layout = 2130903042;
		public static final int hj_popuplayout = 2130903043;
		
		public static final int jpush_popwin_layout = 2130903044;
		public static final int jpush_webview_layout = 2130903045;
		
		public static final int se_inner_webview_layout = 2130903046;
	}
	
	public static final class id {
		
		public static final int hj_tv_title = 2131165184;
		public static final int hj_btn_ok = 2131165186;
		public static final int hj_btn_cancel = 2131165187;
		public static final int hj_tv_message = 2131165188;
		public static final int hj_btn_close = 2131165189;
		public static final int hj_AccountTextView = 2131165190;
		public static final int hj_AccountEditText = 2131165191;
		public static final int hj_PasswordTextView = 2131165192;
		public static final int hj_PasswordEidtText = 2131165193;
		public static final int hj_com_gaeagame_float = 2131165194;
		
		public static final int hj_popuplayout = 2131165195;
		public static final int hj_logout_btn = 2131165196;
		public static final int hj_switchlogin_btn = 2131165197;
		public static final int hj_personal_btn = 2131165198;
		
		public static final int popLayoutId = 2131165199;
		
		public static final int hj_linear = 2131165185;
		public static final int wvPopwin = 2131165200;
		public static final int actionbarLayoutId = 2131165201;
		public static final int rlRichpushTitleBar = 2131165202;
		public static final int imgRichpushBtnBack = 2131165203;
		public static final int imgView = 2131165204;
		public static final int tvRichpushTitle = 2131165205;
		public static final int fullWebView = 2131165206;
		public static final int seInnerWebView = 2131165207;
		public static final int seLoadProcess = 2131165208;
		public static final int seCloseImg = 2131165209;
		public static final int seBtnCloseWebView = 2131165210;
	}
	
	public static final class drawable {
		
		public static final int com_hjgame_back = 2130837505;
		
		public static final int com_hjgame_bg_exitdialog = 2130837506;
		
		public static final int com_hjgame_exitbtn = 2130837507;
		
		public static final int com_hjgame_exitbtn_effect = 2130837508;
		
		public static final int com_hjgame_exitbtn_selector_comm = 2130837509;
		
		public static final int com_hjgame_message_bg = 2130837510;
		
		public static final int hj_float = 2130837511;
		public static final int hj_float_bg_line = 2130837512;
		public static final int hj_float_focus_left = 2130837513;
		public static final int hj_float_focus_right = 2130837514;
		public static final int hj_float_logoff_press = 2130837515;
		public static final int hj_float_menu_left = 2130837516;
		public static final int hj_float_menu_right = 2130837517;
		public static final int hj_float_switch_press = 2130837518;
		public static final int hj_float_usercenter_press = 2130837519;
		
		public static final int ic_richpush_actionbar_back = 2130837520;
		public static final int ic_richpush_actionbar_divider = 2130837521;
		
		public static final int richpush_btn_selector = 2130837522;
		
		public static final int se_web_close = 2130837523;
	}
	
	public static final class color {
		public static final int demo_base_info = 2131034112;
		public static final int demo_btn_text = 2131034113;
		
		public static final int se_transparent = 2131034114;
	}
}
