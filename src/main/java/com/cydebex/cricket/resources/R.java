package com.cydebex.cricket.resources;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int network_security_config = 2131755009;

        private xml() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131623941;
        public static final int AppTheme2 = 2131623943;
        public static final int mobvista_style_ratingbar = 2131624341;
        public static final int reward_warn_dialog = 2131624342;

        private style() {
        }
    }

    public static final class string {
        public static final int greedygame_profile = 2131558539;
        public static final int mobvista_offerwall_reward_exit_desc = 2131558575;
        public static final int mobvista_offerwall_reward_left_btn_text = 2131558576;
        public static final int mobvista_offerwall_reward_right_btn_text = 2131558577;
        public static final int mobvista_offerwall_title = 2131558578;

        private string() {
        }
    }

    public static final class mipmap {
        public static final int app_icon = 2131427328;

        private mipmap() {
        }
    }

    public static final class layout {
        public static final int mobvista_interstitial_activity = 2131361841;
        public static final int mobvista_offerwall_activity = 2131361842;
        public static final int mobvista_offerwall_reward_activity = 2131361843;
        public static final int mobvista_offerwall_reward_exit_dialog = 2131361844;
        public static final int mobvista_playercommon_player_view = 2131361845;
        public static final int mobvista_reward_activity_mvrewardvideo = 2131361846;
        public static final int mobvista_wall = 2131361847;
        public static final int mobvista_wall_click_loading = 2131361848;
        public static final int mobvista_wall_fragment_tablist = 2131361849;
        public static final int mobvista_wall_layout_handler_entry = 2131361850;
        public static final int mobvista_wall_loading = 2131361851;
        public static final int mobvista_wall_ratingbar_wall = 2131361852;
        public static final int mobvista_wall_retry = 2131361853;
        public static final int mobvista_wall_shuffle_fm_main = 2131361854;

        private layout() {
        }
    }

    public static final class integer {
        public static final int google_play_services_version = 2131296260;

        private integer() {
        }
    }

    public static final class id {
        public static final int iv_campaign_big = 2131230822;
        public static final int iv_campaign_icon = 2131230823;
        public static final int iv_close = 2131230824;
        public static final int ll_content = 2131230834;
        public static final int ll_level = 2131230835;
        public static final int mobista_wall_ratingbar = 2131230845;
        public static final int mobvista_btn_wall_retry = 2131230846;
        public static final int mobvista_handle_imageview = 2131230847;
        public static final int mobvista_handle_layout = 2131230848;
        public static final int mobvista_handle_newtip_area = 2131230849;
        public static final int mobvista_handle_newtip_iv = 2131230850;
        public static final int mobvista_indicator = 2131230851;
        public static final int mobvista_interstitial_iv_close = 2131230852;
        public static final int mobvista_interstitial_pb = 2131230853;
        public static final int mobvista_interstitial_rl_close = 2131230854;
        public static final int mobvista_interstitial_wv = 2131230855;
        public static final int mobvista_offerWall_tv_title = 2131230856;
        public static final int mobvista_offerwall_iv_back = 2131230857;
        public static final int mobvista_offerwall_iv_close = 2131230858;
        public static final int mobvista_offerwall_pb = 2131230859;
        public static final int mobvista_offerwall_reward_dialog_resume_text = 2131230860;
        public static final int mobvista_offerwall_reward_dialog_stop_text = 2131230861;
        public static final int mobvista_offerwall_reward_pb = 2131230862;
        public static final int mobvista_offerwall_reward_rl_progress = 2131230863;
        public static final int mobvista_offerwall_reward_tv_sound = 2131230864;
        public static final int mobvista_offerwall_reward_wv = 2131230865;
        public static final int mobvista_offerwall_rl_close = 2131230866;
        public static final int mobvista_offerwall_rl_top = 2131230867;
        public static final int mobvista_offerwall_siv = 2131230868;
        public static final int mobvista_offerwall_tv_desc = 2131230869;
        public static final int mobvista_offerwall_tv_no_offer = 2131230870;
        public static final int mobvista_offerwall_vfpv = 2131230871;
        public static final int mobvista_offerwall_wv = 2131230872;
        public static final int mobvista_playercommon_ll_loading = 2131230873;
        public static final int mobvista_playercommon_ll_sur_container = 2131230874;
        public static final int mobvista_playercommon_rl_root = 2131230875;
        public static final int mobvista_retry_desc = 2131230876;
        public static final int mobvista_reward_pb = 2131230877;
        public static final int mobvista_reward_rl_finish_close = 2131230878;
        public static final int mobvista_reward_sound_switch = 2131230879;
        public static final int mobvista_reward_tv_sound = 2131230880;
        public static final int mobvista_reward_vfpv = 2131230881;
        public static final int mobvista_reward_wv_screen = 2131230882;
        public static final int mobvista_rl_indicater = 2131230883;
        public static final int mobvista_rl_play_page = 2131230884;
        public static final int mobvista_rlayout_title = 2131230885;
        public static final int mobvista_tv_loading = 2131230886;
        public static final int mobvista_underline_indicator = 2131230887;
        public static final int mobvista_wall_pager = 2131230888;
        public static final int progressBar = 2131230908;
        public static final int rl_MainRlayout = 2131230928;
        public static final int rl_mark = 2131230929;
        public static final int rl_refurbish = 2131230930;
        public static final int rl_top_big = 2131230931;
        public static final int tv_app_name = 2131230992;
        public static final int tv_dest = 2131230993;
        public static final int tv_install = 2131230994;

        private id() {
        }
    }

    public static final class drawable {
        public static final int mobvista_cm_backward = 2131165369;
        public static final int mobvista_cm_backward_disabled = 2131165370;
        public static final int mobvista_cm_backward_nor = 2131165371;
        public static final int mobvista_cm_backward_selected = 2131165372;
        public static final int mobvista_cm_end_animation = 2131165373;
        public static final int mobvista_cm_exits = 2131165374;
        public static final int mobvista_cm_exits_nor = 2131165375;
        public static final int mobvista_cm_exits_selected = 2131165376;
        public static final int mobvista_cm_forward = 2131165377;
        public static final int mobvista_cm_forward_disabled = 2131165378;
        public static final int mobvista_cm_forward_nor = 2131165379;
        public static final int mobvista_cm_forward_selected = 2131165380;
        public static final int mobvista_cm_head = 2131165381;
        public static final int mobvista_cm_highlight = 2131165382;
        public static final int mobvista_cm_progress = 2131165383;
        public static final int mobvista_cm_refresh = 2131165384;
        public static final int mobvista_cm_refresh_nor = 2131165385;
        public static final int mobvista_cm_refresh_selected = 2131165386;
        public static final int mobvista_cm_tail = 2131165387;
        public static final int mobvista_interstitial_close = 2131165388;
        public static final int mobvista_interstitial_over = 2131165389;
        public static final int mobvista_offerwall_close = 2131165390;
        public static final int mobvista_offerwall_close_bg = 2131165391;
        public static final int mobvista_offerwall_reward_dialog_bg = 2131165392;
        public static final int mobvista_offerwall_reward_sound_close = 2131165393;
        public static final int mobvista_offerwall_reward_sound_open = 2131165394;
        public static final int mobvista_offerwall_shape_left_btn = 2131165395;
        public static final int mobvista_offerwall_shape_progress = 2131165396;
        public static final int mobvista_offerwall_shape_right_btn = 2131165397;
        public static final int mobvista_offerwall_warn = 2131165398;
        public static final int mobvista_reward_close = 2131165399;
        public static final int mobvista_reward_download = 2131165400;
        public static final int mobvista_reward_shape_btn = 2131165401;
        public static final int mobvista_reward_shape_progress = 2131165402;
        public static final int mobvista_reward_sound_close = 2131165403;
        public static final int mobvista_reward_sound_open = 2131165404;
        public static final int mobvista_video_common_full_star = 2131165405;
        public static final int mobvista_video_common_full_while_star = 2131165406;
        public static final int mobvista_video_common_half_star = 2131165407;
        public static final int mobvista_wall_back_bg = 2131165408;
        public static final int mobvista_wall_bg_pager_title = 2131165409;
        public static final int mobvista_wall_bg_pager_title_sel = 2131165410;
        public static final int mobvista_wall_bg_ratingbar = 2131165411;
        public static final int mobvista_wall_feed_bg = 2131165412;
        public static final int mobvista_wall_img_back = 2131165413;
        public static final int mobvista_wall_img_download = 2131165414;
        public static final int mobvista_wall_img_line_title = 2131165415;
        public static final int mobvista_wall_img_logo = 2131165416;
        public static final int mobvista_wall_install_download = 2131165417;
        public static final int mobvista_wall_new_tip = 2131165418;
        public static final int mobvista_wall_shape_bg = 2131165419;
        public static final int mobvista_wall_shape_btn = 2131165420;
        public static final int mobvista_wall_shuffle_center_bg = 2131165421;
        public static final int mobvista_wall_shuffle_close = 2131165422;
        public static final int mobvista_wall_shuffle_flush_btn = 2131165423;
        public static final int mobvista_wall_shuffle_refurbish = 2131165424;
        public static final int mobvista_wall_shuffle_round_shape = 2131165425;
        public static final int mobvista_wall_shuffle_shape_btn = 2131165426;
        public static final int mobvista_wall_star_nor = 2131165427;
        public static final int mobvista_wall_star_sel = 2131165428;
        public static final int mobvista_wall_view_download_shape_btn = 2131165429;
        public static final int mobvista_wall_view_img_back = 2131165430;
        public static final int mobvista_wall_view_shape_btn = 2131165431;
        public static final int mobvista_wall_white_shadow = 2131165432;

        private drawable() {
        }
    }

    public static final class color {
        public static final int mobvista_bg_main = 2131034215;
        public static final int mobvista_bg_main_view = 2131034216;
        public static final int mobvista_black = 2131034217;
        public static final int mobvista_black_grid = 2131034218;
        public static final int mobvista_black_light = 2131034219;
        public static final int mobvista_gray = 2131034220;
        public static final int mobvista_green = 2131034221;
        public static final int mobvista_green_2 = 2131034222;
        public static final int mobvista_indicator_underline = 2131034223;
        public static final int mobvista_interstitial_black = 2131034224;
        public static final int mobvista_interstitial_white = 2131034225;
        public static final int mobvista_layer_text = 2131034226;
        public static final int mobvista_layer_text_view = 2131034227;
        public static final int mobvista_offerwall_black = 2131034228;
        public static final int mobvista_offerwall_blue = 2131034229;
        public static final int mobvista_offerwall_gray = 2131034230;
        public static final int mobvista_offerwall_trans_black = 2131034231;
        public static final int mobvista_offerwall_white = 2131034232;
        public static final int mobvista_reward_black = 2131034233;
        public static final int mobvista_reward_black_transparent = 2131034234;
        public static final int mobvista_reward_cta_color = 2131034235;
        public static final int mobvista_reward_gray = 2131034236;
        public static final int mobvista_reward_green = 2131034237;
        public static final int mobvista_reward_line_one_color = 2131034238;
        public static final int mobvista_reward_line_two_color = 2131034239;
        public static final int mobvista_reward_six_black_transparent = 2131034240;
        public static final int mobvista_reward_white = 2131034241;
        public static final int mobvista_selected = 2131034242;
        public static final int mobvista_tab_text = 2131034243;
        public static final int mobvista_tab_text_normal = 2131034244;
        public static final int mobvista_transparent = 2131034245;
        public static final int mobvista_wall_item_background = 2131034246;
        public static final int mobvista_wall_layout_name_color = 2131034247;
        public static final int mobvista_wall_tab_line = 2131034248;
        public static final int mobvista_white = 2131034249;

        private color() {
        }
    }

    public static final class array {
        public static final int greedygame_float_units = 2130837504;
        public static final int greedygame_native_units = 2130837505;
        public static final int greedygame_native_units_name = 2130837506;

        private array() {
        }
    }
}
