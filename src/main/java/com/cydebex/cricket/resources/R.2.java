package com.cydebex.cricket.resources;

public final class R {

	public static final class array {

		public static final int greedygame_float_units = 2131492864;
		public static final int greedygame_native_units = 2131492865;
		public static final int greedygame_native_units_name = 2131492866;
	}

	public static final class color {

		public static final int mobvista_bg_main = 2131427406;
		public static final int mobvista_bg_main_view = 2131427407;
		public static final int mobvista_black = 2131427408;
		public static final int mobvista_black_grid = 2131427409;
		public static final int mobvista_black_light = 2131427410;
		public static final int mobvista_gray = 2131427411;
		public static final int mobvista_green = 2131427412;
		public static final int mobvista_green_2 = 2131427413;
		public static final int mobvista_indicator_underline = 2131427414;
		public static final int mobvista_interstitial_black = 2131427415;
		public static final int mobvista_interstitial_white = 2131427416;
		public static final int mobvista_layer_text = 2131427417;
		public static final int mobvista_layer_text_view = 2131427418;
		public static final int mobvista_offerwall_black = 2131427419;
		public static final int mobvista_offerwall_blue = 2131427420;
		public static final int mobvista_offerwall_gray = 2131427421;
		public static final int mobvista_offerwall_trans_black = 2131427422;
		public static final int mobvista_offerwall_white = 2131427423;
		public static final int mobvista_reward_black = 2131427424;
		public static final int mobvista_reward_black_transparent = 2131427425;
		public static final int mobvista_reward_cta_color = 2131427427;
		public static final int mobvista_reward_gray = 2131427433;
		public static final int mobvista_reward_green = 2131427434;
		public static final int mobvista_reward_line_one_color = 2131427435;
		public static final int mobvista_reward_line_two_color = 2131427436;
		public static final int mobvista_reward_six_black_transparent = 2131427438;
		public static final int mobvista_reward_white = 2131427440;
		public static final int mobvista_selected = 2131427441;
		public static final int mobvista_tab_text = 2131427442;
		public static final int mobvista_tab_text_normal = 2131427443;
		public static final int mobvista_transparent = 2131427444;
		public static final int mobvista_wall_item_background = 2131427445;
		public static final int mobvista_wall_layout_name_color = 2131427446;
		public static final int mobvista_wall_tab_line = 2131427447;
		public static final int mobvista_white = 2131427448;
	}

	public static final class drawable {

		public static final int mobvista_cm_backward = 2130837647;
		public static final int mobvista_cm_backward_disabled = 2130837648;
		public static final int mobvista_cm_backward_nor = 2130837649;
		public static final int mobvista_cm_backward_selected = 2130837650;
		public static final int mobvista_cm_end_animation = 2130837651;
		public static final int mobvista_cm_exits = 2130837652;
		public static final int mobvista_cm_exits_nor = 2130837653;
		public static final int mobvista_cm_exits_selected = 2130837654;
		public static final int mobvista_cm_forward = 2130837655;
		public static final int mobvista_cm_forward_disabled = 2130837656;
		public static final int mobvista_cm_forward_nor = 2130837657;
		public static final int mobvista_cm_forward_selected = 2130837658;
		public static final int mobvista_cm_head = 2130837659;
		public static final int mobvista_cm_highlight = 2130837660;
		public static final int mobvista_cm_progress = 2130837661;
		public static final int mobvista_cm_refresh = 2130837662;
		public static final int mobvista_cm_refresh_nor = 2130837663;
		public static final int mobvista_cm_refresh_selected = 2130837664;
		public static final int mobvista_cm_tail = 2130837665;
		public static final int mobvista_interstitial_close = 2130837666;
		public static final int mobvista_interstitial_over = 2130837667;
		public static final int mobvista_offerwall_close = 2130837668;
		public static final int mobvista_offerwall_close_bg = 2130837669;
		public static final int mobvista_offerwall_reward_dialog_bg = 2130837670;
		public static final int mobvista_offerwall_reward_sound_close = 2130837671;
		public static final int mobvista_offerwall_reward_sound_open = 2130837672;
		public static final int mobvista_offerwall_shape_left_btn = 2130837673;
		public static final int mobvista_offerwall_shape_progress = 2130837674;
		public static final int mobvista_offerwall_shape_right_btn = 2130837675;
		public static final int mobvista_offerwall_warn = 2130837676;
		public static final int mobvista_reward_close = 2130837678;
		public static final int mobvista_reward_download = 2130837679;
		public static final int mobvista_reward_shape_btn = 2130837684;
		public static final int mobvista_reward_shape_progress = 2130837686;
		public static final int mobvista_reward_sound_close = 2130837687;
		public static final int mobvista_reward_sound_open = 2130837688;
		public static final int mobvista_video_common_full_star = 2130837691;
		public static final int mobvista_video_common_full_while_star = 2130837692;
		public static final int mobvista_video_common_half_star = 2130837693;
		public static final int mobvista_wall_back_bg = 2130837694;
		public static final int mobvista_wall_bg_pager_title = 2130837695;
		public static final int mobvista_wall_bg_pager_title_sel = 2130837696;
		public static final int mobvista_wall_bg_ratingbar = 2130837697;
		public static final int mobvista_wall_feed_bg = 2130837698;
		public static final int mobvista_wall_img_back = 2130837699;
		public static final int mobvista_wall_img_download = 2130837700;
		public static final int mobvista_wall_img_line_title = 2130837701;
		public static final int mobvista_wall_img_logo = 2130837702;
		public static final int mobvista_wall_install_download = 2130837703;
		public static final int mobvista_wall_new_tip = 2130837704;
		public static final int mobvista_wall_shape_bg = 2130837705;
		public static final int mobvista_wall_shape_btn = 2130837706;
		public static final int mobvista_wall_shuffle_center_bg = 2130837707;
		public static final int mobvista_wall_shuffle_close = 2130837708;
		public static final int mobvista_wall_shuffle_flush_btn = 2130837709;
		public static final int mobvista_wall_shuffle_refurbish = 2130837710;
		public static final int mobvista_wall_shuffle_round_shape = 2130837711;
		public static final int mobvista_wall_shuffle_shape_btn = 2130837712;
		public static final int mobvista_wall_star_nor = 2130837713;
		public static final int mobvista_wall_star_sel = 2130837714;
		public static final int mobvista_wall_view_download_shape_btn = 2130837715;
		public static final int mobvista_wall_view_img_back = 2130837716;
		public static final int mobvista_wall_view_shape_btn = 2130837717;
		public static final int mobvista_wall_white_shadow = 2130837718;
	}

	public static final class id {

		public static final int iv_campaign_big = 2131558609;
		public static final int iv_campaign_icon = 2131558612;
		public static final int iv_close = 2131558611;
		public static final int ll_content = 2131558607;
		public static final int ll_level = 2131558614;
		public static final int mobista_wall_ratingbar = 2131558603;
		public static final int mobvista_btn_wall_retry = 2131558605;
		public static final int mobvista_handle_imageview = 2131558599;
		public static final int mobvista_handle_layout = 2131558598;
		public static final int mobvista_handle_newtip_area = 2131558600;
		public static final int mobvista_handle_newtip_iv = 2131558601;
		public static final int mobvista_indicator = 2131558595;
		public static final int mobvista_interstitial_iv_close = 2131558529;
		public static final int mobvista_interstitial_pb = 2131558527;
		public static final int mobvista_interstitial_rl_close = 2131558528;
		public static final int mobvista_interstitial_wv = 2131558526;
		public static final int mobvista_offerWall_tv_title = 2131558532;
		public static final int mobvista_offerwall_iv_back = 2131558531;
		public static final int mobvista_offerwall_iv_close = 2131558543;
		public static final int mobvista_offerwall_pb = 2131558534;
		public static final int mobvista_offerwall_reward_dialog_resume_text = 2131558546;
		public static final int mobvista_offerwall_reward_dialog_stop_text = 2131558545;
		public static final int mobvista_offerwall_reward_pb = 2131558541;
		public static final int mobvista_offerwall_reward_rl_progress = 2131558539;
		public static final int mobvista_offerwall_reward_tv_sound = 2131558540;
		public static final int mobvista_offerwall_reward_wv = 2131558536;
		public static final int mobvista_offerwall_rl_close = 2131558542;
		public static final int mobvista_offerwall_rl_top = 2131558530;
		public static final int mobvista_offerwall_siv = 2131558538;
		public static final int mobvista_offerwall_tv_desc = 2131558544;
		public static final int mobvista_offerwall_tv_no_offer = 2131558535;
		public static final int mobvista_offerwall_vfpv = 2131558537;
		public static final int mobvista_offerwall_wv = 2131558533;
		public static final int mobvista_playercommon_ll_loading = 2131558549;
		public static final int mobvista_playercommon_ll_sur_container = 2131558548;
		public static final int mobvista_playercommon_rl_root = 2131558547;
		public static final int mobvista_retry_desc = 2131558604;
		public static final int mobvista_reward_pb = 2131558556;
		public static final int mobvista_reward_rl_finish_close = 2131558557;
		public static final int mobvista_reward_sound_switch = 2131558554;
		public static final int mobvista_reward_tv_sound = 2131558553;
		public static final int mobvista_reward_vfpv = 2131558552;
		public static final int mobvista_reward_wv_screen = 2131558555;
		public static final int mobvista_rl_indicater = 2131558594;
		public static final int mobvista_rl_play_page = 2131558551;
		public static final int mobvista_rlayout_title = 2131558593;
		public static final int mobvista_tv_loading = 2131558602;
		public static final int mobvista_underline_indicator = 2131558596;
		public static final int mobvista_wall_pager = 2131558597;
		public static final int progressBar = 2131558550;
		public static final int rl_MainRlayout = 2131558606;
		public static final int rl_mark = 2131558610;
		public static final int rl_refurbish = 2131558617;
		public static final int rl_top_big = 2131558608;
		public static final int tv_app_name = 2131558613;
		public static final int tv_dest = 2131558615;
		public static final int tv_install = 2131558616;
	}

	public static final class string {

		public static final int greedygame_profile = 2131165272;
		public static final int mobvista_offerwall_reward_exit_desc = 2131165274;
		public static final int mobvista_offerwall_reward_left_btn_text = 2131165275;
		public static final int mobvista_offerwall_reward_right_btn_text = 2131165276;
		public static final int mobvista_offerwall_title = 2131165277;
	}

	public static final class integer {

		public static final int google_play_services_version = 2131623939;
	}

	public static final class layout {

		public static final int mobvista_interstitial_activity = 2130968617;
		public static final int mobvista_offerwall_activity = 2130968618;
		public static final int mobvista_offerwall_reward_activity = 2130968619;
		public static final int mobvista_offerwall_reward_exit_dialog = 2130968620;
		public static final int mobvista_playercommon_player_view = 2130968621;
		public static final int mobvista_reward_activity_mvrewardvideo = 2130968622;
		public static final int mobvista_wall = 2130968630;
		public static final int mobvista_wall_click_loading = 2130968631;
		public static final int mobvista_wall_fragment_tablist = 2130968632;
		public static final int mobvista_wall_layout_handler_entry = 2130968633;
		public static final int mobvista_wall_loading = 2130968634;
		public static final int mobvista_wall_ratingbar_wall = 2130968635;
		public static final int mobvista_wall_retry = 2130968636;
		public static final int mobvista_wall_shuffle_fm_main = 2130968637;
	}

	public static final class mipmap {

		public static final int app_icon = 2130903040;
	}

	public static final class style {

		public static final int AppBaseTheme = 2131296267;
		public static final int AppTheme2 = 2131296322;
		public static final int mobvista_style_ratingbar = 2131296641;
		public static final int reward_warn_dialog = 2131296642;
	}

}
