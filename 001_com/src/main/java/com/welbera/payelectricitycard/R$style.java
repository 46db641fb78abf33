/*
 * Maps each style and theme name to an integer resource ID for APIs that take a style or theme ID.
 * The 66 values climb by one from 2131623936 to 2131624001 in name order. Names starting with a
 * capital letter come first, since upper-case letters have lower character codes than lower-case
 * ones.
 */
package com.welbera.payelectricitycard;

public final class R$style {
    /**
     * First style ID. Each later style equals 2131623936 plus its position; for example, AppTheme
     * at 2131623938 is the third entry.
     */
    public static final int AlertDialogCustom = 2131623936;
    public static final int AppBaseTheme = 2131623937;
    public static final int AppTheme = 2131623938;
    public static final int DataSheetAnimation = 2131623939;
    /**
     * Underscores in these field names stand where the resource's own style name uses dots,
     * following the usual Android naming rule for resource fields.
     */
    public static final int Dialog_Fullscreen = 2131623940;
    public static final int MMBlock = 2131623941;
    public static final int MMBody = 2131623942;
    public static final int MMButton = 2131623943;
    public static final int MMEditText = 2131623944;
    public static final int MMFooter = 2131623945;
    public static final int MMLabelSplit = 2131623946;
    public static final int MMLine = 2131623947;
    public static final int MMLineActionButton = 2131623948;
    public static final int MMLineButton = 2131623949;
    public static final int MMLineEditPass = 2131623950;
    public static final int MMLineEditText = 2131623951;
    public static final int MMMultiLineEditText = 2131623952;
    public static final int MMScroll = 2131623953;
    public static final int MMSplit = 2131623954;
    public static final int MMTheme_DataSheet = 2131623955;
    public static final int MMTitle = 2131623956;
    public static final int MMTitleButton = 2131623957;
    public static final int MMToolbarButton = 2131623958;
    public static final int NavPage = 2131623959;
    public static final int Notitle_Fullscreen = 2131623960;
    public static final int ProgressDialog = 2131623961;
    /**
     * Ten TextAppearance_Compat_Notification entries span 2131623962 to 2131623971. Each base name
     * precedes its _Media variant, so Info at 2131623963 is followed by Info_Media at 2131623964.
     */
    public static final int TextAppearance_Compat_Notification = 2131623962;
    public static final int TextAppearance_Compat_Notification_Info = 2131623963;
    public static final int TextAppearance_Compat_Notification_Info_Media = 2131623964;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131623965;
    public static final int TextAppearance_Compat_Notification_Line2_Media = 2131623966;
    public static final int TextAppearance_Compat_Notification_Media = 2131623967;
    public static final int TextAppearance_Compat_Notification_Time = 2131623968;
    public static final int TextAppearance_Compat_Notification_Time_Media = 2131623969;
    public static final int TextAppearance_Compat_Notification_Title = 2131623970;
    public static final int TextAppearance_Compat_Notification_Title_Media = 2131623971;
    public static final int Theme_UMDefault = 2131623972;
    public static final int Theme_UMDialog = 2131623973;
    public static final int Widget_Compat_NotificationActionContainer = 2131623974;
    public static final int Widget_Compat_NotificationActionText = 2131623975;
    public static final int Widget_Support_CoordinatorLayout = 2131623976;
    /**
     * This is the first lower-case name. It follows Widget_Support_CoordinatorLayout because "W"
     * (code 87) sorts below "d" (code 100).
     */
    public static final int dot_style = 2131623977;
    public static final int notitleDialog = 2131623978;
    /**
     * These are adjacent IDs, 2131623979 and 2131623980. The false-before-true order comes from
     * spelling only.
     */
    public static final int s_false = 2131623979;
    public static final int s_true = 2131623980;
    public static final int scrshot_dlg_style = 2131623981;
    public static final int theme = 2131623982;
    public static final int umeng_socialize_action_bar_item_im = 2131623983;
    public static final int umeng_socialize_action_bar_item_tv = 2131623984;
    public static final int umeng_socialize_action_bar_itemlayout = 2131623985;
    public static final int umeng_socialize_dialog_anim_fade = 2131623986;
    public static final int umeng_socialize_dialog_animations = 2131623987;
    public static final int umeng_socialize_divider = 2131623988;
    public static final int umeng_socialize_edit_padding = 2131623989;
    public static final int umeng_socialize_list_item = 2131623990;
    public static final int umeng_socialize_popup_dialog = 2131623991;
    public static final int umeng_socialize_popup_dialog_anim = 2131623992;
    public static final int umeng_socialize_shareboard_animation = 2131623993;
    /**
     * Eight umspay_ entries run from 2131623994 to 2131624001. AnimationActivity comes first
     * because capital letters sort before the lower-case "activity" names.
     */
    public static final int umspay_AnimationActivity = 2131623994;
    public static final int umspay_AppTheme = 2131623995;
    public static final int umspay_Myanimation = 2131623996;
    public static final int umspay_activity_mydialog = 2131623997;
    public static final int umspay_activity_mydialog22 = 2131623998;
    public static final int umspay_mydialog = 2131623999;
    public static final int umspay_mystyle = 2131624000;
    public static final int umspay_upomp_bypay_MyDialog = 2131624001;
}
