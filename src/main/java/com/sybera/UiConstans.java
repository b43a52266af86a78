/*
 * Shared string constants: a broadcast action and extra key for tab switching, four tab action
 * strings that each start with a dot, and key names for stored preferences.
 */
package com.sybera;

public interface UiConstans {
	public static final String TAB_BROADCAST_ACTION = "tab_broadcast_action";
	public static final String TAB_BROADCAST_TABKEY = "tab_broadcast_tabkey";
	public static final String TAB_ONE_ACTION = ".one_action";
	public static final String TAB_TWO_ACTION = ".two_action";
	public static final String TAB_THREE_ACTION = ".three_action";
	public static final String TAB_FOUR_ACTION = ".four_action";

	public static final String PREFERENCE_NIGHT = "night"; // 夜间模式
	public static final String PREFERENCE_SAVE_liuliang = "save_liu_liang"; // 省流量模式
	// 字体大小
	public static final String PREFERENCE_KEY_FONT_SIZE = "font_size";
	public static final String PREFERENCE_KEY_FONT_SIZE_SELECT_ITEM = "font_size_checked";
	// 新图通知
	public static final String PREFERENCE_KEY_NEW_PIC_NOTIFY = "new_picture_notify";
}
