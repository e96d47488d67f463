package io.dcloud.feature.gallerydmc;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int dcloud_gallery_action_btn= 0x7f07008a;
        public static final int dcloud_gallery_default_check= 0x7f07008d;
        public static final int dcloud_gallery_default_image = 0x7f07008e;
        public static final int dcloud_gallery_ic_back = 0x7f07008f;
        public static final int dcloud_gallery_text_indicator = 0x7f070090;
        public static final int dcloud_gallery_video = 0x7f070091;
        public static final int dcloud_gallery_btn_selected= 0x7f07008b;
        public static final int dcloud_gallery_btn_unselected = 0x7f07008c;
    }

    public static final class color {
        private color() {}
        public static final int default_text_color = 0x7f050029;
    }

    public static final class id {
        private id() {}

        public static final int path = 0x7f080129;
        public static final int size = 0x7f080165;
        public static final int photoview = 0x7f08012b;
        public static final int play_view =0x7f08012c;
        public static final int preview =0x7f08012f;
        public static final int recycler_view = 0x7f080137;
        public static final int bar_title =0x7f080033;
        public static final int bottom = 0x7f08003d;
        public static final int btn_back = 0x7f080043;
        public static final int category_btn = 0x7f08005b;
        public static final int check_image= 0x7f080063;
        public static final int check_layout =0x7f080064;
        public static final int cover = 0x7f080070;
        public static final int done = 0x7f080099;
        public static final int footer = 0x7f0800cf;
        public static final int gif_info =0x7f0800d9;
        public static final int indicator = 0x7f0800eb;
        public static final int mask_view = 0x7f08010f;
        public static final int media_image =0x7f080112;
        public static final int name = 0x7f08011c;
        public static final int page = 0x7f080126;
        public static final int top = 0x7f080197;
        public static final int video_info = 0x7f0801bf;
        public static final int viewpager= 0x7f0801c2;
        public static final int textView_size =0x7f080188;
        public static final int textView_gif = 0x7f080187;
        public static final int select_text = 0x7f080154;
    }

    public static final class layout {
        private layout() {
        }

        public static final int dcloud_gallery_preview_actionbar = 0x7f0a0040;
        public static final int dcloud_gallery_picker_actionbar = 0x7f0a003e;
        public static final int dcloud_gallery_preview_bottombar = 0x7f0a0041;
        public static final int dcloud_gallery_preview_fragment_item = 0x7f0a0042;
        public static final int dcloud_gallery_preview_main = 0x7f0a0043;
        public static final int dcloud_gallery_picker_main = 0x7f0a003f;
        public static final int dcloud_gallery_media_view_item = 0x7f0a003d;
        public static final int dcloud_gallery_folders_view_item = 0x7f0a003c;
    }

    public static final class string {
        private string() {}

        public static final int dcloud_gallery_msg_size_limit = 0x7f0d002d;
        public static final int dcloud_gallery_select = 0x7f0d0030;
        public static final int dcloud_gallery_msg_amount_limit = 0x7f0d002c;
        public static final int dcloud_gallery_library_name = 0x7f0d002b;
        public static final int dcloud_gallery_read_external_storage = 0x7f0d002f;
        public static final int dcloud_gallery_video = 0x7f0d0035;
        public static final int dcloud_gallery_select_image_title= 0x7f0d0031;
        public static final int dcloud_gallery_all_image = 0x7f0d0025;
        public static final int dcloud_gallery_video_dir_name = 0x7f0d0036;
        public static final int dcloud_gallery_select_null = 0x7f0d0032;
        public static final int dcloud_gallery_cant_play_video = 0x7f0d0028;
        public static final int dcloud_gallery_select_title= 0x7f0d0033;
        public static final int dcloud_gallery_preview = 0x7f0d002e;
        public static final int dcloud_gallery_all_video = 0x7f0d0026;
        public static final int dcloud_gallery_done = 0x7f0d002a;
        public static final int dcloud_gallery_all_dir_name= 0x7f0d0024;
        public static final int dcloud_gallery_select_video_title = 0x7f0d0034;
        public static final int dcloud_gallery_count_string = 0x7f0d0029;
    }
}
