/*
 * Table and column names shared by ProviderBooks and ProviderChapters for ContentValues keys,
 * selections and content paths; each value must match the schema the content provider creates.
 */
package com.obnerel.reader.sqlite;

public interface DBDefiner {
    public final static String KEY_ID = "_id";
    public final static String KEY_FILE_PATH = "filepath";
    public final static String KEY_RAWFILEPATH = "raw_filepath";
    
    public final static String TABLE_NAME_BOOK = "bookinfo";
    /**
     * A column in both tables: chapter rows store it to link each chapter to its book, and book
     * and chapter selections filter on it.
     */
    public final static String KEY_BOOK_ID = "bookid";
    public final static String KEY_BOOK_NAME = "bookname";
    public final static String KEY_IS_COLLECTED = "iscollect";
    public final static String KEY_PERCENT = "readPercent";
    public final static String KEY_CHAPTER_ID = "chapterID";
    /**
     * Only chapter rows use it in the shown code.
     */
    public final static String KEY_IS_READ = "isread";
    public final static String KEY_BOOK_PIC_URL = "bookpicurl";
    public final static String KEY_BOOK_PIC = "bookpic";
    public final static String KEY_BOOK_INTRO = "bookintro";
    public final static String KEY_BOOK_AUTHOR = "author";
    public final static String KEY_BOOK_SIZE = "booksize";
    public final static String KEY_CAPTION_NAME = "caption";
    public final static String KEY_LAST_CHAPTER = "last_chapter";

    public final static String TABLE_NAME_CHAPTER = "chaptersinfo";
    public final static String KEY_ALL_CHAPTERS_ID = "chapterid";
    public final static String KEY_CHAPTER_NAME = "chaptername";

}
