/*
 * Shows a list of Chapter objects as rows holding the chapter name and a marker image, with each
 * row styled by whether the chapter has been read. Recycled rows keep a ViewHolder in their tag,
 * so their child views are looked up only once.
 */
package com.obnerel.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.briralix.A834.R;

import com.obnerel.reader.bean.Chapter;

import java.util.List;

public class ChapterAdapter extends BaseAdapter {
	private Context mContext;
	private List<Chapter> mChapters;

	public ChapterAdapter(Context mContext, List<Chapter> chapters) {
		this.mContext = mContext;
		this.mChapters = chapters;
	}

	@Override
	public int getCount() {
		return mChapters.size();
	}

	@Override
	public Object getItem(int position) {
		return mChapters.get(position);

	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_chapter, null);
			holder.chapterNameTV = (TextView) convertView
					.findViewById(R.id.chapter_name_TV);
			holder.chapterPointImg = (ImageView) convertView
					.findViewById(R.id.chapter_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Chapter chapter = mChapters.get(position);
		holder.chapterNameTV.setText(chapter.chapterName);
		// Any nonzero isRead counts as read. Both branches set the text colour and the image, so a
		// recycled row never keeps the previous chapter's read state.
		if (chapter.isRead != 0) {
			holder.chapterNameTV.setTextColor(Color.parseColor("#6376E3"));
			holder.chapterPointImg.setImageResource(R.drawable.read_icon);
		} else {
			holder.chapterNameTV.setTextColor(mContext.getResources().getColor(R.color.dimgray));
			holder.chapterPointImg.setImageResource(R.drawable.read_not);

		}

		return convertView;
	}

	class ViewHolder {
		TextView chapterNameTV;
		ImageView chapterPointImg;
	}
}
