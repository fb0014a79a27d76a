package ee.Belderex.SpotlightRoomEscape2;

public final class R {
    private R() {
        super();
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;
        private mipmap() {
            super();
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165407;
        public static int ic_launcher_foreground = 2131165408;
        private drawable() {
            super();
        }
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017154;
        public static int network_security_config = 2132017156;
        private xml() {
            super();
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        private layout() {
            super();
        }
    }

    public static final class id {
        public static int adView = 2131230792;
        public static int webView = 2131231274;
        private id() {
            super();
        }
    }

    public static final class string {
        public static int admob_app_id = 2131820571;
        public static int admob_banner_id = 2131820572;
        public static int admob_inter_id = 2131820573;
        public static int admob_video_id = 2131820574;
        public static int app_name = 2131820576;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131820599;
        public static int default_web_client_id = 2131820619;
        public static int ga_game_key = 2131820628;
        public static int ga_secret_key = 2131820629;
        public static int gcm_defaultSenderId = 2131820630;
        public static int google_api_key = 2131820631;
        public static int google_app_id = 2131820632;
        public static int google_crash_reporting_api_key = 2131820633;
        public static int google_play_game_services_app_id = 2131820634;
        public static int google_storage_bucket = 2131820635;
        public static int project_id = 2131820758;
        public static int sol_path = 2131820772;
        private string() {
            super();
        }
    }

    public static final class color {
        public static int black = 2131034166;
        public static int black_overlay = 2131034167;
        public static int colorAccent = 2131034184;
        public static int colorPrimary = 2131034185;
        public static int colorPrimaryDark = 2131034186;
        public static int purple_200 = 2131034880;
        public static int purple_500 = 2131034881;
        public static int purple_700 = 2131034882;
        public static int teal_200 = 2131034895;
        public static int teal_700 = 2131034896;
        public static int white = 2131034899;
        private color() {
            super();
        }
    }

    public static final class style {
        public static int AppTheme = 2131886091;
        public static int Theme_AppTheme = 2131886628;
        private style() {
            super();
        }
    }
}
