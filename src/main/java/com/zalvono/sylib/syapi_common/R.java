package com.zalvono.sylib.syapi_common;

public final class R {
    public static final class attr {
        public static final int font = 2130968754;
        public static final int fontProviderAuthority = 2130968756;
        public static final int fontProviderCerts = 2130968757;
        public static final int fontProviderFetchStrategy = 2130968758;
        public static final int fontProviderFetchTimeout = 2130968759;
        public static final int fontProviderPackage = 2130968760;
        public static final int fontProviderQuery = 2130968761;
        public static final int fontStyle = 2130968762;
        public static final int fontWeight = 2130968763;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
        public static final int large_screen = 2131034122;
        public static final int lib__large_screen = 2131034123;
        public static final int lib__seven_inch_screen = 2131034124;
        public static final int seven_inch_screen = 2131034126;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099800;
        public static final int notification_icon_bg_color = 2131099801;
        public static final int notification_material_background_media_default_color = 2131099802;
        public static final int primary_text_default_material_dark = 2131099825;
        public static final int ripple_material_light = 2131099830;
        public static final int secondary_text_default_material_dark = 2131099831;
        public static final int secondary_text_default_material_light = 2131099832;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165269;
        public static final int compat_button_inset_vertical_material = 2131165270;
        public static final int compat_button_padding_horizontal_material = 2131165271;
        public static final int compat_button_padding_vertical_material = 2131165272;
        public static final int compat_control_corner_material = 2131165273;
        public static final int dialog_min_height = 2131165325;
        public static final int dialog_min_width = 2131165326;
        public static final int large_dialog_height = 2131165359;
        public static final int large_dialog_width = 2131165360;
        public static final int lib__dialog_min_height = 2131165361;
        public static final int lib__dialog_min_width = 2131165362;
        public static final int lib__large_dialog_height = 2131165363;
        public static final int lib__large_dialog_width = 2131165364;
        public static final int notification_action_icon_size = 2131165368;
        public static final int notification_action_text_size = 2131165369;
        public static final int notification_big_circle_margin = 2131165370;
        public static final int notification_content_margin_start = 2131165371;
        public static final int notification_large_icon_height = 2131165372;
        public static final int notification_large_icon_width = 2131165373;
        public static final int notification_main_column_padding_top = 2131165374;
        public static final int notification_media_narrow_margin = 2131165375;
        public static final int notification_right_icon_size = 2131165376;
        public static final int notification_right_side_padding_top = 2131165377;
        public static final int notification_small_icon_background_padding = 2131165378;
        public static final int notification_small_icon_size_as_large = 2131165379;
        public static final int notification_subtext_size = 2131165380;
        public static final int notification_top_pad = 2131165381;
        public static final int notification_top_pad_large_text = 2131165382;
    }

    public static final class drawable {
        public static final int notification_action_background = 2131232986;
        public static final int notification_bg = 2131232988;
        public static final int notification_bg_low = 2131232989;
        public static final int notification_bg_low_normal = 2131232990;
        public static final int notification_bg_low_pressed = 2131232991;
        public static final int notification_bg_normal = 2131232992;
        public static final int notification_bg_normal_pressed = 2131232993;
        public static final int notification_icon_background = 2131232995;
        public static final int notification_template_icon_bg = 2131232996;
        public static final int notification_template_icon_low_bg = 2131232997;
        public static final int notification_tile_bg = 2131232998;
        public static final int notify_panel_notification_icon_bg = 2131232999;
    }

    public static final class id {
        public static final int action0 = 2131361799;
        public static final int action_container = 2131361807;
        public static final int action_divider = 2131361809;
        public static final int action_image = 2131361810;
        public static final int action_text = 2131361816;
        public static final int actions = 2131361817;
        public static final int async = 2131361836;
        public static final int blocking = 2131361851;
        public static final int cancel_action = 2131361860;
        public static final int chronometer = 2131361880;
        public static final int end_padder = 2131361974;
        public static final int forever = 2131362004;
        public static final int icon = 2131362032;
        public static final int icon_group = 2131362033;
        public static final int info = 2131362051;
        public static final int italic = 2131362069;
        public static final int line1 = 2131362090;
        public static final int line3 = 2131362092;
        public static final int media_actions = 2131362119;
        public static final int normal = 2131362149;
        public static final int notification_background = 2131362151;
        public static final int notification_main_column = 2131362152;
        public static final int notification_main_column_container = 2131362153;
        public static final int right_icon = 2131362234;
        public static final int right_side = 2131362235;
        public static final int status_bar_latest_event_content = 2131362303;
        public static final int text = 2131362327;
        public static final int text2 = 2131362328;
        public static final int time = 2131362343;
        public static final int title = 2131362347;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131427332;
        public static final int gone = 2131427340;
        public static final int invisible = 2131427342;
        public static final int match_parent = 2131427345;
        public static final int status_bar_notification_info_maxnum = 2131427356;
        public static final int visible = 2131427359;
        public static final int wrap_content = 2131427360;
    }

    public static final class layout {
        public static final int notification_action = 2131493081;
        public static final int notification_action_tombstone = 2131493082;
        public static final int notification_media_action = 2131493083;
        public static final int notification_media_cancel_action = 2131493084;
        public static final int notification_template_big_media = 2131493085;
        public static final int notification_template_big_media_custom = 2131493086;
        public static final int notification_template_big_media_narrow = 2131493087;
        public static final int notification_template_big_media_narrow_custom = 2131493088;
        public static final int notification_template_custom_big = 2131493089;
        public static final int notification_template_icon_group = 2131493090;
        public static final int notification_template_lines_media = 2131493091;
        public static final int notification_template_media = 2131493092;
        public static final int notification_template_media_custom = 2131493093;
        public static final int notification_template_part_chronometer = 2131493094;
        public static final int notification_template_part_time = 2131493095;
    }

    public static final class string {
        public static final int account = 2131755039;
        public static final int auto_login = 2131755064;
        public static final int back_to_parent = 2131755065;
        public static final int confirm_switch_account = 2131755116;
        public static final int connecting = 2131755120;
        public static final int current_path = 2131755132;
        public static final int delete = 2131755138;
        public static final int delete_all_history = 2131755139;
        public static final int deselect_all = 2131755150;
        public static final int diskstation = 2131755153;
        public static final int document = 2131755155;
        public static final int document_title = 2131755156;
        public static final int dont_remind = 2131755157;
        public static final int download_task_finished = 2131755160;
        public static final int enter_name = 2131755179;
        public static final int err_captcha = 2131755184;
        public static final int error = 2131755185;
        public static final int error__login__auth_port_invalid = 2131755186;
        public static final int error__login__auth_port_invalid__action = 2131755187;
        public static final int error__login__max_tries = 2131755188;
        public static final int error__login__max_tries__action = 2131755189;
        public static final int error__login__no_privilege = 2131755190;
        public static final int error__login__no_privilege__action = 2131755191;
        public static final int error__login__otp_enforced = 2131755192;
        public static final int error__login__otp_enforced__action = 2131755193;
        public static final int error__login__otp_incorrect = 2131755194;
        public static final int error__login__otp_incorrect__action = 2131755195;
        public static final int error__login__otp_required = 2131755196;
        public static final int error__login__otp_required__action = 2131755197;
        public static final int error__login__session_timeout = 2131755198;
        public static final int error__login__session_timeout__action = 2131755199;
        public static final int error__login__wrong_account_password = 2131755200;
        public static final int error__login__wrong_account_password__action = 2131755201;
        public static final int error__login__wrong_password = 2131755202;
        public static final int error__login__wrong_password__action = 2131755203;
        public static final int error_account_disabled = 2131755204;
        public static final int error_account_locked = 2131755205;
        public static final int error_bademail = 2131755209;
        public static final int error_certificate_is_replaced = 2131755211;
        public static final int error_character_threshold = 2131755215;
        public static final int error_conn_failed = 2131755217;
        public static final int error_connect_fail = 2131755218;
        public static final int error_dest_no_path = 2131755224;
        public static final int error_dsm_package_not_found = 2131755225;
        public static final int error_dsm_related_package_not_found = 2131755226;
        public static final int error_empty_name = 2131755228;
        public static final int error_file_not_found = 2131755232;
        public static final int error_folder_in_destination_exist = 2131755234;
        public static final int error_invalid = 2131755236;
        public static final int error_max_tries = 2131755245;
        public static final int error_network_not_available = 2131755247;
        public static final int error_network_unavailable = 2131755248;
        public static final int error_privilege_not_enough = 2131755263;
        public static final int error_pwd_expired = 2131755265;
        public static final int error_pwd_must_change = 2131755266;
        public static final int error_quick_connect_not_enabled = 2131755267;
        public static final int error_reserved_name = 2131755268;
        public static final int error_ssl = 2131755271;
        public static final int error_system = 2131755272;
        public static final int error_timeout = 2131755273;
        public static final int error_tunnel_disabled = 2131755274;
        public static final int error_unknown = 2131755275;
        public static final int error_unpair_failed_confirm = 2131755276;
        public static final int error_with_code = 2131755280;
        public static final int ext_err_agree_gdpr_first = 2131755283;
        public static final int file_download_path = 2131755286;
        public static final int find_ds = 2131755289;
        public static final int fingerprint = 2131755290;
        public static final int fingerprint_hint = 2131755291;
        public static final int fingerprint_not_recognized = 2131755292;
        public static final int fingerprint_success = 2131755293;
        public static final int fingerprint_unlock = 2131755294;
        public static final int history = 2131755310;
        public static final int information = 2131755316;
        public static final int internal_storage = 2131755317;
        public static final int ip_address_desc = 2131755320;
        public static final int loading = 2131755331;
        public static final int login_account = 2131755332;
        public static final int login_ds_in_lan = 2131755335;
        public static final int login_password = 2131755337;
        public static final int login_settings = 2131755338;
        public static final int login_title = 2131755339;
        public static final int logout_confirm = 2131755340;
        public static final int logout_title = 2131755341;
        public static final int message_sdcard_restriction_after_4_4 = 2131755349;
        public static final int message_sdcard_restriction_after_4_4_for_dscloud = 2131755350;
        public static final int need_grant_permission = 2131755357;
        public static final int need_grant_permission_old = 2131755358;
        public static final int new_folder_title = 2131755360;
        public static final int no_ds_found = 2131755365;
        public static final int no_item_selected = 2131755367;
        public static final int no_network_connection = 2131755369;
        public static final int no_write_permission = 2131755377;
        public static final int num_of_item_selected = 2131755394;
        public static final int open_image_intent = 2131755398;
        public static final int otp_code = 2131755401;
        public static final int previous_page = 2131755418;
        public static final int processing = 2131755422;
        public static final int refresh = 2131755428;
        public static final int remove_all = 2131755432;
        public static final int remove_select = 2131755435;
        public static final int replace_certificate_confirm = 2131755436;
        public static final int save_ip_account = 2131755441;
        public static final int sdcard = 2131755444;
        public static final int security_settings = 2131755448;
        public static final int select_all = 2131755450;
        public static final int setting_login_information = 2131755455;
        public static final int settings = 2131755457;
        public static final int start_now = 2131755471;
        public static final int status = 2131755472;
        public static final int status_bar_notification_info_overflow = 2131755473;
        public static final int status_error_account_locked = 2131755474;
        public static final int status_error_pwd_expired = 2131755475;
        public static final int status_error_pwd_must_change = 2131755476;
        public static final int str_about = 2131755477;
        public static final int str_cancel = 2131755479;
        public static final int str_change_passcode = 2131755480;
        public static final int str_check_passcode = 2131755482;
        public static final int str_close_passcode = 2131755484;
        public static final int str_configure_passcode = 2131755485;
        public static final int str_confirm_passcode = 2131755486;
        public static final int str_delete_selected_confirm = 2131755487;
        public static final int str_done = 2131755489;
        public static final int str_enter_new_passcode = 2131755490;
        public static final int str_enter_old_passcode = 2131755491;
        public static final int str_faq = 2131755494;
        public static final int str_feedback = 2131755495;
        public static final int str_feedback_attach_log = 2131755496;
        public static final int str_feedback_attach_log_warning = 2131755497;
        public static final int str_feedback_contact = 2131755498;
        public static final int str_feedback_email = 2131755499;
        public static final int str_feedback_msg = 2131755500;
        public static final int str_feedback_privacy_warning = 2131755501;
        public static final int str_feedback_sent = 2131755502;
        public static final int str_gdpr_tos_btn_agree = 2131755503;
        public static final int str_gdpr_tos_content = 2131755504;
        public static final int str_gdpr_tos_link = 2131755505;
        public static final int str_gdpr_tos_title = 2131755506;
        public static final int str_help = 2131755507;
        public static final int str_invalid_url = 2131755509;
        public static final int str_login_address_ever_login = 2131755512;
        public static final int str_no = 2131755514;
        public static final int str_ok = 2131755517;
        public static final int str_open_passcode = 2131755519;
        public static final int str_open_passcode_summary = 2131755520;
        public static final int str_passcode = 2131755521;
        public static final int str_passcode_expiration = 2131755522;
        public static final int str_passcode_expiration_10min = 2131755523;
        public static final int str_passcode_expiration_1min = 2131755524;
        public static final int str_passcode_expiration_2min = 2131755525;
        public static final int str_passcode_expiration_30min = 2131755526;
        public static final int str_passcode_expiration_5min = 2131755527;
        public static final int str_passcode_expiration_always = 2131755528;
        public static final int str_passcode_not_match = 2131755529;
        public static final int str_passcode_wrong = 2131755530;
        public static final int str_remember_me = 2131755532;
        public static final int str_support = 2131755536;
        public static final int str_whatsnew = 2131755542;
        public static final int str_wps_status_failed_query = 2131755543;
        public static final int str_yes = 2131755544;
        public static final int symbol_warn = 2131755546;
        public static final int trustdevice = 2131755624;
        public static final int use_fingerprint_to_unlock = 2131755640;
        public static final int use_password = 2131755642;
        public static final int verify_cetificate = 2131755652;
        public static final int version = 2131755653;
        public static final int visit_support_website = 2131755655;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131820844;
        public static final int TextAppearance_Compat_Notification_Info = 2131820845;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131820846;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820847;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131820848;
        public static final int TextAppearance_Compat_Notification_Media = 2131820849;
        public static final int TextAppearance_Compat_Notification_Time = 2131820850;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131820851;
        public static final int TextAppearance_Compat_Notification_Title = 2131820852;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131820853;
        public static final int Widget_Compat_NotificationActionContainer = 2131820986;
        public static final int Widget_Compat_NotificationActionText = 2131820987;
    }

    public static final class styleable {
        public static final int[] FontFamily = {2130968756, 2130968757, 2130968758, 2130968759, 2130968760, 2130968761};
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int[] FontFamilyFont = {2130968754, 2130968762, 2130968763};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }
}
