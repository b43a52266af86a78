/*
 * Lists CommentBean entries as rows showing the poster, the formatted post time, the text, the
 * source book title and a picture. Rows are recycled through a ViewHolder kept in each view's tag.
 * Every bind goes through showComment, which fills the text fields and asks the adapter's
 * ImgCacheManager to load the picture from its URL into the row's image.
 */
package com.obnerel.reader.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.briralix.A834.R;

import com.obnerel.android.core.models.imgcache.ImgCacheManager;
import com.obnerel.commonsurport.MLog;
import com.obnerel.commonsurport.util.StringUtil;
import com.obnerel.reader.bean.CommentBean;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

    private static final String TAG = "CommentAdapter";
    private Context mContext;
    private List<CommentBean> comments;
    private ImgCacheManager mImgCacheManager;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    public CommentAdapter(Context mContext, List<CommentBean> comments) {
        this.mContext = mContext;
        this.comments = comments;
        // One image cache manager serves every row of this adapter, configured with no loading or
        // failure image and with scaling turned off.
        mImgCacheManager = ImgCacheManager.create(mContext);
        mImgCacheManager.configLoadingImage(null);
        mImgCacheManager.configLoadfailImage(null);
        mImgCacheManager.configIsScale(false);
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MLog.i(TAG, "getview() position = " + position);
        CommentBean commentItem = comments.get(position);

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_comment, null);

            holder.commentAuthorTV = (TextView) convertView
                    .findViewById(R.id.comment_author_TV);
            holder.commentTimeTV = (TextView) convertView
                    .findViewById(R.id.comment_time_TV);
            holder.commentContentTV = (TextView) convertView
                    .findViewById(R.id.comment_content_TV);
            holder.comeFromTV = (TextView) convertView
                    .findViewById(R.id.comefrom_TV);
            holder.commentIcon = (ImageView) convertView
                    .findViewById(R.id.comment_icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // All field binding happens in showComment, for new and recycled rows alike.
        showComment(holder, commentItem);

        return convertView;
    }

    private void showComment(ViewHolder holder, CommentBean item) {
        holder.commentAuthorTV.setText(item.poster);
        // posttime is in seconds and the formatter expects milliseconds; the long literal keeps
        // the multiplication from overflowing int.
        holder.commentTimeTV.setText(StringUtil.getFormatDateTime_HH_MM(item.posttime * 1000L));
        holder.commentContentTV.setText(item.posttext);
        // The source line wraps the article name in Chinese book-title marks, for example
        // "出自:《Name》".
        holder.comeFromTV.setText("出自:《" + item.articlename + "》");
        // The default cover is set first so that a recycled row does not go on showing the
        // previous comment's picture while the new one is requested.
        holder.commentIcon.setImageResource(R.drawable.book_cover);
        mImgCacheManager.display(holder.commentIcon, item.picUrl);

    }

    class ViewHolder {
        TextView commentAuthorTV;
        TextView commentContentTV;
        ImageView commentIcon;
        TextView commentTimeTV;
        TextView comeFromTV;
    }
}
