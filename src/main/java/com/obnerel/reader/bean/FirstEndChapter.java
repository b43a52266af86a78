package com.obnerel.reader.bean;

/**
 * The first and the last chapter id of a book stored on the device.
 */
public class FirstEndChapter {
	/**
	 * Both are 0 until a caller assigns them.
	 */
	public int firstChapterId;
	public int endChapterId;
}
