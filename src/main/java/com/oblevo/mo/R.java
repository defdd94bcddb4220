package com.oblevo.mo;

public final class R {
    public static final class attr {
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f040000;
        public static final int AppTheme=0x7f040001;
        public static final int HJ_ExitDialogTheme=0x7f040002;
        public static final int MyDialogStyle=0x7f040003;
        public static final int Translucent_NoTitle=0x7f040004;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int hj_back_game=0x7f060001;
        public static final int hj_exit_game=0x7f060002;
        public static final int hj_exit_tip=0x7f060003;
        public static final int se_back_game=0x7f060004;
        public static final int se_cancel=0x7f060005;
        public static final int se_confirm=0x7f060006;
        public static final int se_exit_game=0x7f060007;
        public static final int se_exit_tip=0x7f060008;
    }
    public static final class layout {
        public static final int com_hjgame_exit_dialog=0x7f030000;
        public static final int com_hjgame_login_dialog=0x7f030001;
        public static final int hj_float_layout=0x7f030002;
        public static final int hj_popuplayout=0x7f030003;
        public static final int jpush_popwin_layout=0x7f030004;
        public static final int jpush_webview_layout=0x7f030005;
        public static final int se_inner_webview_layout=0x7f030006;
    }
    public static final class id {
        public static final int actionbarLayoutId=0x7f070011;
        public static final int fullWebView=0x7f070016;
        public static final int hj_AccountEditText=0x7f070007;
        public static final int hj_AccountTextView=0x7f070006;
        public static final int hj_PasswordEidtText=0x7f070009;
        public static final int hj_PasswordTextView=0x7f070008;
        public static final int hj_btn_cancel=0x7f070003;
        public static final int hj_btn_close=0x7f070005;
        public static final int hj_btn_ok=0x7f070002;
        public static final int hj_com_gaeagame_float=0x7f07000a;
        public static final int hj_linear=0x7f070001;
        public static final int hj_logout_btn=0x7f07000c;
        public static final int hj_personal_btn=0x7f07000e;
        public static final int hj_popuplayout=0x7f07000b;
        public static final int hj_switchlogin_btn=0x7f07000d;
        public static final int hj_tv_message=0x7f070004;
        public static final int hj_tv_title=0x7f070000;
        public static final int imgRichpushBtnBack=0x7f070013;
        public static final int imgView=0x7f070014;
        public static final int popLayoutId=0x7f07000f;
        public static final int rlRichpushTitleBar=0x7f070012;
        public static final int seBtnCloseWebView=0x7f07001a;
        public static final int seCloseImg=0x7f070019;
        public static final int seInnerWebView=0x7f070017;
        public static final int seLoadProcess=0x7f070018;
        public static final int tvRichpushTitle=0x7f070015;
        public static final int wvPopwin=0x7f070010;
    }
    public static final class drawable {
        public static final int app_icon=0x7f020000;
        public static final int com_hjgame_back=0x7f020001;
        public static final int com_hjgame_bg_exitdialog=0x7f020002;
        public static final int com_hjgame_exitbtn=0x7f020003;
        public static final int com_hjgame_exitbtn_effect=0x7f020004;
        public static final int com_hjgame_exitbtn_selector_comm=0x7f020005;
        public static final int com_hjgame_message_bg=0x7f020006;
        public static final int hj_float=0x7f020007;
        public static final int hj_float_bg_line=0x7f020008;
        public static final int hj_float_focus_left=0x7f020009;
        public static final int hj_float_focus_right=0x7f02000a;
        public static final int hj_float_logoff_press=0x7f02000b;
        public static final int hj_float_menu_left=0x7f02000c;
        public static final int hj_float_menu_right=0x7f02000d;
        public static final int hj_float_switch_press=0x7f02000e;
        public static final int hj_float_usercenter_press=0x7f02000f;
        public static final int ic_richpush_actionbar_back=0x7f020010;
        public static final int ic_richpush_actionbar_divider=0x7f020011;
        public static final int richpush_btn_selector=0x7f020012;
        public static final int se_web_close=0x7f020013;
    }
    public static final class color {
        public static final int demo_base_info=0x7f050000;
        public static final int demo_btn_text=0x7f050001;
        public static final int se_transparent=0x7f050002;
    }
}
