/*
 * Binds a list of BookWeb entries to gallery cells, showing either an ad view or a cover image for
 * each entry. getView reuses recycled views through a ViewHolder kept as the view's tag. It then
 * sends each entry by its adtype field to showAd or showGalleryItem, and each of those shows one
 * child and hides the other.
 */
package com.obnerel.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cc.briralix.A834.R;

import com.obnerel.commonsurport.imgload.ImgLoader;
import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.reader.bean.BookWeb;
import com.sybera.Ad.bean.AdInfo;
import com.sybera.Ad.views.ADViewGallery;

import java.util.List;

public class RecommendGalleryAdapter extends BaseAdapter{
	private List<BookWeb> mList;
	private Context mContext;
	SPDataUtil mSpDataUtil;	
	
	class ViewHolder {
		ImageView itemImg;
		ADViewGallery adview_gallery_layout;
	}
	
	public RecommendGalleryAdapter(Context context, List<BookWeb> list) {
		mContext = context;
		mList = list;
		mSpDataUtil = new SPDataUtil(mContext);
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Out-of-range positions get a blank View instead of an exception; with three entries,
		// position 3 fails 3 > 2 and returns an empty view.
		if((position < 0) || (position > (mList.size() - 1))) {
			convertView = new View(mContext);
			return convertView;
		}		
		
		final BookWeb bookWeb = mList.get(position);
		ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gallery, null);
			holder.itemImg = (ImageView) convertView.findViewById(R.id.gallery_item_img);
			holder.adview_gallery_layout = (ADViewGallery) convertView.findViewById(R.id.adview_gallery);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Resets the placeholder so a recycled cell does not keep the previous entry's cover while
		// loading, or when loading is skipped.
		holder.itemImg.setImageResource(R.drawable.gallery);
		
		if("ad".equals(bookWeb.adtype)) {
			showAd(bookWeb, holder);
		} else {
			showGalleryItem(bookWeb, holder);
		}
		
		return convertView;
	}

	/**
	 * Called with a BookWeb, so BookWeb extends AdInfo; the ad position type is read from that
	 * same object.
	 */
	private void showAd(AdInfo adInfo, ViewHolder holder) {
		holder.adview_gallery_layout.setVisibility(View.VISIBLE);
		holder.adview_gallery_layout.showAd(mContext, adInfo, adInfo.adPosType);
		holder.itemImg.setVisibility(View.GONE);
	}

	private void showGalleryItem(BookWeb bookWeb, ViewHolder holder) {
		holder.adview_gallery_layout.setVisibility(View.GONE);
		holder.itemImg.setVisibility(View.VISIBLE);

		// When this stored boolean is true, nothing is downloaded and the placeholder stays.
		if( ! mSpDataUtil.getBooleanValue("PREFERENCE_SAVE_FLUX")) {
			ImgLoader.getInstance(mContext).loadBmpOnImgView(bookWeb.picUrl, holder.itemImg);
		}
	}
}
