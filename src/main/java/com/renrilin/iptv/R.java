package com.renrilin.iptv;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int action_bar = 2131099675;
        public static int black = 2131099682;
        public static int white = 2131100507;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int baseline_add_24 = 2131230842;
        public static int baseline_arrow_back_24 = 2131230843;
        public static int baseline_fullscreen_24 = 2131230844;
        public static int baseline_live_tv_24 = 2131230845;
        public static int baseline_lock_24 = 2131230846;
        public static int baseline_movie_24 = 2131230847;
        public static int baseline_movie_filter_24 = 2131230848;
        public static int custom_spinner = 2131230878;
        public static int default_image = 2131230890;
        public static int ic_launcher_background = 2131230992;
        public static int ic_launcher_foreground = 2131230993;
        public static int ic_pip = 2131231002;
        public static int selected_tab_background = 2131231177;
        public static int stroke_background = 2131231178;
        public static int transparent_black_background = 2131231183;
        public static int unselected_tab_background = 2131231184;
    }

    public static final class id {
        private id() {
        }

        public static int banner = 2131361892;
        public static int channelImage = 2131361929;
        public static int channelName = 2131361930;
        public static int floating_button = 2131362104;
        public static int floating_live = 2131362105;
        public static int floating_movies = 2131362106;
        public static int floating_series = 2131362107;
        public static int frame_layout = 2131362110;
        public static int fullscreen_button = 2131362112;
        public static int lock_button = 2131362189;
        public static int lottieAnimationView = 2131362190;
        public static int main = 2131362193;
        public static int nav_movies = 2131362257;
        public static int nav_series = 2131362258;
        public static int pip_button = 2131362312;
        public static int player_view = 2131362313;
        public static int progressBar = 2131362319;
        public static int recycler_view_product = 2131362329;
        public static int tabContainer = 2131362416;
        public static int video_layout = 2131362489;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_first = 2131558429;
        public static int activity_main = 2131558430;
        public static int activity_main2 = 2131558431;
        public static int channel_item = 2131558434;
        public static int custom_player_view = 2131558436;
        public static int fragment_live_tv = 2131558474;
        public static int fragment_movie = 2131558475;
        public static int fragment_series = 2131558476;
    }

    public static final class menu {
        private menu() {
        }

        public static int bottom_menu = 2131689472;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131755008;
        public static int ic_launcher_foreground = 2131755009;
        public static int ic_launcher_round = 2131755010;
    }

    public static final class raw {
        private raw() {
        }

        public static int loading = 2131886081;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131951649;
        public static int fullscreen_toggle = 2131951766;
        public static int gcm_defaultSenderId = 2131951767;
        public static int google_api_key = 2131951768;
        public static int google_app_id = 2131951769;
        public static int google_crash_reporting_api_key = 2131951770;
        public static int google_storage_bucket = 2131951771;
        public static int hello_blank_fragment = 2131951774;
        public static int lock_screen = 2131951782;
        public static int project_id = 2131951926;
    }

    public static final class style {
        private style() {
        }

        public static int AppTheme = 2132017163;
        public static int Base_Theme_LIVETV = 2132017243;
        public static int Theme_LIVETV = 2132017809;
    }

    public static final class xml {
        private xml() {
        }

        public static int backup_rules = 2132148224;
        public static int data_extraction_rules = 2132148225;
        public static int network_security_config = 2132148228;
        public static int provider_paths = 2132148229;
    }
}
