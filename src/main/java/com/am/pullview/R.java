package com.am.pullview;

public final class R {

	public static final class attr {

		public static final int layoutManager = 0x7f010131;

		public static final int reverseLayout = 0x7f010133;

		public static final int spanCount = 0x7f010132;

		public static final int stackFromEnd = 0x7f010134;

	}

	public static final class dimen {

		public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f090070;

	}

	public static final class drawable {

		public static final int ic_launcher = 0x7f020141;

		public static final int loading = 0x7f0201b5;

		public static final int news_item_bg = 0x7f020233;

		public static final int progress_middle = 0x7f020260;

		public static final int xlistview_arrow = 0x7f020322;

	}

	public static final class id {

		public static final int item_touch_helper_previous_elevation = 0x7f0e000d;

		public static final int tag_SparseArray = 0x7f0e001f;

		public static final int tag_viewHolder = 0x7f0e0021;

	}

	public static final class string {

		public static final int app_name = 0x7f070052;

		public static final int ptr_pull_to_refresh = 0x7f07037a;

		public static final int ptr_release_to_refresh = 0x7f07037b;

		public static final int xlistview_footer_hint_normal = 0x7f0703e4;

		public static final int xlistview_footer_hint_ready = 0x7f0703e5;

		public static final int xlistview_header_hint_loading = 0x7f0703e6;

		public static final int xlistview_header_hint_normal = 0x7f0703e7;

		public static final int xlistview_header_hint_ready = 0x7f0703e8;

		public static final int xlistview_header_last_time = 0x7f0703e9;

	}

	public static final class styleable {

		public static final int[] RecyclerView = { 0x010100c4, 0x7f010131, 0x7f010132, 0x7f010133, 0x7f010134 };

		public static final int RecyclerView_android_orientation = 0;

		public static final int RecyclerView_layoutManager = 1;

		public static final int RecyclerView_reverseLayout = 3;

		public static final int RecyclerView_spanCount = 2;

		public static final int RecyclerView_stackFromEnd = 4;

	}

}
