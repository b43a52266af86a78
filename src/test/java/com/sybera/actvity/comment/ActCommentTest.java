package com.sybera.actvity.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.obnerel.reader.AppTestBase;
import com.sybera.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ActCommentTest extends AppTestBase {

	@Test
	public void emptyCommentIsRefused() {
		ActComment act = Robolectric.buildActivity(ActComment.class).setup().get();
		act.findViewById(R.id.summit_comment_btn).performClick();
		assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		((EditText) act.findViewById(R.id.comment_edit)).setText("好看");
		act.findViewById(R.id.summit_comment_btn).performClick();
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
