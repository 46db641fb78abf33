/*
 * Maps each string resource name to its integer resource ID, so code can look up text by a named
 * constant instead of a bare number. The 180 constants run without gaps from 2131558400 to
 * 2131558579 in ascending name order. Each value is therefore the first ID plus the entry's
 * position in that order. The class has no methods or state, only compile-time constants. The Java
 * compiler copies such constants into every class that reads them, so a changed value reaches a
 * caller only once that caller is recompiled.
 */
package com.welbera.payelectricitycard;

public final class R$string {
    /**
     * Position zero of the table. Every later ID equals 2131558400 plus its index in name order;
     * for example, app_name at 2131558406 is index 6, the seventh entry.
     */
    public static final int action_settings = 2131558400;
    public static final int alert_dialog_agree = 2131558401;
    public static final int alert_dialog_cancel = 2131558402;
    public static final int alert_dialog_quit = 2131558403;
    public static final int alert_dialog_sure = 2131558404;
    public static final int alert_dialog_title = 2131558405;
    public static final int app_name = 2131558406;
    public static final int ble_not_supported = 2131558407;
    public static final int btn_copy = 2131558408;
    public static final int btn_exit = 2131558409;
    public static final int btn_nfc = 2131558410;
    /**
     * Prefixed names are sorted in among the app's own names rather than grouped by origin. This
     * one lands between btn_nfc and connected because "com" sorts before "con" at the third
     * letter.
     */
    public static final int com_facebook_loading = 2131558411;
    public static final int connected = 2131558412;
    public static final int disconnected = 2131558413;
    public static final int error = 2131558414;
    public static final int error_bluetooth_not_supported = 2131558415;
    public static final int hello_world = 2131558416;
    public static final int info_help = 2131558417;
    public static final int lab_balance = 2131558418;
    public static final int lab_bkcat = 2131558419;
    public static final int lab_bktg_sn = 2131558420;
    public static final int lab_cur_cny = 2131558421;
    public static final int lab_cur_hkd = 2131558422;
    public static final int lab_date = 2131558423;
    public static final int lab_id = 2131558424;
    public static final int lab_log = 2131558425;
    public static final int lab_op = 2131558426;
    public static final int lab_op_time = 2131558427;
    public static final int lab_pmm = 2131558428;
    public static final int lab_serl = 2131558429;
    public static final int lab_user_id = 2131558430;
    public static final int lab_ver = 2131558431;
    /**
     * The label_ group starts right after lab_ver at 2131558431 because the underscore (character
     * code 95) sorts below the letter e (code 101), so every lab_ name precedes every label_ name.
     */
    public static final int label_device_address = 2131558432;
    public static final int label_device_name = 2131558433;
    public static final int label_state = 2131558434;
    public static final int load = 2131558435;
    public static final int menu_about = 2131558436;
    public static final int menu_clear = 2131558437;
    public static final int menu_connect = 2131558438;
    public static final int menu_disconnect = 2131558439;
    public static final int menu_help = 2131558440;
    public static final int menu_scan = 2131558441;
    public static final int menu_stop = 2131558442;
    /**
     * Four msg_ entries take the consecutive values 2131558443 to 2131558446, which fall between
     * the menu_ and name_ groups in name order.
     */
    public static final int msg_nfcdisabled = 2131558443;
    public static final int msg_nocard = 2131558444;
    public static final int msg_nonfc = 2131558445;
    public static final int msg_reading = 2131558446;
    /**
     * Sixteen name_ entries span 2131558447 to 2131558462. name_bj precedes name_bj_m because a
     * name that is a prefix of another always sorts first.
     */
    public static final int name_bj = 2131558447;
    public static final int name_bj_m = 2131558448;
    public static final int name_bkcat_ltr = 2131558449;
    public static final int name_bkcat_sci = 2131558450;
    public static final int name_bkcat_soc = 2131558451;
    public static final int name_cac = 2131558452;
    public static final int name_lib_booktag = 2131558453;
    public static final int name_lib_readercard = 2131558454;
    public static final int name_lnt = 2131558455;
    public static final int name_octopuscard = 2131558456;
    public static final int name_szlib_center = 2131558457;
    public static final int name_szlib_nanshan = 2131558458;
    public static final int name_szt = 2131558459;
    public static final int name_szt_f = 2131558460;
    public static final int name_unknowntag = 2131558461;
    public static final int name_wht = 2131558462;
    /**
     * Five nfc_ entries run from 2131558463 to 2131558467. Their order comes from the letters
     * after the prefix, so buwritecard is first and writesuccess is last.
     */
    public static final int nfc_buwritecard = 2131558463;
    public static final int nfc_payelec = 2131558464;
    public static final int nfc_userorder = 2131558465;
    public static final int nfc_writefail = 2131558466;
    public static final int nfc_writesuccess = 2131558467;
    public static final int ota_not_supported = 2131558468;
    public static final int ota_service = 2131558469;
    public static final int ota_support = 2131558470;
    public static final int ota_version = 2131558471;
    public static final int privacy = 2131558472;
    public static final int privacytitle = 2131558473;
    /**
     * The four pull_to_refresh labels are ordered pull, refreshing, release, tap by spelling
     * alone, with values 2131558474 to 2131558477.
     */
    public static final int pull_to_refresh_pull_label = 2131558474;
    public static final int pull_to_refresh_refreshing_label = 2131558475;
    public static final int pull_to_refresh_release_label = 2131558476;
    public static final int pull_to_refresh_tap_label = 2131558477;
    public static final int start = 2131558478;
    /**
     * This entry sits between start and success because "start" and "status" share "sta" and then
     * r sorts before u, while "su" sorts after "st".
     */
    public static final int status_bar_notification_info_overflow = 2131558479;
    public static final int success = 2131558480;
    public static final int tip_nfc_disabled = 2131558481;
    public static final int tip_nfc_enabled = 2131558482;
    public static final int tip_nfc_notfound = 2131558483;
    /**
     * Twenty-eight title_activity_ entries span 2131558484 to 2131558511. A base name such as
     * title_activity_branch_site_info precedes its _content, _list and _map extensions.
     */
    public static final int title_activity_account = 2131558484;
    public static final int title_activity_balance = 2131558485;
    public static final int title_activity_bindcons = 2131558486;
    public static final int title_activity_bindcons_add = 2131558487;
    public static final int title_activity_bindmobile = 2131558488;
    public static final int title_activity_branch_site_info = 2131558489;
    public static final int title_activity_branch_site_info_content = 2131558490;
    public static final int title_activity_branch_site_info_list = 2131558491;
    public static final int title_activity_branch_site_info_map = 2131558492;
    public static final int title_activity_demo_mingte = 2131558493;
    public static final int title_activity_electrical = 2131558494;
    public static final int title_activity_history = 2131558495;
    public static final int title_activity_home = 2131558496;
    public static final int title_activity_index = 2131558497;
    public static final int title_activity_mingte = 2131558498;
    public static final int title_activity_power_cut_info = 2131558499;
    public static final int title_activity_power_cut_info_content = 2131558500;
    public static final int title_activity_power_cut_info_list = 2131558501;
    public static final int title_activity_select_area = 2131558502;
    public static final int title_activity_select_card = 2131558503;
    public static final int title_activity_settings = 2131558504;
    public static final int title_activity_test_mingte = 2131558505;
    public static final int title_activity_test_welbera = 2131558506;
    public static final int title_activity_unify_pay_amt_main = 2131558507;
    public static final int title_activity_unify_pay_elec_main = 2131558508;
    public static final int title_activity_unify_pay_elec_main_for_mt = 2131558509;
    public static final int title_activity_unify_pay_write_card = 2131558510;
    public static final int title_activity_unify_pay_write_card_for_mt = 2131558511;
    /**
     * title_devices follows all the title_activity_ names because "d" sorts after "a" at the first
     * differing character.
     */
    public static final int title_devices = 2131558512;
    /**
     * umeng_example sorts ahead of every umeng_socialize name since "e" precedes "s"; the
     * socialize block then runs to 2131558567.
     */
    public static final int umeng_example_home_btn_plus = 2131558513;
    public static final int umeng_socialize_back = 2131558514;
    public static final int umeng_socialize_cancel_btn_str = 2131558515;
    public static final int umeng_socialize_comment = 2131558516;
    public static final int umeng_socialize_comment_detail = 2131558517;
    public static final int umeng_socialize_content_hint = 2131558518;
    public static final int umeng_socialize_friends = 2131558519;
    public static final int umeng_socialize_img_des = 2131558520;
    public static final int umeng_socialize_login = 2131558521;
    public static final int umeng_socialize_login_qq = 2131558522;
    public static final int umeng_socialize_msg_hor = 2131558523;
    public static final int umeng_socialize_msg_min = 2131558524;
    public static final int umeng_socialize_msg_sec = 2131558525;
    /**
     * The capital A here does not affect placement, because ordering against neighbouring names is
     * already decided at "near" versus "msg" and "network".
     */
    public static final int umeng_socialize_near_At = 2131558526;
    public static final int umeng_socialize_network_break_alert = 2131558527;
    public static final int umeng_socialize_send = 2131558528;
    public static final int umeng_socialize_send_btn_str = 2131558529;
    public static final int umeng_socialize_share = 2131558530;
    public static final int umeng_socialize_share_content = 2131558531;
    public static final int umeng_socialize_text_add_custom_platform = 2131558532;
    public static final int umeng_socialize_text_authorize = 2131558533;
    public static final int umeng_socialize_text_choose_account = 2131558534;
    public static final int umeng_socialize_text_comment_hint = 2131558535;
    public static final int umeng_socialize_text_douban_key = 2131558536;
    public static final int umeng_socialize_text_friend_list = 2131558537;
    public static final int umeng_socialize_text_loading_message = 2131558538;
    public static final int umeng_socialize_text_login_fail = 2131558539;
    public static final int umeng_socialize_text_qq_key = 2131558540;
    public static final int umeng_socialize_text_qq_zone_key = 2131558541;
    public static final int umeng_socialize_text_renren_key = 2131558542;
    public static final int umeng_socialize_text_sina_key = 2131558543;
    public static final int umeng_socialize_text_tencent_key = 2131558544;
    public static final int umeng_socialize_text_tencent_no_connection = 2131558545;
    public static final int umeng_socialize_text_tencent_no_install = 2131558546;
    public static final int umeng_socialize_text_tencent_oauth_login_fail = 2131558547;
    public static final int umeng_socialize_text_tencent_version_no_match = 2131558548;
    public static final int umeng_socialize_text_ucenter = 2131558549;
    public static final int umeng_socialize_text_unauthorize = 2131558550;
    public static final int umeng_socialize_text_visitor = 2131558551;
    public static final int umeng_socialize_text_waitting = 2131558552;
    public static final int umeng_socialize_text_waitting_message = 2131558553;
    public static final int umeng_socialize_text_waitting_qq = 2131558554;
    public static final int umeng_socialize_text_waitting_qzone = 2131558555;
    public static final int umeng_socialize_text_waitting_redirect = 2131558556;
    public static final int umeng_socialize_text_waitting_share = 2131558557;
    public static final int umeng_socialize_text_waitting_weixin = 2131558558;
    public static final int umeng_socialize_text_waitting_weixin_circle = 2131558559;
    public static final int umeng_socialize_text_waitting_yixin = 2131558560;
    public static final int umeng_socialize_text_waitting_yixin_circle = 2131558561;
    /**
     * weixin_circle_key precedes weixin_key since "c" sorts before "k" at the first differing
     * character.
     */
    public static final int umeng_socialize_text_weixin_circle_key = 2131558562;
    public static final int umeng_socialize_text_weixin_key = 2131558563;
    public static final int umeng_socialize_tip_blacklist = 2131558564;
    public static final int umeng_socialize_tip_loginfailed = 2131558565;
    public static final int umeng_socialize_ucenter_login_title_guide = 2131558566;
    public static final int umeng_socialize_ucenter_login_title_platform = 2131558567;
    /**
     * Nine umspay_ entries occupy 2131558568 to 2131558576, after every umeng_ name because "s"
     * follows "e" at the fourth letter.
     */
    public static final int umspay_affirm = 2131558568;
    public static final int umspay_app_name = 2131558569;
    public static final int umspay_keyboard_clear = 2131558570;
    public static final int umspay_keyboard_letter = 2131558571;
    public static final int umspay_keyboard_number = 2131558572;
    public static final int umspay_keyboard_symbol = 2131558573;
    public static final int umspay_menu_settings = 2131558574;
    public static final int umspay_splash_info = 2131558575;
    public static final int umspay_splash_version = 2131558576;
    public static final int unknown_characteristic = 2131558577;
    public static final int unknown_device = 2131558578;
    /**
     * The last entry is 2131558579. Subtracting the first ID, 2131558400, gives 179, which
     * confirms 180 consecutive string IDs with no gaps.
     */
    public static final int unknown_service = 2131558579;
}
