package com.obnerel.reader.bean;

import android.graphics.Bitmap;

/**
 * Data for one shelf entry; isAddBtn marks the entry that ShelfAdapter draws as the add-book
 * button, and pic_url drives cover loading.
 */
public class Book {
	public int id = 0;
	public String name;
	public String author;
	public String caption;
	public String filePath="";  //本地文件路径
	public String rawFilePath = "";  //服务器文件路径
	public int iscollect;
	public int readPercent = 0;
	public boolean isAddBtn = false;
	public long bookSize;
	public String last_chapter;
	public int chapterID = 1;
	public Bitmap book_pic = null;
	public String pic_url = "";
	public String intro;

}
