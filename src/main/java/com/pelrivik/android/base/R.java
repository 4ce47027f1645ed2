package com.pelrivik.android.base;

public final class R {
    private R() {}

    public static final class animator {
        private animator() {}

        public static final int mtrl_btn_state_list_anim = 0x7f020009;
        public static final int mtrl_btn_unelevated_state_list_anim = 0x7f02000a;
        public static final int mtrl_chip_state_list_anim = 0x7f02000c;
        public static final int design_appbar_state_list_animator = 0x7f020000;
        public static final int mtrl_card_state_list_anim = 0x7f02000b;
        public static final int mtrl_extended_fab_change_size_motion_spec = 0x7f02000d;
        public static final int mtrl_extended_fab_hide_motion_spec = 0x7f02000e;
        public static final int mtrl_extended_fab_show_motion_spec = 0x7f02000f;
        public static final int mtrl_extended_fab_state_list_animator = 0x7f020010;
        public static final int mtrl_fab_show_motion_spec = 0x7f020012;
        public static final int mtrl_fab_transformation_sheet_expand_spec = 0x7f020014;
        public static final int mtrl_fab_hide_motion_spec = 0x7f020011;
        public static final int mtrl_fab_transformation_sheet_collapse_spec = 0x7f020013;
        public static final int design_fab_show_motion_spec = 0x7f020002;
        public static final int design_fab_hide_motion_spec = 0x7f020001;
    }

    public static final class array {
        private array() {}

        public static final int share_app_list = 0x7f030003;
        public static final int share_media_list = 0x7f030004;
    }

    public static final class anim {
        private anim() {}

        public static final int right_in = 0x7f010032;
        public static final int right_out = 0x7f010033;
        public static final int btn_checkbox_to_checked_box_inner_merged_animation = 0x7f01000d;
        public static final int abc_tooltip_enter = 0x7f01000a;
        public static final int abc_tooltip_exit = 0x7f01000b;
        public static final int btn_checkbox_to_checked_box_outer_merged_animation = 0x7f01000e;
        public static final int btn_checkbox_to_checked_icon_null_animation = 0x7f01000f;
        public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 0x7f010010;
        public static final int btn_radio_to_on_mtrl_dot_group_animation = 0x7f010016;
        public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 0x7f010015;
        public static final int btn_radio_to_off_mtrl_ring_outer_animation = 0x7f010014;
        public static final int btn_radio_to_on_mtrl_ring_outer_animation = 0x7f010017;
        public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 0x7f010011;
        public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 0x7f010018;
        public static final int mtrl_card_lowers_interpolator = 0x7f01002b;
        public static final int btn_radio_to_off_mtrl_dot_group_animation = 0x7f010013;
        public static final int btn_checkbox_to_unchecked_icon_null_animation = 0x7f010012;
        public static final int abc_fade_in = 0x7f010000;
        public static final int abc_fade_out = 0x7f010001;
        public static final int abc_grow_fade_in_from_bottom = 0x7f010002;
        public static final int abc_popup_enter = 0x7f010003;
        public static final int abc_popup_exit = 0x7f010004;
        public static final int abc_shrink_fade_out_from_bottom = 0x7f010005;
        public static final int abc_slide_in_bottom = 0x7f010006;
        public static final int abc_slide_in_top = 0x7f010007;
        public static final int abc_slide_out_bottom = 0x7f010008;
        public static final int abc_slide_out_top = 0x7f010009;
        public static final int sharelib_decelerate_cubic = 0x7f010037;
        public static final int design_bottom_sheet_slide_out = 0x7f01001d;
        public static final int mtrl_bottom_sheet_slide_out = 0x7f01002a;
        public static final int slide_to_right = 0x7f010041;
        public static final int sharelib_pop_menu_icon_bottom_in = 0x7f01003b;
        public static final int sharelib_fade_out = 0x7f01003a;
        public static final int sharelib_fade_in = 0x7f010039;
        public static final int sharelib_decelerate_quint = 0x7f010038;
        public static final int slide_from_right = 0x7f01003d;
        public static final int design_bottom_sheet_slide_in = 0x7f01001c;
        public static final int slide_from_left = 0x7f01003c;
        public static final int design_snackbar_in = 0x7f01001e;
        public static final int design_snackbar_out = 0x7f01001f;
        public static final int mtrl_bottom_sheet_slide_in = 0x7f010029;
        public static final int slide_to_left = 0x7f010040;
    }

    /**
     * Holds the numeric IDs of drawable resources, one constant per name. Every field is static final
     * with a literal value, so javac copies the number into each class that reads it. Editing a value
     * here has no effect on callers that are already compiled until they are rebuilt as well. The
     * numbers follow the Android resource ID layout 0xPPTTEEEE: package byte, type byte, then entry
     * index. For example, 2131230765 is 0x7F08002D, which is package 0x7F, type 0x08 and entry 0x2D
     * (45).
     */
    public static final class drawable {
        /**
         * Every value in this class shares the 0x7F08 prefix, from 0x7F08002D here up to 0x7F0805E3
         * (2131232227) for the last entry. A drawable ID without that prefix belongs to another
         * resource type. Because all IDs are plain ints, passing one where a different type is
         * expected still compiles. It only fails at run time, when the lookup finds no resource of the
         * requested type.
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
        /**
         * The values jump from 2131230827 to 2131230830, skipping two numbers. An ID therefore can't
         * be worked out as a neighbour's value plus one. Look each one up by its name.
         */
        public static final int abc_switch_thumb_material = 2131230830;
        public static final int abc_switch_track_mtrl_alpha = 2131230831;
        public static final int abc_tab_indicator_material = 2131230832;
        public static final int abc_tab_indicator_mtrl_alpha = 2131230833;
        public static final int abc_text_cursor_material = 2131230834;
        public static final int abc_textfield_activated_mtrl_alpha = 2131230838;
        public static final int abc_textfield_default_mtrl_alpha = 2131230839;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2131230840;
        public static final int abc_textfield_search_default_mtrl_alpha = 2131230841;
        public static final int abc_textfield_search_material = 2131230842;
        public static final int abc_vector_test = 2131230843;
        /**
         * Here the values jump by 138, from 2131230843 to 2131230981. Values still rise in the
         * alphabetical order of the names. Adding or removing a drawable can shift every entry that
         * sorts after it. An ID saved to storage or to saved state in one build may name a different
         * image in the next build. Persist the resource name instead of the number.
         */
        public static final int avd_hide_password = 2131230981;
        public static final int avd_show_password = 2131230982;
        public static final int b3_2_background = 2131230983;
        public static final int bg_check_select_all = 2131231039;
        public static final int bg_dialog = 2131231043;
        public static final int bg_dialog2 = 2131231044;
        public static final int bg_dialog_custom_bottom_cancel = 2131231045;
        public static final int bg_gradient_transparent = 2131231051;
        public static final int bg_notification_item = 2131231064;
        public static final int bg_toast = 2131231089;
        public static final int brvah_sample_footer_loading = 2131231134;
        public static final int brvah_sample_footer_loading_progress = 2131231135;
        public static final int btn_checkbox_checked_mtrl = 2131231136;
        public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231137;
        public static final int btn_checkbox_unchecked_mtrl = 2131231138;
        public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231139;
        public static final int btn_dialog_minor_nocorner_selector = 2131231140;
        public static final int btn_dialog_minor_selector = 2131231141;
        public static final int btn_dialog_minor_vertical_selector = 2131231142;
        public static final int btn_dialog_primary_nocorner_selector = 2131231143;
        public static final int btn_dialog_primary_selector = 2131231144;
        public static final int btn_dialog_primary_vertical_selector = 2131231145;
        public static final int btn_dialog_textcolor_selector = 2131231146;
        public static final int btn_radio_off_mtrl = 2131231148;
        public static final int btn_radio_off_to_on_mtrl_animation = 2131231149;
        public static final int btn_radio_on_mtrl = 2131231150;
        public static final int btn_radio_on_to_off_mtrl_animation = 2131231151;
        /**
         * The com_facebook_, common_google_, messenger_ and tw__ groups follow the same rules as the
         * rest. They are plain IDs in the same 0x7F08 range, and a name's prefix adds no separate
         * numbering.
         */
        public static final int com_facebook_auth_dialog_background = 2131231153;
        public static final int com_facebook_auth_dialog_cancel_background = 2131231154;
        public static final int com_facebook_auth_dialog_header_background = 2131231155;
        public static final int com_facebook_button_background = 2131231156;
        public static final int com_facebook_button_icon = 2131231157;
        public static final int com_facebook_button_like_background = 2131231158;
        public static final int com_facebook_button_like_icon_selected = 2131231159;
        public static final int com_facebook_button_send_background = 2131231160;
        public static final int com_facebook_button_send_icon_blue = 2131231161;
        public static final int com_facebook_button_send_icon_white = 2131231162;
        public static final int com_facebook_close = 2131231163;
        public static final int com_facebook_favicon_blue = 2131231164;
        public static final int com_facebook_profile_picture_blank_portrait = 2131231165;
        public static final int com_facebook_profile_picture_blank_square = 2131231166;
        public static final int com_facebook_send_button_icon = 2131231167;
        public static final int com_facebook_tooltip_black_background = 2131231168;
        public static final int com_facebook_tooltip_black_bottomnub = 2131231169;
        public static final int com_facebook_tooltip_black_topnub = 2131231170;
        public static final int com_facebook_tooltip_black_xout = 2131231171;
        public static final int com_facebook_tooltip_blue_background = 2131231172;
        public static final int com_facebook_tooltip_blue_bottomnub = 2131231173;
        public static final int com_facebook_tooltip_blue_topnub = 2131231174;
        public static final int com_facebook_tooltip_blue_xout = 2131231175;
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
        public static final int design_bottom_navigation_item_background = 2131231200;
        public static final int design_fab_background = 2131231201;
        public static final int design_ic_visibility = 2131231202;
        public static final int design_ic_visibility_off = 2131231203;
        public static final int design_password_eye = 2131231204;
        public static final int design_snackbar_background = 2131231205;
        public static final int dialog_background = 2131231206;
        public static final int dialog_cbtn_normal_bg = 2131231207;
        public static final int dialog_cbtn_press_bg = 2131231208;
        public static final int dialog_cbtn_selector = 2131231209;
        public static final int dialog_lbtn_normal_bg = 2131231210;
        public static final int dialog_lbtn_press_bg = 2131231211;
        public static final int dialog_lbtn_selector = 2131231212;
        public static final int dialog_normal_bg = 2131231213;
        public static final int dialog_press_bg = 2131231214;
        public static final int dialog_rbtn_normal_bg = 2131231215;
        public static final int dialog_rbtn_press_bg = 2131231216;
        public static final int dialog_rbtn_selector = 2131231217;
        public static final int dialog_selector = 2131231218;
        public static final int googleg_disabled_color_18 = 2131231268;
        public static final int googleg_standard_color_18 = 2131231269;
        public static final int home_text_ripple = 2131231324;
        public static final int home_text_ripple_small = 2131231325;
        public static final int ic_back = 2131231369;
        public static final int ic_back_org = 2131231370;
        public static final int ic_calendar_black_24dp = 2131231374;
        public static final int ic_choose = 2131231377;
        public static final int ic_clear_black_24dp = 2131231389;
        public static final int ic_edit_black_24dp = 2131231400;
        public static final int ic_keyboard_arrow_left_black_24dp = 2131231431;
        public static final int ic_keyboard_arrow_right_black_24dp = 2131231432;
        public static final int ic_menu_arrow_down_black_24dp = 2131231457;
        public static final int ic_menu_arrow_up_black_24dp = 2131231458;
        public static final int ic_mtrl_checked_circle = 2131231462;
        public static final int ic_mtrl_chip_checked_black = 2131231463;
        public static final int ic_mtrl_chip_checked_circle = 2131231464;
        public static final int ic_mtrl_chip_close_circle = 2131231465;
        public static final int ic_network_error = 2131231468;
        public static final int ic_register_selected = 2131231532;
        public static final int ic_un_choose = 2131231557;
        public static final int img_dot_red = 2131231614;
        public static final int img_dot_red_18 = 2131231615;
        public static final int img_user_facebook = 2131231617;
        public static final int img_user_google = 2131231618;
        public static final int messenger_bubble_large_blue = 2131231805;
        public static final int messenger_bubble_large_white = 2131231806;
        public static final int messenger_bubble_small_blue = 2131231807;
        public static final int messenger_bubble_small_white = 2131231808;
        public static final int messenger_button_blue_bg_round = 2131231809;
        public static final int messenger_button_blue_bg_selector = 2131231810;
        public static final int messenger_button_send_round_shadow = 2131231811;
        public static final int messenger_button_white_bg_round = 2131231812;
        public static final int messenger_button_white_bg_selector = 2131231813;
        public static final int mtrl_dialog_background = 2131231814;
        public static final int mtrl_dropdown_arrow = 2131231815;
        public static final int mtrl_ic_arrow_drop_down = 2131231816;
        public static final int mtrl_ic_arrow_drop_up = 2131231817;
        public static final int mtrl_ic_cancel = 2131231818;
        public static final int mtrl_ic_error = 2131231819;
        public static final int mtrl_popupmenu_background = 2131231820;
        public static final int mtrl_popupmenu_background_dark = 2131231821;
        public static final int mtrl_tabs_default_indicator = 2131231822;
        public static final int navigation_empty_icon = 2131231831;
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
        public static final int ripple_bg_title = 2131231861;
        public static final int ripple_item_click = 2131231862;
        public static final int selector_ripple_bg = 2131231908;
        public static final int share_ic_default_link = 2131231946;
        public static final int share_ico_copy = 2131231947;
        public static final int share_ico_facebook = 2131231948;
        public static final int share_ico_share = 2131231949;
        public static final int share_ico_twitter = 2131231950;
        /**
         * The name is used as it stands. Code reaches this drawable only through this constant or
         * through the same name string, so renaming the field breaks lookups made by name.
         */
        public static final int sharelib_bg_share_10_e9eff4 = 2131231951;
        public static final int sharelib_default_item_selector_corners_bottom = 2131231952;
        public static final int sharelib_dialog_background = 2131231953;
        public static final int sharelib_dialog_progress = 2131231954;
        public static final int test_custom_background = 2131232029;
        public static final int tooltip_frame_dark = 2131232030;
        public static final int tooltip_frame_light = 2131232031;
        public static final int tw__btn_composer_tweet = 2131232215;
        public static final int tw__composer_close = 2131232216;
        public static final int tw__composer_logo_blue = 2131232217;
        public static final int tw__composer_logo_white = 2131232218;
        public static final int tw__ic_logo_default = 2131232219;
        public static final int tw__login_btn = 2131232220;
        public static final int tw__login_btn_default = 2131232221;
        public static final int tw__login_btn_disabled = 2131232222;
        public static final int tw__login_btn_pressed = 2131232223;
        public static final int utils_toast_bg = 2131232224;
        public static final int wave_icon = 2131232227;

        /**
         * The constructor is private because the class holds only constants. They are read through the
         * class name, and no instance is ever created.
         */
        private drawable() {
        }
    }

    /**
     * Holds IDs of integer resources in the same 0xPPTTEEEE layout, with type byte 0x0B. For example,
     * 2131427328 is 0x7F0B0000, entry 0. These numbers are lookup keys, not the integers or durations
     * themselves.
     */
    public static final class integer {
        public static final int abc_config_activityDefaultDur = 2131427328;
        public static final int abc_config_activityShortDur = 2131427329;
        public static final int app_bar_elevation_anim_duration = 2131427334;
        public static final int bottom_sheet_slide_duration = 2131427335;
        public static final int cancel_button_image_alpha = 2131427336;
        public static final int config_tooltipAnimTime = 2131427337;
        public static final int design_snackbar_text_max_lines = 2131427338;
        public static final int design_tab_indicator_anim_duration_ms = 2131427339;
        /**
         * This is the ID of the resource, not a version number. Read the actual value with
         * Resources.getInteger.
         */
        public static final int google_play_services_version = 2131427342;
        public static final int hide_password_duration = 2131427343;
        public static final int mtrl_badge_max_character_count = 2131427344;
        public static final int mtrl_btn_anim_delay_ms = 2131427345;
        public static final int mtrl_btn_anim_duration_ms = 2131427346;
        public static final int mtrl_calendar_header_orientation = 2131427347;
        public static final int mtrl_calendar_selection_text_lines = 2131427348;
        public static final int mtrl_calendar_year_selector_span = 2131427349;
        public static final int mtrl_card_anim_delay_ms = 2131427350;
        public static final int mtrl_card_anim_duration_ms = 2131427351;
        public static final int mtrl_chip_anim_duration = 2131427352;
        public static final int mtrl_tab_indicator_anim_duration_ms = 2131427353;
        public static final int show_password_duration = 2131427355;
        public static final int slide_animation_duration = 2131427356;
        public static final int status_bar_notification_info_maxnum = 2131427357;

        private integer() {
        }
    }

    /** Base module colours; build-tools/pin-ids.py keeps these values in the resource table. */
    public static final class color {
        private color() {}

        public static final int c5 = 0x7f060000;
        public static final int font_color_write = 0x7f060001;
        public static final int transparent = 0x7f060002;
    }

    /** Base module dimensions. */
    public static final class dimen {
        private dimen() {}

        public static final int default_margin = 0x7f070000;
    }

    /** View ids of the base module layouts (the same values as com.pelrivik.android.keepfile.R.id). */
    public static final class id {
        private id() {}

        public static final int base_title_bar = 0x7f0a00d9;
        public static final int btn_cancel = 0x7f0a012d;
        public static final int btn_confirm = 0x7f0a0136;
        public static final int content_layout = 0x7f0a01a9;
        public static final int dialog_btn_cancel = 0x7f0a01d3;
        public static final int dialog_content = 0x7f0a01d8;
        public static final int err_view = 0x7f0a0200;
        public static final int network_retry = 0x7f0a0498;
        public static final int p_title_bar_left_btn = 0x7f0a04c3;
        public static final int p_title_bar_left_dot = 0x7f0a04c4;
        public static final int p_title_bar_right_btn = 0x7f0a04c5;
        public static final int p_title_bar_right_btn2 = 0x7f0a04c6;
        public static final int p_title_bar_right_dot = 0x7f0a04c7;
        public static final int p_title_bar_right_dot2 = 0x7f0a04c8;
        public static final int p_title_bar_right_layout = 0x7f0a04c9;
        public static final int p_title_bar_root_layout = 0x7f0a04ca;
        public static final int p_title_bar_selector = 0x7f0a04cb;
        public static final int p_title_bar_title = 0x7f0a04cc;
        public static final int p_title_bar_title2 = 0x7f0a04cd;
        public static final int vg_right_custom = 0x7f0a08b3;
    }

    /** Base module layouts. */
    public static final class layout {
        private layout() {}

        public static final int dialog_common_layout = 0x7f0d0000;
        public static final int dialog_custom_normal = 0x7f0d0001;
        public static final int dialog_setting_permisson_layout = 0x7f0d0002;
        public static final int fragment_base_layout = 0x7f0d0003;
        public static final int p_view_titlebar_layout = 0x7f0d0004;
    }

    /** The same value as com.pelrivik.android.language.R.string.app_name. */
    public static final class string {
        private string() {}

        public static final int app_name = 0x7f120284;
    }

    /** Base module styles. */
    public static final class style {
        private style() {}

        public static final int Dialog = 0x7f130000;
    }
}
