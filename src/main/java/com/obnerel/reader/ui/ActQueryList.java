/*
 * Lists the file paths held by MyApplication as unsaved Book rows and lets the user read, shelve
 * or delete them. Tapping a row opens it in the reader and then inserts it into the books
 * database. A long press stores the row in mBook and mSelectPos, and the context menu then acts on
 * that selection. Deleting removes the file first, and only if that succeeds does it remove the
 * list row and the database record.
 */
package com.obnerel.reader.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cc.briralix.A834.R;

import com.obnerel.commonsurport.componet.postreport.util.YJRAnalysis;
import com.obnerel.commonsurport.util.FileUtil;
import com.obnerel.commonsurport.util.UIUtil;
import com.obnerel.reader.MyApplication;
import com.obnerel.reader.adapter.QueryAdapter;
import com.obnerel.reader.bean.Book;
import com.obnerel.reader.sqlite.ProviderBooks;
import com.obnerel.reader.util.Constants;
import com.obnerel.reader.util.UiHelper;

import java.io.File;
import java.util.ArrayList;

public class ActQueryList extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	private static final int MENU_READ_IT = 1;
	private static final int MENU_ADD_GRIDVIEW = 2;
	private static final int MENU_ADD_COLLECT = 3;
	private static final int MENU_DELETE = 4;
	private Button mBackBtn;
	private ListView mListView;
	private ArrayList<String> mFilePaths = null;
	ArrayList<Book> localBooks;
	private QueryAdapter mQueryAdapter;
	/**
	 * This is the book chosen by the last tap or long press; the menu actions and the delete
	 * dialog read it.
	 */
	private Book mBook = new Book();
	private ProviderBooks mProviderBooks;
	/**
	 * Only a long press sets this. The delete dialog uses it as the index to remove from
	 * localBooks.
	 */
	private int mSelectPos = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_query_book_list);
		mProviderBooks = new ProviderBooks(getApplicationContext());
		initView();
		initListview();
		initListener();
		super.registerForContextMenu(mListView);
	}
	@Override
	protected void onResume() {
		super.onResume();
		YJRAnalysis.addActBegin();
	}
	@Override
	protected void onPause() {
		super.onPause();
		YJRAnalysis.addActEnd(this);
	}
	private void initListener() {
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	
	}

	private void initView() {
		mBackBtn=(Button) findViewById(R.id.query_back_bt);
	}

	private void initListview() {
		mListView=(ListView) findViewById(R.id.query_listView);
		// Each path becomes one row, in list order. For example, the third path gets id -9998.
		mFilePaths =((MyApplication)getApplicationContext()).getFilepathList();
		localBooks = new ArrayList<Book>();
		int len = mFilePaths.size();
		for(int i=0;i<len;i++){
			Book book = new Book();
			// Negative ids starting at -10000 keep these unsaved files apart from database ids.
			book.id=i - 10000;
			book.name = getFileName(mFilePaths.get(i));
			book.filePath=mFilePaths.get(i);
			book.rawFilePath="";
			// Every row starts with readPercent 0 and LOCAL_CHAPTER_ID, so all rows share the same
			// starting reading state.
			book.readPercent=0;
			book.chapterID=Constants.LOCAL_CHAPTER_ID;
			localBooks.add(book);
		}
		mQueryAdapter = new QueryAdapter(this, localBooks);
		mListView.setAdapter(mQueryAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mBook = localBooks.get(position);
		// The reader opens before the insert, and the insert's boolean result is ignored here.
		// addBookShelf reports that result instead.
		startRead( );
		mProviderBooks.insertBookToDB(mBook);
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		mBook = localBooks.get(position);
		mSelectPos=position;
		// Returning false leaves the long press unconsumed, so the context menu registered in
		// onCreate still opens, with mBook and mSelectPos already set.
		return false;
	}
	private String getFileName(String filePath) {
		File file = new File(filePath);
		return file.getName();
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("操作");
		// The group and order values 0 to 3 keep the items in the order they are added.
		menu.add(0, MENU_READ_IT, 0, "翻页阅读");
		menu.add(1, MENU_ADD_GRIDVIEW, 1, "添加到本地书架");
		menu.add(2, MENU_ADD_COLLECT, 2, "添加到收藏列表");
		menu.add(3, MENU_DELETE, 3, "删除");
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
		case MENU_READ_IT:
			startRead( );
			break;
		case MENU_DELETE:
			deleteDialog(mBook);
			break;
		case MENU_ADD_GRIDVIEW:
			addBookShelf();
			break;
		case MENU_ADD_COLLECT:
			break;
		}
		return true;
	}
	private void startRead( ) {
		UiHelper.startReadLocalBook(this,mBook,null);
	}

	private void deleteDialog(final Book book) {
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.ic_launcher)
		.setTitle("系统提示：")
		.setMessage("是否从本地删除该书籍？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The file path comes from the book argument, but the database delete uses
						// mBook.id as a string, for example "-10000". The two match because the
						// menu passes mBook.
						File file = new File(book.filePath);
						boolean bDelSuccess = FileUtil.deleteFile(file);
						if (bDelSuccess){
						// The row at mSelectPos is removed before notifyDataSetChanged so that the
						// adapter redraws the shortened list.
						localBooks.remove(mSelectPos);
						mQueryAdapter.notifyDataSetChanged();
						mProviderBooks.deleteBook("" + mBook.id);
						UIUtil.showToast(getApplicationContext(), "删除文件成功");
						}else{
							UIUtil.showToast(getApplicationContext(), "删除文件失败或不存在");
						}
					}
				}).setNeutralButton("取消", null).create().show();
	}
	public void addBookShelf() {
		// A false result from insertBookToDB is reported to the user as the book already being on
		// the shelf.
		boolean bSuccess =mProviderBooks.insertBookToDB(mBook);
		if(!bSuccess)
		{
			Toast.makeText(this, "书架中已经添加了本书！", Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(this, "图书添加成功！", Toast.LENGTH_SHORT).show();
		}
	}
}
