package com.oblevo.plugin;

public final class R {
    public static final class style {
        public static final int AppBaseTheme=0x7f040000;
        public static final int AppTheme=0x7f040001;
        public static final int MyDialogStyle=0x7f040003;
    }
    
    public static final class string {
        public static final int se_back_game=0x7f060004;
        public static final int se_cancel=0x7f060005;
        public static final int se_confirm=0x7f060006;
        public static final int se_exit_game=0x7f060007;
        public static final int se_exit_tip=0x7f060008;
    }
    
    public static final class layout {
        public static final int jpush_popwin_layout=0x7f030004;
        public static final int jpush_webview_layout=0x7f030005;
        public static final int se_inner_webview_layout=0x7f030006;
    }
    
    public static final class id {
        public static final int actionbarLayoutId=0x7f070011;
        public static final int fullWebView=0x7f070016;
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
