/*
 * Maps drawable resource names to packed 32-bit Android resource IDs, one public static int per
 * name, with no methods or behaviour of its own. Callers read a field and pass the number to
 * Android's resource lookup, which decodes it at runtime. Each value follows the standard package,
 * type and entry layout: the top byte is 0x7f, the next byte is 0x08 for every field here, and the
 * low 16 bits are the entry index. The fields are not final, so they are not compile-time
 * constants: each access reads the field at runtime, and an assignment anywhere changes what every
 * later reader sees.
 */
package com.google.android.material;

/**
 * Declared final so it cannot be subclassed, and it carries only static state, so nothing needs an
 * instance. Fields appear in alphabetical order of name, and their values rise strictly in that
 * same order, so no two fields share an ID and a reverse lookup from number to name is
 * unambiguous.
 */
public final class R$drawable {
    /**
     * Worked example of the layout: 0x7f080033 splits into package byte 0x7f, type byte 0x08 and
     * entry 0x0033, which is index 51 in decimal. Because this and every other field is a
     * non-final static, none of them can be used as a case label in a switch statement, so code
     * that branches on these IDs has to compare with if and else instead.
     */
    public static int abc_ab_share_pack_mtrl_alpha = 0x7f080033;
    public static int abc_action_bar_item_background_material = 0x7f080034;
    public static int abc_btn_borderless_material = 0x7f080035;
    public static int abc_btn_check_material = 0x7f080036;
    public static int abc_btn_check_material_anim = 0x7f080037;
    public static int abc_btn_check_to_on_mtrl_000 = 0x7f080038;
    public static int abc_btn_check_to_on_mtrl_015 = 0x7f080039;
    public static int abc_btn_colored_material = 0x7f08003a;
    public static int abc_btn_default_mtrl_shape = 0x7f08003b;
    public static int abc_btn_radio_material = 0x7f08003c;
    public static int abc_btn_radio_material_anim = 0x7f08003d;
    public static int abc_btn_radio_to_on_mtrl_000 = 0x7f08003e;
    public static int abc_btn_radio_to_on_mtrl_015 = 0x7f08003f;
    /**
     * Neighbouring IDs are consecutive in this stretch only because no entries fall between these
     * names. The sequence breaks further down, so code must always read the field for the ID it
     * wants rather than derive it from a neighbour plus one.
     */
    public static int abc_btn_switch_to_on_mtrl_00001 = 0x7f080040;
    public static int abc_btn_switch_to_on_mtrl_00012 = 0x7f080041;
    public static int abc_cab_background_internal_bg = 0x7f080042;
    public static int abc_cab_background_top_material = 0x7f080043;
    public static int abc_cab_background_top_mtrl_alpha = 0x7f080044;
    public static int abc_control_background_material = 0x7f080045;
    public static int abc_dialog_material_background = 0x7f080046;
    public static int abc_edit_text_material = 0x7f080047;
    public static int abc_ic_ab_back_material = 0x7f080048;
    public static int abc_ic_arrow_drop_right_black_24dp = 0x7f080049;
    public static int abc_ic_clear_material = 0x7f08004a;
    public static int abc_ic_commit_search_api_mtrl_alpha = 0x7f08004b;
    public static int abc_ic_go_search_api_material = 0x7f08004c;
    public static int abc_ic_menu_copy_mtrl_am_alpha = 0x7f08004d;
    public static int abc_ic_menu_cut_mtrl_alpha = 0x7f08004e;
    public static int abc_ic_menu_overflow_material = 0x7f08004f;
    public static int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080050;
    public static int abc_ic_menu_selectall_mtrl_alpha = 0x7f080051;
    public static int abc_ic_menu_share_mtrl_alpha = 0x7f080052;
    public static int abc_ic_search_api_material = 0x7f080053;
    public static int abc_ic_voice_search_api_material = 0x7f080054;
    public static int abc_item_background_holo_dark = 0x7f080055;
    public static int abc_item_background_holo_light = 0x7f080056;
    public static int abc_list_divider_material = 0x7f080057;
    public static int abc_list_divider_mtrl_alpha = 0x7f080058;
    public static int abc_list_focused_holo = 0x7f080059;
    public static int abc_list_longpressed_holo = 0x7f08005a;
    public static int abc_list_pressed_holo_dark = 0x7f08005b;
    public static int abc_list_pressed_holo_light = 0x7f08005c;
    public static int abc_list_selector_background_transition_holo_dark = 0x7f08005d;
    public static int abc_list_selector_background_transition_holo_light = 0x7f08005e;
    public static int abc_list_selector_disabled_holo_dark = 0x7f08005f;
    public static int abc_list_selector_disabled_holo_light = 0x7f080060;
    public static int abc_list_selector_holo_dark = 0x7f080061;
    public static int abc_list_selector_holo_light = 0x7f080062;
    public static int abc_menu_hardkey_panel_mtrl_mult = 0x7f080063;
    public static int abc_popup_background_mtrl_mult = 0x7f080064;
    public static int abc_ratingbar_indicator_material = 0x7f080065;
    public static int abc_ratingbar_material = 0x7f080066;
    public static int abc_ratingbar_small_material = 0x7f080067;
    public static int abc_scrubber_control_off_mtrl_alpha = 0x7f080068;
    public static int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080069;
    public static int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f08006a;
    public static int abc_scrubber_primary_mtrl_alpha = 0x7f08006b;
    public static int abc_scrubber_track_mtrl_alpha = 0x7f08006c;
    public static int abc_seekbar_thumb_material = 0x7f08006d;
    public static int abc_seekbar_tick_mark_material = 0x7f08006e;
    public static int abc_seekbar_track_material = 0x7f08006f;
    public static int abc_spinner_mtrl_am_alpha = 0x7f080070;
    public static int abc_spinner_textfield_background_material = 0x7f080071;
    public static int abc_star_black_48dp = 0x7f080072;
    public static int abc_star_half_black_48dp = 0x7f080073;
    public static int abc_switch_thumb_material = 0x7f080074;
    public static int abc_switch_track_mtrl_alpha = 0x7f080075;
    public static int abc_tab_indicator_material = 0x7f080076;
    public static int abc_tab_indicator_mtrl_alpha = 0x7f080077;
    public static int abc_text_cursor_material = 0x7f080078;
    public static int abc_text_select_handle_left_mtrl = 0x7f080079;
    public static int abc_text_select_handle_middle_mtrl = 0x7f08007a;
    public static int abc_text_select_handle_right_mtrl = 0x7f08007b;
    public static int abc_textfield_activated_mtrl_alpha = 0x7f08007c;
    public static int abc_textfield_default_mtrl_alpha = 0x7f08007d;
    public static int abc_textfield_search_activated_mtrl_alpha = 0x7f08007e;
    public static int abc_textfield_search_default_mtrl_alpha = 0x7f08007f;
    public static int abc_textfield_search_material = 0x7f080080;
    public static int abc_vector_test = 0x7f080081;
    /**
     * The numbering skips here: entry 0x0081 on the field above is followed by 0x00bf, a gap of 62
     * indexes. Adding an offset to a known ID therefore cannot be relied on to reach another
     * field's value.
     */
    public static int avd_hide_password = 0x7f0800bf;
    public static int avd_show_password = 0x7f0800c0;
    /**
     * Another jump, from entry 0x00c0 to 0x0159. After it, entries 0x0159 through 0x0160 run
     * without a break across the next eight fields, each rising by exactly one.
     */
    public static int btn_checkbox_checked_mtrl = 0x7f080159;
    public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f08015a;
    public static int btn_checkbox_unchecked_mtrl = 0x7f08015b;
    public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f08015c;
    public static int btn_radio_off_mtrl = 0x7f08015d;
    public static int btn_radio_off_to_on_mtrl_animation = 0x7f08015e;
    public static int btn_radio_on_mtrl = 0x7f08015f;
    public static int btn_radio_on_to_off_mtrl_animation = 0x7f080160;
    /**
     * These five fields form a contiguous run, entries 0x017e through 0x0182, after a jump from
     * 0x0160.
     */
    public static int design_fab_background = 0x7f08017e;
    public static int design_ic_visibility = 0x7f08017f;
    public static int design_ic_visibility_off = 0x7f080180;
    public static int design_password_eye = 0x7f080181;
    public static int design_snackbar_background = 0x7f080182;
    /**
     * Gaps within this group are small but present: 0x020b is followed by 0x0213, 0x0215 by
     * 0x0219, and 0x021f by 0x0225. Any code that iterates over these IDs has to use the fields
     * themselves.
     */
    public static int ic_arrow_back_black_24 = 0x7f08020b;
    public static int ic_clear_black_24 = 0x7f080213;
    public static int ic_clock_black_24dp = 0x7f080214;
    public static int ic_keyboard_black_24dp = 0x7f080215;
    public static int ic_m3_chip_check = 0x7f080219;
    public static int ic_m3_chip_checked_circle = 0x7f08021a;
    public static int ic_m3_chip_close = 0x7f08021b;
    public static int ic_mtrl_checked_circle = 0x7f08021c;
    public static int ic_mtrl_chip_checked_black = 0x7f08021d;
    public static int ic_mtrl_chip_checked_circle = 0x7f08021e;
    public static int ic_mtrl_chip_close_circle = 0x7f08021f;
    public static int ic_search_black_24 = 0x7f080225;
    /**
     * This field begins an unbroken run that climbs one entry per field from 0x0233 up to 0x0248.
     */
    public static int m3_appbar_background = 0x7f080233;
    public static int m3_avd_hide_password = 0x7f080234;
    public static int m3_avd_show_password = 0x7f080235;
    public static int m3_bottom_sheet_drag_handle = 0x7f080236;
    public static int m3_password_eye = 0x7f080237;
    public static int m3_popupmenu_background_overlay = 0x7f080238;
    public static int m3_radiobutton_ripple = 0x7f080239;
    public static int m3_selection_control_ripple = 0x7f08023a;
    public static int m3_tabs_background = 0x7f08023b;
    public static int m3_tabs_line_indicator = 0x7f08023c;
    public static int m3_tabs_rounded_line_indicator = 0x7f08023d;
    public static int m3_tabs_transparent_background = 0x7f08023e;
    public static int material_cursor_drawable = 0x7f08023f;
    public static int material_ic_calendar_black_24dp = 0x7f080240;
    public static int material_ic_clear_black_24dp = 0x7f080241;
    public static int material_ic_edit_black_24dp = 0x7f080242;
    public static int material_ic_keyboard_arrow_left_black_24dp = 0x7f080243;
    public static int material_ic_keyboard_arrow_next_black_24dp = 0x7f080244;
    public static int material_ic_keyboard_arrow_previous_black_24dp = 0x7f080245;
    public static int material_ic_keyboard_arrow_right_black_24dp = 0x7f080246;
    public static int material_ic_menu_arrow_down_black_24dp = 0x7f080247;
    public static int material_ic_menu_arrow_up_black_24dp = 0x7f080248;
    /**
     * Entries jump from 0x0248 to 0x02f0 here. From this field on, the IDs rise by one per field
     * without a break up to entry 0x031d.
     */
    public static int mtrl_bottomsheet_drag_handle = 0x7f0802f0;
    public static int mtrl_checkbox_button = 0x7f0802f1;
    public static int mtrl_checkbox_button_checked_unchecked = 0x7f0802f2;
    public static int mtrl_checkbox_button_icon = 0x7f0802f3;
    public static int mtrl_checkbox_button_icon_checked_indeterminate = 0x7f0802f4;
    public static int mtrl_checkbox_button_icon_checked_unchecked = 0x7f0802f5;
    public static int mtrl_checkbox_button_icon_indeterminate_checked = 0x7f0802f6;
    public static int mtrl_checkbox_button_icon_indeterminate_unchecked = 0x7f0802f7;
    public static int mtrl_checkbox_button_icon_unchecked_checked = 0x7f0802f8;
    public static int mtrl_checkbox_button_icon_unchecked_indeterminate = 0x7f0802f9;
    public static int mtrl_checkbox_button_unchecked_checked = 0x7f0802fa;
    public static int mtrl_dialog_background = 0x7f0802fb;
    public static int mtrl_dropdown_arrow = 0x7f0802fc;
    public static int mtrl_ic_arrow_drop_down = 0x7f0802fd;
    public static int mtrl_ic_arrow_drop_up = 0x7f0802fe;
    public static int mtrl_ic_cancel = 0x7f0802ff;
    public static int mtrl_ic_check_mark = 0x7f080300;
    public static int mtrl_ic_checkbox_checked = 0x7f080301;
    public static int mtrl_ic_checkbox_unchecked = 0x7f080302;
    public static int mtrl_ic_error = 0x7f080303;
    public static int mtrl_ic_indeterminate = 0x7f080304;
    public static int mtrl_navigation_bar_item_background = 0x7f080305;
    public static int mtrl_popupmenu_background = 0x7f080306;
    public static int mtrl_popupmenu_background_overlay = 0x7f080307;
    /**
     * Each thumb variant has its own ID, 0x0308 through 0x0311. Nothing in this table links one
     * variant to another, so switching appearance between them means selecting a different field,
     * not adjusting a value.
     */
    public static int mtrl_switch_thumb = 0x7f080308;
    public static int mtrl_switch_thumb_checked = 0x7f080309;
    public static int mtrl_switch_thumb_checked_pressed = 0x7f08030a;
    public static int mtrl_switch_thumb_checked_unchecked = 0x7f08030b;
    public static int mtrl_switch_thumb_pressed = 0x7f08030c;
    public static int mtrl_switch_thumb_pressed_checked = 0x7f08030d;
    public static int mtrl_switch_thumb_pressed_unchecked = 0x7f08030e;
    public static int mtrl_switch_thumb_unchecked = 0x7f08030f;
    public static int mtrl_switch_thumb_unchecked_checked = 0x7f080310;
    public static int mtrl_switch_thumb_unchecked_pressed = 0x7f080311;
    public static int mtrl_switch_track = 0x7f080312;
    public static int mtrl_switch_track_decoration = 0x7f080313;
    public static int mtrl_tabs_default_indicator = 0x7f080314;
    public static int navigation_empty_icon = 0x7f080315;
    public static int notification_action_background = 0x7f080316;
    public static int notification_bg = 0x7f080317;
    public static int notification_bg_low = 0x7f080318;
    public static int notification_bg_low_normal = 0x7f080319;
    public static int notification_bg_low_pressed = 0x7f08031a;
    public static int notification_bg_normal = 0x7f08031b;
    public static int notification_bg_normal_pressed = 0x7f08031c;
    public static int notification_icon_background = 0x7f08031d;
    /**
     * Entry 0x031e is skipped: the field above holds 0x031d and this one 0x031f, so the contiguous
     * run that started at 0x02f0 ends just before here.
     */
    public static int notification_template_icon_bg = 0x7f08031f;
    public static int notification_template_icon_low_bg = 0x7f080320;
    public static int notification_tile_bg = 0x7f080321;
    public static int notify_panel_notification_icon_bg = 0x7f080322;
    /**
     * The numbering skips entries 0x0323 through 0x0325 before this value, leaving three indexes
     * with no field in this class.
     */
    public static int test_level_drawable = 0x7f080326;
    public static int tooltip_frame_dark = 0x7f080327;
    /**
     * This is the highest entry index in the class, 0x0328, or 808 in decimal. With the lowest at
     * 0x7f080033, any value outside the range 0x7f080033 to 0x7f080328, or any value inside it
     * that falls in one of the gaps, does not match a field here.
     */
    public static int tooltip_frame_light = 0x7f080328;
}
