package com.bravovio.thirdparty.google;

public final class R {
    public static final class styleable {
        public static final int[] LoadingImageView = new int[]{2130772248, 2130772249, 2130772250};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = new int[]{2130772340, 2130772341, 2130772342};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131296299;
        public static final int common_google_play_services_enable_text = 2131296300;
        public static final int common_google_play_services_enable_title = 2131296301;
        public static final int common_google_play_services_install_button = 2131296302;
        public static final int common_google_play_services_install_text = 2131296303;
        public static final int common_google_play_services_install_title = 2131296304;
        public static final int common_google_play_services_notification_ticker = 2131296305;
        public static final int common_google_play_services_unknown_issue = 2131296306;
        public static final int common_google_play_services_unsupported_text = 2131296307;
        public static final int common_google_play_services_update_button = 2131296308;
        public static final int common_google_play_services_update_text = 2131296309;
        public static final int common_google_play_services_update_title = 2131296310;
        public static final int common_google_play_services_updating_text = 2131296311;
        public static final int common_google_play_services_wear_update_text = 2131296312;
        public static final int common_open_on_phone = 2131296313;
        public static final int common_signin_button_text = 2131296314;
        public static final int common_signin_button_text_long = 2131296315;
        public static final int thirdparty_name_google = 2131297019;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131558406;
    }

    public static final class id {
        public static final int adjust_height = 2131755114;
        public static final int adjust_width = 2131755115;
        public static final int auto = 2131755085;
        public static final int dark = 2131755131;
        public static final int icon_only = 2131755136;
        public static final int light = 2131755132;
        public static final int none = 2131755068;
        public static final int standard = 2131755137;
        public static final int wide = 2131755138;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837748;
        public static final int common_google_signin_btn_icon_dark = 2130837749;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837750;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837751;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837752;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837753;
        public static final int common_google_signin_btn_icon_light = 2130837754;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837755;
        public static final int common_google_signin_btn_icon_light_focused = 2130837756;
        public static final int common_google_signin_btn_icon_light_normal = 2130837757;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837758;
        public static final int common_google_signin_btn_text_dark = 2130837759;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837760;
        public static final int common_google_signin_btn_text_dark_focused = 2130837761;
        public static final int common_google_signin_btn_text_dark_normal = 2130837762;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837763;
        public static final int common_google_signin_btn_text_light = 2130837764;
        public static final int common_google_signin_btn_text_light_disabled = 2130837765;
        public static final int common_google_signin_btn_text_light_focused = 2130837766;
        public static final int common_google_signin_btn_text_light_normal = 2130837767;
        public static final int common_google_signin_btn_text_light_pressed = 2130837768;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131624309;
        public static final int common_google_signin_btn_text_dark_default = 2131624047;
        public static final int common_google_signin_btn_text_dark_disabled = 2131624048;
        public static final int common_google_signin_btn_text_dark_focused = 2131624049;
        public static final int common_google_signin_btn_text_dark_pressed = 2131624050;
        public static final int common_google_signin_btn_text_light = 2131624310;
        public static final int common_google_signin_btn_text_light_default = 2131624051;
        public static final int common_google_signin_btn_text_light_disabled = 2131624052;
        public static final int common_google_signin_btn_text_light_focused = 2131624053;
        public static final int common_google_signin_btn_text_light_pressed = 2131624054;
    }

    public static final class attr {
        public static final int buttonSize = 2130772340;
        public static final int circleCrop = 2130772250;
        public static final int colorScheme = 2130772341;
        public static final int imageAspectRatio = 2130772249;
        public static final int imageAspectRatioAdjust = 2130772248;
        public static final int scopeUris = 2130772342;
    }
}
