package com.zalnevik.aar;

public final class R {

    public static final class array {
        public static final int com_google_android_gms_fonts_certs = 0x7f030000;
        public static final int com_google_android_gms_fonts_certs_dev = 0x7f030001;
        public static final int com_google_android_gms_fonts_certs_prod = 0x7f030002;
        public static final int preloaded_fonts = 0x7f030003;

        private array() {
        }
    }

    public static final class color {
        public static final int black = 0x7f060036;
        public static final int black_alpha_20 = 0x7f060037;
        public static final int black_alpha_30 = 0x7f060038;
        public static final int black_alpha_5 = 0x7f060039;
        public static final int black_alpha_50 = 0x7f06003a;
        public static final int black_alpha_60 = 0x7f06003b;
        public static final int black_alpha_80 = 0x7f06003c;
        public static final int black_alpha_90 = 0x7f06003d;
        public static final int black_with_alpha = 0x7f06003e;
        public static final int colorAccent = 0x7f060051;
        public static final int colorAds = 0x7f060052;
        public static final int colorBackground = 0x7f060053;
        public static final int colorDisable = 0x7f060054;
        public static final int colorGrayAds = 0x7f060055;
        public static final int colorPrimary = 0x7f060056;
        public static final int colorPrimaryDark = 0x7f060057;
        public static final int colorWhite = 0x7f060058;
        public static final int color_3346F1 = 0x7f060059;
        public static final int color_9E9E9E = 0x7f06005a;
        public static final int color_FFA510 = 0x7f06005b;
        public static final int color_bg_main = 0x7f06005c;
        public static final int color_main = 0x7f06005d;
        public static final int colorindicator = 0x7f06005e;
        public static final int gntAdGreen = 0x7f060072;
        public static final int gntBlack = 0x7f060073;
        public static final int gntBlue = 0x7f060074;
        public static final int gntGray = 0x7f060075;
        public static final int gntGreen = 0x7f060076;
        public static final int gntOutline = 0x7f060077;
        public static final int gntRed = 0x7f060078;
        public static final int gntTestBackgroundColor = 0x7f060079;
        public static final int gntTestBackgroundColor2 = 0x7f06007a;
        public static final int gntWhite = 0x7f06007b;
        public static final int lightTransparent = 0x7f060088;
        public static final int purple_200 = 0x7f0600db;
        public static final int purple_500 = 0x7f0600dc;
        public static final int purple_700 = 0x7f0600dd;
        public static final int stockeCard = 0x7f0600e5;
        public static final int teal_200 = 0x7f0600ec;
        public static final int teal_700 = 0x7f0600ed;
        public static final int textColor = 0x7f0600ee;
        public static final int text_exit = 0x7f0600ef;
        public static final int white = 0x7f060101;
        public static final int whiteBlur = 0x7f060102;
        public static final int yellow = 0x7f060103;

        private color() {
        }
    }

    public static final class dimen {
        public static final int indicator_size = 0x7f070084;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int ad_png = 0x7f08007f;
        public static final int ads_icon = 0x7f080083;
        public static final int ads_icon_rounded = 0x7f080084;
        public static final int ads_progress_drawable = 0x7f080085;
        public static final int adx_bg_native_home = 0x7f080086;
        public static final int adx_bg_native_language = 0x7f080087;
        public static final int adx_border_cta_native_language = 0x7f080088;
        public static final int bg_ads_fallback_light = 0x7f0800ba;
        public static final int bg_ads_icon_blue = 0x7f0800bb;
        public static final int bg_ads_icon_green = 0x7f0800bc;
        public static final int bg_ads_icon_light_blue = 0x7f0800bd;
        public static final int bg_ads_icon_orange = 0x7f0800be;
        public static final int bg_ads_icon_red = 0x7f0800bf;
        public static final int bg_ads_icon_transparent = 0x7f0800c0;
        public static final int bg_ads_icon_yellow = 0x7f0800c1;
        public static final int bg_ads_puzzle_icon = 0x7f0800c2;
        public static final int bg_black_border = 0x7f0800c3;
        public static final int bg_btn_bg002_01 = 0x7f0800c4;
        public static final int bg_btn_bg002_02 = 0x7f0800c5;
        public static final int bg_btn_bg005_01 = 0x7f0800c6;
        public static final int bg_btn_bg005_02 = 0x7f0800c7;
        public static final int bg_btn_bg005_03 = 0x7f0800c8;
        public static final int bg_btn_green = 0x7f0800c9;
        public static final int bg_btn_install = 0x7f0800ca;
        public static final int bg_btn_merc_single_install_1 = 0x7f0800cb;
        public static final int bg_btn_orange = 0x7f0800cc;
        public static final int bg_button_app_transparent = 0x7f0800cd;
        public static final int bg_capture_button = 0x7f0800ce;
        public static final int bg_conner_home = 0x7f0800cf;
        public static final int bg_custom_progressbar = 0x7f0800d0;
        public static final int bg_debug_button = 0x7f0800d1;
        public static final int bg_dialog_number_ads = 0x7f0800d2;
        public static final int bg_dialog_round = 0x7f0800d3;
        public static final int bg_duration = 0x7f0800d4;
        public static final int bg_gradient = 0x7f0800d5;
        public static final int bg_gradient_ads = 0x7f0800d6;
        public static final int bg_gradient_darkgreen = 0x7f0800d7;
        public static final int bg_gradient_get_started = 0x7f0800d8;
        public static final int bg_gradient_green = 0x7f0800d9;
        public static final int bg_green_border = 0x7f0800da;
        public static final int bg_icon_down = 0x7f0800db;
        public static final int bg_layout_ad_icon_merc_single_install_1 = 0x7f0800dc;
        public static final int bg_layout_ad_info_merc_single_install_1 = 0x7f0800dd;
        public static final int bg_layout_ad_info_puzzle = 0x7f0800de;
        public static final int bg_orange_border = 0x7f0800df;
        public static final int bg_progress_fill = 0x7f0800e0;
        public static final int bg_progress_track = 0x7f0800e1;
        public static final int bg_puzzle_button = 0x7f0800e2;
        public static final int bg_puzzle_button_2 = 0x7f0800e3;
        public static final int bg_tim_count_square = 0x7f0800e4;
        public static final int bg_transparent_mrec = 0x7f0800e5;
        public static final int bg_txt_time_count = 0x7f0800e6;
        public static final int bg_yellow_gradient_transparent = 0x7f0800e7;
        public static final int bike_stunt_splash = 0x7f0800e8;
        public static final int border_active = 0x7f0800e9;
        public static final int border_edittext = 0x7f0800ea;
        public static final int border_fs_01 = 0x7f0800eb;
        public static final int border_fs_02 = 0x7f0800ec;
        public static final int border_fs_white = 0x7f0800ed;
        public static final int border_overlay_bg002002_02 = 0x7f0800ee;
        public static final int border_overlay_bg002_01 = 0x7f0800ef;
        public static final int border_overlay_bg005_01 = 0x7f0800f0;
        public static final int border_overlay_bg005_02 = 0x7f0800f1;
        public static final int border_overlay_orange = 0x7f0800f2;
        public static final int border_overlay_rounded_dark = 0x7f0800f3;
        public static final int border_overlay_rounded_dark_blue = 0x7f0800f4;
        public static final int border_overlay_rounded_light_blue = 0x7f0800f5;
        public static final int btn_close_transparent = 0x7f0800fa;
        public static final int btn_cta_blue = 0x7f0800fb;
        public static final int btn_cta_blue_houseclean = 0x7f0800fc;
        public static final int btn_cta_blue_rounded = 0x7f0800fd;
        public static final int btn_cta_green = 0x7f0800fe;
        public static final int btn_cta_light_blue = 0x7f0800ff;
        public static final int btn_cta_light_blue_gradient = 0x7f080100;
        public static final int btn_cta_light_green_gradient = 0x7f080101;
        public static final int btn_cta_orange = 0x7f080102;
        public static final int btn_cta_radient_blue_purple = 0x7f080103;
        public static final int btn_cta_red = 0x7f080104;
        public static final int btn_cta_rounded_light_blue = 0x7f080105;
        public static final int btn_cta_white = 0x7f080106;
        public static final int btn_cta_yellow_gradient_transparent = 0x7f080107;
        public static final int btn_overlay_gradient_01 = 0x7f080108;
        public static final int button_ok = 0x7f08010d;
        public static final int ic_checked_new = 0x7f08012b;
        public static final int ic_china = 0x7f08012c;
        public static final int ic_croatia = 0x7f08012d;
        public static final int ic_czech_republic = 0x7f08012e;
        public static final int ic_done_language = 0x7f08012f;
        public static final int ic_dutch = 0x7f080130;
        public static final int ic_english = 0x7f080131;
        public static final int ic_filipino = 0x7f080132;
        public static final int ic_france = 0x7f080133;
        public static final int ic_german = 0x7f080134;
        public static final int ic_hindi = 0x7f080135;
        public static final int ic_indonesian = 0x7f080136;
        public static final int ic_italian = 0x7f080137;
        public static final int ic_japanese = 0x7f080138;
        public static final int ic_korean = 0x7f080139;
        public static final int ic_launcher_background = 0x7f08013a;
        public static final int ic_launcher_foreground = 0x7f08013b;
        public static final int ic_malay = 0x7f08013c;
        public static final int ic_permission = 0x7f08013d;
        public static final int ic_polish = 0x7f08013e;
        public static final int ic_portugal = 0x7f08013f;
        public static final int ic_russian = 0x7f080140;
        public static final int ic_serbian = 0x7f080141;
        public static final int ic_spanish = 0x7f080142;
        public static final int ic_swedish = 0x7f080143;
        public static final int ic_turkish = 0x7f080144;
        public static final int ic_uncheck_new = 0x7f080145;
        public static final int ic_vietnamese = 0x7f080146;
        public static final int ic_view_select = 0x7f080147;
        public static final int ic_view_un_select = 0x7f080148;
        public static final int icon_ad = 0x7f080149;
        public static final int icon_ad_bg = 0x7f08014a;
        public static final int icon_close = 0x7f08014b;
        public static final int icon_close_no_circle = 0x7f08014c;
        public static final int icon_delete = 0x7f08014d;
        public static final int icon_down = 0x7f08014e;
        public static final int icon_down_no_circle = 0x7f08014f;
        public static final int icon_help = 0x7f080150;
        public static final int icon_info = 0x7f080151;
        public static final int icon_save = 0x7f080152;
        public static final int icon_skip = 0x7f080153;
        public static final int icon_star = 0x7f080154;
        public static final int icon_star_outline = 0x7f080155;
        public static final int logo_bike_stunt = 0x7f080156;
        public static final int logo_houseclean_rm_bg = 0x7f080157;
        public static final int story_1_op_1 = 0x7f080201;
        public static final int story_1_op_2 = 0x7f080202;
        public static final int story_1_op_3 = 0x7f080203;

        private drawable() {
        }
    }

    public static final class font {
        public static final int cucho = 0x7f090000;
        public static final int cucho_bold = 0x7f090001;
        public static final int cucho_ornament = 0x7f090002;
        public static final int inter = 0x7f090003;
        public static final int inter_bold = 0x7f090004;
        public static final int inter_medium = 0x7f090005;
        public static final int main_font = 0x7f090006;
        public static final int saira_condensed_black = 0x7f090007;
        public static final int saira_condensed_bold = 0x7f090008;

        private font() {
        }
    }

    public static final class id {
        public static final int adContainer = 0x7f0a0044;
        public static final int adContainer2 = 0x7f0a0045;
        public static final int adCounterText = 0x7f0a0046;
        public static final int adProgressBar = 0x7f0a0047;
        public static final int ad_advertiser = 0x7f0a0048;
        public static final int ad_app_icon = 0x7f0a0049;
        public static final int ad_body = 0x7f0a004b;
        public static final int ad_call_to_action = 0x7f0a004c;
        public static final int ad_card = 0x7f0a004d;
        public static final int ad_choices_container = 0x7f0a004e;
        public static final int ad_choices_media = 0x7f0a004f;
        public static final int ad_close_button = 0x7f0a0050;
        public static final int ad_close_preview_button = 0x7f0a0051;
        public static final int ad_description = 0x7f0a0054;
        public static final int ad_headline = 0x7f0a0055;
        public static final int ad_label = 0x7f0a0057;
        public static final int ad_media = 0x7f0a0058;
        public static final int ad_unit_content = 0x7f0a005b;
        public static final int bottom_panel = 0x7f0a008d;
        public static final int bottom_section = 0x7f0a008e;
        public static final int btnAll = 0x7f0a0098;
        public static final int btnClear = 0x7f0a0099;
        public static final int btnD = 0x7f0a009a;
        public static final int btnE = 0x7f0a009b;
        public static final int btnI = 0x7f0a009c;
        public static final int btnW = 0x7f0a009d;
        public static final int btn_close_popup = 0x7f0a009e;
        public static final int btn_collapsed = 0x7f0a009f;
        public static final int btn_expand_banner = 0x7f0a00a0;
        public static final int btn_hide_banner = 0x7f0a00a1;
        public static final int btn_hide_reload = 0x7f0a00a2;
        public static final int btn_language_intro = 0x7f0a00a3;
        public static final int btn_load_banner = 0x7f0a00a4;
        public static final int btn_load_fullscreen_multiple = 0x7f0a00a5;
        public static final int btn_load_fullscreen_sequence = 0x7f0a00a6;
        public static final int btn_load_fullscreen_single = 0x7f0a00a7;
        public static final int btn_load_fullscreen_single_ctr = 0x7f0a00a8;
        public static final int btn_load_overlay_popup = 0x7f0a00a9;
        public static final int btn_load_overlay_reload = 0x7f0a00aa;
        public static final int btn_next = 0x7f0a00ab;
        public static final int btn_show_banner = 0x7f0a00ac;
        public static final int btn_show_fullscreen_multiple = 0x7f0a00ad;
        public static final int btn_show_fullscreen_sequence = 0x7f0a00ae;
        public static final int btn_show_fullscreen_single = 0x7f0a00af;
        public static final int btn_show_fullscreen_single_ctr = 0x7f0a00b0;
        public static final int btn_show_overlay_popup = 0x7f0a00b1;
        public static final int btn_show_overlay_reload = 0x7f0a00b2;
        public static final int btn_stop_reload = 0x7f0a00b3;
        public static final int cardView = 0x7f0a00bb;
        public static final int checkbox_language = 0x7f0a00c3;
        public static final int close_container = 0x7f0a00c7;
        public static final int container = 0x7f0a00cb;
        public static final int debug_container = 0x7f0a00d6;
        public static final int edtFilter = 0x7f0a00f3;
        public static final int fr_ads = 0x7f0a00fa;
        public static final int guideline = 0x7f0a0104;
        public static final int header_section = 0x7f0a0106;
        public static final int img_background = 0x7f0a0116;
        public static final int img_guide = 0x7f0a0117;
        public static final int img_language = 0x7f0a0118;
        public static final int img_view_demo = 0x7f0a0119;
        public static final int indicatorContainer = 0x7f0a011c;
        public static final int layout_loading = 0x7f0a0128;
        public static final int layout_rating = 0x7f0a0129;
        public static final int layout_text_content = 0x7f0a012a;
        public static final int linearLayout = 0x7f0a0131;
        public static final int linearLayout2 = 0x7f0a0132;
        public static final int linearLayout3 = 0x7f0a0133;
        public static final int linearLayout4 = 0x7f0a0134;
        public static final int main = 0x7f0a0139;
        public static final int media_border = 0x7f0a01f7;
        public static final int native_ad_view = 0x7f0a0200;
        public static final int native_overlay_tag = 0x7f0a0206;
        public static final int progressBar = 0x7f0a0225;
        public static final int rcl_language = 0x7f0a022b;
        public static final int recyclerLogs = 0x7f0a022d;
        public static final int sceneContainer = 0x7f0a023a;
        public static final int shimmerNative = 0x7f0a024d;
        public static final int shimmer_ads = 0x7f0a024e;
        public static final int shimmer_native_large = 0x7f0a024f;
        public static final int textView2 = 0x7f0a0285;
        public static final int textView3 = 0x7f0a0286;
        public static final int toolbar_language = 0x7f0a028d;
        public static final int tv_ad_badge = 0x7f0a0293;
        public static final int tv_free = 0x7f0a0294;
        public static final int tv_title = 0x7f0a0295;
        public static final int tv_title_language = 0x7f0a0296;
        public static final int txtLog = 0x7f0a0297;
        public static final int txt_time_count = 0x7f0a0298;
        public static final int view_pager2 = 0x7f0a02a0;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_debug_overlay = 0x7f0d001c;
        public static final int activity_intro_ads = 0x7f0d001d;
        public static final int activity_language = 0x7f0d001e;
        public static final int activity_main = 0x7f0d001f;
        public static final int activity_multiple_native_ads_full_screen = 0x7f0d0020;
        public static final int activity_sequence_native_ads = 0x7f0d0021;
        public static final int activity_single_native_ad_full_screen = 0x7f0d0022;
        public static final int activity_single_transparent_native_ad_full_screen = 0x7f0d0023;
        public static final int activity_splash = 0x7f0d0024;
        public static final int ads_shimmer_native_large = 0x7f0d0026;
        public static final int ads_shimmer_native_small = 0x7f0d0027;
        public static final int ads_shimmer_native_small_2 = 0x7f0d0028;
        public static final int bgp_012_014_splash_01 = 0x7f0d002b;
        public static final int bike_stunt_splash_01 = 0x7f0d002c;
        public static final int bn_single_01_collapsed = 0x7f0d002d;
        public static final int bn_single_01_expanded = 0x7f0d002e;
        public static final int bn_single_transparent_01_collapsed = 0x7f0d002f;
        public static final int bn_single_transparent_01_expanded = 0x7f0d0030;
        public static final int bn_single_transparent_02_collapsed = 0x7f0d0031;
        public static final int bn_single_transparent_03_collapsed = 0x7f0d0032;
        public static final int dialog_translating = 0x7f0d0037;
        public static final int fragment_log = 0x7f0d0038;
        public static final int fs_multi_01 = 0x7f0d0039;
        public static final int fs_sequence_01 = 0x7f0d003a;
        public static final int fs_single_ctr_01 = 0x7f0d003b;
        public static final int fs_single_ctr_transparent_01 = 0x7f0d003c;
        public static final int fs_single_transparent_01 = 0x7f0d003d;
        public static final int fs_single_transparent_02 = 0x7f0d003e;
        public static final int fs_single_transparent_03 = 0x7f0d003f;
        public static final int fs_single_transparent_04 = 0x7f0d0040;
        public static final int fs_single_transparent_05 = 0x7f0d0041;
        public static final int fs_single_transparent_06 = 0x7f0d0042;
        public static final int fs_single_transparent_07 = 0x7f0d0043;
        public static final int fs_single_universal_01 = 0x7f0d0044;
        public static final int fs_single_universal_02 = 0x7f0d0045;
        public static final int fs_single_universal_03 = 0x7f0d0046;
        public static final int fs_single_universal_04 = 0x7f0d0047;
        public static final int fs_single_universal_05 = 0x7f0d0048;
        public static final int fs_single_universal_06 = 0x7f0d0049;
        public static final int fs_single_universal_07 = 0x7f0d004a;
        public static final int item_intro_ad = 0x7f0d004f;
        public static final int item_language = 0x7f0d0050;
        public static final int item_log = 0x7f0d0051;
        public static final int mrec_single_01_35_bottom = 0x7f0d0095;
        public static final int mrec_single_01_45_bottom = 0x7f0d0096;
        public static final int mrec_single_02_45_bottom = 0x7f0d0097;
        public static final int mrec_single_03_45_bottom = 0x7f0d0098;
        public static final int mrec_single_04_45_bottom = 0x7f0d0099;
        public static final int mrec_single_05_45_bottom = 0x7f0d009a;
        public static final int mrec_single_manual_01 = 0x7f0d009b;
        public static final int mrec_single_manual_02 = 0x7f0d009c;
        public static final int mrec_single_manual_03 = 0x7f0d009d;
        public static final int mrec_single_manual_04 = 0x7f0d009e;
        public static final int mrec_single_manual_05 = 0x7f0d009f;
        public static final int mrec_single_manual_06 = 0x7f0d00a0;
        public static final int mrec_single_manual_07 = 0x7f0d00a1;
        public static final int mrec_single_manual_08 = 0x7f0d00a2;
        public static final int mrec_single_manual_09 = 0x7f0d00a3;
        public static final int mrec_single_manual_10 = 0x7f0d00a4;
        public static final int mrec_single_manual_11 = 0x7f0d00a5;
        public static final int mrec_single_manual_12 = 0x7f0d00a6;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f0f0002;
        public static final int ic_launcher_round = 0x7f0f0005;

        private mipmap() {
        }
    }

    public static final class raw {
        public static final int anim_gif_hand_json = 0x7f100000;
        public static final int bg_music = 0x7f100003;
        public static final int handtouch_pointer = 0x7f100005;
        public static final int loading_color = 0x7f100006;

        private raw() {
        }
    }

    public static final class string {
        public static final int EMU_SAMSUNG = 0x7f110000;
        public static final int REDMI_NOTE_12_TURBO = 0x7f110006;
        public static final int UNKNOWN = 0x7f110007;
        public static final int ZTE_BLADE_A55 = 0x7f110008;
        public static final int admob_app_id = 0x7f110024;
        public static final int admob_app_open = 0x7f110025;
        public static final int admob_banner = 0x7f110026;
        public static final int admob_interstitial = 0x7f110027;
        public static final int admob_native_image = 0x7f110028;
        public static final int admob_native_video = 0x7f110029;
        public static final int admob_rewarded = 0x7f11002a;
        public static final int app_name = 0x7f11002c;
        public static final int btn_get_started = 0x7f110039;
        public static final int btn_next = 0x7f11003a;
        public static final int get_started = 0x7f110070;
        public static final int hello_blank_fragment = 0x7f110075;
        public static final int language = 0x7f110076;
        public static final int txt_later = 0x7f11013e;
        public static final int txt_rate_5_star = 0x7f11013f;
        public static final int txt_subtext_onboarding_welcome = 0x7f110140;
        public static final int txt_title_onboarding_1 = 0x7f110141;
        public static final int txt_title_onboarding_2 = 0x7f110142;
        public static final int txt_title_onboarding_3 = 0x7f110143;
        public static final int txt_title_onboarding_welcome = 0x7f110144;

        private string() {
        }
    }

    public static final class style {
        public static final int AppTheme = 0x7f120006;
        public static final int Theme_Transparent = 0x7f120116;

        private style() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 0x7f140000;
        public static final int data_extraction_rules = 0x7f140001;
        public static final int gma_ad_services_config = 0x7f140002;

        private xml() {
        }
    }

    private R() {
    }
}
