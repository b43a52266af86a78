/*
 * Compound view that, once inflated from XML, inflates its own search layout, adds it as its only
 * child and forwards adapter and threshold settings to the inner AutoCompleteTextView. The inner
 * views are found only in onFinishInflate, so setAdapter, setThreshold and the getter need that
 * call to have run first.
 */
package com.obnerel.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cc.briralix.A834.R;
import com.sybera.widget.search.AutoCompleteAdapter;

public class SearchCompleteTextView extends RelativeLayout{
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

	private void initViews() {
		// Inflating with a null root drops the XML root's layout params, so addView attaches the
		// layout with default params.
		View searchView = LayoutInflater.from(getContext()).inflate(
				R.layout.search_atuo_layout, null);
		mAutoCmTV = (AutoCompleteTextView) searchView
				.findViewById(R.id.searchText);
		mDelLayout = (RelativeLayout) searchView
				.findViewById(R.id.searchDelete_layout);
		this.addView(searchView);
	}

	public void setAdapter(AutoCompleteAdapter adapter) {
		mAutoCmTV.setAdapter(adapter);
	}

	public void setThreshold(int threshold) {
		mAutoCmTV.setThreshold(threshold);
	}

	public AutoCompleteTextView getAutoCompleteTextView() {
		return mAutoCmTV;
	}
}
