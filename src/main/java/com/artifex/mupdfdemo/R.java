package com.artifex.mupdfdemo;

public final class R {
    public static final class animator {
        public static final int info = 2130968576;
    }
    public static final class color {
        public static final int busy_indicator = 2131034115;
        public static final int button_normal = 2131034116;
        public static final int button_pressed = 2131034117;
        public static final int canvas = 2131034112;
        public static final int page_indicator = 2131034114;
        public static final int seek_progress = 2131034124;
        public static final int seek_thumb = 2131034123;
        public static final int text_border_focused = 2131034122;
        public static final int text_border_normal = 2131034120;
        public static final int text_border_pressed = 2131034121;
        public static final int text_normal = 2131034118;
        public static final int text_pressed = 2131034119;
        public static final int toolbar = 2131034113;
    }
    public static final class drawable {
        public static final int busy = 2130837618;
        public static final int button = 2130837619;
        public static final int darkdenim3 = 2130837620;
        public static final int ic_arrow_left = 2130837629;
        public static final int ic_arrow_right = 2130837630;
        public static final int ic_arrow_up = 2130837631;
        public static final int ic_cancel = 2130837634;
        public static final int ic_clipboard = 2130837635;
        public static final int ic_dir = 2130837636;
        public static final int ic_doc = 2130837637;
        public static final int ic_link = 2130837639;
        public static final int ic_list = 2130837640;
        public static final int ic_magnifying_glass = 2130837642;
        public static final int ic_reflow = 2130837643;
        public static final int ic_select = 2130837644;
        public static final int ic_strike = 2130837645;
        public static final int ic_updir = 2130837646;
        public static final int icon = 2130837647;
        public static final int page_num = 2130837650;
        public static final int search = 2130837651;
        public static final int seek_progress = 2130837652;
        public static final int seek_thumb = 2130837653;
        public static final int tiled_background = 2130837654;
    }
    public static final class id {
        public static final int cancel = 2131165248;
        public static final int cancelSelectButton = 2131165253;
        public static final int copySelectButton = 2131165255;
        public static final int docNameText = 2131165241;
        public static final int icon = 2131165265;
        public static final int info = 2131165259;
        public static final int linkButton = 2131165242;
        public static final int lowerButtons = 2131165256;
        public static final int name = 2131165266;
        public static final int outlineButton = 2131165244;
        public static final int page = 2131165264;
        public static final int pageNumber = 2131165258;
        public static final int pageSlider = 2131165257;
        public static final int reflowButton = 2131165245;
        public static final int searchBack = 2131165250;
        public static final int searchButton = 2131165246;
        public static final int searchForward = 2131165251;
        public static final int searchText = 2131165249;
        public static final int selectButton = 2131165243;
        public static final int strikeOutButton = 2131165254;
        public static final int switcher = 2131165239;
        public static final int title = 2131165263;
        public static final int topBar = 2131165240;
        public static final int topBar2 = 2131165247;
        public static final int topBar3 = 2131165252;
    }
    public static final class layout {
        public static final int buttons = 2130903064;
        public static final int main = 2130903067;
        public static final int outline_entry = 2130903068;
        public static final int picker_entry = 2130903069;
        public static final int textentry = 2130903072;
    }
    public static final class string {
        public static final int app_name = 2131099648;
        public static final int cancel = 2131099654;
        public static final int content_failure = 2131099653;
        public static final int copy = 2131099667;
        public static final int enter_password = 2131099660;
        public static final int link_control = 2131099663;
        public static final int no_further_occurences_found = 2131099664;
        public static final int no_media_hint = 2131099651;
        public static final int no_media_warning = 2131099650;
        public static final int open_failed = 2131099652;
        public static final int outline_title = 2131099659;
        public static final int picker_title = 2131099658;
        public static final int search = 2131099666;
        public static final int search_backwards = 2131099655;
        public static final int search_document = 2131099657;
        public static final int search_forwards = 2131099656;
        public static final int searching_ = 2131099662;
        public static final int select = 2131099665;
        public static final int strike_out = 2131099668;
        public static final int text_not_found = 2131099661;
        public static final int version = 2131099649;
    }
}
