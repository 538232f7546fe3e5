package com.selritix;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int black = 0x7f050021;
        public static int purple_200 = 0x7f0503b6;
        public static int purple_500 = 0x7f0503b7;
        public static int purple_700 = 0x7f0503b8;
        public static int teal_200 = 0x7f0503c5;
        public static int teal_700 = 0x7f0503c6;
        public static int white = 0x7f0503cb;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_torbevo_mark = 0x7f070086;
        public static int ic_torbevo_notification = 0x7f070087;
        public static int ic_discord = 0x7f070091;
        public static int ic_folder = 0x7f070094;
        public static int ic_github = 0x7f070095;
        public static int ic_power = 0x7f07009f;
        public static int ic_trophy = 0x7f0700a1;
        public static int library_bg_xmb = 0x7f0700a2;
        public static int pad_circle = 0x7f070127;
        public static int pad_cross = 0x7f070128;
        public static int pad_cross_pressed = 0x7f070129;
        public static int pad_dpad_left = 0x7f07012a;
        public static int pad_dpad_left_pressed = 0x7f07012b;
        public static int pad_dpad_right = 0x7f07012c;
        public static int pad_dpad_right_pressed = 0x7f07012d;
        public static int pad_dpad_up = 0x7f07012e;
        public static int pad_dpad_up_pressed = 0x7f07012f;
        public static int pad_l1 = 0x7f070130;
        public static int pad_l1_pressed = 0x7f070131;
        public static int pad_l2 = 0x7f070132;
        public static int pad_l2_pressed = 0x7f070133;
        public static int pad_l3 = 0x7f070134;
        public static int pad_l3_pressed = 0x7f070135;
        public static int pad_r1 = 0x7f070136;
        public static int pad_r1_pressed = 0x7f070137;
        public static int pad_r2 = 0x7f070138;
        public static int pad_r2_pressed = 0x7f070139;
        public static int pad_r3 = 0x7f07013a;
        public static int pad_r3_pressed = 0x7f07013b;
        public static int pad_select = 0x7f07013c;
        public static int pad_select_pressed = 0x7f07013d;
        public static int pad_square = 0x7f07013e;
        public static int pad_start = 0x7f07013f;
        public static int pad_start_pressed = 0x7f070140;
        public static int pad_stick_base = 0x7f070141;
        public static int pad_thumb = 0x7f070142;
        public static int pad_triangle = 0x7f070143;
        public static int pad_triangle_pressed = 0x7f070144;
        public static int savetowerforeground = 0x7f070145;
        public static int setup_aero_bg = 0x7f070146;
        public static int setup_files_portrait = 0x7f070147;
        public static int setup_lets_go_complete = 0x7f070148;
        public static int setup_logo_bios = 0x7f070149;
        public static int setup_logo_disc = 0x7f07014a;
        public static int setup_logo_folder = 0x7f07014b;
        public static int setup_power_button_on = 0x7f07014c;
        public static int setup_welcome_landscape = 0x7f07014d;
        public static int setup_welcome_portrait = 0x7f07014e;
        public static int shelf_frosted = 0x7f07014f;
        public static int skin_preview_builtin = 0x7f070150;
    }

    public static final class font {
        private font() {}

        public static int bebas_neue = 0x7f080000;
    }

    public static final class id {
        private id() {}

        public static int boot_splash_root = 0x7f09006b;
        public static int boot_splash_video = 0x7f09006c;
        public static int btn_file = 0x7f090078;
        public static int btn_load = 0x7f090079;
        public static int btn_ogl = 0x7f09007a;
        public static int btn_pad_a = 0x7f09007b;
        public static int btn_pad_b = 0x7f09007c;
        public static int btn_pad_dir_bottom = 0x7f09007d;
        public static int btn_pad_dir_left = 0x7f09007e;
        public static int btn_pad_dir_right = 0x7f09007f;
        public static int btn_pad_dir_top = 0x7f090080;
        public static int btn_pad_joy_b = 0x7f090081;
        public static int btn_pad_joy_center = 0x7f090082;
        public static int btn_pad_joy_l = 0x7f090083;
        public static int btn_pad_joy_lb = 0x7f090084;
        public static int btn_pad_joy_lt = 0x7f090085;
        public static int btn_pad_joy_r = 0x7f090086;
        public static int btn_pad_joy_rb = 0x7f090087;
        public static int btn_pad_joy_rt = 0x7f090088;
        public static int btn_pad_joy_t = 0x7f090089;
        public static int btn_pad_l1 = 0x7f09008a;
        public static int btn_pad_l2 = 0x7f09008b;
        public static int btn_pad_l3 = 0x7f09008c;
        public static int btn_pad_r1 = 0x7f09008d;
        public static int btn_pad_r2 = 0x7f09008e;
        public static int btn_pad_r3 = 0x7f09008f;
        public static int btn_pad_select = 0x7f090090;
        public static int btn_pad_start = 0x7f090091;
        public static int btn_pad_x = 0x7f090092;
        public static int btn_pad_y = 0x7f090093;
        public static int btn_save = 0x7f090094;
        public static int btn_sw = 0x7f090095;
        public static int btn_vulkan = 0x7f090096;
        public static int fl_board = 0x7f0900fe;
        public static int ll_pad_joy = 0x7f090137;
        public static int ll_renderer = 0x7f090138;
    }

    public static final class layout {
        private layout() {}

        public static int activity_boot_splash = 0x7f0c001c;
        public static int activity_main = 0x7f0c001d;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_round = 0x7f0e0001;
    }

    public static final class raw {
        private raw() {}

        public static int boot_intro = 0x7f100000;
        public static int keep = 0x7f100001;
        public static int library_fallback = 0x7f100002;
        public static int library_music = 0x7f100003;
        public static int pause_music = 0x7f100004;
        public static int sfx_back = 0x7f100005;
        public static int sfx_click = 0x7f100006;
        public static int sfx_cursor = 0x7f100007;
        public static int sfx_menu = 0x7f100008;
        public static int sfx_nav_a = 0x7f100009;
        public static int sfx_nav_b = 0x7f10000a;
        public static int sfx_popup_close = 0x7f10000b;
        public static int sfx_popup_open = 0x7f10000c;
        public static int sfx_reset = 0x7f10000d;
        public static int sfx_sleep = 0x7f10000e;
        public static int sfx_submenu = 0x7f10000f;
        public static int sfx_toggle_off = 0x7f100010;
        public static int sfx_toggle_on = 0x7f100011;
        public static int sfx_wake = 0x7f100012;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f11001e;
        public static int unexpected_error = 0x7f11011d;
    }

    public static final class style {
        private style() {}

        public static int Theme_SELRITIX = 0x7f120295;
        public static int Theme_SELRITIX_Boot = 0x7f120296;
        public static int Theme_SELRITIX_Boot_Dark = 0x7f120297;
        public static int Theme_SELRITIX_Boot_Light = 0x7f120298;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 0x7f140000;
        public static int data_extraction_rules = 0x7f140001;
        public static int network_security_config = 0x7f140008;
    }
}
