/*
 * Shows the comments for one novel and lets a logged-in user post a new one. onCreate reads the
 * novel id and name from the launching Intent, binds the views and bottom ad banner, then starts a
 * worker thread that downloads comments and returns them through mHandler, so the list and adapter
 * are only changed on the main thread. Submitting runs summit's input checks, builds the request
 * from stored user data, and then calls doSummit, which sends it on a worker thread and closes the
 * screen once the server reports success.
 */
package com.obnerel.reader.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.briralix.A834.R;

import com.obnerel.commonsurport.componet.postreport.util.YJRAnalysis;
import com.obnerel.commonsurport.util.MathUtil;
import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.commonsurport.util.SystemUitl;
import com.obnerel.commonsurport.util.UIUtil;
import com.obnerel.reader.adapter.CommentAdapter;
import com.obnerel.reader.bean.CommentBean;
import com.obnerel.reader.bean.ResultBean;
import com.obnerel.reader.bean.SendCommentInfo;
import com.obnerel.reader.util.NetDataUtil;
import com.obnerel.reader.util.NetWorkSetting;
import com.obnerel.reader.util.UiHelper;
import com.sybera.Ad.AdStroeDatas;
import com.sybera.Ad.bean.AdInfo;
import com.sybera.Ad.bean.AdPosition;
import com.sybera.Ad.views.ADViewGallery;

import java.util.ArrayList;

/**
 * 小说评论界面
 */
public class ActBookComment extends Activity implements View.OnClickListener {

    /**
     * 显示评论的 ListView，从该窗口显示评论
     */
    private ListView mCommentListview;

    private LayoutInflater mInflater;

    EditText mCommentEdit;

    private CommentAdapter mAdapter;
    private int visibleItemCount;
    private int visibleLastIndex = 0;
    /**已经访问的页数**/
    private int mPage = 0;
    /**小说 ID**/
    private String mArticleID ;
    /**小说名**/
    private String mArticleName ;

    /**
     * Created in onCreate on the main thread, so every Runnable the worker threads post to it runs
     * on the main thread, where views and mComments may be changed.
     */
    private Handler mHandler;

    private ProgressBar mProgressBar;

    SPDataUtil mSpDataUtil ;
    /**
     * Read and written only on the main thread: set in doSummit before the worker starts and
     * cleared inside the posted result Runnable.
     */
    boolean bSummiting = false;

    // 数据缓冲类，从网络下载的数据先存储到 mComments，然后再显示到屏幕上
    private ArrayList<CommentBean> mComments;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_book_comment);
        mInflater = LayoutInflater.from(this);
        mHandler = new Handler();
        mSpDataUtil = new SPDataUtil(this);


        // Intent data must be read before init, which writes mArticleName into the title.
        // requestData must come after init, because its result Runnable fills mComments and
        // notifies mAdapter, both of which init creates.
        getIntentData();    //获取调用者需要的参数
        init();
        initAd();
        requestData(mArticleID);
        UiHelper.showBaiDuIconAD(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        YJRAnalysis.addActBegin();
    }

    @Override
    protected void onPause() {
        super.onPause();
        YJRAnalysis.addActEnd(this);
    }
    private void getIntentData()
    {
        // The id extra is read as an int and turned into a String for the request; when the Intent
        // has no such extra, the default yields "1012".
        mArticleID = getIntent().getIntExtra("book_article_Id", 1012)+ "";
        mArticleName = getIntent().getStringExtra("book_article_name");
    }

    public void init() {

        mCommentListview = (ListView) findViewById(R.id.book_comment_listview);
        mProgressBar = (ProgressBar) findViewById(R.id.book_comment_progressBar);
        Button summitBtn = (Button)findViewById(R.id.summit_comment_btn);
        TextView  bookNameTV = (TextView)findViewById(R.id.artcile_name_TV);
        mCommentEdit = (EditText) findViewById(R.id.comment_edit);

        bookNameTV.setText("《"+mArticleName + "》");
        summitBtn.setOnClickListener(this);

        mComments = new ArrayList<CommentBean>();
        // mComments is the list handed to the adapter; requestData appends to it and then calls
        // notifyDataSetChanged.
        mAdapter = new CommentAdapter(this, mComments);

        mCommentListview.setAdapter(mAdapter);
    }


    private void initAd(){
        ADViewGallery adviewGallery = (ADViewGallery)findViewById(R.id.ad_banner_layout);

        ArrayList<AdPosition> bottomAds = AdStroeDatas.getBottomAds();
        // The banner is made visible only when NullUtil.isNull reports the ad list as present;
        // otherwise it keeps its layout visibility.
        if (!NullUtil.isNull(bottomAds)){
            AdInfo adInfo = new AdInfo();
            // One position is picked by the index MathUtil.getRandomInt returns for the list size,
            // and its ad id is shown under the list_bottom tag.
            int index = MathUtil.getRandomInt(bottomAds.size());
            adInfo.adid = bottomAds.get(index).getPositionShowAdId();
            adviewGallery.setVisibility(View.VISIBLE);
            adviewGallery.showAd(getApplicationContext(),adInfo,"list_bottom");
        }
    }


    /**
     *
     * @param articleID 小说的ID。我们是根据小说的 ID 去网络上获取相应的评论信息的
     */
    private void requestData(final String articleID) {

        new Thread(){
            @Override
            public void run() {
                super.run();
                final ArrayList<CommentBean> comments = NetDataUtil.getBookComments(ActBookComment.this, NetWorkSetting.GET_COMMENT_URL, articleID);

                mHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        mComments.addAll(

                                comments
                        );
                        mAdapter.notifyDataSetChanged();

                        // The progress bar stays up until this first result arrives and is then
                        // swapped for the list.
                        showCommentListview();

                    }
                });

            }
        }.start();

    }

    private void showCommentListview() {
        mProgressBar.setVisibility(View.GONE);
        mCommentListview.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.summit_comment_btn:
                summit(mCommentEdit.getText().toString());
                break;
        }
    }

    private void summit(String msg) {

        // An empty message is rejected before login is checked, and nothing is sent unless both
        // checks pass.
        if (NullUtil.isNull(msg))
        {
            UIUtil.showToast(getApplicationContext(),"评论内容不能为空！");
        }
        else if (!UiHelper.isLogined(getApplicationContext()))
        {
            UIUtil.showToast(getApplicationContext(),"请先在 个人中心 登录！");
        }
        else
        {
            final SendCommentInfo sendCommentInfo = new SendCommentInfo();
            sendCommentInfo.arcid = mArticleID;
            sendCommentInfo.arctitle = mArticleName;
            // The sender's identity comes from the userId and userName entries in SPDataUtil, not
            // from this screen.
            sendCommentInfo.userid = mSpDataUtil.getStringValue("userId");
            sendCommentInfo.uname = mSpDataUtil.getStringValue("userName");
            sendCommentInfo.msg = msg;

            doSummit(sendCommentInfo);
        }

    }

    private void doSummit(final SendCommentInfo sendCommentInfo) {

        // This flag guards against double submission; it is set before the worker thread starts.
        if (!bSummiting) {
            bSummiting = true;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    final ResultBean resultBean = NetDataUtil.sendComment(ActBookComment.this, NetWorkSetting.ADD_COMMENT_URL, sendCommentInfo);
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {

                            // Either field can signal success, compared ignoring case. Calling
                            // equalsIgnoreCase on the literals means a null message or reason
                            // counts as no match instead of throwing. On success the keyboard is
                            // hidden before finish closes the screen.
                            if ("success".equalsIgnoreCase(resultBean.message) || "ok".equalsIgnoreCase(resultBean.reason)) {
                                UIUtil.showToast(ActBookComment.this, "评论成功!");
                                SystemUitl.hideInputMethod(getApplicationContext(),mCommentEdit);
                                finish();
                            }
                            // The flag is cleared whatever the outcome, so after a failed send the
                            // user can press submit again.
                            bSummiting = false;

                        }
                    });
                }
            }.start();
        }
    }


}
