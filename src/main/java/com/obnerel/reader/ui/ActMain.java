/*
 * Splash screen that shows a bundled welcome image and then any splash image URL saved by an
 * earlier run. Meanwhile a worker thread initialises analytics and ads, creates a barcode and
 * requests the plug configuration. The thread applies the network URLs, saves the new splash URL
 * for the next start, and posts the new image to the main thread through mHandler. It then calls
 * SystemUitl.sleep2second and opens ActTabhost whether or not the setup succeeded.
 */
package com.obnerel.reader.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import cc.briralix.A834.R;

import com.obsalor.JPushWorker;
import com.obnerel.android.core.models.imgcache.ImgCacheManager;
import com.obnerel.commonsurport.MLog;
import com.obnerel.commonsurport.componet.plugurl.PlugUrlGetter;
import com.obnerel.commonsurport.componet.postreport.util.YJRAnalysis;
import com.obnerel.commonsurport.componet.update.UpdateBean;
import com.obnerel.commonsurport.imgload.ImageDecoder;
import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.commonsurport.util.SystemUitl;
import com.obnerel.reader.MyApplication;
import com.obnerel.reader.util.AdUtil;
import com.obnerel.reader.util.Constants;
import com.obnerel.reader.util.NetWorkSetting;
import com.obnerel.reader.util.UiHelper;

public class ActMain extends Activity {
    private static final String TAG = "ActMain";
    ImgCacheManager mImgCacheManager;
    private JPushWorker jPushWorker;
    ImageView welcomeImg;
    /**
     * This Handler is created on the main thread when the activity is built, so the work it posts
     * runs there.
     */
    private Handler mHandler = new Handler();
    private SPDataUtil mSpDataUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_welcome);
        mSpDataUtil = new SPDataUtil(getApplicationContext());
        jPushWorker=new JPushWorker(getApplicationContext());
        jPushWorker.initPush();

        welcomeImg = (ImageView) findViewById(R.id.welcome_image);
        // This must run before init(), because the worker thread reads Constants.USERID, APPOID
        // and DEFAULT_URL_HOST, which are set here.
        initConstants(getApplicationContext());
        loadSplashPic();
        init();
    }

    private void loadSplashPic() {
        // The bundled image is shown at once and also set as the loading and failure image, so a
        // remote load that fails still shows it.
        Bitmap bmp = ImageDecoder.readResBitmap(R.drawable.welcome_bg, this);
        welcomeImg.setImageBitmap(bmp);
        mImgCacheManager = ImgCacheManager.create(getApplicationContext());
        if (bmp!=null && !bmp.isRecycled()){
            mImgCacheManager.configLoadingImage(bmp);
            mImgCacheManager.configLoadfailImage(bmp);
        }
        mImgCacheManager.configIsScale(false);
        // "SPLASH_URL" is written by the worker thread in init, so this shows the image URL from
        // the previous start. Empty values and the text "null" in any letter case are skipped.
        String picUrl = mSpDataUtil.getStringValue("SPLASH_URL");
        MLog.d(TAG,"picUrl="+picUrl);
        if (!NullUtil.isNull(picUrl)
                && !"null".equalsIgnoreCase(picUrl) && welcomeImg != null) {
            mImgCacheManager.display(welcomeImg,
                    picUrl);
        }

    }

    private void init() {
        // Network and file work run off the main thread, and the only UI update from here goes
        // through mHandler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                long start = System.currentTimeMillis();
                try {
                    YJRAnalysis.init(getApplicationContext(), Constants.USERID);
                    AdUtil.initAdList(getApplicationContext());
                    UiHelper.createBarcodeToSave(ActMain.this);
                    final UpdateBean config = PlugUrlGetter
                            .requestPlugUrlAndSave(getApplicationContext(),
                                    Constants.APPOID);
                    // An exception from any step, including a null config, skips the remaining
                    // steps in this block.
                    setAllUrl(config);
                    ((MyApplication) getApplicationContext())
                            .setPlugConfig(config);
                    mSpDataUtil.saveStringValue("SPLASH_URL", config.splashPicUrl);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!NullUtil.isNull(config.splashPicUrl)) {
                                mImgCacheManager.display(welcomeImg,
                                        config.splashPicUrl);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Failures are only logged, and execution continues below, so the app still
                    // moves on to ActTabhost.
                    MLog.w("", "", e);
                }

                // The start time and the current time are passed in. startTabHost then runs on
                // this worker thread.
                SystemUitl.sleep2second(start, System.currentTimeMillis());
                startTabHost();
            }
        }.start();
    }

    private void setAllUrl(UpdateBean config) {
        // The suffix defaults to the default_url_type resource and is replaced by the server value
        // unless that value is empty or exactly "null". This check is case-sensitive, unlike the
        // one in loadSplashPic.
        String urlSuffix = getString(R.string.default_url_type);
        if (!NullUtil.isNull(config.urlSuffix)
                && !"null".equals(config.urlSuffix)) {
            urlSuffix = config.urlSuffix;
        }
        NetWorkSetting.setUrl(getApplicationContext(), PlugUrlGetter
                .getPlugUrl(getApplicationContext(), Constants.DEFAULT_URL_HOST), urlSuffix);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // addActBegin here and addActEnd in onPause bracket each foreground period for analytics.
        YJRAnalysis.addActBegin();
    }

    @Override
    protected void onPause() {
        super.onPause();
        YJRAnalysis.addActEnd(this);
    }

    private void initConstants(Context context) {
        Constants.APPID = context.getString(R.string.appid);
        Constants.APPOID = context.getString(R.string.appoid);
        Constants.USERID = context.getString(R.string.userid);
        Constants.DEFAULT_URL_HOST = context
                .getString(R.string.default_url_host);
        Constants.SHARE_DOWNLOAD_URL = context
                .getString(R.string.share_download_url);

    }

    private void startTabHost() {
        // The splash finishes before ActTabhost starts, so BACK from the next screen does not
        // return to it.
        finish();
        Intent intent = new Intent();
        intent.setClass(this, ActTabhost.class);
        startActivity(intent);

    }
}
