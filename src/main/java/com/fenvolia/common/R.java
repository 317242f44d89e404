package com.fenvolia.common;

public final class R {

    public static final class array {
        public static final int config_LedColor_entries = 2131165184;
        public static final int config_LedColor_values = 2131165185;
        public static final int config_unchangedenabledisable_entries = 2131165198;
        public static final int config_unchangedenabledisable_values = 2131165199;
    }

    public static final class attr {
        public static final int adSize = 2130771968;
        public static final int adSizes = 2130771969;
        public static final int adUnitId = 2130771970;
        public static final int appIconsClass = 2130771990;
        public static final int cameraBearing = 2130771975;
        public static final int cameraTargetLat = 2130771976;
        public static final int cameraTargetLng = 2130771977;
        public static final int cameraTilt = 2130771978;
        public static final int cameraZoom = 2130771979;
        public static final int circleCrop = 2130771973;
        public static final int imageAspectRatio = 2130771972;
        public static final int imageAspectRatioAdjust = 2130771971;
        public static final int liteMode = 2130771980;
        public static final int mapType = 2130771974;
        public static final int maxValue = 2130771992;
        public static final int minValue = 2130771991;
        public static final int uiCompass = 2130771981;
        public static final int uiMapToolbar = 2130771989;
        public static final int uiRotateGestures = 2130771982;
        public static final int uiScrollGestures = 2130771983;
        public static final int uiTiltGestures = 2130771984;
        public static final int uiZoomControls = 2130771985;
        public static final int uiZoomGestures = 2130771986;
        public static final int useViewLifecycle = 2130771987;
        public static final int zOrderOnTop = 2130771988;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131230720;
        public static final int common_signin_btn_dark_text_default = 2131230721;
        public static final int common_signin_btn_dark_text_disabled = 2131230722;
        public static final int common_signin_btn_dark_text_focused = 2131230723;
        public static final int common_signin_btn_dark_text_pressed = 2131230724;
        public static final int common_signin_btn_default_background = 2131230725;
        public static final int common_signin_btn_light_text_default = 2131230726;
        public static final int common_signin_btn_light_text_disabled = 2131230727;
        public static final int common_signin_btn_light_text_focused = 2131230728;
        public static final int common_signin_btn_light_text_pressed = 2131230729;
        public static final int common_signin_btn_text_dark = 2131230732;
        public static final int common_signin_btn_text_light = 2131230733;
        public static final int gray_color = 2131230730;
        public static final int white_color = 2131230731;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131296256;
        public static final int activity_vertical_margin = 2131296257;
    }

    public static final class drawable {
        public static final int action_about = 2130837504;
        public static final int action_about_dark = 2130837505;
        public static final int common_full_open_on_phone = 2130837507;
        public static final int common_ic_googleplayservices = 2130837508;
        public static final int common_signin_btn_icon_dark = 2130837509;
        public static final int common_signin_btn_icon_disabled_dark = 2130837510;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837511;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837512;
        public static final int common_signin_btn_icon_disabled_light = 2130837513;
        public static final int common_signin_btn_icon_focus_dark = 2130837514;
        public static final int common_signin_btn_icon_focus_light = 2130837515;
        public static final int common_signin_btn_icon_light = 2130837516;
        public static final int common_signin_btn_icon_normal_dark = 2130837517;
        public static final int common_signin_btn_icon_normal_light = 2130837518;
        public static final int common_signin_btn_icon_pressed_dark = 2130837519;
        public static final int common_signin_btn_icon_pressed_light = 2130837520;
        public static final int common_signin_btn_text_dark = 2130837521;
        public static final int common_signin_btn_text_disabled_dark = 2130837522;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837523;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837524;
        public static final int common_signin_btn_text_disabled_light = 2130837525;
        public static final int common_signin_btn_text_focus_dark = 2130837526;
        public static final int common_signin_btn_text_focus_light = 2130837527;
        public static final int common_signin_btn_text_light = 2130837528;
        public static final int common_signin_btn_text_normal_dark = 2130837529;
        public static final int common_signin_btn_text_normal_light = 2130837530;
        public static final int common_signin_btn_text_pressed_dark = 2130837531;
        public static final int common_signin_btn_text_pressed_light = 2130837532;
        public static final int content_discard = 2130837533;
        public static final int content_discard_dark = 2130837534;
        public static final int content_new_dark = 2130837535;
        public static final int ic_action_database = 2130837536;
        public static final int ic_action_halt_dark = 2130837538;
        public static final int ic_action_search = 2130837539;
        public static final int ic_action_tags_tasker_vars = 2130837540;
        public static final int ic_launcher = 2130837541;
        public static final int ic_menu_copy_holo_dark = 2130837542;
        public static final int ic_plusone_medium_off_client = 2130837543;
        public static final int ic_plusone_small_off_client = 2130837544;
        public static final int ic_plusone_standard_off_client = 2130837545;
        public static final int ic_plusone_tall_off_client = 2130837546;
        public static final int navigation_accept = 2130837547;
        public static final int navigation_accept_dark = 2130837548;
        public static final int navigation_cancel = 2130837549;
        public static final int navigation_cancel_dark = 2130837550;
        public static final int powered_by_google_dark = 2130837551;
        public static final int powered_by_google_light = 2130837552;
        public static final int rectangle = 2130837553;
        public static final int rounded_corner = 2130837554;
    }

    public static final class id {
        public static final int action_settings = 2131623992;
        public static final int adjust_height = 2131623936;
        public static final int adjust_width = 2131623937;
        public static final int buttonClose = 2131623976;
        public static final int buttonOk = 2131623949;
        public static final int button_cancel = 2131623958;
        public static final int button_ok = 2131623956;
        public static final int button_reset = 2131623957;
        public static final int checkboxDontShow = 2131623977;
        public static final int config_accept = 2131623997;
        public static final int config_achievements_sign_out = 2131623996;
        public static final int config_add = 2131623993;
        public static final int config_backup_restore = 2131623994;
        public static final int config_cancel = 2131623998;
        public static final int config_clear = 2131623979;
        public static final int config_copy = 2131623980;
        public static final int config_disable = 2131623981;
        public static final int config_help = 2131623995;
        public static final int hybrid = 2131623939;
        public static final int image = 2131623982;
        public static final int imageViewDialog = 2131623972;
        public static final int imageViewIcon = 2131623960;
        public static final int imageView_toast = 2131623989;
        public static final int image_achievement_icon = 2131623943;
        public static final int image_dialog_root = 2131623971;
        public static final int layout_buttons = 2131623975;
        public static final int layout_root = 2131623953;
        public static final int listViewAds = 2131623948;
        public static final int listViewDialog = 2131623978;
        public static final int listViewSystemIcons = 2131623969;
        public static final int listView_objects = 2131623954;
        public static final int listview_background_shape = 2131623991;
        public static final int mapview = 2131623952;
        public static final int none = 2131623938;
        public static final int normal = 2131623940;
        public static final int pager = 2131623950;
        public static final int pager_title_strip = 2131623951;
        public static final int satellite = 2131623941;
        public static final int scrollViewInstructions = 2131623973;
        public static final int searchfield = 2131623946;
        public static final int section_label = 2131623970;
        public static final int seekBarPrefBarContainer = 2131623987;
        public static final int seekBarPrefUnitsLeft = 2131623986;
        public static final int seekBarPrefUnitsRight = 2131623984;
        public static final int seekBarPrefValue = 2131623985;
        public static final int terrain = 2131623942;
        public static final int text = 2131623983;
        public static final int textViewDate = 2131623963;
        public static final int textViewDesc = 2131623962;
        public static final int textViewHeader = 2131623947;
        public static final int textViewIconName = 2131623967;
        public static final int textViewInstructions = 2131623974;
        public static final int textViewMessage = 2131623964;
        public static final int textViewName = 2131623961;
        public static final int textView_toast = 2131623990;
        public static final int text_achievement_description = 2131623945;
        public static final int text_achievement_name = 2131623944;
        public static final int text_pattern = 2131623955;
        public static final int toast_layout_root = 2131623988;
        public static final int webViewInfo = 2131623968;
        public static final int wifi_network = 2131623959;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131361813;
    }

    public static final class layout {
        public static final int achievement_list = 2130968576;
        public static final int achievement_row = 2130968577;
        public static final int actionbar_view = 2130968578;
        public static final int activity_ad = 2130968579;
        public static final int activity_log_tabs = 2130968580;
        public static final int activity_map = 2130968581;
        public static final int activity_objectlist = 2130968582;
        public static final int activity_vibration_pattern = 2130968583;
        public static final int ad_layout = 2130968584;
        public static final int config_background_service = 2130968585;
        public static final int config_command = 2130968586;
        public static final int control_ad = 2130968596;
        public static final int control_log = 2130968597;
        public static final int control_system_icon = 2130968599;
        public static final int dialog_info = 2130968600;
        public static final int dialog_system_icons = 2130968601;
        public static final int fragment_activity_log_tabs_dummy = 2130968602;
        public static final int image_dialog = 2130968603;
        public static final int instructions = 2130968604;
        public static final int list_item = 2130968605;
        public static final int listview_dialog = 2130968606;
        public static final int main = 2130968607;
        public static final int menu_log = 2130968608;
        public static final int notification = 2130968609;
        public static final int seek_bar_preference = 2130968611;
        public static final int toast_layout = 2130968612;
    }

    public static final class menu {
        public static final int activity_log_tabs = 2131558400;
        public static final int activity_objectlist = 2131558401;
        public static final int menu_achievements_sign_out = 2131558402;
        public static final int menu_info = 2131558403;
        public static final int menu_info_tasker = 2131558404;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2130903040;
    }

    public static final class raw {
        public static final int autoapps = 2131099648;
        public static final int gtm_analytics = 2131099649;
    }

    public static final class string {
        public static final int accept = 2131427328;
        public static final int achievement_buggy = 2131427333;
        public static final int achievement_logs = 2131427339;
        public static final int achievement_share_your_wealth = 2131427345;
        public static final int achievement_vibrate = 2131427349;
        public static final int achievement_wise_guy = 2131427350;
        public static final int action_settings = 2131427351;
        public static final int ad_unit_full_screen = 2131427352;
        public static final int ad_unit_screens = 2131427353;
        public static final int app_misconfigured = 2131427355;
        public static final int app_name = 2131427356;
        public static final int auth_google_play_services_client_facebook_display_name = 2131427357;
        public static final int auth_google_play_services_client_google_display_name = 2131427358;
        public static final int autoid = 2131427359;
        public static final int background_service_description = 2131427360;
        public static final int background_service_name = 2131427361;
        public static final int boolean_toggle_description = 2131427362;
        public static final int close = 2131427363;
        public static final int common_android_wear_notification_needs_update_text = 2131427364;
        public static final int common_android_wear_update_text = 2131427365;
        public static final int common_android_wear_update_title = 2131427366;
        public static final int common_google_play_services_api_unavailable_text = 2131427367;
        public static final int common_google_play_services_enable_button = 2131427368;
        public static final int common_google_play_services_enable_text = 2131427369;
        public static final int common_google_play_services_enable_title = 2131427370;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131427371;
        public static final int common_google_play_services_install_button = 2131427372;
        public static final int common_google_play_services_install_text_phone = 2131427373;
        public static final int common_google_play_services_install_text_tablet = 2131427374;
        public static final int common_google_play_services_install_title = 2131427375;
        public static final int common_google_play_services_invalid_account_text = 2131427376;
        public static final int common_google_play_services_invalid_account_title = 2131427377;
        public static final int common_google_play_services_needs_enabling_title = 2131427378;
        public static final int common_google_play_services_network_error_text = 2131427379;
        public static final int common_google_play_services_network_error_title = 2131427380;
        public static final int common_google_play_services_notification_needs_update_title = 2131427381;
        public static final int common_google_play_services_notification_ticker = 2131427382;
        public static final int common_google_play_services_sign_in_failed_text = 2131427383;
        public static final int common_google_play_services_sign_in_failed_title = 2131427384;
        public static final int common_google_play_services_unknown_issue = 2131427385;
        public static final int common_google_play_services_unsupported_text = 2131427386;
        public static final int common_google_play_services_unsupported_title = 2131427387;
        public static final int common_google_play_services_update_button = 2131427388;
        public static final int common_google_play_services_update_text = 2131427389;
        public static final int common_google_play_services_update_title = 2131427390;
        public static final int common_google_play_services_updating_text = 2131427391;
        public static final int common_google_play_services_updating_title = 2131427392;
        public static final int common_open_on_phone = 2131427393;
        public static final int common_signin_button_text = 2131427394;
        public static final int common_signin_button_text_long = 2131427395;
        public static final int config_Command = 2131427410;
        public static final int config_CommandCaseInsensitive = 2131427412;
        public static final int config_CommandExact = 2131427413;
        public static final int config_CommandRegex = 2131427415;
        public static final int config_FieldsToGet = 2131427418;
        public static final int config_InputFields = 2131427423;
        public static final int config_LedColor = 2131427427;
        public static final int config_LedOff = 2131427428;
        public static final int config_LedOn = 2131427429;
        public static final int config_NotificationIcon = 2131427453;
        public static final int config_NotificationText = 2131427455;
        public static final int config_NotificationTitle = 2131427456;
        public static final int config_PersistentNotification = 2131427468;
        public static final int config_UseWakelock = 2131427485;
        public static final int config_Var_Prefix = 2131427486;
        public static final int config_continuous = 2131427496;
        public static final int config_cookie_policy = 2131427497;
        public static final int config_dont_show_location_notification = 2131427498;
        public static final int config_get_accessibility_not_enabled = 2131427499;
        public static final int config_google_analytics_disable = 2131427501;
        public static final int config_logs = 2131427503;
        public static final int config_system_logs = 2131427506;
        public static final int config_tasker_plugin_instance_id = 2131427507;
        public static final int config_tasker_plugin_type_id = 2131427508;
        public static final int config_toasts = 2131427509;
        public static final int create_calendar_message = 2131427510;
        public static final int create_calendar_title = 2131427511;
        public static final int date_and_time = 2131427512;
        public static final int decline = 2131427513;
        public static final int do_you_want_to_pick_date_and_time = 2131427514;
        public static final int dont_show_again = 2131427515;
        public static final int explain_trial = 2131427516;
        public static final int fields_to_get = 2131427517;
        public static final int fields_to_get_summary = 2131427518;
        public static final int gamehelper_app_misconfigured = 2131427519;
        public static final int gamehelper_license_failed = 2131427520;
        public static final int gamehelper_sign_in_failed = 2131427521;
        public static final int gamehelper_unknown_error = 2131427522;
        public static final int hello = 2131427523;
        public static final int how_to_use = 2131427524;
        public static final int input_fields = 2131427525;
        public static final int instructions_default_var = 2131427526;
        public static final int instructions_global_var = 2131427527;
        public static final int is_lite_class = 2131427528;
        public static final int launch_activity_class = 2131427529;
        public static final int leaderboard_score = 2131427530;
        public static final int license_failed = 2131427531;
        public static final int other_package = 2131427532;
        public static final int other_package_public_key = 2131427533;
        public static final int public_key = 2131427534;
        public static final int setings_get_full = 2131427535;
        public static final int setings_open_faq = 2131427536;
        public static final int setings_open_getting_started = 2131427537;
        public static final int setings_open_google_plus_community = 2131427538;
        public static final int setings_open_tasker = 2131427539;
        public static final int setings_start_trial = 2131427540;
        public static final int settings_achievements = 2131427541;
        public static final int settings_leaderboards = 2131427542;
        public static final int sign_in_failed = 2131427543;
        public static final int store_picture_message = 2131427544;
        public static final int store_picture_title = 2131427545;
        public static final int title_activity_activity_log_tabs = 2131427546;
        public static final int unchanged = 2131427547;
        public static final int unknown_error = 2131427548;
    }

    public static final class style {
        public static final int AppTheme = 2131492865;
        public static final int AutoDialogTheme = 2131492869;
        public static final int AutoDialogTheme_Light = 2131492870;
        public static final int AutoTheme = 2131492866;
        public static final int AutoTheme_Light = 2131492871;
        public static final int AutoTranslucentTheme = 2131492872;
        public static final int DialogTheme = 2131492867;
        public static final int Theme_IAPTheme = 2131492868;
    }

    public static final class styleable {
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
        public static final int com_fenvolia_systemicons_SystemIconPreference_appIconsClass = 0;
        public static final int com_mnm_seekbarpreference_SeekBarPreference_maxValue = 1;
        public static final int com_mnm_seekbarpreference_SeekBarPreference_minValue = 0;
        public static final int[] AdsAttrs = {R.attr.adSize, R.attr.adSizes, R.attr.adUnitId};
        public static final int[] LoadingImageView = {R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop};
        public static final int[] MapAttrs = {R.attr.mapType, R.attr.cameraBearing, R.attr.cameraTargetLat, R.attr.cameraTargetLng, R.attr.cameraTilt, R.attr.cameraZoom, R.attr.liteMode, R.attr.uiCompass, R.attr.uiRotateGestures, R.attr.uiScrollGestures, R.attr.uiTiltGestures, R.attr.uiZoomControls, R.attr.uiZoomGestures, R.attr.useViewLifecycle, R.attr.zOrderOnTop, R.attr.uiMapToolbar};
        public static final int[] com_fenvolia_systemicons_SystemIconPreference = {R.attr.appIconsClass};
        public static final int[] com_mnm_seekbarpreference_SeekBarPreference = {R.attr.minValue, R.attr.maxValue};
    }

    public static final class xml {
        public static final int config_dynamic = 2131034112;
        public static final int global_tracker = 2131034113;
    }
}
