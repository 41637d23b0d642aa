package com.welletec.notifications.style;

public final class R {
	public static final class color {
		public static final int lollipop_notification_color=0x7f05007b;
	}
	
	public static final class drawable {	
		public static final int icon=0x7f07020b;
		public static final int push_message=0x7f070292;
		public static final int push_message_n=0x7f070293;
	}
}
