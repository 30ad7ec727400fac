package com.evlato.sdk.loaddex;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131361797;
        public static final int jk_error_html = 2131361799;

        private string() {
        }
    }

    public static final class mipmap {
        public static final int webview_real_close = 2131296267;

        private mipmap() {
        }
    }

    public static final class layout {
        public static final int real_why_webiew = 2131230759;

        private layout() {
        }
    }

    public static final class id {
        public static final int LawWebView = 2131099648;
        public static final int LawWebView_PhoneBangHeight = 2131099649;
        public static final int WebViewClose = 2131099650;
        public static final int WebViewLoading = 2131099651;
        public static final int noNetWorkTipLy = 2131099729;
        public static final int refreshBtn = 2131099739;

        private id() {
        }
    }
}
