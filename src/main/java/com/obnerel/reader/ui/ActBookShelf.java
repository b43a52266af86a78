/*
 * Shows the user's books as a grid and routes each tap to reading, deleting or a storage scan.
 * onCreate stores the bundled novel in the database and wires up the header and grid. Every
 * onResume rebuilds mBookList from the database and appends a trailing scan-button entry, so the
 * grid mirrors the stored books. A header button toggles delete mode; in that mode a tap removes
 * the book's row and, on a background thread, its chapters. Back leaves delete mode before it
 * offers the exit dialog.
 */
package com.obnerel.reader.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cc.briralix.A834.R;

import com.obnerel.commonsurport.componet.postreport.util.YJRAnalysis;
import com.obnerel.commonsurport.componet.update.UpdateBean;
import com.obnerel.commonsurport.util.UIUtil;
import com.obnerel.reader.MyApplication;
import com.obnerel.reader.adapter.ShelfAdapter;
import com.obnerel.reader.bean.Book;
import com.obnerel.reader.sqlite.ProviderBooks;
import com.obnerel.reader.sqlite.ProviderChapters;
import com.obnerel.reader.task.ScanSDFileTask;
import com.obnerel.reader.util.Constants;
import com.obnerel.reader.util.UiHelper;
import com.sybera.actvity.recommend.ActRecommend;

import java.util.ArrayList;

public class ActBookShelf extends Activity implements AdapterView.OnItemClickListener{
	private static final String TAG = "ActBookShelf";
	private ShelfAdapter mShelfAdapter;
	private GridView shelfGridView;
	public ArrayList<Book> mBookList = new ArrayList<Book>();
	/**
	 * Shared by the header toggle, the Back handling and onItemClick; each change reaches the
	 * adapter through setDelMode.
	 */
	private boolean m_bDeleteMode = false;
	
	public int mPos;
	public  String mFilePath;
	public String bookName;
	public TextView pathTV;
	public TextView nameTV;
	
	private ProviderBooks mProviderBooks;
	private ProviderChapters mProviderChapters;
	
	
	public boolean bDeleteSD;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bookshelf);
		mProviderChapters = new ProviderChapters(getApplicationContext());
		mProviderBooks = new ProviderBooks(getApplicationContext());
		addMainBook();	// bookid is unique in bookinfo, so later creations add no duplicate
		
		initHead();
		shelfGridView = (GridView) findViewById(R.id.bookShelf);
		super.registerForContextMenu(shelfGridView);
		// onItemClick looks books up in mBookList by grid position, which relies on this adapter
		// being built on the same list.
		mShelfAdapter = new ShelfAdapter(mBookList, this);
		mShelfAdapter.setDelMode(false);
		shelfGridView.setAdapter(mShelfAdapter);
		shelfGridView.setOnItemClickListener(this);
		
		UiHelper.showBaiDuIconAD(this);

	}

	
	@Override
	protected void onPause() {
		super.onPause();
		YJRAnalysis.addActEnd(this);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		YJRAnalysis.addActBegin();

		// Clearing first drops the bundled book added in onCreate. From then on the grid shows
		// exactly what queryBookList returns, plus the scan button.
		mBookList.clear();
		ArrayList<Book> dbBookList = mProviderBooks.queryBookList();
		mBookList.addAll(dbBookList);
		addScanImgBook();
		mShelfAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 添加APK自带的小说
	 */
	private void addMainBook() {
		Book bookMain = new Book();
		bookMain.id = Constants.MAIN_BOOK_ID;
		bookMain.name = getResources().getString(R.string.raw_file_name);
		bookMain.filePath = "";
		bookMain.rawFilePath = Constants.RAW_PATH;
		bookMain.isAddBtn = false;
		bookMain.readPercent = 0;
		bookMain.pic_url= "";
		bookMain.chapterID = Constants.LOCAL_CHAPTER_ID;
		mBookList.add(bookMain);
		mProviderBooks.insertBookToDB(bookMain);
	}

	/**
	 * 添加"自动扫描"的按钮
	 */
	private void addScanImgBook() {
		// Added last, so the scan cell always ends the grid. isAddBtn marks it for onItemClick,
		// and it is never stored in the database.
		Book addBtnBook = new Book();
		addBtnBook.id = Constants.ADD_BOOK_IMG_ID;
		addBtnBook.name = "";
		addBtnBook.filePath = "";
		addBtnBook.isAddBtn = true;
		mBookList.add(addBtnBook);
	}

	
	
	/***
	 *添加 头部，包括设置
	 */
	private void initHead() {
		
		final Button modifyBtn = (Button) findViewById(R.id.head_setting_Btn);
		modifyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_bDeleteMode = !m_bDeleteMode;	//切换删除模式
				setDeleteMode();
			}
		});
		final Button recommendBtn = (Button) findViewById(R.id.head_recomment_Btn);
		recommendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				 Intent intent = new Intent(getApplicationContext(), ActRecommend.class);
				 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 getApplicationContext().startActivity(intent);
			}
		});

		UpdateBean config = ((MyApplication) getApplicationContext()).getPlugConfig();
		if (config != null) {
			// The recommend button is hidden only when a config is loaded and its adlistswitch is
			// 0; with no config it stays visible.
			if (config.adlistswitch == 0) {
				recommendBtn.setVisibility(View.GONE);
			}
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(m_bDeleteMode){
				m_bDeleteMode = false;
				mShelfAdapter.setDelMode(m_bDeleteMode);
				mShelfAdapter.notifyDataSetChanged();
			}else{
				UIUtil.showFinishDialog(this, R.drawable.ic_launcher);
			}
			// Back is always consumed here, so leaving the screen goes through the finish dialog.
			bRet = true;
			break;
		default:
			bRet = super.onKeyDown(keyCode, event);
			break;

		}
		return bRet;
	}
	
	/**
	 * 点击响应事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, 
			int position, long id) {
		Book book = mBookList.get(position);
		// The scan cell is checked before delete mode, so it starts a scan even in delete mode and
		// can never be deleted.
		if (book.isAddBtn) {
			new ScanSDFileTask(this).execute();
		}else{
			
			if(m_bDeleteMode){
				mProviderBooks.deleteBook(book.id+"");
				mBookList.remove(position);
				mShelfAdapter.notifyDataSetChanged();
				deleteChapters(book.id+"");	//删除对应的章节

			}else{
				UiHelper.startReadLocalBook(this, book,book.rawFilePath);	//启动小说阅读器
			}
		}

	}

	/**
	 * 震动提示,设置删除模式
	 */
	private void setDeleteMode() {

		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE); 
		// Vibrator pattern: wait 100 ms, then vibrate 100 ms; the -1 means it plays once without
		// repeating.
		long[] pattern = {100, 100}; 
		vibrator.vibrate(pattern, -1); 
		mShelfAdapter.setDelMode(m_bDeleteMode);
		mShelfAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 删除掉书 对应的章节
	 */
	private void deleteChapters(final String bookID)
	{
		new Thread(){
			@Override
			public void run() {
				super.run();
				// Runs off the main thread and nothing waits for it, so chapters may still be
				// deleting after the grid has updated.
				mProviderChapters.deleteBookChapters(bookID);
			}
		}.start();
	}

}
