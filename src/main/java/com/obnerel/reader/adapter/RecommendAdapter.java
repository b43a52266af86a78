/*
 * Fills a recommendation list in which each BookWeb entry is either a book or an advertisement,
 * chosen per row by its adtype field. Every row inflates one layout holding both a book content
 * area and an ADViewListItem, and getView shows one and hides the other. Book rows get their
 * covers through an ImgCacheManager with a placeholder image. When SPDataUtil reports
 * PREFERENCE_SAVE_FLUX as true, only the placeholder is shown.
 */
package com.obnerel.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.briralix.A834.R;

import com.obnerel.android.core.models.imgcache.ImgCacheManager;
import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.reader.bean.BookWeb;
import com.sybera.Ad.bean.AdInfo;
import com.sybera.Ad.views.ADViewListItem;

import java.util.List;

public class RecommendAdapter extends BaseAdapter {

    private static final String TAG = "RecommendAdapter";
    private Context mContext;
    private List<BookWeb> mIndexList;
    ImgCacheManager mImgCacheManager;
    SPDataUtil mSpDataUtil;

    public RecommendAdapter(Context mContext, List<BookWeb> bookList) {
        this.mContext = mContext;
        this.mIndexList = bookList;
        // The same placeholder cover is used while a picture loads and when loading fails, and
        // images are not scaled.
        this.mImgCacheManager = ImgCacheManager.create(mContext);
        mImgCacheManager.configLoadingImage(R.drawable.book_cover_no);
        mImgCacheManager.configLoadfailImage(R.drawable.book_cover_no);
        mImgCacheManager.configIsScale(false);

        // The flag is read again on every book-row bind, so a change to it applies to rows bound
        // afterwards.
        mSpDataUtil = new SPDataUtil(mContext);
    }

    @Override
    public int getCount() {
        return mIndexList.size();
    }

    @Override
    public Object getItem(int position) {
        return mIndexList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookWeb bookWeb = mIndexList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_listview, null);

            holder.bookNameTV = (TextView) convertView
                    .findViewById(R.id.book_name_TV);
            holder.authorNameTV = (TextView) convertView
                    .findViewById(R.id.author_name_TV);
            holder.bookClassTV = (TextView) convertView
                    .findViewById(R.id.book_class_TV);
            holder.briefTV = (TextView) convertView.findViewById(R.id.brief_TV);
            holder.icon = (ImageView) convertView.findViewById(R.id.book_cover_img);
            holder.content_layout = (RelativeLayout) convertView
                    .findViewById(R.id.content_layout);
            holder.adViewListItem = (ADViewListItem) convertView
                    .findViewById(R.id.ad_listitem);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 列表项为广告时显示广告，否则显示书籍
        if (!NullUtil.isNull(bookWeb.adtype)
                && "ad".equals(bookWeb.adtype.trim())) {
            // BookWeb is passed where AdInfo is expected, so each BookWeb is itself an AdInfo and
            // carries adPosType.
            showAd(holder, bookWeb);
        } else {
            showBook(holder, bookWeb);
        }

        return convertView;
    }


    private void showBook(ViewHolder holder, BookWeb item) {
        if (item == null) {
            return;
        }

        // Rows are recycled between ads and books, so each branch sets the visibility of both
        // areas.
        holder.adViewListItem.setVisibility(View.GONE);
        holder.content_layout.setVisibility(View.VISIBLE);
        holder.bookNameTV.setText(item.articlename);
        holder.bookClassTV.setText("[" + item.shortname + "]");
        holder.authorNameTV.setText("作者:" + item.author);

        // When NullUtil.isNull rejects intro, the brief is cleared so a recycled row drops the
        // previous book's text.
        if (!NullUtil.isNull(item.intro)) {
            holder.briefTV.setText(item.intro.trim());
        } else {
            holder.briefTV.setText("");
        }

        // The placeholder is set before any load, so the old cover of a recycled row is replaced
        // at once. With PREFERENCE_SAVE_FLUX true, nothing else is loaded.
        holder.icon.setImageResource(R.drawable.book_cover_no);
        if (!mSpDataUtil.getBooleanValue("PREFERENCE_SAVE_FLUX")) {
            mImgCacheManager.configLoadingImage(R.drawable.book_cover_no);
            mImgCacheManager.configLoadfailImage(R.drawable.book_cover_no);

            mImgCacheManager.display(holder.icon, item.picUrl);
        }

    }

    private void showAd(ViewHolder holder, AdInfo adInfo) {
        holder.adViewListItem.setVisibility(View.VISIBLE);
        // The ad view gets the context, the entry and its position type, and ADViewListItem
        // decides how to render it.
        holder.adViewListItem.showAd(mContext, adInfo, adInfo.adPosType);
        holder.content_layout.setVisibility(View.GONE);
    }

    class ViewHolder {
        TextView bookNameTV;
        TextView authorNameTV;
        TextView bookClassTV;
        TextView briefTV;
        ImageView icon;
        ADViewListItem adViewListItem;
        RelativeLayout content_layout;
    }

}
