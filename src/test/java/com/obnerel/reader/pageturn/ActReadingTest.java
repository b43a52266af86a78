package com.obnerel.reader.pageturn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;

import cc.briralix.A834.R;

import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.reader.AppTestBase;
import com.obnerel.reader.bean.Book;
import com.obnerel.reader.bean.BookWeb;
import com.obnerel.reader.bean.LoginInfo;
import com.obnerel.reader.sqlite.ProviderBooks;
import com.obnerel.reader.sqlite.ProviderChapters;
import com.obnerel.reader.ui.ActBookShelf;
import com.obnerel.reader.ui.ActChapter;
import com.obnerel.reader.util.NetDataUtil;
import com.obnerel.reader.util.NetWorkSetting;
import com.obnerel.reader.util.UiHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics, so page bitmaps hold real pixels and sameAs can tell one page from another.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActReadingTest extends AppTestBase {

	/** The bundled book from the shelf: page by page both ways, Back saves the page, the shelf reopens it there. */
	@Test
	public void turnsPagesAndBackSavesThePosition() throws Exception {
		GridView shelf = (GridView) launch(ActBookShelf.class, null).findViewById(R.id.bookShelf);
		// On an empty shelf, position 0 is the bundled book; it is stored under id -10, as the
		// readPercent check below shows.
		shelf.performItemClick(null, 0, 0);
		ActReading r = open(waitStarted());
		BookPageFactory f = factory(r);
		// A back tap on the first page only toasts; the reader stays on the same page.
		tap(r, false);
		assertEquals("已到达第一页!", ShadowToast.getTextOfLatestToast());
		int[] begins = new int[3];
		Bitmap[] pages = new Bitmap[3];
		for (int i = 0; i < 3; i++) {
			begins[i] = f.getBeginPos();
			pages[i] = page();
			tap(r, true);
			assertTrue(f.getBeginPos() > begins[i]);
			assertFalse(page().sameAs(pages[i]));
		}
		// One back tap must return exactly to the third page: the same start offset and the same
		// pixels.
		tap(r, false);
		assertEquals(begins[2], f.getBeginPos());
		assertTrue(page().sameAs(pages[2]));

		key(r, KeyEvent.KEYCODE_BACK);
		assertTrue(r.isFinishing());
		// readPercent holds the byte offset of the page on show, not a percentage.
		assertEquals(begins[2], new ProviderBooks(app).queryBook(-10).readPercent);

		shelf.performItemClick(null, 0, 0);
		r = open(waitStarted());
		assertEquals(begins[2], factory(r).getBeginPos());
		assertTrue(page().sameAs(pages[2]));

		// Reset so that the loop stops at the first toast after reopening; 40 taps are the upper
		// bound.
		ShadowToast.reset();
		for (int i = 0; i < 40 && ShadowToast.getTextOfLatestToast() == null; i++)
			tap(r, true);
		assertEquals("已到达最后一页!", ShadowToast.getTextOfLatestToast());
		assertFalse(r.isFinishing()); // a local file has no chapters to move to
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** A stand-in book from its chapter list: the next chapter after the last page, the previous one at its end, stops at both ends. */
	@Test
	public void changesChapterPastEitherEnd() throws Exception {
		ListView list = chapters();
		list.performItemClick(null, 0, 0);
		ActReading r = open(waitStarted());
		tap(r, false);
		assertEquals("已到达第一页!", ShadowToast.getTextOfLatestToast());
		assertFalse(r.isFinishing());

		tap(r, true); // chapter 101 fits on one page
		assertTrue(r.isFinishing());
		Intent next = waitStarted();
		// The next chapter opens in a new reader whose intent carries its id under "chapter".
		assertEquals(102, next.getIntExtra("chapter", 0));
		r = open(next);
		assertTrue(text(r).startsWith("第二章 灯里的人\n灯火里坐着"));

		tap(r, false);
		assertTrue(r.isFinishing());
		Intent previous = waitStarted();
		assertEquals(101, previous.getIntExtra("chapter", 0));
		r = open(previous);
		int size = text(r).getBytes("UTF-8").length;
		// Going back into a chapter opens it at its last page: for a 1000-byte file, the page must
		// begin at byte 800 to 809.
		assertTrue(factory(r).getBeginPos() >= size - 200 && factory(r).getBeginPos() < size - 190);

		// Position 3 is chapter 104, the last of the four.
		list.performItemClick(null, 3, 0);
		r = open(waitStarted());
		tap(r, true);
		assertEquals("已到达最后一页!", ShadowToast.getTextOfLatestToast());
		assertFalse(r.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * A chapter opened in the same reader while the next one's prefetch still waits for the
	 * server: it opens, and its own next chapter follows its last page.
	 */
	@Test
	public void chapterOpenedInTheSameReaderOpensAndMovesOnFromItself() throws Exception {
		SPDataUtil sp = new SPDataUtil(app);
		// One step is densityDpi / 40; at 160 dpi that is 4, so the font is 48 and the line space
		// 24.
		int step = app.getResources().getDisplayMetrics().densityDpi / 40;
		sp.saveIntValue("font_size", 12 * step); // the largest type: a chapter takes several pages
		sp.saveIntValue("linse_space", 6 * step);
		chapters().performItemClick(null, 0, 0);
		final ActReading r = open(waitStarted());

		// A socket that accepts and never answers keeps the prefetch pending; the 15 s timeout
		// makes accept fail rather than hang if no request comes.
		ServerSocket slow = new ServerSocket(0);
		try {
			slow.setSoTimeout(15000);
			NetWorkSetting.CHAPTER_CONTENT_URL = "http://127.0.0.1:" + slow.getLocalPort() + "/zhangjie.php";
			tap(r, true); // prefetches chapter 102 from a server that does not answer
			// Once accept returns, the prefetch of chapter 102 is surely in flight before chapter
			// 103 is opened.
			Socket held = slow.accept();
			// Restores every URL, so chapter 103 and the ones after it load from the stub server.
			NetWorkSetting.setUrl(app, server.url(), "php");
			BookWeb book = new BookWeb();
			book.articleID = 1;
			UiHelper.startReadWebBook(app, book, 103);
			// The intent goes to the same reader through onNewIntent, not to a new activity.
			r.onNewIntent(waitStarted());
			waitUntil(() -> ((Book) field(r, "mBook")).filePath != null);
			assertTrue(text(r).startsWith("第三章 进山"));
			// Closed only after the check, so the prefetch stayed pending the whole time chapter
			// 103 was opening.
			held.close();
		} finally {
			slow.close();
		}
		Intent next = null;
		// At most 20 forward taps; the chapter that follows must be 104, proving the pending
		// prefetch of 102 was not used.
		for (int i = 0; i < 20 && next == null; i++) {
			tap(r, true);
			next = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(104, next.getIntExtra("chapter", 0));
	}

	/** Each item of the reading menu, opened from the middle of the page. */
	@Test
	public void menuItemsDoWhatTheyName() throws Exception {
		BookWeb book = new BookWeb();
		book.articleID = 1;
		book.articlename = "青云灯录";
		UiHelper.startReadWebBook(app, book, 101);
		Intent intent = waitStarted();
		ActReading r = open(intent);
		SPDataUtil sp = new SPDataUtil(app);
		// Items 4 and 5 change the font size, 7 and 6 the line space; two taps of the second item
		// must leave the value above the one the first item set.
		changes(r, 4);
		int font = sp.getIntValue("font_size", 0);
		changes(r, 5);
		changes(r, 5);
		assertTrue(sp.getIntValue("font_size", 0) > font);
		changes(r, 7);
		int space = sp.getIntValue("linse_space", 0);
		changes(r, 6);
		changes(r, 6);
		assertTrue(sp.getIntValue("linse_space", 0) > space);
		changes(r, 3);
		// Item 3 moves to the next background, index 1 from the default 0.
		assertEquals(1, sp.getIntValue("color_index", 0));
		Bitmap day = page();
		// A reader opened again must draw the same page, so the look comes from the preferences.
		r = open(intent);
		assertTrue(page().sameAs(day));
		changes(r, 2);
		// Item 2 turns night mode on.
		assertTrue(sp.getBooleanValue("sharePreference_reader_single"));
		Bitmap night = page();
		r = open(intent);
		assertTrue(page().sameAs(night));
		changes(r, 3); // a new background leaves night mode, or it would not show
		assertFalse(sp.getBooleanValue("sharePreference_reader_single"));

		menu(r, 1);
		// Item 1 adds the book to the cloud shelf and needs a login.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		LoginInfo user = NetDataUtil.registerAuto(app);
		UiHelper.saveLoginStates(app, true);
		UiHelper.saveUserInfo(app, user, user.password);
		menu(r, 1);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "添加到云书架成功!".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The new account's cloud shelf must now list book 1 first.
		assertEquals(1, NetDataUtil.getCenterCloudShelfBooks(app, NetWorkSetting.CLOUD_SHELF_URL, user.userid, 0).get(0).articleID);

		menu(r, 0);
		// Item 0 opens the chapter list and makes book 1 the current book.
		assertEquals(ActChapter.class.getName(), waitStarted().getComponent().getClassName());
		assertEquals(1, app.getCurrentBook().articleID);
		// The Menu key opens the same menu; item 8 closes the reader.
		key(r, KeyEvent.KEYCODE_MENU);
		((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview)).performItemClick(null, 8, 8);
		assertTrue(r.isFinishing());
	}

	/** The chapter list of the stand-in's book 1, once its book page has stored the four chapters. */
	private ListView chapters() throws Exception {
		BookWeb book = new BookWeb();
		book.articleID = 1;
		book.articlename = "青云灯录";
		UiHelper.startChapterActShowContext(app, book);
		final ListView list = (ListView) launch(ActChapter.class, waitStarted()).findViewById(R.id.chapter_listview);
		// The adapter counts a footer, so more than 4 items means all four chapters are listed.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// the reader reads the chapter bounds from the database, which the book page fills on a thread
				return list.getAdapter() != null && list.getAdapter().getCount() > 4
						&& new ProviderChapters(app).queryChapterList(1).size() == 4;
			}
		});
		return list;
	}

	/** Picks a menu item that changes the look of the page. */
	private static void changes(ActReading r, int item) throws Exception {
		Bitmap before = page();
		menu(r, item);
		assertFalse(page().sameAs(before));
	}

	private static void menu(ActReading r, int item) {
		r.findViewById(R.id.menuZone).performClick();
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
		// The menu always has nine items, 0 to 8.
		assertEquals(9, grid.getAdapter().getCount());
		grid.performItemClick(null, item, item);
		// Dismissed so that the next call finds the dialog it opened itself.
		ShadowDialog.getLatestDialog().dismiss();
	}

	private static void key(ActReading r, int code) {
		// Both down and up are sent, as a real key press.
		r.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		r.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** Starts the reader and waits for its page. */
	private ActReading open(Intent intent) throws Exception {
		final ActReading r = launch(ActReading.class, intent);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// mChapter is set once the reader has loaded its chapter.
				return field(r, "mChapter") != null;
			}
		});
		return r;
	}

	private static Object field(Object o, String name) throws Exception {
		// The field is always looked up on ActReading; with o null it reads a static field.
		Field f = ActReading.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static BookPageFactory factory(ActReading r) throws Exception {
		return (BookPageFactory) field(r, "pagefactory");
	}

	/** The text of the opened file. */
	private static String text(ActReading r) throws Exception {
		String path = ((Book) field(r, "mBook")).filePath;
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}

	/** A copy of the page on show. */
	private static Bitmap page() throws Exception {
		// mCurPageBmp is static and drawn into again at every turn, so a copy is returned to
		// compare later.
		Bitmap b = (Bitmap) field(null, "mCurPageBmp");
		return b.copy(b.getConfig(), false);
	}

	/** A tap low on the right (forward) or left (back) half of the page, and the turn's 300 ms. */
	private static void tap(ActReading r, boolean forward) {
		PageWidget w = (PageWidget) r.findViewById(R.id.pageWidget);
		float x = w.getWidth() * (forward ? 0.9f : 0.1f), y = w.getHeight() * 0.9f;
		long t = SystemClock.uptimeMillis();
		w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// 400 ms covers the 300 ms turn with room to spare.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}
}
