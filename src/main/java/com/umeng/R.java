package com.umeng;

public final class R {
    private R() {
    }

    public final static class drawable {
        private drawable() {
        }

        public final static int umeng_socialize_back_icon = 0x7f0701ee;
        public final static int umeng_socialize_btn_bg = 0x7f0701ef;
        public final static int umeng_socialize_copy = 0x7f0701f0;
        public final static int umeng_socialize_copyurl = 0x7f0701f1;
        public final static int umeng_socialize_delete = 0x7f0701f2;
        public final static int umeng_socialize_edit_bg = 0x7f0701f3;
        public final static int umeng_socialize_menu_default = 0x7f0701f5;
        public final static int umeng_socialize_more = 0x7f0701f6;
        public final static int umeng_socialize_share_music = 0x7f0701f9;
        public final static int umeng_socialize_share_video = 0x7f0701fa;
        public final static int umeng_socialize_share_web = 0x7f0701fb;
    }

    public final static class id {
        private id() {
        }

        public final static int progress_bar_parent = 0x7f0802c1;
        public final static int root = 0x7f0802eb;
        public final static int socialize_image_view = 0x7f080339;
        public final static int socialize_text_view = 0x7f08033a;
        public final static int umeng_back = 0x7f0804a9;
        public final static int umeng_del = 0x7f0804aa;
        public final static int umeng_image_edge = 0x7f0804ab;
        public final static int umeng_share_btn = 0x7f0804ac;
        public final static int umeng_share_icon = 0x7f0804ad;
        public final static int umeng_socialize_follow = 0x7f0804ae;
        public final static int umeng_socialize_follow_check = 0x7f0804af;
        public final static int umeng_socialize_share_bottom_area = 0x7f0804b0;
        public final static int umeng_socialize_share_edittext = 0x7f0804b1;
        public final static int umeng_socialize_share_titlebar = 0x7f0804b2;
        public final static int umeng_socialize_share_word_num = 0x7f0804b3;
        public final static int umeng_socialize_titlebar = 0x7f0804b4;
        public final static int umeng_title = 0x7f0804b5;
        public final static int umeng_web_title = 0x7f0804b6;
        public final static int webView = 0x7f0804f6;
    }

    public final static class layout {
        private layout() {
        }

        public final static int socialize_share_menu_item = 0x7f0b00f4;
        public final static int umeng_socialize_oauth_dialog = 0x7f0b0105;
        public final static int umeng_socialize_share = 0x7f0b0106;
    }

    public final static class string {
        private string() {
        }

        public final static int app_name = 0x7f0f001d;
        public final static int umeng_socialize_sharetodouban = 0x7f0f0126;
        public final static int umeng_socialize_sharetolinkin = 0x7f0f0127;
        public final static int umeng_socialize_sharetorenren = 0x7f0f0128;
        public final static int umeng_socialize_sharetosina = 0x7f0f0129;
        public final static int umeng_socialize_sharetotencent = 0x7f0f012a;
        public final static int umeng_socialize_sharetotwitter = 0x7f0f012b;
    }

    public final static class style {
        private style() {
        }

        public final static int Theme_UMDefault = 0x7f10020d;
        public final static int umeng_socialize_popup_dialog = 0x7f1002fb;
    }
}
