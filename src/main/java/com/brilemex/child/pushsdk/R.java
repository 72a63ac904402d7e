package com.brilemex.child.pushsdk;

public final class R {

	public static final class drawable {
		public static final int ic_launcher = 0x7f02002f;
	}
	
	public static final class style {
		public static final int AppBaseTheme = 0x7f0b0002;
		public static final int AppTheme = 0x7f0b0003;
	}
}
