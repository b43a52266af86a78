/*
 * Drives the personal centre activity and the login activity it starts, against the local server.
 * submit taps a centre button and launches the ActLoginChild that was started. It then switches
 * that activity to mobile login, fills fields from id/text pairs and taps a submit button;
 * register and login wrap submit with fixed field ids. logInAs registers through NetDataUtil and
 * saves the login state directly, so a centre built afterwards opens in the logged-in layout.
 * Account names add System.nanoTime(), so each run creates new accounts on the server.
 */
package com.obnerel.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cc.briralix.A834.R;

import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.reader.AppTestBase;
import com.obnerel.reader.bean.BookWeb;
import com.obnerel.reader.bean.LoginInfo;
import com.obnerel.reader.bean.SendCommentInfo;
import com.obnerel.reader.pageturn.ActReading;
import com.obnerel.reader.util.NetDataUtil;
import com.obnerel.reader.util.NetWorkSetting;
import com.obnerel.reader.util.UiHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Personal centre: login and registration through ActLoginChild, the logged-in pages. */
public class ActCenterTest extends AppTestBase {
	/**
	 * Set by each test before find or text is called.
	 */
	private ActCenter center;

	private View find(int id) {
		return center.getWindow().getDecorView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) find(id)).getText().toString();
	}

	/** Taps a centre button that opens ActLoginChild, fills its fields (id, text, ...) and taps button. */
	private ActLoginChild submit(int centreButton, int button, Object... fields) throws Exception {
		// The centre button only starts the login activity; launch builds it from that intent, as
		// the system would.
		find(centreButton).performClick();
		ActLoginChild login = launch(ActLoginChild.class, waitStarted());
		login.findViewById(com.sybera.R.id.mobile_login).performClick();
		// Fields alternate view id and text, so the array has an even length.
		for (int i = 0; i < fields.length; i += 2)
			((TextView) login.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		login.findViewById(button).performClick();
		return login;
	}

	private ActLoginChild register(String name, String password, String email) throws Exception {
		return submit(R.id.register_btn, com.sybera.R.id.register_btn, com.sybera.R.id.edit_user_name, name,
				com.sybera.R.id.edit_psw, password, com.sybera.R.id.edit_email, email);
	}

	private ActLoginChild login(String name, String password) throws Exception {
		return submit(R.id.login_btn, com.sybera.R.id.login_btn, com.sybera.R.id.login_edit_account, name,
				com.sybera.R.id.login_edit_password, password);
	}

	/**
	 * Waits for toasts that follow a server reply rather than the tap itself.
	 */
	private static void waitToast(final String text) throws Exception {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private LoginInfo logInAs(String name) {
		LoginInfo user = NetDataUtil.register(app, name, "pw", "me@mail.example");
		UiHelper.saveLoginStates(app, true);
		UiHelper.saveUserInfo(app, user, "pw");
		return user;
	}

	@Test
	public void registerLoginAndLogout() throws Exception {
		// A new name on each run, so the first valid registration succeeds.
		String name = "reg" + System.nanoTime();
		center = Robolectric.buildActivity(ActCenter.class).setup().get();
		assertEquals(View.VISIBLE, find(R.id.center_login_register_layout).getVisibility());
		// An empty password is refused before any request; the toast is there right after the tap,
		// with no wait.
		register(name, "", "me@mail.example");
		assertEquals("注册时，所有信息不能为空!", ShadowToast.getTextOfLatestToast());
		// An address without @ fails the format check.
		register(name, "secret", "mail.example");
		assertEquals("电子邮箱格式不正确!", ShadowToast.getTextOfLatestToast());
		final ActLoginChild reg = register(name, "secret", "me@mail.example");
		waitUntil(() -> reg.isFinishing());
		assertEquals(View.VISIBLE, find(R.id.center_logined_layout).getVisibility());
		assertEquals("用户名:" + name, text(R.id.account_username_TV));
		// A new account starts with 0 points.
		assertEquals("积    分:0", text(R.id.scores_TV));

		find(R.id.login_out_TV).performClick();
		assertEquals(View.VISIBLE, find(R.id.center_login_register_layout).getVisibility());
		// The server refuses the name already taken, so this toast arrives only later and is
		// awaited.
		register(name, "other", "a@b");
		waitToast("用户名已被注册");
		login(name, "");
		assertEquals("帐号或密码不能为空!", ShadowToast.getTextOfLatestToast());
		// A wrong password keeps the login activity open.
		ActLoginChild wrong = login(name, "wrong");
		waitToast("用户名或密码错误");
		assertFalse(wrong.isFinishing());
		final ActLoginChild right = login(name, "secret");
		waitUntil(() -> right.isFinishing());
		assertEquals(View.VISIBLE, find(R.id.center_logined_layout).getVisibility());
		assertEquals("", new SPDataUtil(app).getStringValue("user_passward")); // not kept on the device
	}

	@Test
	public void loggedInPagesListCommentsFavouritesAndGuessesAndOpenTheBook() throws Exception {
		LoginInfo user = logInAs("pages" + System.nanoTime());
		// Eleven comments on book 5 from this user, one more than the ten a page holds, so the
		// list needs a second page.
		for (int i = 0; i < 11; i++) {
			SendCommentInfo c = new SendCommentInfo();
			c.arcid = "5";
			c.arctitle = "孤剑听雪";
			c.userid = user.userid;
			c.uname = user.uname;
			c.msg = "好看" + i;
			NetDataUtil.sendComment(app, NetWorkSetting.ADD_COMMENT_URL, c);
		}
		BookWeb book = new BookWeb();
		book.articleID = 3;
		UiHelper.startReadWebBook(app, book, 301);
		ActReading reader = launch(ActReading.class, waitStarted());
		// Item 1 of the reader's custom menu adds the book to the cloud shelf; a plain dialog is
		// passed as the menu.
		reader.onCustomMenuItemSelected(new AlertDialog.Builder(reader).create(), 1);	// 加入收藏
		waitToast("添加到云书架成功!");

		center = Robolectric.buildActivity(ActCenter.class).setup().get();
		// each list counts its footer; a page holds ten, the footer asks for the next one
		ListView comments = waitList(R.id.comment_listview, 11);
		AbsListView.OnScrollListener scroll = shadowOf(comments).getOnScrollListener();
		// Reports the last of 11 rows as visible, then the idle scroll state. This makes the list
		// load the next page: 11 comments plus the footer gives 12.
		scroll.onScroll(comments, 0, 11, 11);
		scroll.onScrollStateChanged(comments, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitList(R.id.comment_listview, 12);
		// Position 10 is the eleventh comment, which belongs to book 5.
		assertOpens(comments, 10, 5);
		find(R.id.cloud_shelf_btn).performClick();
		// One cloud book plus the footer; the first row opens book 3.
		assertOpens(waitList(R.id.cloud_shelf_listview, 2), 0, 3);
		find(R.id.guess_btn).performClick();
		assertOpens(waitList(R.id.guess_listview, 3), 1, 2);	// category 1: books 1 and 2
	}

	/**
	 * Waits until the list is shown with at least count rows, then requires exactly count, so
	 * extra rows fail the test.
	 */
	private ListView waitList(int id, final int count) throws Exception {
		final ListView list = (ListView) find(id);
		waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() >= count);
		assertEquals(count, list.getAdapter().getCount());
		return list;
	}

	/**
	 * A tap on a row opens the book page and makes that book the app's current book.
	 */
	private void assertOpens(ListView list, int position, int articleId) throws Exception {
		list.performItemClick(null, position, position);
		assertEquals(ActChapter.class.getName(), waitStarted().getComponent().getClassName());
		assertEquals(articleId, app.getCurrentBook().articleID);
	}

	@Test
	public void anotherAccountSeesItsOwnCloudShelf() throws Exception {
		LoginInfo first = logInAs("first" + System.nanoTime());
		// The first account's cloud shelf has book 4, so its list shows two rows with the footer.
		NetDataUtil.addFav(app, NetWorkSetting.ADD_FAV_URL, first.userid, "4", null);
		center = Robolectric.buildActivity(ActCenter.class).setup().get();
		waitList(R.id.cloud_shelf_listview, 2);
		find(R.id.login_out_TV).performClick();
		String second = "second" + System.nanoTime();
		NetDataUtil.register(app, second, "pw2", "b@mail.example");
		final ActLoginChild login = login(second, "pw2");
		waitUntil(() -> login.isFinishing());
		// After the second login the shelf shows its result text and the list holds one row: none
		// of the first account's books.
		waitUntil(() -> find(R.id.shelf_result_TV).getVisibility() == View.VISIBLE);
		assertEquals(1, ((ListView) find(R.id.cloud_shelf_listview)).getAdapter().getCount());
	}
}
