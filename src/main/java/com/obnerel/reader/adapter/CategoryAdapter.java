/*
 * Binds a list of CategoryBean items to list rows, inflating a row only when the list has none to
 * recycle. Each row shows the caption, plus a second line that joins the caption and the short
 * name.
 */
package com.obnerel.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.briralix.A834.R;

import com.obnerel.reader.bean.CategoryBean;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
	private Context mContext;
	private List<CategoryBean> mCategoryDatas;

	public CategoryAdapter(Context mContext, List<CategoryBean> categories) {
		this.mContext = mContext;
		this.mCategoryDatas = categories;
	}

	@Override
	public int getCount() {
		// The caller's list is held by reference, so edits to it show up after
		// notifyDataSetChanged.
		return mCategoryDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mCategoryDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row gets its two TextViews cached in a ViewHolder stored as the view tag, so
		// recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_category_listview, null);
			holder.categoryNameTV = (TextView) convertView
					.findViewById(R.id.category_name_TV);
			holder.categoryShortNameTV = (TextView) convertView
					.findViewById(R.id.categroy_shortname_TV);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CategoryBean categoryBean = mCategoryDatas.get(position);
		holder.categoryNameTV.setText(categoryBean.caption);
		// For caption "Novel" and short name "xs" the second line reads "Novel,xs".
		holder.categoryShortNameTV.setText(categoryBean.caption + ","
				+ categoryBean.shortName);

		return convertView;
	}

	class ViewHolder {
		TextView categoryNameTV;
		TextView categoryShortNameTV;
	}
}
