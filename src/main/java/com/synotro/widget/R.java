package com.synotro.widget;

public final class R {
	public static final class dimen {
		public static final int groupedtextview_fontsize_big = 0x7f08001c;
		public static final int groupedtextview_fontsize_normal = 0x7f080010;
		public static final int groupedtextview_fontsize_small = 0x7f08001d;
	}
	public static final class drawable {
		public static final int ic_launcher = 0x7f0200f8;
		public static final int item_background = 0x7f020118;
		public static final int item_border = 0x7f02011a;
	}
	public static final class id {
		public static final int edit_text = 0x7f0d006f;
		public static final int edit_text_label = 0x7f0d006e;
		public static final int items_container = 0x7f0d008b;
		public static final int layout_container = 0x7f0d008a;
		public static final int plain_text_view = 0x7f0d00f2;
		public static final int spacer = 0x7f0d0070;
	}
	public static final class layout {
		public static final int edit_text_view = 0x7f03001b;
		public static final int grouped_text_view = 0x7f030027;
		public static final int plain_text_view = 0x7f030040;
		public static final int spacer = 0x7f030046;
	}
	public static final class string {
		public static final int app_name = 0x7f060026;
		public static final int hello = 0x7f060040;
	}
	public static final class style {
		public static final int GroupedTextView = 0x7f0b0045;
		public static final int GroupedTextViewContainer = 0x7f0b0046;
	}
	public static final class color {
		public static final int item_bkcolor = 0x7f0c0023;
		public static final int item_color = 0x7f0c0024;
		public static final int label_color = 0x7f0c0025;
		public static final int line_color = 0x7f0c0029;
		public static final int text_color = 0x7f0c002d;
	}
}
