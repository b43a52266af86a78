/*
 * Wraps an autocomplete search field in a RelativeLayout. Once the layout's own XML has been
 * inflated, it inflates a separate search layout holding the text field and a delete area, wires
 * the delete area to clear the text, and adds that layout as a child. The adapter, threshold and
 * getter methods all pass through to the inner field.
 */
package com.sybera.widget.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sybera.R;

/**
 * 带联想提示的搜索增强输入框
 * 
 */
public class SearchCompleteTextView extends RelativeLayout {

	private AutoCompleteTextView mAutoCmTV;

	RelativeLayout mDelLayout;
	LinearLayout mHintLayout;

	public SearchCompleteTextView(Context context) {
		super(context);
	}

	public SearchCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchCompleteTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
	
	private void initViews(){
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflated without a parent, so the root's layout_ attributes from the XML are not
		// applied, and addView below attaches it with default parameters.
		View searchView = inflater.inflate(R.layout.search_atuo_layout, null);
		mAutoCmTV = (AutoCompleteTextView) searchView.findViewById(R.id.searchText);
		mDelLayout = (RelativeLayout)searchView.findViewById(R.id.searchDelete_layout);
		// clears the typed text when the delete area is tapped
		mDelLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				mAutoCmTV.setText("");
				
			}
		});
		
		addView(searchView);
	}

	/**
	 * Works only after onFinishInflate. A view built in code through a constructor is never
	 * inflated, so mAutoCmTV stays null and this call throws a NullPointerException.
	 */
	public void setAdapter(AutoCompleteAdapter adapter) {
		mAutoCmTV.setAdapter(adapter);
	}

	public void setThreshold(int num) {
		mAutoCmTV.setThreshold(num);
	}

	public AutoCompleteTextView getAutoCompleteTextView() {
		return this.mAutoCmTV;
	}

}
