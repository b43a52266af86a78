/*
 * Shows a list of Book objects as single-line rows holding each book's name. Recycled rows carry a
 * ViewHolder in their tag, so the name view is looked up only when a row is first inflated.
 */
package com.obnerel.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.briralix.A834.R;

import com.obnerel.reader.bean.Book;

import java.util.List;

public class QueryAdapter extends BaseAdapter {
	private Context mContext;
	private List<Book> mLocalBooks;

	public QueryAdapter(Context mContext, List<Book> bookList) {
		this.mContext = mContext;
		this.mLocalBooks = bookList;
	}

	@Override
	public int getCount() {
		// The caller's list is held by reference, so it must not be null, and edits to it show up
		// after notifyDataSetChanged.
		return mLocalBooks.size();
	}

	@Override
	public Object getItem(int position) {
		return mLocalBooks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_query_listview, null);
			holder.localBookNameTV = (TextView) convertView
					.findViewById(R.id.local_book_name_TV);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Book book = mLocalBooks.get(position);
		holder.localBookNameTV.setText(book.name);

		return convertView;
	}

	class ViewHolder {
		TextView localBookNameTV;
	}

}
