package com.devspark.progressfragment;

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
    }
    
    public static final class layout {
        public static final int fragment_progress;
        public static final int fragment_dialog_progress;
        public static final int fragment_progress_list;
        public static final int fragment_progress_grid;

        public static final int notification_action=2131493081;
        public static final int notification_action_tombstone=2131493082;
        public static final int notification_media_action=2131493083;
        public static final int notification_media_cancel_action=2131493084;
        public static final int notification_template_big_media=2131493085;
        public static final int notification_template_media=2131493092;
        public static final int notification_template_big_media_narrow=2131493087;
        public static final int notification_template_part_chronometer = 2131493094;
        public static final int notification_template_part_time = 2131493095;
        public static final int notification_template_icon_group = 2131493090;
        public static final int notification_template_big_media_narrow_custom=2131493088;
        public static final int notification_template_big_media_custom=2131493086;
        public static final int notification_template_custom_big=2131493089;
        public static final int notification_template_media_custom=2131493093;
        public static final int notification_template_lines_media=2131493091;

        static {
            fragment_progress = 2131492986;
            fragment_dialog_progress = 2131492960;
            fragment_progress_list = 2131492988;
            fragment_progress_grid = 2131492987;
        }
    }

    public static final class id {
        public static final int content_container;
        public static final int grid_container;
        public static final int grid;
        public static final int progress_container;
        public static final int title = 2131362347;
        public static final int header_container;
        public static final int list_container;

        public static final int async = 2131361836;
        public static final int blocking = 2131361851;
        public static final int status_bar_latest_event_content=2131362303;
        public static final int forever = 2131362004;
        public static final int end_padder = 2131361974;
        public static final int chronometer = 2131361880;
        public static final int notification_background = 2131362151;
        public static final int notification_main_column = 2131362152;
        public static final int notification_main_column_container=2131362153;
        public static final int right_icon = 2131362234;
        public static final int right_side = 2131362235;
        public static final int icon_group = 2131362033;
        public static final int line3 = 2131362092;
        public static final int cancel_action=2131361860;

        public static final int progress_text = 2131362208;

        public static final int action_text = 2131361816;
        public static final int action0 = 2131361799 ;
        public static final int actions = 2131361817 ;

        public static final int media_actions = 2131362119;
		public static final int action_divider = 2131361809 ;
		public static final int action_image = 2131361810 ;

        public static final int icon = 2131362032;
        public static final int info = 2131362051;
        public static final int line1 = 2131362090;
        public static final int text = 2131362327;
        public static final int text2 = 2131362328;
        public static final int time = 2131362343;
        public static final int action_container = 2131361807;

        public static final int normal = 2131362149;
        public static final int italic = 2131362069;

        static {
            content_container = 2131361896;
            grid_container = 2131362014;
            grid = 2131362013;
            progress_container = 2131362205;
            header_container = 2131362025;
            list_container = 2131362096;
        }
    }

    public static final class dimen {
        public static final int notification_top_pad=2131165381;
        public static final int notification_large_icon_width = 2131165373;
        public static final int notification_large_icon_height = 2131165372;
        public static final int notification_media_narrow_margin = 2131165375;
        public static final int notification_right_icon_size = 2131165376;
        public static final int notification_right_side_padding_top = 2131165377;
        public static final int notification_small_icon_background_padding=2131165378;
        public static final int notification_small_icon_size_as_large=2131165379;
        public static final int notification_subtext_size = 2131165380;
        public static final int notification_top_pad_large_text=2131165382;

        public static final int notification_big_circle_margin = 2131165370;
        public static final int notification_content_margin_start=2131165371;
        public static final int notification_action_icon_size = 2131165368;
        public static final int notification_action_text_size = 2131165369;

        public static final int notification_main_column_padding_top = 2131165374;
        public static final int compat_button_inset_vertical_material = 2131165270;
        public static final int compat_button_inset_horizontal_material = 2131165269;
        public static final int compat_button_padding_vertical_material = 2131165272;
        public static final int compat_button_padding_horizontal_material = 2131165271;
        public static final int compat_control_corner_material = 2131165273;

    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099800;
        public static final int notification_icon_bg_color = 2131099801;
        public static final int ripple_material_light = 2131099830;
        public static final int secondary_text_default_material_light = 2131099832;

        public static final int notification_material_background_media_default_color = 2131099802;
        public static final int primary_text_default_material_dark = 2131099825;
        public static final int secondary_text_default_material_dark = 2131099831;

    }

    public static final class drawable {
        public static final int notification_icon_background=2131232995;

        public static final int notification_bg=2131232988;
        public static final int notification_bg_low=2131232989;
        public static final int notification_bg_low_normal=2131232990;
        public static final int notification_bg_low_pressed=2131232991;
        public static final int notification_bg_normal=2131232992;
        public static final int notification_bg_normal_pressed=2131232993;
        public static final int notification_template_icon_bg=2131232996;
        public static final int notification_template_icon_low_bg=2131232997;

        public static final int notification_tile_bg = 2131232998;
        public static final int notify_panel_notification_icon_bg = 2131232999;
        public static final int notification_action_background = 2131232986;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131755473;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131427356;
        
        public static final int cancel_button_image_alpha = 2131427332;
    }

    public static final class style {
        public static final int Widget_Compat_NotificationActionContainer = 2131820986;
        public static final int Widget_Compat_NotificationActionText = 2131820987;

        public static final int TextAppearance_Compat_Notification = 2131820844;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820847;
        public static final int TextAppearance_Compat_Notification_Time = 2131820850;
        public static final int TextAppearance_Compat_Notification_Title = 2131820852;

        public static final int TextAppearance_Compat_Notification_Info_Media = 2131820846;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131820848;
        public static final int TextAppearance_Compat_Notification_Media = 2131820849;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131820851;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131820853;

        public static final int TextAppearance_Compat_Notification_Info = 2131820845;
    }

    public static final class styleable {
		public static final int[] FontFamily = {
            2130968756, 2130968757, 2130968758, 2130968759, 2130968760, 2130968761 };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
		public static final int[] FontFamilyFont = { 2130968754, 2130968762, 2130968763 };
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamilyFont_font = 0;
    }
}
