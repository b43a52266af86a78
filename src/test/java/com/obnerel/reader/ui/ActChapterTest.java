/*
 * Tests the book page activity against the local server: details, chapter list, comments, related
 * books, whole-book download, the comment screen and an unknown book. It also covers the chapter
 * table's ordering queries. openBook finds the book in the server's index list and starts the page
 * as a store tap does. It then waits until the chapter list is visible with more than one row.
 * That happens only after the loading thread has stored the chapters, so later steps can read them
 * from ProviderChapters. Accounts are registered through NetDataUtil, and the login state is saved
 * only where a step needs a logged-in user.
 */
package com.obnerel.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.briralix.A834.R;

import com.obnerel.commonsurport.imgload.MyFilesManager;
import com.obnerel.reader.AppTestBase;
import com.obnerel.reader.bean.BookWeb;
import com.obnerel.reader.bean.Chapter;
import com.obnerel.reader.bean.CommentBean;
import com.obnerel.reader.bean.LoginInfo;
import com.obnerel.reader.bean.SendCommentInfo;
import com.obnerel.reader.pageturn.ActReading;
import com.obnerel.reader.sqlite.ProviderBooks;
import com.obnerel.reader.sqlite.ProviderChapters;
import com.obnerel.reader.util.NetDataUtil;
import com.obnerel.reader.util.NetWorkSetting;
import com.obnerel.reader.util.UiHelper;
import com.sybera.widget.TextProgressBar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ActChapterTest extends AppTestBase {

	/** Opens the book page of the store's book with this id, as a tap in the store does. */
	private ActivityController<ActChapter> openBook(int articleID) throws Exception {
		// Stays null if the index has no such id; if several match, the last one is used.
		BookWeb book = null;
		for (BookWeb b : NetDataUtil.getIndexList(app, NetWorkSetting.INDEX_PAGE_URL, 0))
			if (b.articleID == articleID)
				book = b;
		UiHelper.startChapterActivity(app, book);
		ActivityController<ActChapter> c = Robolectric.buildActivity(ActChapter.class, waitStarted()).setup();
		final ListView list = c.get().findViewById(R.id.chapter_listview);
		// the loading thread stores the chapters in the database; the runnable it posts after
		// that fills the adapter's list and shows it
		waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 1);
		return c;
	}

	private LoginInfo register(String name) {
		// The remainder of 1000000 keeps the suffix to at most six digits while still varying
		// between runs.
		return NetDataUtil.register(app, name + System.nanoTime() % 1000000, "pw", "a@b.example");
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void bookPageShowsDetailsChaptersCommentsRelatedAndMarksReadChapter() throws Exception {
		// A comment on book 1 is posted before the page opens, so the page's comment list has it
		// first.
		LoginInfo poster = register("reader");
		SendCommentInfo info = new SendCommentInfo();
		info.arcid = "1";
		info.arctitle = "青云灯录";
		info.userid = poster.userid;
		info.uname = poster.uname;
		info.msg = "灯里的老人写得真好";
		NetDataUtil.sendComment(app, NetWorkSetting.ADD_COMMENT_URL, info);

		ActivityController<ActChapter> c = openBook(1);
		final ActChapter act = c.get();
		final LinearLayout comments = act.findViewById(R.id.comment_parent_layout);
		final LinearLayout related = act.findViewById(R.id.recommend_parent_layout);
		// Comments and related books load apart from the chapters, so they are awaited separately.
		waitUntil(() -> comments.getChildCount() > 0 && related.getChildCount() > 0);
		assertEquals("青云灯录", text(act.getWindow().getDecorView(), R.id.head_content_TV));
		assertTrue(text(act.getWindow().getDecorView(), R.id.book_author_TV).contains("林晚舟"));
		assertTrue(text(act.getWindow().getDecorView(), R.id.class_TV).contains("玄幻"));
		assertTrue(text(act.getWindow().getDecorView(), R.id.state_TV).contains("第四章 青云门"));
		assertTrue(text(act.getWindow().getDecorView(), R.id.book_desc_TV).startsWith("山村少年"));
		ListView list = act.findViewById(R.id.chapter_listview);
		assertEquals(4, list.getAdapter().getCount() - 1); // without the footer
		// Opening the page also stored the four chapters in the database.
		assertEquals(4, new ProviderChapters(app).queryChapterList(1).size());
		assertEquals("灯里的老人写得真好", text(comments.getChildAt(0), R.id.comment_content_TV));
		assertEquals("雾海龙鳞", text(related.getChildAt(0), R.id.book_name_TV));

		// tapping the second chapter opens it in the reader, which marks it read
		list.performItemClick(null, 1, 1);
		Intent read = waitStarted();
		assertEquals(ActReading.class.getName(), read.getComponent().getClassName());
		assertEquals(102, read.getIntExtra("chapter", 0));
		// Only setup is needed; the wait then idles the looper until the reader has marked chapter
		// 102 read.
		Robolectric.buildActivity(ActReading.class, read).setup();
		final ProviderChapters chapters = new ProviderChapters(app);
		waitUntil(() -> chapters.queryChapter(1, 102).isRead == 1);
		c.pause().resume().pause().resume(); // two loads at once, each refilling the list
		waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 1);
		// The sleep and idle let the later of the overlapping loads finish too. The list must
		// still have four chapters, not a doubled list.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, list.getAdapter().getCount() - 1);
		// Row 1 (chapter 102) shows the read icon and row 0 (chapter 101) the unread one.
		ImageView mark = list.getAdapter().getView(1, null, list).findViewById(R.id.chapter_img);
		assertEquals(R.drawable.read_icon, shadowOf(mark.getDrawable()).getCreatedFromResId());
		mark = list.getAdapter().getView(0, null, list).findViewById(R.id.chapter_img);
		assertEquals(R.drawable.read_not, shadowOf(mark.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void downloadAllSavesEveryChapterFillsTheBarAndShelvesTheBook() throws Exception {
		final ActChapter act = openBook(3).get();
		act.findViewById(R.id.download_book_btn).performClick();
		final TextProgressBar bar = act.findViewById(R.id.download_progressBar);
		// Book 3 has chapters 301 to 305; the bar's maximum is the chapter count and its progress
		// reaches it.
		waitUntil(() -> bar.getMax() == 5 && bar.getProgress() == 5);
		String dir = MyFilesManager.getBookidDir(app, "3");
		// Each chapter is saved in the book's directory as book id + chapter id + .txt, e.g.
		// 3301.txt for 301. id - 301 picks the expected chapter numeral: 0 for the first, 4 for
		// the fifth.
		for (int id = 301; id <= 305; id++) {
			String saved = new String(Files.readAllBytes(new File(dir + "3" + id + ".txt").toPath()),
					StandardCharsets.UTF_8);
			assertTrue(saved, saved.startsWith("第" + "一二三四五".charAt(id - 301) + "章"));
		}
		// Downloading also put the book on the local shelf.
		assertEquals("南巷咖啡馆", new ProviderBooks(app).queryBook(3).name);
		assertEquals("全本下载\"南巷咖啡馆\"完成!", ShadowToast.getTextOfLatestToast());

		// Read now opens the shelf's copy at its saved place: the first chapter's file
		act.findViewById(R.id.reader_btn).performClick();
		Intent read = waitStarted();
		assertEquals(dir + "3301.txt", read.getStringExtra("filePath"));
		assertEquals(301, read.getIntExtra("chapter", 0));
	}

	@Test
	public void commentNeedsTextAndLoginThenIsStoredAndListed() throws Exception {
		ActivityController<ActChapter> c = openBook(4);
		ActChapter page = c.get();
		// The comments screen for book 4 is opened from the book page's more button.
		page.findViewById(R.id.more_comment_btn).performClick();
		Intent more = waitStarted();
		ActBookComment act = launch(ActBookComment.class, more);
		TextView edit = act.findViewById(R.id.comment_edit);
		// The empty text is refused first; with text but no login, the login toast follows.
		act.findViewById(R.id.summit_comment_btn).performClick();
		assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());
		edit.setText("最后一句话让人发冷");
		act.findViewById(R.id.summit_comment_btn).performClick();
		assertEquals("请先在 个人中心 登录！", ShadowToast.getTextOfLatestToast());

		LoginInfo user = register("rider");
		UiHelper.saveLoginStates(app, true);
		UiHelper.saveUserInfo(app, user, user.password);
		// With a saved login, the same tap sends the comment and closes the screen.
		act.findViewById(R.id.summit_comment_btn).performClick();
		waitUntil(act::isFinishing);
		// Read straight from the server, the new comment is first in book 4's list.
		ArrayList<CommentBean> stored = NetDataUtil.getBookComments(app, NetWorkSetting.GET_COMMENT_URL, "4");
		assertEquals(user.uname, stored.get(0).poster);
		assertEquals("最后一句话让人发冷", stored.get(0).posttext);

		// Reopened from the same intent, the screen lists the stored comment and shows the book
		// title between title marks.
		final ActBookComment again = launch(ActBookComment.class, more);
		final ListView list = again.findViewById(R.id.book_comment_listview);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		assertEquals("最后一句话让人发冷", text(list.getAdapter().getView(0, null, list), R.id.comment_content_TV));
		assertEquals("《晚班地铁》", text(again.getWindow().getDecorView(), R.id.artcile_name_TV));
		// back on the book page, the comment is among the five shown
		c.pause().resume();
		// The book page reloads its comments on resume.
		final LinearLayout shown = page.findViewById(R.id.comment_parent_layout);
		waitUntil(() -> shown.getChildCount() > 0);
		assertEquals("最后一句话让人发冷", text(shown.getChildAt(0), R.id.comment_content_TV));
	}

	@Test
	public void unknownBookShowsNoContentsAndDownloadsNothing() throws Exception {
		BookWeb none = new BookWeb();
		// The server has no contents for id 999, which the toast below confirms.
		none.articleID = 999;
		none.articlename = "无此书";
		UiHelper.startChapterActivity(app, none);
		ActChapter page = launch(ActChapter.class, waitStarted());
		waitUntil(() -> "对不起，暂没有目录信息!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, new ProviderChapters(app).queryChapterList(999).size());
		assertEquals(0, ((LinearLayout) page.findViewById(R.id.comment_parent_layout)).getChildCount());

		// with no chapters, Download all waits for the contents instead of saving anything
		page.findViewById(R.id.download_book_btn).performClick();
		// The dialog left showing is the wait. Nothing was shelved, so queryBook returns an object
		// with id 0.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, new ProviderBooks(app).queryBook(999).id);
	}

	@Test
	public void chapterLookupsFollowChapterOrderAndStayWithinTheBook() {
		ProviderChapters chapters = new ProviderChapters(app);
		ArrayList<Chapter> list = new ArrayList<Chapter>();
		for (int id : new int[] { 1003, 998, 1001, 99 }) { // out of order; 99 < 998 < 1001 < 1003
			Chapter ch = new Chapter();
			// 99 belongs to book 8, so book 7 has chapters 998, 1001 and 1003.
			ch.bookId = id == 99 ? 8 : 7;
			ch.chapterId = id;
			ch.chapterName = "c" + id;
			list.add(ch);
		}
		chapters.insertChapterListToDB(list);
		// The list and the first/end lookup follow chapter id, not insert order.
		assertEquals(998, chapters.queryChapterList(7).get(0).chapterId);
		assertEquals(998, chapters.queryFirstEndChapter(7).firstChapterId);
		assertEquals(1003, chapters.queryFirstEndChapter(7).endChapterId);
		assertEquals(1001, chapters.queryPreChapterId(7, 1003));
		// 0 means there is no previous chapter before the first; likewise there is no next chapter
		// after the last.
		assertEquals(0, chapters.queryPreChapterId(7, 998));
		assertEquals(1001, chapters.queryNextChapterId(7, 998));
		assertEquals(0, chapters.queryNextChapterId(7, 1003));

		Chapter read = chapters.queryChapter(7, 1001);
		read.isRead = 1;
		chapters.updateChapterToDB(read);
		// Marking 1001 read counts only in book 7; book 8's chapter 99 stays unread.
		assertEquals(1, chapters.queryReadedChaptersCount(7));
		assertEquals(0, chapters.queryReadedChaptersCount(8));
		assertEquals(0, chapters.queryChapter(8, 99).isRead);
	}
}
