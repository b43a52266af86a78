/*
 * Maps Book objects to and from rows of the bookinfo table through the app's content provider,
 * whose authority is the package name plus ".provider". Every write first goes through
 * Book2ContentValues, which also encodes a cover bitmap as PNG bytes. Every read rebuilds a Book
 * column by column and decodes those bytes back. Batch inserts go through applyBatch, either
 * directly or on a new background thread. The synchronized methods share this object's lock, so on
 * one instance a batch insert does not overlap a single-book query or delete.
 */
package com.obnerel.reader.sqlite;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.RemoteException;

import com.obnerel.commonsurport.MLog;
import com.obnerel.commonsurport.imgload.ImgLoader;
import com.obnerel.reader.bean.Book;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProviderBooks{
	private static final String TAG = "BookProvider";
	private ContentResolver mContentResolver;
	private Context mContext;
	/**
	 * Public and set once in the constructor; batch calls pass it to applyBatch, which takes the
	 * authority rather than a URI.
	 */
	public  String AUTHORITY;
	public  Uri CONTENT_URI_BOOKINFO; 
	
	
	public ProviderBooks(Context ctx){
		this.mContext = ctx;
		this.mContentResolver = mContext.getContentResolver();
		AUTHORITY = mContext.getPackageName() + ".provider";
		CONTENT_URI_BOOKINFO = Uri.parse("content://" + AUTHORITY + "/bookinfo/");
	}
	

    /**
     * Book类转Contentvalues以存储为bookinfo数据
     * @param book  Book类
     * @return  ContentValues
     */
	private ContentValues Book2ContentValues(Book book)
	{
		ContentValues v = new ContentValues();
			v.put(DBDefiner.KEY_BOOK_ID, book.id);
			v.put(DBDefiner.KEY_BOOK_NAME, book.name);
		    // Concatenating with "" turns a null path into the text "null" instead of SQL NULL,
		    // and the query methods read that text back as is.
		    v.put(DBDefiner.KEY_FILE_PATH, book.filePath + "");
		    v.put(DBDefiner.KEY_RAWFILEPATH, book.rawFilePath + "");
		    v.put(DBDefiner.KEY_IS_COLLECTED, book.iscollect);
		    v.put(DBDefiner.KEY_PERCENT, book.readPercent);
		    v.put(DBDefiner.KEY_CHAPTER_ID, book.chapterID);
		    v.put(DBDefiner.KEY_BOOK_PIC_URL, book.pic_url);
		    v.put(DBDefiner.KEY_BOOK_INTRO, book.intro);
		    v.put(DBDefiner.KEY_BOOK_AUTHOR, book.author);
		    v.put(DBDefiner.KEY_BOOK_SIZE, book.bookSize);
		    v.put(DBDefiner.KEY_CAPTION_NAME, book.caption);
		    v.put(DBDefiner.KEY_LAST_CHAPTER, book.last_chapter);
		    
		    //优先使用网上获取的pic格式
		    Bitmap b = ImgLoader.getInstance(mContext).getCacheBmp(book.pic_url);
		    // A cached image for pic_url wins; book.book_pic is used only when the cache has none
		    // or holds a recycled bitmap, since compressing a recycled bitmap throws.
		    if(b==null || b.isRecycled()){
		    	bmp2ContentValues(v,book.book_pic);
		    }
		    else{
		    	bmp2ContentValues(v,b);
		    }
	    return v;
	}

	
	/**
	 * 图片转Contentvalues
	 */
	public void bmp2ContentValues(ContentValues values,Bitmap bitmap){
		// The picture column is always written: with a null bitmap nothing is compressed and an
		// empty byte array is stored, which the query methods then cannot decode, leaving book_pic
		// null.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		BufferedOutputStream bos = new BufferedOutputStream(baos);

		try {
			if (bitmap != null) {
				// PNG is lossless, so the quality argument 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			}
			// The bytes sit in the BufferedOutputStream until flushed; without this, baos could be
			// read short or empty.
			bos.flush();
			values.put(DBDefiner.KEY_BOOK_PIC,baos.toByteArray());
		} catch (IOException e1) {
			MLog.e(TAG,e1.toString());
		}
		finally {
			try {
				bos.close();
			} catch (IOException e) {
				MLog.e(TAG, "", e);
			}
		}
			
	}
	
	/**
	 * 更新bookinfo与book数据,注意是更新，是根据book.id来确定，所以更新前需要确认book.id的值
	 * @param book 需更新数据的book
	 */
	public void updateBookToDB(Book book) {
		MLog.i(TAG, ":updateBookToDB()");
		ContentValues v = Book2ContentValues(book);
		// Matches on bookid only, so book.id must already be set; when no row matches, update
		// returns 0 and nothing is inserted, so a new book needs insertBookToDB instead.
		int tag = mContentResolver.update(CONTENT_URI_BOOKINFO, v, 
				DBDefiner.KEY_BOOK_ID + " = ?",new String[]{book.id +""});
		if (tag != 0) {
			MLog.i(TAG, "updateBookToDB() success " + tag);
		}
	}
	
	/**
	 * 插入bookinfo与book数据
	 * @param book 需插入数据的book
	 * @return 是否插入成功
	 */
	public boolean insertBookToDB(Book book) {
		MLog.i(TAG, ":insertBookToDB()");
		ContentValues values = Book2ContentValues(book);
		Uri uri = mContentResolver.insert(CONTENT_URI_BOOKINFO, values);
		// A null URI from the provider counts as failure; exceptions from the provider are not
		// caught here.
		boolean tag = (uri != null);
		if (tag) {
			MLog.i(TAG, "insertBookToDB() success " + uri.toString());
		}
		return tag;
	}
	
    /**
     * 多线程批量插入
     */
	public void insertBookListToDB(final List<Book> bookList,final int bookType) {
		MLog.i(TAG, ":insertBookListToDB()");
		// Returns at once; the insert runs on a new thread that then takes this object's lock in
		// batchInsertBookToDB, and the caller gets no signal when it finishes.
		new Thread(){
			@Override
			public void run() {
				batchInsertBookToDB(bookList,bookType);
			}
		}.start();
	}
	
	/**
	 * 批量插入
	 * @param bookList 需插入的书本列表
	 */
	public synchronized void batchInsertBookToDB(List<Book> bookList,int bookType) {
		MLog.i(TAG, ":insertBatchBookToDB()");
		// A null list is ignored; an empty list still reaches applyBatch with no operations.
		if (bookList != null) {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

			for (Book book : bookList) {
				ContentValues values = Book2ContentValues(book);
				ops.add(ContentProviderOperation.newInsert(
						CONTENT_URI_BOOKINFO).withValues(values).build());
			}
			try {
				// All inserts go in one batch call; any exception is logged and swallowed, so
				// callers cannot tell whether any rows were written.
				mContentResolver.applyBatch(AUTHORITY, ops);
			} catch (RemoteException e) {
				MLog.e(TAG, "insertBatchAppToDB RemoteException:",e);

			} catch (Exception e) {
				MLog.e(TAG, "insertAppToDBBatch Exception:",e);
			}
		}
	}
	
	/**
	 * 查询数据库中所有的bookinfo数据
	 * @return 所有的书本信息
	 */
	public ArrayList<Book> queryBookList() {
		ArrayList<Book> books = new ArrayList<Book>();
		// No selection or sort order is passed, so rows come back in whatever order the provider
		// returns; a null cursor or an empty table yields an empty list.
		Cursor cursor = mContentResolver.query(CONTENT_URI_BOOKINFO, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			// Column indexes are looked up once before the loop, since every row has the same
			// layout.
			int idIndex = cursor.getColumnIndex(DBDefiner.KEY_BOOK_ID);
			int filepathIndex = cursor.getColumnIndex(DBDefiner.KEY_FILE_PATH);
			int raw_filepathIndex = cursor.getColumnIndex(DBDefiner.KEY_RAWFILEPATH);
			int nameIndex = cursor.getColumnIndex(DBDefiner.KEY_BOOK_NAME);
			int percenIndex = cursor.getColumnIndex(DBDefiner.KEY_PERCENT);
			int collectIndex = cursor.getColumnIndex(DBDefiner.KEY_IS_COLLECTED );
			int chapterIdIndex = cursor.getColumnIndex(DBDefiner.KEY_CHAPTER_ID);
			int picIndex = cursor.getColumnIndex(DBDefiner.KEY_BOOK_PIC);
			int picUrlIndex = cursor.getColumnIndex(DBDefiner.KEY_BOOK_PIC_URL);
			int introIndex = cursor.getColumnIndex(DBDefiner.KEY_BOOK_INTRO);
			int authorIndex = cursor.getColumnIndex(DBDefiner.KEY_BOOK_AUTHOR);
			int booksizeIndex = cursor.getColumnIndex(DBDefiner.KEY_BOOK_SIZE);
			int captionIndex = cursor.getColumnIndex(DBDefiner.KEY_CAPTION_NAME);
			int last_chapterIndex = cursor.getColumnIndex(DBDefiner.KEY_LAST_CHAPTER);
			
			do {
				Book book = new Book();
				book.id =  cursor.getInt(idIndex);
				book.name =   cursor.getString(nameIndex);
				book.filePath =   cursor.getString(filepathIndex);
				book.rawFilePath =   cursor.getString(raw_filepathIndex);
				book.iscollect = cursor.getInt(collectIndex);
				book.readPercent = cursor.getInt(percenIndex);
				book.chapterID = cursor.getInt(chapterIdIndex);
				book.pic_url = cursor.getString(picUrlIndex);
				book.intro = cursor.getString(introIndex);
				book.author = cursor.getString(authorIndex);
				book.bookSize = cursor.getInt(booksizeIndex);
				book.caption = cursor.getString(captionIndex);
				book.last_chapter = cursor.getString(last_chapterIndex);
				// decodeByteArray returns null for bytes it cannot decode, so book_pic can stay
				// null even when a blob is present.
				byte[] picBytes = cursor.getBlob(picIndex);
				if (picBytes != null) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(picBytes, 0, picBytes.length); 
			        book.book_pic =bitmap;
				}  
				books.add(book);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		
		 return books;
	}
	

	/**
	 * 根据bookID查询bookinfo数据
	 * @return 查询到的书本信息，未查到时为空的Book
	 */
	public synchronized Book queryBook(int bookId) {

		// Starts from a default Book, so a missing id returns that object rather than null, and
		// callers must tell a miss apart by its fields.
		Book book = new Book();
		Cursor cursor = mContentResolver.query(CONTENT_URI_BOOKINFO, null,
				DBDefiner.KEY_BOOK_ID + " = ?", 
				new String[]{bookId + ""}, null);
		// Only the first matching row is read if several rows share the bookid.
		if (cursor != null && cursor.moveToFirst()) {
			int idIndex = cursor.getColumnIndex(DBDefiner.KEY_BOOK_ID);
			int filepathIndex = cursor.getColumnIndex(DBDefiner.KEY_FILE_PATH);
			int raw_filepathIndex = cursor.getColumnIndex(DBDefiner.KEY_RAWFILEPATH);
			int nameIndex = cursor.getColumnIndex(DBDefiner.KEY_BOOK_NAME);
			int percenIndex = cursor.getColumnIndex(DBDefiner.KEY_PERCENT);
			int collectIndex = cursor.getColumnIndex(DBDefiner.KEY_IS_COLLECTED );
			int chapterIdIndex = cursor.getColumnIndex(DBDefiner.KEY_CHAPTER_ID);
			int picIndex = cursor.getColumnIndex(DBDefiner.KEY_BOOK_PIC);
			int picUrlIndex = cursor.getColumnIndex(DBDefiner.KEY_BOOK_PIC_URL);
			int introIndex = cursor.getColumnIndex(DBDefiner.KEY_BOOK_INTRO);
			int authorIndex = cursor.getColumnIndex(DBDefiner.KEY_BOOK_AUTHOR);
			int booksizeIndex = cursor.getColumnIndex(DBDefiner.KEY_BOOK_SIZE);
			int captionIndex = cursor.getColumnIndex(DBDefiner.KEY_CAPTION_NAME);
			int last_chapterIndex = cursor.getColumnIndex(DBDefiner.KEY_LAST_CHAPTER);

			book.id =  cursor.getInt(idIndex);
			book.name =   cursor.getString(nameIndex);
			book.filePath =   cursor.getString(filepathIndex);
			book.rawFilePath =   cursor.getString(raw_filepathIndex);
			book.iscollect = cursor.getInt(collectIndex);
			book.readPercent = cursor.getInt(percenIndex);
			book.chapterID = cursor.getInt(chapterIdIndex);
			book.pic_url = cursor.getString(picUrlIndex);
			book.intro = cursor.getString(introIndex);
			book.author = cursor.getString(authorIndex);
			book.bookSize = cursor.getInt(booksizeIndex);
			book.caption = cursor.getString(captionIndex);
			book.last_chapter = cursor.getString(last_chapterIndex);
			byte[] picBytes = cursor.getBlob(picIndex);
			if (picBytes != null) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(picBytes, 0, picBytes.length); 
		        book.book_pic =bitmap;
			}  
		}
		if (cursor != null) {
			cursor.close();
		}
		return book;
	}
	
	
	/**
	 * 删除指定bookId的书本信息
	 * @param bookId
	 * @return 删除的条数
	 */
	public synchronized int deleteBook(String bookId) {
		MLog.i(TAG, "deleteBook() id=" + bookId);
		int count = 0;
		try {
			// bookId is bound as a string argument; a provider failure is logged and reported as 0
			// deleted rows, the same as no match.
			count = mContentResolver.delete(CONTENT_URI_BOOKINFO, 
					DBDefiner.KEY_BOOK_ID + " = ?",
					new String[] { bookId +"" });
		} catch (Exception e) {
			MLog.e(TAG, "", e);
		}
		return count;
	}
}
