/*
 * Binds the bookshelf's Book list to grid cells. getView inflates or recycles a cell and resets
 * every child to a default state. It then applies three passes in a fixed order: cover or title,
 * the delete icon when delete mode is on, and the add-book layout for the placeholder entry.
 * Delete mode is one adapter-wide flag set through setDelMode.
 */
package com.obnerel.reader.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.briralix.A834.R;

import com.obnerel.commonsurport.http.ConnectChecker;
import com.obnerel.commonsurport.imgload.ImgLoader;
import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.reader.bean.Book;

import java.util.List;

/**
 * 书架所对应的适配器
 */
public class ShelfAdapter extends BaseAdapter {
	class ShelfViewHolder{
		ImageView bookPic;
		TextView bookNameTV;
		ImageView deleteImg;
		ImageView addBookImg;
		TextView addWarningTV;
	}
	private List<Book> booklist;
	private Context mContext;
	/**
	 * Shared by every cell and read by showDelMode on each bind.
	 */
	private Boolean bDelMode = false;

	
	public ShelfAdapter(List<Book> booklist,Context context){
		this.booklist = booklist;
		mContext = context;
			
	}
	@Override
	public int getCount() {
		return booklist.size();
	}

	@Override
	public Object getItem(int position) {
		return booklist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		Book book = booklist.get(position);
		ShelfViewHolder holder;
		if(contentView == null){
			holder = new ShelfViewHolder();
			contentView = LayoutInflater.from(mContext).inflate(R.layout.item_gridview, null);
			holder.bookNameTV = (TextView)contentView.findViewById(R.id.book_name);
			holder.bookPic = (ImageView)contentView.findViewById(R.id.book_name_img);
			holder.addBookImg = (ImageView)contentView.findViewById(R.id.add_book_img);
			holder.addWarningTV = (TextView)contentView.findViewById(R.id.add_warning_TV);
			holder.deleteImg = (ImageView)contentView.findViewById(R.id.delete_book_img);
			contentView.setTag(holder);
		}else{
			holder = (ShelfViewHolder)contentView.getTag();
		}
		// Recycled cells keep the previous book's visibility, backgrounds and image, so all are
		// reset before the passes below turn on only what this book needs.
		holder.deleteImg.setVisibility(View.GONE);
		holder.addBookImg.setVisibility(View.GONE);
		holder.addWarningTV.setVisibility(View.GONE);
		holder.bookNameTV.setVisibility(View.GONE);
		holder.bookNameTV.setBackgroundResource(android.R.color.transparent);
		holder.bookPic.setBackgroundResource(R.drawable.book_gridview_selector);

		holder.bookPic.setImageDrawable(null);
		
		showBookPic(book, holder);
		showDelMode(holder);
		// Must run after showDelMode because it hides the delete icon again, so the add-book entry
		// never shows one, even in delete mode.
		showAddLocal(book, holder);
		
		return contentView;
	}

	/**
	 * 是否显示"添加本地书籍"
	 */
	private void showAddLocal(Book book, ShelfViewHolder holder) {
		if(book.isAddBtn ){
			holder.addBookImg.setVisibility(View.VISIBLE);
			holder.addWarningTV.setVisibility(View.VISIBLE);
			holder.bookNameTV.setVisibility(View.VISIBLE);
			holder.bookNameTV.setBackgroundResource(com.sybera.R.color.cs_list_background);
			holder.deleteImg.setVisibility(View.GONE);				
		}
	}
	/**
	 * 是否显示编辑状态
	 */
	private void showDelMode(ShelfViewHolder holder) {
		if(bDelMode ){
			holder.deleteImg.setVisibility(View.VISIBLE);				
		}
	}
	/**
	 * 显示书本封面，如果书籍无封面，显示书籍名
	 */
	private void showBookPic(Book book, ShelfViewHolder holder) {
		
		// Loads from the network only when the URL is non-empty and a connection exists. Otherwise
		// a cached, unrecycled bitmap is still shown, and with neither, the book name stands in
		// for the cover.
		if(!NullUtil.isNull(book.pic_url) && ConnectChecker.getInstance().isConnected(mContext)){
			ImgLoader.getInstance(mContext).loadBmpOnImgView(book.pic_url, holder.bookPic);	
		}else{
			Bitmap bmp = ImgLoader.getInstance(mContext).getCacheBmp(book.pic_url);
			if(bmp != null && !bmp.isRecycled()){
				ImgLoader.getInstance(mContext).loadBmpOnImgView(book.pic_url, holder.bookPic);
			}else{
				holder.bookNameTV.setVisibility(View.VISIBLE);
				holder.bookNameTV.setText(book.name);
			}
		}
	}
	/**
	 * Applies to each cell the next time getView binds it.
	 */
	public void setDelMode(boolean bDel) {
		bDelMode = bDel;
	}

}
