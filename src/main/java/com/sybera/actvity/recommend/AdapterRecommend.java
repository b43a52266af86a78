/*
 * Binds a list of recommended apps to rows. The layout and view ids are looked up by name at run
 * time, and icons are loaded through an image cache. Rows are recycled through a ViewHolder kept
 * in the view's tag, and each bind sets a new click listener for that row's app.
 */
package com.sybera.actvity.recommend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnerel.android.core.models.imgcache.ImgCacheManager;
import com.obnerel.commonsurport.componet.postreport.util.YJRAnalysis;
import com.obnerel.commonsurport.resource.ResourceUtil;
import com.obnerel.commonsurport.util.SystemUitl;

import java.util.List;

/**
 * Rows of recommended apps (layout cs_item_recommend_layout, found by name): icon, name,
 * description and a button that reports the click and opens the app's download url.
 */
public class AdapterRecommend extends BaseAdapter {
	private Context mContext;
	private List<RecommendAppBean> mApps;
	private ImgCacheManager mImgCacheManager;

	public AdapterRecommend(Context context, List<RecommendAppBean> apps) {
		mContext = context;
		mApps = apps;
		mImgCacheManager = ImgCacheManager.create(context);
		// The launcher icon serves as the placeholder both while an app icon loads and when
		// loading fails.
		int icon = ResourceUtil.getDrawableId(context, "ic_launcher");
		mImgCacheManager.configLoadingImage(icon);
		mImgCacheManager.configLoadfailImage(icon);
	}

	@Override
	public int getCount() {
		return mApps.size();
	}

	@Override
	public Object getItem(int position) {
		return mApps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just row positions, so they change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with the parent but without attaching lets the row take its layout params
			// while the list adds the row itself.
			convertView = LayoutInflater.from(mContext).inflate(
					ResourceUtil.getLayoutId(mContext, "cs_item_recommend_layout"), parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(ResourceUtil.getId(mContext, "recommend_icon"));
			holder.name = (TextView) convertView.findViewById(ResourceUtil.getId(mContext, "recommend_name"));
			holder.desc = (TextView) convertView.findViewById(ResourceUtil.getId(mContext, "recommend_desc"));
			holder.btn = (Button) convertView.findViewById(ResourceUtil.getId(mContext, "recommend_btn"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listener is replaced on every bind, so a recycled row's button acts for the app it
		// shows now and not for the one it showed before.
		final RecommendAppBean app = mApps.get(position);
		holder.name.setText(app.appname);
		holder.desc.setText(app.describle);
		mImgCacheManager.display(holder.icon, app.logourl);
		holder.btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The package name is recorded as an ad click, then the download url opens in the
				// browser.
				YJRAnalysis.addAdClick(app.ad_pkg_name, mContext);
				SystemUitl.gotoBrowser(mContext, app.appurl);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView desc;
		Button btn;
	}
}
