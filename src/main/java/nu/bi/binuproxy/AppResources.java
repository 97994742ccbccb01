/*
 * Groups fixed int identifiers into three nested holder classes so other code can refer to them by
 * name. In the shown code two of them are read. ProxyHelper.init passes binu_img_optimizer_str to
 * Resources.getString to build the image base URL. StringUtil.loadDatafreePatterns passes
 * datafree_domain to Resources.getStringArray. Because these lookups go through Android Resources,
 * each value must match an entry in the resource table the app is built with, and a mismatch only
 * shows up when the lookup runs, not at compile time.
 */
package nu.bi.binuproxy;

public final class AppResources {

    /**
     * Identifiers looked up as strings; the text that binu_img_optimizer_str resolves to is placed
     * between the proxy host and the option segment of every optimized image URL.
     */
    public static final class StringIds {

        public static final int binu_img_optimizer_str =    2131689519;
        public static final int cancel_btn =  2131689533;
        public static final int continue_btn =      2131689537;
        public static final int paidDialogMessage = 2131689560;
        public static final int paidDialogTitle =   2131689561;
        public static final int abc_action_bar_home_description =   2131689473;
        public static final int abc_action_bar_up_description = 2131689474;
        public static final int abc_action_menu_overflow_description =  2131689475;
        public static final int abc_action_mode_done =  2131689476;
        public static final int abc_activity_chooser_view_see_all = 2131689477;
        public static final int abc_activitychooserview_choose_application = 2131689478;
        public static final int abc_capital_off =   2131689479;
        public static final int abc_capital_on =    2131689480;
        public static final int abc_font_family_body_1_material =   2131689481;
        public static final int abc_font_family_body_2_material =   2131689482;
        public static final int abc_font_family_button_material =   2131689483;
        public static final int abc_font_family_caption_material =  2131689484;
        public static final int abc_font_family_display_1_material =    2131689485;
        public static final int abc_font_family_display_2_material =    2131689486;
        public static final int abc_font_family_display_3_material =    2131689487;
        public static final int abc_font_family_display_4_material =    2131689488;
        public static final int abc_font_family_headline_material = 2131689489;
        public static final int abc_font_family_menu_material = 2131689490;
        public static final int abc_font_family_subhead_material =  2131689491;
        public static final int abc_font_family_title_material =    2131689492;
        public static final int abc_search_hint =   2131689493;
        public static final int abc_searchview_description_clear =  2131689494;
        public static final int abc_searchview_description_query =  2131689495;
        public static final int abc_searchview_description_search = 2131689496;
        public static final int abc_searchview_description_submit = 2131689497;
        public static final int abc_searchview_description_voice =  2131689498;
        public static final int abc_shareactionprovider_share_with =    2131689499;
        public static final int abc_shareactionprovider_share_with_application =
                2131689500;
        public static final int abc_toolbar_collapse_description =  2131689501;
        public static final int app_name = 2131689508;
        public static final int ok_btn =    2131689558;
        public static final int search_menu_title = 2131689568;
        public static final int status_bar_notification_info_overflow = 2131689573;
    }

    public static final class ErrorIds {

        public static final int net_error_t =       2131623937;
        public static final int restricted_error_t =        2131623940;
    }

    /**
     * datafree_domain must name a string array whose entries are host patterns with '*' as a
     * wildcard, as StringUtil.loadDatafreePatterns converts them.
     */
    public static final class ArrayIds {

        public static final int datafree_domain =2130903040;
    }

}
