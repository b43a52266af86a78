/*
 * Maps Chapter objects to and from rows of the chaptersinfo table through the same provider
 * authority that ProviderBooks uses. Updates, single deletes and single lookups select a row by
 * the pair of bookid and chapterid. The neighbour lookups take the first or last row of a query
 * with no sort order, so they depend on the provider returning chapters in ascending chapterid
 * order. Every public method is synchronized on the instance, so calls on one ProviderChapters run
 * one at a time.
 */
package com.obnerel.reader.sqlite;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.obnerel.commonsurport.MLog;
import com.obnerel.reader.bean.Chapter;
import com.obnerel.reader.bean.FirstEndChapter;

import java.util.ArrayList;
import java.util.List;

public class ProviderChapters{
	private static final String TAG = "ProviderChapters";
	private ContentResolver mContentResolver;
	private Context mContext;
	public  String AUTHORITY;
	public  Uri CONTENT_URI_CHAPTER; 

	public ProviderChapters(Context ctx){
		this.mContext = ctx;
		this.mContentResolver = mContext.getContentResolver();
		AUTHORITY = mContext.getPackageName() + ".provider";
		CONTENT_URI_CHAPTER = Uri.parse("content://" + AUTHORITY + "/chaptersinfo/");
	}
	
    /**
     * Chapter类转Contentvalues以存储为chapters数据
     * @param chapter  Chapter类
     * @return  ContentValues
     */
	private ContentValues chapters2contentValues(Chapter chapter) {
		ContentValues value = new ContentValues();
		
			// chapterId goes to the chapterid column, and bookid links the row back to its book in
			// bookinfo.
			value.put(DBDefiner.KEY_ALL_CHAPTERS_ID, chapter.chapterId);
			value.put(DBDefiner.KEY_CHAPTER_NAME, chapter.chapterName);
			value.put(DBDefiner.KEY_BOOK_ID, chapter.bookId);
			value.put(DBDefiner.KEY_IS_READ, chapter.isRead);
	    return value;
	}
	
	/**
	 * 更新chapters数据
	 * @param chapter 需更新数据的chapter
	 */
	public synchronized void updateChapterToDB(Chapter chapter) {
		MLog.i(TAG, ":updateChapterToDB()");
		ContentValues v = chapters2contentValues(chapter);
		// "bookid" is written out here rather than taken from DBDefiner.KEY_BOOK_ID, so it has to
		// stay equal to that constant's value; when no row matches, the result is 0 and nothing is
		// inserted.
		int tag = mContentResolver.update(CONTENT_URI_CHAPTER, v,
				"bookid = ?"
				+ " and "+ DBDefiner.KEY_ALL_CHAPTERS_ID+ "=?",
				new String[]{chapter.bookId+"" , chapter.chapterId+""});
		if (tag != 0) {
			MLog.i(TAG, "updateChapterToDB() success " + tag);
		}
	}
	
	/**
	 * 插入chapters数据
	 * @param chapter 需插入数据的chapter
	 * @return 是否插入成功
	 */
	public synchronized boolean insertChapterToDB(Chapter chapter) {
		MLog.i(TAG, ":insertChapterToDB()");
		ContentValues values = chapters2contentValues(chapter);
		// A null URI counts as failure and is the only failure reported; exceptions from the
		// provider propagate to the caller.
		Uri uri = mContentResolver.insert(CONTENT_URI_CHAPTER, values);
		boolean tag = (uri != null);
		if (tag) {
			MLog.i(TAG, "insertChapterToDB() success " + uri.toString());
		}
		return tag;
	}
	
    /**
     * 批量插入
     */
	public synchronized void insertChapterListToDB(final List<Chapter> chapterList) {
		MLog.i(TAG, ":insertChapterListToDB()");
				// Runs on the caller's thread, unlike the book list insert, so calling it from the
				// main thread blocks until the batch finishes.
				batchInsertChapterToDB(chapterList);
	}
	
	/**
	 * 批量插入
	 * @param chapterList
	 */
	public synchronized void batchInsertChapterToDB(List<Chapter> chapterList) {
		MLog.i(TAG, ":batchInsertChapterToDB()");
		// A null list is ignored; all inserts go out in one applyBatch call whose start and end
		// times are logged.
		if (chapterList != null) {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

			for (Chapter chapter : chapterList) {
				ContentValues values = chapters2contentValues(chapter);
				
				ops.add(ContentProviderOperation.newInsert(
						CONTENT_URI_CHAPTER).withValues(values).build());
			}
			
			try {
				MLog.d(TAG, "applyBatch begin =" + System.currentTimeMillis());
				// Exceptions are logged and swallowed, so callers cannot tell whether any chapters
				// were written.
				mContentResolver.applyBatch(AUTHORITY, ops);
				MLog.d(TAG, "applyBatch end =" + System.currentTimeMillis());
			} catch (RemoteException e) {
				MLog.e(TAG, "batchInsertChapterToDB RemoteException:",e);

			} catch (Exception e) {
				MLog.e(TAG, "batchInsertChapterToDB Exception:",e);
			}
		}
	}
	
	/**
	 * 根据bookid查询Chapters数据库中的所有数据
	 * @return 该书的所有章节
	 */
	public synchronized ArrayList<Chapter> queryChapterList(int bookId) {
		ArrayList<Chapter> chapters = new ArrayList<Chapter>();
		// No sort order is passed, so the list follows the provider's row order; a null cursor or
		// no rows gives an empty list.
		Cursor cursor = mContentResolver.query(CONTENT_URI_CHAPTER, null, 
				DBDefiner.KEY_BOOK_ID + " = ? ", new String[]{bookId + ""}, null);
		if (cursor != null && cursor.moveToFirst()) {
			int idIndex = cursor.getColumnIndex(DBDefiner.KEY_ALL_CHAPTERS_ID);
			int nameIndex = cursor.getColumnIndex(DBDefiner.KEY_CHAPTER_NAME);
			int bookIdIndex = cursor.getColumnIndex(DBDefiner.KEY_BOOK_ID);
			int isReadIndex = cursor.getColumnIndex(DBDefiner.KEY_IS_READ);
			do {
				Chapter chapter = new Chapter();
				chapter.chapterId =  cursor.getInt(idIndex);
				chapter.chapterName =   cursor.getString(nameIndex);
				chapter.bookId =   cursor.getInt(bookIdIndex);
				chapter.isRead =   cursor.getInt(isReadIndex);
				chapters.add(chapter);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		
		 return chapters;
	}
	
	/**
	 * 获取某一本书阅读过的章节数
	 * @param bookId 
	 * @return 章节数
	 */
	public synchronized int queryReadedChaptersCount(int bookId) {
		// The bookid is bound as an argument while isread=1 is fixed in the SQL, so only rows
		// whose isread is exactly 1 are counted.
		Cursor cursor = mContentResolver.query(CONTENT_URI_CHAPTER, null, DBDefiner.KEY_BOOK_ID + " = ?  and "+ 
				DBDefiner.KEY_IS_READ+"=1", new String[]{bookId+""}, null);
		int count = 0;
		// For example, 3 read chapters give a cursor of 3 rows and a count of 3; no rows or a null
		// cursor leave count at 0, and the cursor is closed on both branches.
		if (cursor != null && cursor.moveToFirst()) {
			count = cursor.getCount();
			cursor.close();
		}
		else{
			if(cursor != null){
				cursor.close();
			}
		}
		return count;
	}
	
	
	/**
	 * 查询第一章的id和最后一章的id
	 * @param bookId
	 * @return 查询失败时为null
	 */
	public synchronized FirstEndChapter queryFirstEndChapter(int bookId) {
		FirstEndChapter firstEndChapter = null;
		Cursor cursor = mContentResolver.query(CONTENT_URI_CHAPTER, null, 
				DBDefiner.KEY_BOOK_ID + " = ? ", new String[]{bookId + ""}, null);
		// A null result comes only from a null cursor; a book with no chapters yields a
		// FirstEndChapter whose ids keep their defaults, since neither move succeeds.
		if (cursor != null) {
			int idIndex = cursor.getColumnIndex(DBDefiner.KEY_ALL_CHAPTERS_ID);
			firstEndChapter = new FirstEndChapter();
			if (cursor.moveToFirst()) {
				firstEndChapter.firstChapterId = cursor.getInt(idIndex);
			}
			// With a single chapter both moves land on the same row, so the first and end ids are
			// equal.
			if (cursor.moveToLast()) {
				firstEndChapter.endChapterId = cursor.getInt(idIndex);
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return firstEndChapter;
	}
	
	/**
	 * 根据bookID和章节ID查询所某一本小说某一章的信息
	 * @return 章节信息，未查到时为空的Chapter
	 */
	public synchronized Chapter queryChapter(int bookId,int chapterid) {
		// A default Chapter is returned on a miss, not null, so callers must check its fields.
		Chapter chapter = new Chapter();
		Cursor cursor = mContentResolver.query(CONTENT_URI_CHAPTER, null, 
				DBDefiner.KEY_BOOK_ID + " = ?" + " and "+ DBDefiner.KEY_ALL_CHAPTERS_ID+"=?",
				new String[]{bookId+"" , chapterid+""}, null);
		if (cursor != null && cursor.moveToFirst()) {
			int nameIndex = cursor.getColumnIndex(DBDefiner.KEY_CHAPTER_NAME);
			int allChapterIdIndex = cursor.getColumnIndex(DBDefiner.KEY_ALL_CHAPTERS_ID);
			int bookIdIndex = cursor.getColumnIndex(DBDefiner.KEY_BOOK_ID);
			int isReadIndex = cursor.getColumnIndex(DBDefiner.KEY_IS_READ);
			chapter.chapterId = cursor.getInt(allChapterIdIndex);
			chapter.chapterName = cursor.getString(nameIndex);
			chapter.bookId = cursor.getInt(bookIdIndex);
			chapter.isRead = cursor.getInt(isReadIndex);
		}
		if (cursor != null) {
			cursor.close();
		}
		return chapter;
	}
	
	/**
	 * 删除指定的章节信息
	 * @param chapter
	 * @return 删除的条数
	 */
	public synchronized int deleteChapter(Chapter chapter) {
		MLog.i(TAG, "deleteChapter() id=" + chapter.chapterId);
		int count = 0;
		try {
			// Only the row matching both ids is deleted; failures are logged and reported as 0.
			count = mContentResolver.delete(CONTENT_URI_CHAPTER, 
					DBDefiner.KEY_BOOK_ID + " = ?"
							+" and "
					+ DBDefiner.KEY_ALL_CHAPTERS_ID+"=?",
					new String[]{chapter.bookId+"" , chapter.chapterId+""});
		} catch (Exception e) {
			MLog.e(TAG, "", e);
		}
		return count;
	}
	
	
	/**
	 * 删除某一本书的章节
	 * @param bookID
	 * @return 删除的条数
	 */
	public synchronized int deleteBookChapters(String bookID) {
		MLog.i(TAG, "deleteBookChapters() id=" + bookID);
		int count = 0;
		try {
			// Removes every chapter row of the book; failures are logged at warning level and
			// reported as 0.
			count = mContentResolver.delete(CONTENT_URI_CHAPTER, 
					DBDefiner.KEY_BOOK_ID + " = ? ",
					new String[]{ bookID+"" });
		} catch (Exception e) {
			MLog.w(TAG, "", e);
		}
		return count;
	}
	
	   /**
     * 根据小说ID及当前的章节ID来查询上一个章节的ID
     * @param chapterid 某一章节的ID
     * @param bookId 那一本小说ID
     * @return 上一章节的ID，没有时为0
     */
    public synchronized int queryPreChapterId(int bookId,int chapterid)
    {
        int preChapterId=0;
        //取chapterid小于当前章节的结果中的最后一条
        Cursor cursor = mContentResolver.query(CONTENT_URI_CHAPTER, null, 
				"bookid = ?"
				+ " and "+ DBDefiner.KEY_ALL_CHAPTERS_ID+" <?",
				new String[]{bookId+"" , chapterid+""}, null);

        // For example, with chapters 1, 2 and 5 and chapterid 5, rows 1 and 2 match and the last
        // one, 2, is returned; with chapterid 1 no row matches and 0 is returned.
        if (cursor != null && cursor.moveToLast()) {

            int allChapterIdIndex = cursor.getColumnIndex(DBDefiner.KEY_ALL_CHAPTERS_ID);
            preChapterId = cursor.getInt(allChapterIdIndex);
        }
        if (cursor != null) {
            cursor.close();
        }
        return preChapterId;
    }

    /**
     * 根据小说ID及当前的章节ID来查询下一个章节的ID
     * @param chapterid 某一章节ID
     * @param bookId 那一本小说ID
     * @return 下一章节的ID，没有时为0
     */
    public synchronized int queryNextChapterId(int bookId,int chapterid)
    {
    	int nextChapterId=0;
        Cursor cursor = mContentResolver.query(CONTENT_URI_CHAPTER, null,
				"bookid = ?"
				+ " and "+ DBDefiner.KEY_ALL_CHAPTERS_ID+" >?",
				new String[]{bookId+"", chapterid+""}, null);

        //取chapterid大于当前章节的结果中的第一条
        if (cursor != null && cursor.moveToFirst()) {
        	// For example, with chapters 1, 2 and 5 and chapterid 2, only row 5 matches and 5 is
        	// returned; from chapterid 5 nothing matches and 0 is returned.
        	int allChapterIdIndex = cursor.getColumnIndex(DBDefiner.KEY_ALL_CHAPTERS_ID);
        	nextChapterId = cursor.getInt(allChapterIdIndex);
        }
        if (cursor != null) {
            cursor.close();
        }
        return nextChapterId;
    }


}
