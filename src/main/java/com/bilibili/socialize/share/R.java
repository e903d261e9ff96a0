package com.bilibili.socialize.share;

public final class R {
	public static final class string {
        public static final int bili_share_sdk_share_copy = 2131165353;
        public static final int bili_share_sdk_not_install_wechat = 2131165348;
        public static final int bili_share_sdk_progress_compress_image = 2131165351;
        public static final int bili_share_sdk_not_install_qq = 2131165347;
        public static final int bili_share_sdk_compress_image_failed = 2131165344;
    }

	public static final class drawable {
		public static final int retry_btn_default = 0x7f020110;
		public static final int retry_btn_press = 0x7f020111;
		public static final int retry_btn_selector = 0x7f020112;
		public static final int default_share_image = 0x7f02007b;
		public static final int weibosdk_common_shadow_top = 0x7f020183;
		public static final int weibosdk_empty_failed = 0x7f020184;
	}

	public static final class id {
		public static final int title_layout = 0x7f0e0260;
		public static final int title_left_btn = 0x7f0e0261;
		public static final int title_text = 0x7f0e0262;
		public static final int load_bar = 0x7f0e0264;
		public static final int retry_layout = 0x7f0e0265;
		public static final int retry_title = 0x7f0e0266;
		public static final int retry_btn = 0x7f0e0267;
		public static final int web_view = 0x7f0e0263;
	}

	public static final class layout {
		public static final int webo_web_layout = 0x7f0300d7;
	}
}
