package com.example;

public final class R {

    private R() {
    }

    public static final class style {
        public static int Theme_MyApplication = 0x7f0e002f;

        private style() {
        }
    }

    public static final class color {
        public static int black = 0x7f030002;
        public static int criaflix_bg = 0x7f030010;
        public static int purple_200 = 0x7f03001c;
        public static int purple_500 = 0x7f03001d;
        public static int purple_700 = 0x7f03001e;
        public static int teal_200 = 0x7f030020;
        public static int teal_700 = 0x7f030021;
        public static int white = 0x7f030024;

        private color() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f0d0001;

        private string() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0a0000;
        public static int ic_launcher_round = 0x7f0a0001;

        private mipmap() {
        }
    }

    public static final class drawable {
        public static int criaflix_logo_original = 0x7f050015;
        public static int criaflix_tv_banner = 0x7f050016;
        public static int ic_criaflix_logo = 0x7f050070;
        public static int ic_launcher_background = 0x7f050071;
        public static int ic_launcher_foreground = 0x7f050072;
        public static int ic_solar_arrow_left = 0x7f050073;
        public static int ic_solar_backspace = 0x7f050074;
        public static int ic_solar_bookmark = 0x7f050075;
        public static int ic_solar_bookmark_linear = 0x7f050076;
        public static int ic_solar_check = 0x7f050077;
        public static int ic_solar_clapperboard = 0x7f050078;
        public static int ic_solar_clear = 0x7f050079;
        public static int ic_solar_close = 0x7f05007a;
        public static int ic_solar_crown = 0x7f05007b;
        public static int ic_solar_fast_forward = 0x7f05007c;
        public static int ic_solar_fast_rewind = 0x7f05007d;
        public static int ic_solar_flame = 0x7f05007e;
        public static int ic_solar_history = 0x7f05007f;
        public static int ic_solar_home = 0x7f050080;
        public static int ic_solar_hourglass = 0x7f050081;
        public static int ic_solar_info = 0x7f050082;
        public static int ic_solar_lock = 0x7f050083;
        public static int ic_solar_logout = 0x7f050084;
        public static int ic_solar_magnifer = 0x7f050085;
        public static int ic_solar_open_in_browser = 0x7f050086;
        public static int ic_solar_pause = 0x7f050087;
        public static int ic_solar_play = 0x7f050088;
        public static int ic_solar_play_circle = 0x7f050089;
        public static int ic_solar_qr_code = 0x7f05008a;
        public static int ic_solar_refresh = 0x7f05008b;
        public static int ic_solar_server = 0x7f05008c;
        public static int ic_solar_skip_next = 0x7f05008d;
        public static int ic_solar_skip_previous = 0x7f05008e;
        public static int ic_solar_star = 0x7f05008f;
        public static int ic_solar_tv = 0x7f050090;
        public static int ic_solar_tv_live = 0x7f050091;
        public static int ic_solar_user = 0x7f050092;
        public static int ic_solar_warning = 0x7f050093;
        public static int launch_splash = 0x7f050094;
        public static int tv_banner = 0x7f0500a2;

        private drawable() {
        }
    }

    public static final class xml {
        public static int backup_rules = 0x7f100000;
        public static int data_extraction_rules = 0x7f100001;

        private xml() {
        }
    }
}
