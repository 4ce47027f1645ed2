package com.pelrivik.android.language;

/**
 * Resource IDs for animation files. Each value must match the resource table built into the same
 * app, or a lookup returns the wrong entry or fails.
 */
public final class R$anim {
    /**
     * Private so the class is never instantiated; only its static fields are read.
     */
    private R$anim() {
    }

    
    /**
     * Static final int constants are inlined into callers at compile time, so a changed value
     * reaches only code compiled afterwards. 2130771968 is 0x7F010000 in hex, and every ID here
     * shares the 0x7F01 top half.
     */
    public static final int abc_fade_in = 2130771968;
    public static final int abc_fade_out = 2130771969;
    public static final int abc_grow_fade_in_from_bottom = 2130771970;
    public static final int abc_popup_enter = 2130771971;
    public static final int abc_popup_exit = 2130771972;
    public static final int abc_shrink_fade_out_from_bottom = 2130771973;
    public static final int abc_slide_in_bottom = 2130771974;
    public static final int abc_slide_in_top = 2130771975;
    public static final int abc_slide_out_bottom = 2130771976;
    public static final int abc_slide_out_top = 2130771977;
    public static final int abc_tooltip_enter = 2130771978;
    public static final int abc_tooltip_exit = 2130771979;
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 2130771981;
    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 2130771982;
    public static final int btn_checkbox_to_checked_icon_null_animation = 2130771983;
    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 2130771984;
    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 2130771985;
    public static final int btn_checkbox_to_unchecked_icon_null_animation = 2130771986;
    public static final int btn_radio_to_off_mtrl_dot_group_animation = 2130771987;
    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 2130771988;
    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 2130771989;
    public static final int btn_radio_to_on_mtrl_dot_group_animation = 2130771990;
    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 2130771991;
    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 2130771992;
    public static final int design_bottom_sheet_slide_in = 2130771996;
    public static final int design_bottom_sheet_slide_out = 2130771997;
    public static final int design_snackbar_in = 2130771998;
    public static final int design_snackbar_out = 2130771999;
    public static final int mtrl_bottom_sheet_slide_in = 2130772009;
    public static final int mtrl_bottom_sheet_slide_out = 2130772010;
    public static final int mtrl_card_lowers_interpolator = 2130772011;
    public static final int right_in = 2130772018;
    public static final int right_out = 2130772019;
    public static final int sharelib_decelerate_cubic = 2130772023;
    public static final int sharelib_decelerate_quint = 2130772024;
    public static final int sharelib_fade_in = 2130772025;
    public static final int sharelib_fade_out = 2130772026;
    public static final int sharelib_pop_menu_icon_bottom_in = 2130772027;
    public static final int slide_from_left = 2130772028;
    public static final int slide_from_right = 2130772029;
    public static final int slide_to_left = 2130772032;
    public static final int slide_to_right = 2130772033;
}
