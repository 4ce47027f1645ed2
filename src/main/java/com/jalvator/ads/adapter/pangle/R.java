package com.jalvator.ads.adapter.pangle;

public final class R {
    private R() {
    }

    /**
     * Each field holds the int ID of one drawable resource, passed wherever Android expects a drawable
     * reference. The values are compile-time constants, so javac copies them into every class that
     * reads them. Changing a number here does nothing for classes already compiled against the old
     * value; they must be recompiled too.
     */
    public static final class drawable {
        /**
         * The private constructor stops instances from being made. The class exists only to hold these
         * static IDs.
         */
        private drawable() {
        }

        /**
         * In the shown code, values rise with the field names in sorted order and no two fields share
         * one. Code that compares these IDs should treat each value as an opaque key. Two IDs that are
         * neighbours here need not name related images.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 2131230765;

        public static final int abc_action_bar_item_background_material = 2131230766;

        public static final int abc_btn_borderless_material = 2131230767;

        public static final int abc_btn_check_material = 2131230768;

        public static final int abc_btn_check_material_anim = 2131230769;

        public static final int abc_btn_check_to_on_mtrl_000 = 2131230770;

        public static final int abc_btn_check_to_on_mtrl_015 = 2131230771;

        public static final int abc_btn_colored_material = 2131230772;

        public static final int abc_btn_default_mtrl_shape = 2131230773;

        public static final int abc_btn_radio_material = 2131230774;

        public static final int abc_btn_radio_material_anim = 2131230775;

        public static final int abc_btn_radio_to_on_mtrl_000 = 2131230776;

        public static final int abc_btn_radio_to_on_mtrl_015 = 2131230777;

        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230778;

        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230779;

        public static final int abc_cab_background_internal_bg = 2131230780;

        public static final int abc_cab_background_top_material = 2131230781;

        public static final int abc_cab_background_top_mtrl_alpha = 2131230782;

        public static final int abc_control_background_material = 2131230783;

        public static final int abc_dialog_material_background = 2131230784;

        public static final int abc_edit_text_material = 2131230785;

        public static final int abc_ic_ab_back_material = 2131230786;

        public static final int abc_ic_arrow_drop_right_black_24dp = 2131230787;

        public static final int abc_ic_clear_material = 2131230788;

        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230789;

        public static final int abc_ic_go_search_api_material = 2131230790;

        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230791;

        public static final int abc_ic_menu_cut_mtrl_alpha = 2131230792;

        public static final int abc_ic_menu_overflow_material = 2131230793;

        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230794;

        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230795;

        public static final int abc_ic_menu_share_mtrl_alpha = 2131230796;

        public static final int abc_ic_search_api_material = 2131230797;

        public static final int abc_ic_voice_search_api_material = 2131230798;

        public static final int abc_item_background_holo_dark = 2131230799;

        public static final int abc_item_background_holo_light = 2131230800;

        public static final int abc_list_divider_material = 2131230801;

        public static final int abc_list_divider_mtrl_alpha = 2131230802;

        public static final int abc_list_focused_holo = 2131230803;

        public static final int abc_list_longpressed_holo = 2131230804;

        public static final int abc_list_pressed_holo_dark = 2131230805;

        public static final int abc_list_pressed_holo_light = 2131230806;

        public static final int abc_list_selector_background_transition_holo_dark = 2131230807;

        public static final int abc_list_selector_background_transition_holo_light = 2131230808;

        public static final int abc_list_selector_disabled_holo_dark = 2131230809;

        public static final int abc_list_selector_disabled_holo_light = 2131230810;

        public static final int abc_list_selector_holo_dark = 2131230811;

        public static final int abc_list_selector_holo_light = 2131230812;

        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230813;

        public static final int abc_popup_background_mtrl_mult = 2131230814;

        public static final int abc_ratingbar_indicator_material = 2131230815;

        public static final int abc_ratingbar_material = 2131230816;

        public static final int abc_ratingbar_small_material = 2131230817;

        public static final int abc_scrubber_control_off_mtrl_alpha = 2131230818;

        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230819;

        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230820;

        public static final int abc_scrubber_primary_mtrl_alpha = 2131230821;

        public static final int abc_scrubber_track_mtrl_alpha = 2131230822;

        public static final int abc_seekbar_thumb_material = 2131230823;

        public static final int abc_seekbar_tick_mark_material = 2131230824;

        public static final int abc_seekbar_track_material = 2131230825;

        public static final int abc_spinner_mtrl_am_alpha = 2131230826;

        public static final int abc_spinner_textfield_background_material = 2131230827;

        public static final int abc_star_black_48dp = 2131230828;

        public static final int abc_star_half_black_48dp = 2131230829;

        public static final int abc_switch_thumb_material = 2131230830;

        public static final int abc_switch_track_mtrl_alpha = 2131230831;

        public static final int abc_tab_indicator_material = 2131230832;

        public static final int abc_tab_indicator_mtrl_alpha = 2131230833;

        public static final int abc_text_cursor_material = 2131230834;

        public static final int abc_text_select_handle_left_mtrl = 2131230835;

        public static final int abc_text_select_handle_middle_mtrl = 2131230836;

        public static final int abc_text_select_handle_right_mtrl = 2131230837;

        public static final int abc_textfield_activated_mtrl_alpha = 2131230838;

        public static final int abc_textfield_default_mtrl_alpha = 2131230839;

        public static final int abc_textfield_search_activated_mtrl_alpha = 2131230840;

        public static final int abc_textfield_search_default_mtrl_alpha = 2131230841;

        public static final int abc_textfield_search_material = 2131230842;

        public static final int abc_vector_test = 2131230843;

        /**
         * The numbers jump here from 2131230843 to 2131231030. The class lists only some IDs out of a
         * larger range, so any lookup that walks a span of values will meet numbers with no field
         * here.
         */
        public static final int bg_c3_r6 = 2131231030;

        public static final int bg_da_bar_shade = 2131231042;

        public static final int btn_checkbox_checked_mtrl = 2131231136;

        public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231137;

        public static final int btn_checkbox_unchecked_mtrl = 2131231138;

        public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231139;

        public static final int btn_radio_off_mtrl = 2131231148;

        public static final int btn_radio_off_to_on_mtrl_animation = 2131231149;

        public static final int btn_radio_on_mtrl = 2131231150;

        public static final int btn_radio_on_to_off_mtrl_animation = 2131231151;

        public static final int close_bg = 2131231152;

        public static final int common_full_open_on_phone = 2131231177;

        public static final int common_google_signin_btn_icon_dark = 2131231178;

        public static final int common_google_signin_btn_icon_dark_focused = 2131231179;

        public static final int common_google_signin_btn_icon_dark_normal = 2131231180;

        public static final int common_google_signin_btn_icon_dark_normal_background = 2131231181;

        public static final int common_google_signin_btn_icon_disabled = 2131231182;

        public static final int common_google_signin_btn_icon_light = 2131231183;

        public static final int common_google_signin_btn_icon_light_focused = 2131231184;

        public static final int common_google_signin_btn_icon_light_normal = 2131231185;

        public static final int common_google_signin_btn_icon_light_normal_background = 2131231186;

        public static final int common_google_signin_btn_text_dark = 2131231187;

        public static final int common_google_signin_btn_text_dark_focused = 2131231188;

        public static final int common_google_signin_btn_text_dark_normal = 2131231189;

        public static final int common_google_signin_btn_text_dark_normal_background = 2131231190;

        public static final int common_google_signin_btn_text_disabled = 2131231191;

        public static final int common_google_signin_btn_text_light = 2131231192;

        public static final int common_google_signin_btn_text_light_focused = 2131231193;

        public static final int common_google_signin_btn_text_light_normal = 2131231194;

        public static final int common_google_signin_btn_text_light_normal_background = 2131231195;

        public static final int countdown = 2131231196;

        public static final int gnt_bg_native_blue_r6 = 2131231265;

        public static final int gnt_bg_native_da_bar_shade = 2131231266;

        public static final int gnt_rounded_corners_shape = 2131231267;

        public static final int googleg_disabled_color_18 = 2131231268;

        public static final int googleg_standard_color_18 = 2131231269;

        public static final int ic_ad_closed = 2131231328;

        public static final int ic_closed = 2131231391;

        public static final int muted = 2131231823;

        public static final int notification_action_background = 2131231832;

        public static final int notification_bg = 2131231833;

        public static final int notification_bg_low = 2131231834;

        public static final int notification_bg_low_normal = 2131231835;

        public static final int notification_bg_low_pressed = 2131231836;

        public static final int notification_bg_normal = 2131231837;

        public static final int notification_bg_normal_pressed = 2131231838;

        public static final int notification_icon_background = 2131231839;

        public static final int notification_template_icon_bg = 2131231840;

        public static final int notification_template_icon_low_bg = 2131231841;

        public static final int notification_tile_bg = 2131231842;

        public static final int notify_panel_notification_icon_bg = 2131231844;

        public static final int speak = 2131231956;

        public static final int tooltip_frame_dark = 2131232030;

        public static final int tooltip_frame_light = 2131232031;

        /**
         * The fields from here down share one name prefix and form one unbroken run of IDs. Renaming
         * one of them means updating every reference by name, because the number alone does not show
         * which image it is.
         */
        public static final int tt_ad_arrow_backward = 2131232035;

        public static final int tt_ad_arrow_forward = 2131232036;

        public static final int tt_ad_closed_background_300_250 = 2131232037;

        public static final int tt_ad_closed_background_320_50 = 2131232038;

        public static final int tt_ad_closed_logo_red = 2131232039;

        public static final int tt_ad_cover_btn_begin_bg = 2131232040;

        public static final int tt_ad_cover_btn_draw_begin_bg = 2131232041;

        public static final int tt_ad_download_progress_bar_horizontal = 2131232042;

        public static final int tt_ad_feedback = 2131232043;

        public static final int tt_ad_landing_loading_three_left = 2131232044;

        public static final int tt_ad_landing_loading_three_mid = 2131232045;

        public static final int tt_ad_landing_loading_three_right = 2131232046;

        public static final int tt_ad_link = 2131232047;

        public static final int tt_ad_loading_rect = 2131232048;

        public static final int tt_ad_loading_three_left = 2131232049;

        public static final int tt_ad_loading_three_mid = 2131232050;

        public static final int tt_ad_loading_three_right = 2131232051;

        public static final int tt_ad_logo = 2131232052;

        public static final int tt_ad_logo_new = 2131232053;

        public static final int tt_ad_logo_reward_full = 2131232054;

        public static final int tt_ad_refresh = 2131232055;

        public static final int tt_ad_report_info_bg = 2131232056;

        public static final int tt_ad_report_info_button_bg = 2131232057;

        public static final int tt_ad_skip_btn_bg = 2131232058;

        public static final int tt_ad_skip_btn_bg2 = 2131232059;

        public static final int tt_ad_threedots = 2131232060;

        public static final int tt_ad_xmark = 2131232061;

        public static final int tt_app_open_top_bg = 2131232062;

        public static final int tt_back_video = 2131232063;

        public static final int tt_backup_btn_1 = 2131232064;

        public static final int tt_backup_btn_2 = 2131232065;

        public static final int tt_browser_download_selector = 2131232066;

        public static final int tt_browser_progress_style = 2131232067;

        public static final int tt_button_back = 2131232068;

        public static final int tt_circle_solid_mian = 2131232069;

        public static final int tt_close_btn = 2131232070;

        public static final int tt_close_move_detail = 2131232071;

        public static final int tt_close_move_details_normal = 2131232072;

        public static final int tt_close_move_details_pressed = 2131232073;

        public static final int tt_custom_dialog_bg = 2131232074;

        public static final int tt_detail_video_btn_bg = 2131232075;

        public static final int tt_dislike_bottom_seletor = 2131232076;

        public static final int tt_dislike_cancle_bg_selector = 2131232077;

        public static final int tt_dislike_dialog_bg = 2131232078;

        public static final int tt_dislike_icon = 2131232079;

        public static final int tt_dislike_icon2 = 2131232080;

        public static final int tt_dislike_middle_seletor = 2131232081;

        public static final int tt_dislike_top_bg = 2131232082;

        public static final int tt_dislike_top_seletor = 2131232083;

        public static final int tt_download_corner_bg = 2131232084;

        public static final int tt_enlarge_video = 2131232085;

        public static final int tt_forward_video = 2131232086;

        public static final int tt_full_reward_loading_progress_style = 2131232087;

        public static final int tt_interact_circle = 2131232088;

        public static final int tt_interact_four_transparent_round_rect = 2131232089;

        public static final int tt_interact_oval = 2131232090;

        public static final int tt_interact_round_rect = 2131232091;

        public static final int tt_interact_round_rect_stroke = 2131232092;

        public static final int tt_item_background_material = 2131232093;

        public static final int tt_landingpage_loading_1_progress_style = 2131232094;

        public static final int tt_landingpage_loading_text_rect = 2131232095;

        public static final int tt_leftbackbutton_titlebar_photo_preview = 2131232096;

        public static final int tt_leftbackicon_selector = 2131232097;

        public static final int tt_leftbackicon_selector_for_dark = 2131232098;

        public static final int tt_lefterbackicon_titlebar = 2131232099;

        public static final int tt_lefterbackicon_titlebar_for_dark = 2131232100;

        public static final int tt_lefterbackicon_titlebar_press = 2131232101;

        public static final int tt_lefterbackicon_titlebar_press_for_dark = 2131232102;

        public static final int tt_mute = 2131232103;

        public static final int tt_mute_btn_bg = 2131232104;

        public static final int tt_new_pause_video = 2131232105;

        public static final int tt_new_pause_video_press = 2131232106;

        public static final int tt_new_play_video = 2131232107;

        public static final int tt_normalscreen_loading = 2131232108;

        public static final int tt_pangle_ad_close_btn_bg = 2131232109;

        public static final int tt_pangle_ad_close_drawable = 2131232110;

        public static final int tt_pangle_ad_mute_btn_bg = 2131232111;

        public static final int tt_pangle_banner_btn_bg = 2131232112;

        public static final int tt_pangle_btn_bg = 2131232113;

        public static final int tt_pangle_close_icon = 2131232114;

        public static final int tt_pangle_logo_white = 2131232115;

        public static final int tt_pangle_star_empty_bg = 2131232116;

        public static final int tt_pangle_star_full_bg = 2131232117;

        public static final int tt_play_movebar_textpage = 2131232118;

        public static final int tt_playable_btn_bk = 2131232119;

        public static final int tt_playable_progress_style = 2131232120;

        public static final int tt_privacy_back_icon = 2131232121;

        public static final int tt_privacy_bg = 2131232122;

        public static final int tt_privacy_btn_bg = 2131232123;

        public static final int tt_privacy_progress_style = 2131232124;

        public static final int tt_privacy_webview_bg = 2131232125;

        public static final int tt_refreshing_video_textpage = 2131232126;

        public static final int tt_refreshing_video_textpage_normal = 2131232127;

        public static final int tt_refreshing_video_textpage_pressed = 2131232128;

        public static final int tt_reward_countdown_bg = 2131232129;

        public static final int tt_reward_dislike_icon = 2131232130;

        public static final int tt_reward_full_feedback = 2131232131;

        public static final int tt_reward_full_mute = 2131232132;

        public static final int tt_reward_full_new_bar_bg = 2131232133;

        public static final int tt_reward_full_new_bar_btn_bg = 2131232134;

        public static final int tt_reward_full_unmute = 2131232135;

        public static final int tt_reward_full_video_backup_btn_bg = 2131232136;

        public static final int tt_reward_video_download_btn_bg = 2131232137;

        public static final int tt_seek_progress = 2131232138;

        public static final int tt_seek_thumb = 2131232139;

        public static final int tt_seek_thumb_fullscreen = 2131232140;

        public static final int tt_seek_thumb_fullscreen_press = 2131232141;

        public static final int tt_seek_thumb_fullscreen_selector = 2131232142;

        public static final int tt_seek_thumb_normal = 2131232143;

        public static final int tt_seek_thumb_press = 2131232144;

        public static final int tt_shadow_btn_back = 2131232145;

        public static final int tt_shadow_btn_back_withoutnight = 2131232146;

        public static final int tt_shadow_fullscreen_top = 2131232147;

        public static final int tt_shadow_lefterback_titlebar = 2131232148;

        public static final int tt_shadow_lefterback_titlebar_press = 2131232149;

        public static final int tt_shadow_lefterback_titlebar_press_withoutnight = 2131232150;

        public static final int tt_shadow_lefterback_titlebar_withoutnight = 2131232151;

        public static final int tt_shrink_fullscreen = 2131232152;

        public static final int tt_shrink_video = 2131232153;

        public static final int tt_skip_btn = 2131232154;

        public static final int tt_slide_up_1 = 2131232155;

        public static final int tt_slide_up_10 = 2131232156;

        public static final int tt_slide_up_11 = 2131232157;

        public static final int tt_slide_up_12 = 2131232158;

        public static final int tt_slide_up_13 = 2131232159;

        public static final int tt_slide_up_14 = 2131232160;

        public static final int tt_slide_up_15 = 2131232161;

        public static final int tt_slide_up_2 = 2131232162;

        public static final int tt_slide_up_3 = 2131232163;

        public static final int tt_slide_up_4 = 2131232164;

        public static final int tt_slide_up_5 = 2131232165;

        public static final int tt_slide_up_6 = 2131232166;

        public static final int tt_slide_up_7 = 2131232167;

        public static final int tt_slide_up_8 = 2131232168;

        public static final int tt_slide_up_9 = 2131232169;

        public static final int tt_splash_brush_bg = 2131232170;

        public static final int tt_splash_hand = 2131232171;

        public static final int tt_splash_hand2 = 2131232172;

        public static final int tt_splash_hand3 = 2131232173;

        public static final int tt_splash_mute = 2131232174;

        public static final int tt_splash_rock = 2131232175;

        public static final int tt_splash_shake_hand = 2131232176;

        public static final int tt_splash_slide_right_bg = 2131232177;

        public static final int tt_splash_slide_right_circle = 2131232178;

        public static final int tt_splash_slide_up_10 = 2131232179;

        public static final int tt_splash_slide_up_arrow = 2131232180;

        public static final int tt_splash_slide_up_bg = 2131232181;

        public static final int tt_splash_slide_up_circle = 2131232182;

        public static final int tt_splash_slide_up_finger = 2131232183;

        public static final int tt_splash_twist = 2131232184;

        public static final int tt_splash_unlock_btn_bg = 2131232185;

        public static final int tt_splash_unlock_icon_empty = 2131232186;

        public static final int tt_splash_unlock_image_arrow = 2131232187;

        public static final int tt_splash_unlock_image_go = 2131232188;

        public static final int tt_splash_unmute = 2131232189;

        public static final int tt_star = 2131232190;

        public static final int tt_star_thick = 2131232191;

        public static final int tt_stop_movebar_textpage = 2131232192;

        public static final int tt_suggestion_logo = 2131232193;

        public static final int tt_titlebar_close = 2131232194;

        public static final int tt_titlebar_close_drawable = 2131232195;

        public static final int tt_titlebar_close_for_dark = 2131232196;

        public static final int tt_titlebar_close_press = 2131232197;

        public static final int tt_titlebar_close_press_for_dark = 2131232198;

        public static final int tt_titlebar_close_seletor = 2131232199;

        public static final int tt_titlebar_close_seletor_for_dark = 2131232200;

        public static final int tt_unmute = 2131232201;

        public static final int tt_up_slide = 2131232202;

        public static final int tt_user = 2131232203;

        public static final int tt_user_info = 2131232204;

        public static final int tt_video_black_desc_gradient = 2131232205;

        public static final int tt_video_close = 2131232206;

        public static final int tt_video_close_drawable = 2131232207;

        public static final int tt_video_loading_progress_bar = 2131232208;

        public static final int tt_video_progress = 2131232209;

        public static final int tt_video_progress_drawable = 2131232210;

        public static final int tt_white_lefterbackicon_titlebar = 2131232211;

        public static final int tt_white_lefterbackicon_titlebar_press = 2131232212;

        public static final int tt_white_righterbackicon_titlebar = 2131232213;

        public static final int tt_white_slide_up = 2131232214;

        public static final int view_top_icon = 2131232226;
    }

    /**
     * Each field holds the ID of an integer resource, not the integer value itself. Reading the value
     * takes a resource lookup with this ID.
     */
    public static final class integer {
        private integer() {
        }

        public static final int abc_config_activityDefaultDur = 2131427328;

        public static final int abc_config_activityShortDur = 2131427329;

        public static final int cancel_button_image_alpha = 2131427336;

        public static final int config_tooltipAnimTime = 2131427337;

        public static final int google_play_services_version = 2131427342;

        public static final int status_bar_notification_info_maxnum = 2131427357;

        /**
         * This ID names a resource that holds a maximum. The number 2131427358 is only the key, never
         * the maximum itself.
         */
        public static final int tt_video_progress_max = 2131427358;
    }
}
