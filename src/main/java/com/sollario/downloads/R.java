package com.sollario.downloads;

public final class R {
    private R() {}
    public static final class drawable {
        public static int ic_action_search = 2131231275;
        private drawable() {}
    }
    public static final class string {
        public static int Connection_TimedOut = 2131951617;
        public static int Content_Unavailable = 2131951618;
        public static int Network_Error = 2131951619;
        public static int No_Cache = 2131951620;
        public static int No_Internet_Connection = 2131951621;
        public static int Service_Unavailable = 2131951623;
        public static int Unexpected_Error = 2131951624;
        public static int app_name = 2131951822;
        public static int intentChooser_sendReportUsing = 2131952496;
        public static int intentChooser_shareVia = 2131952497;
        public static int intentChooser_urls = 2131952498;
        public static int urls_connectionCheck = 2131953625;
        public static int urls_googlePlayPackage = 2131953628;
        public static int use_user_agent = 2131953671;
        private string() {}
    }
    public static final class style {
        public static int AppTheme = 2132017174;
        private style() {}
    }

}
