/*
 * Walks external storage on a background thread collecting the paths of .txt files, then on the
 * main thread hands the list to the application object and opens the list screen.
 */
package com.obnerel.reader.task;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;

import com.obnerel.reader.MyApplication;
import com.obnerel.reader.ui.ActQueryList;

import java.io.File;
import java.util.ArrayList;

/**
 * Finds the .txt files on external storage, keeps their paths in MyApplication and opens
 * ActQueryList to list them.
 */
public class ScanSDFileTask extends AsyncTask<Void, Void, ArrayList<String>> {
	private Activity mActivity;

	public ScanSDFileTask(Activity activity) {
		mActivity = activity;
	}

	@Override
	protected ArrayList<String> doInBackground(Void... params) {
		ArrayList<String> paths = new ArrayList<String>();
		scan(Environment.getExternalStorageDirectory(), paths);
		return paths;
	}

	private void scan(File dir, ArrayList<String> paths) {
		// listFiles gives null for a folder that can't be read; returning then skips only that
		// folder and the rest of the walk goes on.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Recursion goes as deep as the folders are nested.
				scan(file, paths);
			} else if (file.getName().toLowerCase().endsWith(".txt")) {
				paths.add(file.getAbsolutePath());
			}
		}
	}

	@Override
	protected void onPostExecute(ArrayList<String> paths) {
		((MyApplication) mActivity.getApplicationContext()).setFilepathList(paths);
		// The list is stored before the screen starts, so ActQueryList can read it when it opens.
		mActivity.startActivity(new Intent(mActivity, ActQueryList.class));
	}
}
