/*
 * Shared string constants that name the book and chapter tables and their columns, so SQL built
 * elsewhere uses one spelling for each name.
 */
package com.obnerel.commonsurport.provider.test;

public interface DBDefiner {
	public static final String KEY_ID = "_id";
	public static final String KEY_BOOK_ID = "bookid";
	/**
	 * SQLite matches column names without regard to case, so this name and KEY_ALL_CHAPTERS_ID
	 * cannot both be columns of the same table.
	 */
	public static final String KEY_CHAPTER_ID = "chapterID";
	public static final String KEY_ALL_CHAPTERS_ID = "chapterid";
	public static final String KEY_FILE_PATH = "filepath";
	public static final String KEY_BOOK_NAME = "bookname";
	public static final String KEY_BOOK_AUTHOR = "author";
	public static final String KEY_BOOK_PIC = "bookpic";
	public static final String KEY_BOOK_PIC_URL = "bookpicurl";
	public static final String KEY_BOOK_INTRO = "bookintro";
	public static final String KEY_BOOK_SIZE = "booksize";
	public static final String KEY_CHAPTER_NAME = "chaptername";
	public static final String KEY_RAWFILEPATH = "raw_filepath";
	public static final String KEY_IS_READ = "isread";
	public static final String KEY_PERCENT = "readPercent";
	public static final String KEY_IS_COLLECTED = "iscollect";

	public static final String TABLE_NAME_BOOK = "bookinfo";
	public static final String TABLE_NAME_CHAPTER = "chaptersinfo";
}
