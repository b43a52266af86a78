/*
 * Tests the local book shelf grid against the local server the base class starts. openShelf builds
 * a new shelf and keeps its grid in a field. cell inflates one adapter position from that grid, so
 * it reads the shelf opened last. Books reach the shelf when they are read: a store chapter or a
 * scanned file opened in the reader. The last cell of the grid is the scan cell.
 */
package com.obnerel.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.briralix.A834.R;

import com.obnerel.commonsurport.componet.update.UpdateBean;
import com.obnerel.reader.AppTestBase;
import com.obnerel.reader.bean.Book;
import com.obnerel.reader.bean.BookWeb;
import com.obnerel.reader.pageturn.ActReading;
import com.obnerel.reader.sqlite.ProviderBooks;
import com.obnerel.reader.util.UiHelper;
import com.sybera.actvity.recommend.ActRecommend;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Local shelf: bundled and stored books, the scan list, delete mode. */
public class ActBookShelfTest extends AppTestBase {
	/**
	 * Passed straight to onKeyDown with the Back key code, without going through the window's key
	 * dispatch.
	 */
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
	/**
	 * Set by openShelf; cell reads from this grid.
	 */
	private GridView grid;

	private ActBookShelf openShelf() {
		ActBookShelf shelf = Robolectric.buildActivity(ActBookShelf.class).setup().get();
		grid = (GridView) shelf.findViewById(R.id.bookShelf);
		return shelf;
	}

	/**
	 * Builds a new view for the position, with no recycled view. The result reflects the adapter's
	 * data at call time, not what is on screen.
	 */
	private View cell(int position, int id) {
		return grid.getAdapter().getView(position, null, grid).findViewById(id);
	}

	@Test
	public void shelfShowsStoreBookBundledBookAndScanCell() throws Exception {
		BookWeb store = new BookWeb();
		store.articleID = 3;
		store.articlename = "南巷咖啡馆";
		store.picUrl = server.url() + "/img/book3.png";
		// Chapter 301 of store book 3 is opened in the reader. Its cover URL points at the local
		// server, so the shelf cell can load the image.
		UiHelper.startReadWebBook(app, store, 301);
		launch(ActReading.class, waitStarted()).onKeyDown(KeyEvent.KEYCODE_BACK, BACK);	// saves it on the shelf

		ActBookShelf shelf = openShelf();
		// Three cells: the store book, the bundled book and the scan cell.
		assertEquals(3, grid.getAdapter().getCount());
		final ImageView cover = (ImageView) cell(0, R.id.book_name_img);
		// The cover arrives after the shelf is built, so the test idles the looper until the image
		// view has a drawable.
		waitUntil(() -> cover.getDrawable() != null);
		assertEquals(app.getString(R.string.raw_file_name), ((TextView) cell(1, R.id.book_name)).getText().toString());
		assertEquals(View.VISIBLE, cell(2, R.id.add_book_img).getVisibility());

		shadowOf(grid).performItemClick(1);
		Intent read = waitStarted();
		// The bundled book opens by a path into the app's raw resources, not by a file path.
		assertEquals("raw/book.txt", read.getStringExtra("raw_filePath"));
		launch(ActReading.class, read);
		assertNull(ShadowToast.getTextOfLatestToast());	// no "电子书不存在"

		shelf.findViewById(R.id.head_recomment_Btn).performClick();
		assertEquals(ActRecommend.class.getName(), waitStarted().getComponent().getClassName());
		// With the ad list switch set to 0 in the plugin config, a newly opened shelf hides the
		// recommend button.
		UpdateBean config = new UpdateBean();
		config.adlistswitch = 0;
		app.setPlugConfig(config);
		assertEquals(View.GONE, openShelf().findViewById(R.id.head_recomment_Btn).getVisibility());
	}

	@Test
	public void scanListsTxtFilesThatAreReadAddedAndDeleted() throws Exception {
		// The scan reads external storage, so the state is set to mounted before the two files are
		// written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "books");
		dir.mkdirs();
		for (String name : new String[] { "a.txt", "b.txt" }) {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			out.write("第一章\n山中无甲子。\n".getBytes("UTF-8"));
			out.close();
		}
		openShelf();
		shadowOf(grid).performItemClick(1);	// the scan cell
		ActQueryList list = launch(ActQueryList.class, waitStarted());
		ListView files = (ListView) list.findViewById(R.id.query_listView);
		assertEquals(2, files.getAdapter().getCount());
		// The test does not assume the adapter's order of the two files; a is the row index of
		// a.txt.
		int a = "a.txt".equals(((Book) files.getAdapter().getItem(0)).name) ? 0 : 1;

		shadowOf(files).performItemClick(a);
		Intent read = waitStarted();
		assertEquals(new File(dir, "a.txt").getPath(), read.getStringExtra("filePath"));
		launch(ActReading.class, read);
		assertNull(ShadowToast.getTextOfLatestToast());
		// The long-click and context-menu handlers are called directly with menu item ids. Reading
		// a.txt above already put it on the shelf, so item 2 is refused with a toast.
		list.onItemLongClick(files, null, a, a);
		list.onContextItemSelected(new RoboMenuItem(2));	// 添加到本地书架
		assertEquals("书架中已经添加了本书！", ShadowToast.getTextOfLatestToast());

		// Item 4 on b.txt asks for confirmation. After the positive button, the looper is idled
		// until the file is gone and the list has one row left.
		list.onItemLongClick(files, null, 1 - a, 1 - a);
		list.onContextItemSelected(new RoboMenuItem(4));	// 删除
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> !new File(dir, "b.txt").exists());
		assertEquals(1, files.getAdapter().getCount());
		assertTrue(new File(dir, "a.txt").exists());

		openShelf();
		// The shelf now has a.txt as well, again three cells in all.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("a.txt", ((TextView) cell(1, R.id.book_name)).getText().toString());
	}

	@Test
	public void deleteModeRemovesTheBookAndBackLeavesItFirst() throws Exception {
		ActBookShelf shelf = openShelf();
		// The settings button puts the shelf into delete mode, which marks book cells with a
		// delete icon.
		shelf.findViewById(R.id.head_setting_Btn).performClick();
		assertEquals(View.VISIBLE, cell(0, R.id.delete_book_img).getVisibility());
		assertEquals(View.GONE, cell(1, R.id.delete_book_img).getVisibility());	// not on the scan cell
		// In delete mode, a tap on a book removes it from both the grid and the database at once,
		// leaving only the scan cell.
		shadowOf(grid).performItemClick(0);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(0, new ProviderBooks(app).queryBookList().size());

		// The first Back only leaves delete mode and shows no dialog. The second Back opens the
		// exit dialog and the activity keeps running.
		shelf.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertEquals(View.GONE, cell(0, R.id.delete_book_img).getVisibility());
		assertNull(ShadowDialog.getLatestDialog());
		shelf.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertNotNull(ShadowDialog.getLatestDialog());	// the exit dialog
		assertFalse(shelf.isFinishing());
	}
}
