package com.obnerel.reader;

import android.app.Application;

import com.obnerel.commonsurport.componet.update.UpdateBean;
import com.obnerel.reader.bean.BookWeb;

import java.util.ArrayList;

/**
 * Holds what the screens share while the app runs: the plug config from the config server, the
 * web book being shown and the text files found by the last scan.
 */
public class MyApplication extends Application {
	/**
	 * null until setPlugConfig is called.
	 */
	private UpdateBean mPlugConfig;
	private BookWeb mCurrentBook;
	/**
	 * Starts empty, not null, so readers can iterate before the first scan.
	 */
	private ArrayList<String> mFilepathList = new ArrayList<String>();

	public UpdateBean getPlugConfig() {
		return mPlugConfig;
	}

	public void setPlugConfig(UpdateBean config) {
		mPlugConfig = config;
	}

	public BookWeb getCurrentBook() {
		return mCurrentBook;
	}

	public void setCurrentBook(BookWeb bookWeb) {
		mCurrentBook = bookWeb;
	}

	public ArrayList<String> getFilepathList() {
		// Returns the list itself; changes made by a caller are seen by every screen.
		return mFilepathList;
	}

	public void setFilepathList(ArrayList<String> filepathList) {
		mFilepathList = filepathList;
	}
}
