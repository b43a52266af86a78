package com.sybera.actvity.comment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obnerel.reader.AppTestBase;
import com.obnerel.reader.bean.CommentBean;
import com.obnerel.reader.bean.LoginInfo;
import com.obnerel.reader.bean.SendCommentInfo;
import com.obnerel.reader.util.NetDataUtil;
import com.obnerel.reader.util.NetWorkSetting;
import com.obnerel.reader.util.UiHelper;
import com.sybera.R;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ActCommentTest extends AppTestBase {

	@Test
	public void listsTheBooksCommentsAndStoresANewOne() throws Exception {
		LoginInfo user = NetDataUtil.register(app, "lib" + System.nanoTime() % 1000000, "pw", "a@b.example");
		SendCommentInfo earlier = new SendCommentInfo();
		earlier.arcid = "6";
		earlier.arctitle = "江湖酒旗";
		earlier.userid = user.userid;
		earlier.uname = user.uname;
		earlier.msg = "老周的牛肉";
		NetDataUtil.sendComment(app, NetWorkSetting.ADD_COMMENT_URL, earlier);
		UiHelper.saveLoginStates(app, true);
		UiHelper.saveUserInfo(app, user, user.password);

		final ActComment act = launch(ActComment.class, new Intent(app, ActComment.class)
				.putExtra("book_article_Id", 6).putExtra("book_article_name", "江湖酒旗"));
		assertEquals("《江湖酒旗》", ((TextView) act.findViewById(R.id.artcile_name_TV)).getText().toString());
		final ListView list = act.findViewById(R.id.book_comment_listview);
		waitUntil(() -> list.getAdapter().getCount() > 1); // the comment and the footer
		TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.comment_content_TV);
		assertEquals("老周的牛肉", first.getText().toString());

		act.findViewById(R.id.summit_comment_btn).performClick();
		assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) act.findViewById(R.id.comment_edit)).setText("少年的刀");
		act.findViewById(R.id.summit_comment_btn).performClick();
		waitUntil(act::isFinishing);
		assertEquals("评论成功!", ShadowToast.getTextOfLatestToast());
		ArrayList<CommentBean> stored = NetDataUtil.getBookComments(app, NetWorkSetting.GET_COMMENT_URL, "6");
		assertEquals("少年的刀", stored.get(0).posttext);
		assertEquals(user.uname, stored.get(0).poster);
	}
}
