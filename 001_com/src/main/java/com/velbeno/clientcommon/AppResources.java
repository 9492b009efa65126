/*
 * Holds int constants in nested classes for layouts, view ids, drawables and two sets of strings,
 * so other code can reach them through these names. Some fields copy the field of R with the same
 * name. The others are fixed integer literals, which keep their value whatever R holds, so
 * changing one means editing it here. No field is computed or changed at run time.
 */
package com.velbeno.clientcommon;

/**
 * 资源id常量
 */
public final class AppResources {
    
    /**
     * Of the layout values, only activity_logcat is taken from R; the rest are literals.
     */
    public static final class LayoutResources {
        // 用于显示logs
        public static final int activity_logcat = R.layout.activity_logcat;
        
        /**
         * The literals in this class are not in numeric order, so check the whole class for a
         * clash before adding a new literal.
         */
        public final static int notification_template_custom_big = 2131361928;
        public final static int notification_template_icon_group = 2131361929;

        /**
         * Together with the two fields above and notification_template_part_time, these literals
         * cover 2131361920 to 2131361935, except 2131361930.
         */
        public final static int notification_action = 2131361920;
        public final static int notification_action_tombstone = 2131361921;
        public final static int notification_media_action = 2131361922;
        public final static int notification_media_cancel_action = 2131361923;
        public final static int notification_template_big_media = 2131361924;
        public final static int notification_template_big_media_custom = 2131361925;
        public final static int notification_template_big_media_narrow = 2131361926;
        public final static int notification_template_big_media_narrow_custom = 2131361927;
        public final static int notification_template_lines_media = 2131361931;
        public final static int notification_template_media = 2131361932;
        public final static int notification_template_media_custom = 2131361933;
        public final static int notification_template_part_chronometer = 2131361934;

        public final static int notification_template_part_time = 2131361935;
    }

    /**
     * View id values. Most copy R.id under the same name. The exceptions are
     * notification_background, notification_main_column, notification_main_column_container,
     * action_text, action_divider, action_image, end_padder and cancel_action, which are fixed
     * literals.
     */
    public static final class IdResources {
        // 用于显示logs
        public static final int layout_display_logcat = R.id.layout_display_logcat;
        public static final int layout_show_logfiles = R.id.layout_show_logfiles;
        // 用于显示logs
        public static final int wv_display_logcat = R.id.wv_display_logcat;
        public static final int lv_logcats = R.id.lv_logcats;

        public static final int btn_clean_files = R.id.btn_clean_files;
        public static final int btn_umeng_meta = R.id.btn_umeng_meta;
        public static final int btn_sendlog = R.id.btn_sendlog;

        public final static int status_bar_latest_event_content = R.id.status_bar_latest_event_content;

        public final static int title = R.id.title;
        public final static int text = R.id.text;

        public final static int line3 = R.id.line3;
        public final static int line1 = R.id.line1;

        public final static int right_icon = R.id.right_icon;

        public final static int icon = R.id.icon;
        public final static int icon_group = R.id.icon_group;


        public final static int info = R.id.info;


        public final static int text2 = R.id.text2;

        public final static int time = R.id.time;
        public final static int chronometer = R.id.chronometer;

        public final static int blocking = R.id.blocking;
        public final static int none = R.id.none;
        public final static int center = R.id.center;
        public final static int forever = R.id.forever;
        public final static int fitCenter = R.id.fitCenter;
        public final static int fitXY = R.id.fitXY;
        public final static int centerInside = R.id.centerInside;
        public final static int centerCrop = R.id.centerCrop;
        public final static int fitBottomStart = R.id.fitBottomStart;
        public final static int fitEnd = R.id.fitEnd;
        public final static int fitStart = R.id.fitStart;
        public final static int focusCrop = R.id.focusCrop;
        public final static int normal = R.id.normal;
        /**
         * These three literals are consecutive, from 2131230993 to 2131230995, and do not follow
         * R.id.
         */
        public final static int notification_background  = 2131230993;
        public final static int notification_main_column = 2131230994;
        public final static int notification_main_column_container = 2131230995;

        public final static int right_side = R.id.right_side;
        public final static int async = R.id.async;

        public final static int action_container = R.id.action_container;
        public final static int action0 = R.id.action0;

        /**
         * Like the three above, action_text, action_divider, action_image, end_padder and
         * cancel_action are fixed literals among fields copied from R.id.
         */
        public static final int action_text = 2131230737;

        public static final int action_divider = 2131230730;

        public static final int action_image = 2131230731;
        public static final int end_padder = 2131230841;

        public static final int cancel_action = 2131230795;
        public static final int media_actions = R.id.media_actions;
        public static final int actions = R.id.actions;
        public static final int italic = R.id.italic;
    }

    /**
     * Drawable values: all but toast_bg are literals, and together they run from 2131165361 to
     * 2131165372 with no gaps.
     */
    public static final class DrawableResources {
        /**
         * The six notification_bg values are consecutive, from 2131165362 to 2131165367, in the
         * order the names are listed.
         */
        public final static int notification_bg = 2131165362;
        public final static int notification_bg_low = 2131165363;
        public final static int notification_bg_low_normal = 2131165364;
        public final static int notification_bg_low_pressed = 2131165365;
        public final static int notification_bg_normal = 2131165366;
        public final static int notification_bg_normal_pressed = 2131165367;

        public final static int notification_icon_background = 2131165368;

        public final static int notification_template_icon_bg = 2131165369;

        public final static int notification_template_icon_low_bg = 2131165370;

        public final static int notification_tile_bg = 2131165371;

        public final static int notify_panel_notification_icon_bg = 2131165372;
        /**
         * This is the lowest value of the run, although it is declared last.
         */
        public static final int notification_action_background = 2131165361;
        
        /**
         * The only drawable here taken from R.
         */
        public static final int toast_bg = R.drawable.toast_bg;
    }

    /**
     * String values, each copied from R.string under the same name.
     */
    public static final class ClicomStrings {
        public static final int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;
        public static final int clicom_install_background = R.string.clicom_install_background;
        public static final int clicom_install_success = R.string.clicom_install_success;
        public static final int clicom_service_not_register = R.string.clicom_service_not_register;
        public static final int clicom_need_keep_oemutils = R.string.clicom_need_keep_oemutils;
    }
    
    /**
     * Also copied from R.string, but kept apart from ClicomStrings.
     */
    public static final class BeeStrings {
        public static final int beeinstall_v7 = R.string.beeinstall_v7;
        public static final int beestore_target_app = R.string.beestore_target_app;
    }

}
