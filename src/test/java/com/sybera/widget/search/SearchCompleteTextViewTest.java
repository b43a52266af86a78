package com.sybera.widget.search;

import static org.junit.Assert.assertEquals;

import android.widget.AutoCompleteTextView;

import com.obnerel.reader.AppTestBase;
import com.sybera.R;

import java.util.Arrays;

import org.junit.Test;

public class SearchCompleteTextViewTest extends AppTestBase {

	@Test
	public void inflatesTextFieldAndDeleteAreaClearsIt() {
		SearchCompleteTextView box = new SearchCompleteTextView(app);
		box.onFinishInflate(); // what the layout inflater calls once the view is inflated
		AutoCompleteTextView text = box.getAutoCompleteTextView();
		assertEquals(text, box.findViewById(R.id.searchText));
		box.setAdapter(new AutoCompleteAdapter(app, Arrays.asList("青云灯录", "雾海龙鳞")));
		text.setText("青云");
		box.findViewById(R.id.searchDelete_layout).performClick();
		assertEquals("", text.getText().toString());
	}
}
