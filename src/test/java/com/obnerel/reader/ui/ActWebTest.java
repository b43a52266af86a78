/*
 * Drives the web book store screen through its recommend, top, category and search tabs against
 * the test server's catalogue. Shared helpers wait for lists to fill, scroll rows into view, read
 * texts and cover pixels, and press back. Each test builds its own `ActWeb` into the `act` field
 * before using them. List counts include header and footer rows. Opening a book is checked through
 * both the started `ActChapter` intent and the app's current book.
 */
package com.obnerel.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.briralix.A834.R;

import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.reader.AppTestBase;
import com.obnerel.reader.adapter.RecommendAdapter;
import com.obnerel.reader.bean.BookWeb;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The web book store (tab "网络书城") against the server stand-in's catalogue of eight books. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActWebTest extends AppTestBase {
	/**
	 * Set at the start of every test. All helpers except the static ones read it.
	 */
	private ActWeb act;

	/**
	 * Waits until the list is visible and holds exactly `count` rows, header and footer included,
	 * then returns it.
	 */
	private ListView list(final int id, final int count) throws Exception {
		final ListView lv = (ListView) act.findViewById(id);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return lv.isShown() && lv.getCount() == count;
			}
		});
		return lv;
	}

	/** The row view at a list position, scrolled into view. */
	private static View row(ListView lv, int position) {
		lv.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		// A `ListView` keeps only its visible children, so the adapter position is offset by the
		// first visible position. For example, position 9 with the first visible row at 4 is child
		// 5.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static int pixel(ImageView iv) {
		Drawable d = iv.getDrawable();
		// Samples pixel (2, 2). Any drawable that is not a `BitmapDrawable` gives 0, which no
		// colour check expects.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(2, 2) : 0;
	}

	/** Scrolls to the footer and lets the list come to rest there, then waits for its text. */
	private void scrollToFooter(final ListView lv, final String footText) throws Exception {
		// The footer is the last adapter position and must be a `TextView`.
		final TextView foot = (TextView) row(lv, lv.getCount() - 1);
		// `setSelection` alone reports no scroll state, so the idle state is sent to the list's
		// own scroll listener, as a user's fling would end.
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return footText.equals(foot.getText().toString());
			}
		});
	}

	private void back() {
		// Calls the activity's `onKeyDown` directly, so whatever tab or sub-list it shows handles
		// the key.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private void assertOpensBook(ListView lv, int position, String name) throws Exception {
		// The position is also passed as the item id.
		lv.performItemClick(row(lv, position), position, position);
		Intent intent = waitStarted();
		assertEquals(ActChapter.class.getName(), intent.getComponent().getClassName());
		assertEquals(name, app.getCurrentBook().articlename);
	}

	@Test
	public void recommendAndTopListBooksWithCoversAndPage() throws Exception {
		act = Robolectric.buildActivity(ActWeb.class).setup().get();
		// gallery header, eight books, footer
		ListView lv = list(R.id.recommend_listview, 10);
		assertEquals("青云灯录", text(row(lv, 1), R.id.book_name_TV));
		final ImageView cover = (ImageView) row(lv, 1).findViewById(R.id.book_cover_img);
		waitUntil(() -> pixel(cover) == 0xff3a6ea5); // book 1's cover colour in the catalogue

		final Gallery gallery = (Gallery) act.findViewById(R.id.recommendGallery);
		// The gallery holds five items. Its first selection must show the expected cover colour
		// once the image has loaded.
		waitUntil(() -> gallery.getCount() == 5 && pixel((ImageView) gallery.getSelectedView()
				.findViewById(R.id.gallery_item_img)) == 0xff2e8b57); // book 2, the first selection
		// After 13 seconds of main-looper time, the gallery has advanced to position 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
		assertEquals(2, gallery.getSelectedItemPosition());
		assertEquals(View.VISIBLE, act.findViewById(R.id.cursor).getVisibility());

		scrollToFooter(lv, "已加载到最后一页"); // page 1 is empty

		act.findViewById(R.id.tab_top_TV).performClick();
		// Nine rows: the top list has no gallery header, so it is eight books and the footer.
		ListView top = list(R.id.top_listview, 9);
		assertEquals("星河拾荒者", text(row(top, 0), R.id.book_name_TV)); // most hits
		scrollToFooter(top, "已加载到最后一页");
		assertOpensBook(top, 0, "星河拾荒者");
	}

	@Test
	public void saveFluxKeepsPlaceholderCovers() throws Exception {
		// The save-flux preference must be set before the activity is built, because the activity
		// reads it then.
		new SPDataUtil(app).saveBooleanValue("PREFERENCE_SAVE_FLUX", true);
		act = Robolectric.buildActivity(ActWeb.class).setup().get();
		ListView lv = list(R.id.recommend_listview, 10);
		final Gallery gallery = (Gallery) act.findViewById(R.id.recommendGallery);
		waitUntil(() -> gallery.getCount() == 5);
		// Short sleeps interleaved with looper idles give any background image loads time to
		// finish. Covers still showing placeholders afterwards mean no image was fetched.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ImageView cover = (ImageView) row(lv, 1).findViewById(R.id.book_cover_img);
		assertEquals(R.drawable.book_cover_no, shadowOf(cover.getDrawable()).getCreatedFromResId());
		ImageView cell = (ImageView) gallery.getSelectedView().findViewById(R.id.gallery_item_img);
		assertEquals(R.drawable.gallery, shadowOf(cell.getDrawable()).getCreatedFromResId());

		// a recycled row shows no brief of the book it showed before
		BookWeb bare = new BookWeb();
		bare.intro = "";
		RecommendAdapter adapter = new RecommendAdapter(app, Arrays.asList(bare));
		// Passing a row that already showed a book as the convert view checks that an empty intro
		// clears the old brief.
		assertEquals("", text(adapter.getView(0, row(lv, 1), lv), R.id.brief_TV));
	}

	@Test
	public void categoryListsItsBooksAndBackReturnsThenOffersExit() throws Exception {
		act = Robolectric.buildActivity(ActWeb.class).setup().get();
		act.findViewById(R.id.tab_sort_TV).performClick();
		ListView cats = list(R.id.category_listview, 4);
		assertEquals("都市", text(row(cats, 1), R.id.category_name_TV));
		// 都市 picked while 玄幻's books are still on their way: only 都市's are listed
		cats.performItemClick(null, 0, 0);
		back();
		cats.performItemClick(null, 1, 1);
		ListView books = list(R.id.category_detail_listview, 3); // two books and the footer
		assertEquals("南巷咖啡馆", text(row(books, 0), R.id.book_name_TV));
		assertEquals("晚班地铁", text(row(books, 1), R.id.book_name_TV));
		assertOpensBook(books, 1, "晚班地铁");

		back();
		assertTrue(cats.isShown());
		assertEquals(View.GONE, books.getVisibility());
		// The first back from the category list returns to it without an exit dialog. Only the
		// second back asks to exit.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		back();
		assertEquals("确定要退出吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void searchByTypedAndHotWordShowsResultsOrNoResultLabel() throws Exception {
		act = Robolectric.buildActivity(ActWeb.class).setup().get();
		act.findViewById(R.id.tab_search_TV).performClick();
		final LinearLayout hot = (LinearLayout) act.findViewById(R.id.hot_words_layout);
		// The search tab loads nine hot words before anything is typed.
		waitUntil(() -> hot.isShown() && hot.getChildCount() == 9);
		TextView box = (TextView) act.findViewById(R.id.searchText);
		View search = act.findViewById(R.id.search_button);
		View noResult = act.findViewById(R.id.no_search_result_TV);

		search.performClick(); // empty box: no search
		assertTrue(hot.isShown());
		// Pressing search with an empty box leaves the progress bar hidden.
		assertEquals(View.GONE, act.findViewById(R.id.search_progressBar).getVisibility());

		box.setText("沈归");
		search.performClick();
		ListView result = list(R.id.search_result_listview, 2);
		assertEquals("孤剑听雪", text(row(result, 0), R.id.book_name_TV));
		assertOpensBook(result, 1, "江湖酒旗");
		back(); // results back to the hot words
		assertTrue(hot.isShown());

		// Tapping a hot word copies it into the box and searches, which gives one result.
		hot.getChildAt(1).performClick(); // "龙鳞"
		assertEquals("龙鳞", box.getText().toString());
		result = list(R.id.search_result_listview, 1);
		assertEquals("雾海龙鳞", text(row(result, 0), R.id.book_name_TV));

		box.setText("无此书");
		search.performClick();
		waitUntil(() -> noResult.isShown());
		assertEquals(View.GONE, result.getVisibility());

		// Clearing the box also brings back the hot words.
		act.findViewById(R.id.searchDelete_layout).performClick();
		assertEquals("", box.getText().toString());
		assertTrue(hot.isShown());
	}
}
