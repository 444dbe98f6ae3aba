/*
 * Runs a shake-to-browse screen: each shake plays a sound and a split-panel animation, then asks
 * the app context for one news picture of type NEW_TYPE and shows its title, author, wall image
 * and picture. Every request goes through AppContext with a tag string ("RequestPicture",
 * "RequestGongYi", "Zan", "Report", "RequestJilu"), and callback branches on those same tags,
 * parses the JSON "result" array with Gson and posts the first item to the handler under a what
 * code from 0 to 5. The handler updates the views, closes the loading dialog and restarts the
 * shake listener, which the shake and the zan and report clicks stop while a request is pending.
 * Liking an item feeds a charity total and completion percentage, fetched at start and again after
 * each successful zan.
 */
package com.elmelor.didi.activities;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmelor.appexception.AppException;
import com.elmelor.didi.R;
import com.elmelor.didi.data.DataModel;
import com.elmelor.didi.data.mo.NewsResult;
import com.elmelor.didi.data.mo.UploadJiluResult;
import com.elmelor.didi.data.mo.ZanResult;
import com.elmelor.didi.main.AppContext;
import com.elmelor.didi.util.ConfigTools;
import com.elmelor.didi.util.DateUtil;
import com.elmelor.didi.util.InternetConnection;
import com.elmelor.didi.util.Log;
import com.elmelor.didi.util.ScreenManager;
import com.elmelor.didi.util.StringUtil;
import com.elmelor.interpolator.ShakeListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureActivity extends SuperActivity implements OnClickListener {

    private static final String TAG = "PictureActivity";
    /**
     * Record kinds passed as the last argument of requestJilu: a plain view, a zan and a report
     * each send a different one.
     */
    private static final String TYPE_BROWSING_HISTORY = "1";
    private static final String TYPE_ZAN = "2";
    private static final String TYPE_REPORT = "3";
    private static final String TYPE_GONGYI_ZAN = "4";
    /**
     * News type sent with every shake request to requestOneNew.
     */
    private static final String NEW_TYPE = "204";
    /**
     * Share of the screen height given to the top area, e.g. a 1920 px tall screen gives
     * (int)(1920 * 0.75) = 1440 px.
     */
    private static final float PIC_HEIGHT_WEIGHT = 3.0f / 4;
    /**
     * Login id and md5 read from config in initData; an empty id means not logged in, which blocks
     * the shake request, zan and report.
     */
    private String mStrId;
    private String mStrMd5;
    private String mStrNewType;
    private String mPictureUrl;
    /**
     * Id of the item on screen; zan, report and view records are all sent against it.
     */
    private String mNewsId;
    /**
     * Set by every charity reply, even one with an empty station; zan clicks do nothing while it
     * is null.
     */
    private String mGongYiId;
    private Vibrator mVibrator;
    private Animation mAnimationOne;
    private AppContext mAppContext;
    private RelativeLayout mImgUp;
    private RelativeLayout mImgDn;
    private RelativeLayout mRelInitUp;
    private TextView mTvDate;
    private TextView mTvDayOfWeek;
    private RelativeLayout mRelMusicTop;
    private ImageView mIvPhotoWall;
    private RelativeLayout mRelMusicBack;
    private TextView mTvTitle;
    private TextView mTvOuther;
    private RelativeLayout mRelPicture;
    private ImageView mIvPicture;
    private TextView mTvActivity;
    private TextView mTvCompleteness;
    private TextView mTvZan;
    private TextView mTvReport;
    private TextView mTvOne;
    private TextView mTvYiZan;
    private TextView mTvNewsType;

    private ShakeListener mShakeListener = null;// 摇一摇
    private SoundPool sndPool;
    /**
     * Written by the sound-loading thread and read on the main thread when a shake plays a sound,
     * hence the concurrent map; key 0 is the shake sound and key 1 the match sound.
     */
    private ConcurrentHashMap<Integer, Integer> soundPoolMap = new ConcurrentHashMap<>();
    protected Bitmap mBitmap;
    /**
     * Time of the last successful zan, used for the 60 second cooldown; cleared when a new picture
     * arrives so the new item can be liked at once.
     */
    private Date mZanDate;
    private NewsResult mNewsResult;
    /**
     * One decimal for the charity total, e.g. 12.34 shows as "12.3"; the second format gives two
     * decimals for the percentage.
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("0.0");
    private DecimalFormat mDecimalFormat2 = new DecimalFormat("0.00");
    /**
     * Charity total parsed from the latest charity reply; stays null until a reply parses, so the
     * local 0.1 increment is skipped before then.
     */
    private Double mDoubleYiZan;
    /**
     * Created as a field on the main thread, so handleMessage runs there and can touch views;
     * callback posts every parsed result here.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg != null) {
                Log.e(TAG, "==========msg.what:" + msg.what);
                switch (msg.what) {
                    // Failure path: close the dialog and listen for shakes again so the user can
                    // retry.
                    case 0:// 无数据或者数据格式转换失败
                        closeLoadingDialg();
                        mVibrator.cancel();
                        mShakeListener.start();
                        break;
                    case 1:// 摇一摇获取到新的图片
                        Log.e(TAG, "==========111111111111:");
                        // A new item resets the zan cooldown.
                        mZanDate = null;
                        mVibrator.cancel();
                        mShakeListener.start();
                        NewsResult newsResult = (NewsResult) msg.obj;
                        String strStation = newsResult.getStation();
                        // The dialog stays up one more second after the reply, whether or not the
                        // station is set.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                closeLoadingDialg();
                            }
                        }, 1000);
                        Log.e(TAG, "==========strStation:" + strStation);
                        Log.e(TAG, "==========author:" + newsResult.getAuthor());
                        // Only a non-empty station updates the screen; otherwise the previous item
                        // stays shown.
                        if (strStation != null && !strStation.equals("")) {
                            mTvTitle.setText(newsResult.getTitle());
                            mTvOuther.setText(newsResult.getAuthor());
                            mPictureUrl = newsResult.getPic();
                            mNewsId = newsResult.getId();
                            Log.e(TAG, "mPictureUrl:" + mPictureUrl);
                            String wallUrl = newsResult.getWall();
                            // A wall URL equal to this fixed address shows the bundled photo-wall
                            // drawable; any other value, null included, goes to the image loader.
                            if (!"http://wall.example".equals(wallUrl)) {
                                ImageLoader.getInstance().displayImage(wallUrl, mIvPhotoWall);
                            } else {
                                mIvPhotoWall.setImageResource(R.drawable.ic_photo_wall);
                            }
                            ImageLoader.getInstance().displayImage(mPictureUrl, mIvPicture);
                            // Records the view of the new item; its reply arrives as what code 5.
                            mAppContext.requestJilu(PictureActivity.this, mStrId, mStrMd5, mNewsId, "RequestJilu"
                                    , TYPE_BROWSING_HISTORY);
                        }
                        break;
                    case 2:// 获取服务器当前公益活动数据
                        Log.e(TAG, "==========2222222:");
                        NewsResult gongYiResult = (NewsResult) msg.obj;
                        String strGYStation = gongYiResult.getStation();
                        // Stored before the station check, so even a reply with an empty station
                        // can enable zan clicks.
                        mGongYiId = gongYiResult.getId();
                        Log.e(TAG, "=========strGYStation:" + strGYStation);
                        if (strGYStation != null && !strGYStation.equals("")) {
                            Log.e(TAG, "gongYiResult.getTitle():" + gongYiResult.getTitle());
                            try {
                                Log.e(TAG, "==========2222222===1111111111");
                                mTvActivity.setText(gongYiResult.getTitle());
                                String strYiZan = gongYiResult.getYizan();
                                Log.e(TAG, "==========strYiZan:" + strYiZan);
                                // Double.valueOf throws on a null or non-numeric string; the catch
                                // below then leaves the previous text in place.
                                mDoubleYiZan = Double.valueOf(strYiZan);
                                double dJinE = Double.valueOf(gongYiResult.getJine());
                                // Percentage truncated to two decimals: yizan 12.3 and jine 1000
                                // give (int)(0.0123 * 10000) = 123, then 123 / 100 = 1.23, shown
                                // as "1.23%".
                                int zan = (int) (((mDoubleYiZan / dJinE) * 10000));
                                double dZan = (double) zan / 100;
                                mTvCompleteness.setText(mDecimalFormat2.format(dZan) + "%");
                                mTvYiZan.setText(mDecimalFormat.format(mDoubleYiZan) + "");
                            } catch (Exception e) {
                                Log.e(TAG, "==========eeeeeeeeeeeeeeeeee:");
                                e.printStackTrace();
                            }
                        }

                        break;
                    case 3:// 点赞服务器记录
                        Log.e(TAG, "==========3333333333:");
                        mVibrator.cancel();
                        mShakeListener.start();
                        ZanResult zanResult = (ZanResult) msg.obj;
                        String strZanStation = zanResult.getStation();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                closeLoadingDialg();
                            }
                        }, 1000);
                        Log.e(TAG, "==========strZanStation:" + strZanStation);
                        // Only the exact station "success" counts; anything else shows the server
                        // message.
                        if (strZanStation != null && strZanStation.equals("success")) {
                            mTvOne.setVisibility(View.VISIBLE);
                            mTvOne.startAnimation(mAnimationOne);
                            // Starts the 60 second cooldown checked in onClick.
                            mZanDate = new Date();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mTvOne.setVisibility(View.GONE);
                                    // One second after the zan, the animated view hides and the
                                    // shown total rises by 0.1 locally, e.g. 12.3 becomes "12.4",
                                    // unless no charity reply has given a total yet.
                                    if (mDoubleYiZan != null) {
                                        mDoubleYiZan = mDoubleYiZan + 0.1;
                                        mTvYiZan.setText(mDecimalFormat.format(mDoubleYiZan) + "");
                                    }
                                    // Fetches the charity data again so the local increment is
                                    // replaced by the server figure when it arrives as what code
                                    // 2.
                                    mAppContext.requestLatestGongYi(PictureActivity.this, mStrId, mStrMd5, "RequestGongYi");
                                }
                            }, 1000);
                            Toast.makeText(PictureActivity.this, "点赞成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(PictureActivity.this, zanResult.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        break;
                    case 4:// 举报服务器记录
                        Log.e(TAG, "==========44444444:");
                        mVibrator.cancel();
                        // Report replies restart shake listening like zan replies, since onClick
                        // stopped it before sending.
                        mShakeListener.start();
                        ZanResult reportResult = (ZanResult) msg.obj;
                        String strReportStation = reportResult.getStation();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                closeLoadingDialg();
                            }
                        }, 1000);
                        Log.e(TAG, "==========strReportStation:" + strReportStation);
                        if (strReportStation != null && strReportStation.equals("success")) {
                            Toast.makeText(PictureActivity.this, "举报成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(PictureActivity.this, reportResult.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        break;
                    case 5:// 上传浏览记录
                        Log.e(TAG, "==========5555555:");
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                closeLoadingDialg();
                            }
                        }, 1000);
                        // The view-record reply is only logged; nothing on screen changes.
                        UploadJiluResult uploadJiluResult = (UploadJiluResult) msg.obj;
                        Log.e(TAG, "上传浏览记录" + uploadJiluResult.getMessage());

                        break;
                    default:
                        // Unknown codes still close the dialog after the same one second delay.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                closeLoadingDialg();
                            }
                        }, 1000);
                        break;
                }
            }
        }

        ;

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findView must run before setListener and initData, which both use the views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_picture);
        // Paired with the pop in onClick for relMusicBack, which removes the current activity from
        // the same screen stack.
        ScreenManager.getScreenManager().pushActivity(this);
        // Called before initData, which reads id and md5 through ConfigTools.
        ConfigTools.getSharedPreferences(this);
        // Item handed in by the caller; when present, initData shows it at once instead of waiting
        // for a shake.
        mNewsResult = (NewsResult) getIntent().getSerializableExtra("newsdetail");
        findView();
        setListener();
        initData();
    }

    @Override
    public void findView() {
        mTvDate = (TextView) findViewById(R.id.tvDate);
        mTvDayOfWeek = (TextView) findViewById(R.id.tvDayOfWeek);
        mRelMusicTop = (RelativeLayout) findViewById(R.id.relMusicTop);
        mIvPhotoWall = (ImageView) findViewById(R.id.ivPhotoWall);
        mRelMusicBack = (RelativeLayout) findViewById(R.id.relMusicBack);
        mImgUp = (RelativeLayout) findViewById(R.id.shakeImgUp);
        mImgDn = (RelativeLayout) findViewById(R.id.shakeImgDown);
        mRelInitUp = (RelativeLayout) findViewById(R.id.relInitUp);
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mTvOuther = (TextView) findViewById(R.id.tvOuther);
        mRelPicture = (RelativeLayout) findViewById(R.id.relPicture);
        mIvPicture = (ImageView) findViewById(R.id.ivPicture);
        mTvActivity = (TextView) findViewById(R.id.tvActivity);
        mTvCompleteness = (TextView) findViewById(R.id.tvCompleteness);
        mTvZan = (TextView) findViewById(R.id.tvZan);
        mTvReport = (TextView) findViewById(R.id.tvReport);
        mTvOne = (TextView) findViewById(R.id.tv_one);
        mTvYiZan = (TextView) findViewById(R.id.tvYiZan);
        mTvNewsType = (TextView) findViewById(R.id.tvNewsType);
        // The shared font is applied only if it has been loaded; otherwise the views keep the
        // theme font.
        if (DataModel.TF_CORESANS_FONT != null) {
            mTvDate.setTypeface(DataModel.TF_CORESANS_FONT);
            mTvDayOfWeek.setTypeface(DataModel.TF_CORESANS_FONT);
            mTvTitle.setTypeface(DataModel.TF_CORESANS_FONT);
            mTvOuther.setTypeface(DataModel.TF_CORESANS_FONT);
            mTvActivity.setTypeface(DataModel.TF_CORESANS_FONT);
            mTvCompleteness.setTypeface(DataModel.TF_CORESANS_FONT);
            mTvZan.setTypeface(DataModel.TF_CORESANS_FONT);
            mTvReport.setTypeface(DataModel.TF_CORESANS_FONT);
            mTvOne.setTypeface(DataModel.TF_CORESANS_FONT);
            mTvYiZan.setTypeface(DataModel.TF_CORESANS_FONT);
            mTvNewsType.setTypeface(DataModel.TF_CORESANS_FONT);
        }
    }

    @Override
    public void setListener() {
        mIvPicture.setOnClickListener(this);
        mRelMusicBack.setOnClickListener(this);
        // Shake detection starts here; onResume and onPause resume and pause it, and handler
        // callbacks restart it after each request.
        mShakeListener = new ShakeListener(this);
        mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
            @Override
            public void onShake() {
                startAnim(); // 开始 摇一摇手掌动画
                // Stopped so further shakes are ignored until a reply, a failure or a missing
                // login restarts it.
                mShakeListener.stop();
                // A shake before the sounds have loaded plays nothing.
                playLoadedSound(sndPool, soundPoolMap, 0, 1.2f);
                // The request waits 500 ms, so the match sound and the network call come after the
                // panel animation has begun.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        playLoadedSound(sndPool, soundPoolMap, 1, 1f);
                        // Hides the initial panel from the first shake on, even if the request is
                        // then refused.
                        mRelInitUp.setVisibility(View.GONE);
                        if (InternetConnection.isConnectedToInternet(PictureActivity.this)) {
                            // No login id: nothing is requested and shakes are accepted again
                            // right away.
                            if (mStrId.equals("")) {
                                Log.v(TAG, "未登录！");
                                mVibrator.cancel();
                                mShakeListener.start();
                            } else {
                                // The dialog is closed by the handler, one second after the
                                // "RequestPicture" reply lands as code 1 or at once on failure as
                                // code 0.
                                onCreateDialog(LOADING_DIALOG).show();
                                mAppContext.requestOneNew(PictureActivity.this, mStrId, mStrMd5, "RequestPicture", NEW_TYPE);
                            }
                        } else {
                            Toast.makeText(PictureActivity.this, "未连接到网络！", Toast.LENGTH_SHORT).show();
                            mVibrator.cancel();
                            mShakeListener.start();
                        }
                    }

                }, 500);
            }
        });
        mTvZan.setOnClickListener(this);
        mTvReport.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Animation played on the one-point view after a successful zan.
        mAnimationOne = AnimationUtils.loadAnimation(this, R.anim.nn);
        mAppContext = (AppContext) getApplication();
        mTvDate.setText(DateUtil.StringYearMonthDay());
        mTvDayOfWeek.setText(DateUtil.StringDayOfWeek());
        // Fixes the top area to three quarters of the screen height using PIC_HEIGHT_WEIGHT.
        mRelMusicTop.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (DataModel.screenHeight * PIC_HEIGHT_WEIGHT)));
        mVibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
        // Sound loading starts on its own thread; shakes before it finishes find no entry in
        // soundPoolMap.
        loadSound();
        // Missing config values fall back to "", which the later login checks treat as not logged
        // in.
        mStrId = ConfigTools.getConfigValue("id", "");
        mStrMd5 = ConfigTools.getConfigValue("md5", "");
        // Charity data is requested on every start, even with an empty id, so the totals can fill
        // in before any shake.
        mAppContext.requestLatestGongYi(PictureActivity.this, mStrId, mStrMd5, "RequestGongYi");
        if (mNewsResult != null) {
            mRelInitUp.setVisibility(View.GONE);
            mTvTitle.setText(mNewsResult.getTitle());
            mTvOuther.setText(mNewsResult.getAuthor());
            mPictureUrl = mNewsResult.getPic();
            mNewsId = mNewsResult.getId();
            Log.e(TAG, "mPictureUrl:" + mPictureUrl);
            String wallUrl = mNewsResult.getWall();
            if (!"http://wall.example".equals(wallUrl)) {
                ImageLoader.getInstance().displayImage(wallUrl, mIvPhotoWall);
            } else {
                mIvPhotoWall.setImageResource(R.drawable.ic_photo_wall);
            }
            ImageLoader.getInstance().displayImage(mPictureUrl, mIvPicture);
            // Records the view of the passed-in item, the same as a shake result does.
            mAppContext.requestJilu(this, mStrId, mStrMd5, mNewsId, "RequestJilu", TYPE_BROWSING_HISTORY);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivPicture:
                Intent intent = new Intent();
                // Passes the current picture URL; before any item is shown it is null.
                intent.putExtra("picUrl", mPictureUrl);
                intent.setClass(this, EnlargeImageActivity.class);
                startActivity(intent);
                break;
            case R.id.tvZan:
                if (mGongYiId == null) {
                    return;
                }
                if (InternetConnection.isConnectedToInternet(PictureActivity.this)) {
                    // Cooldown uses whole seconds by integer division: 60999 ms gives 60 and is
                    // refused, 61000 ms gives 61 and is allowed.
                    if (mZanDate != null) {
                        Date currentDate = new Date();
                        long timeDifference = currentDate.getTime() - mZanDate.getTime();
                        Log.e(TAG, "=============timeDifference:" + timeDifference);
                        if ((timeDifference / 1000) <= 60) {
                            Toast.makeText(PictureActivity.this, "此文章您已赞！请赞后60s再赞或摇一摇欣赏其它文章！", Toast
                                    .LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // Not logged in: nothing is sent and the user gets only a log line.
                    if (mStrId.equals("")) {
                        Log.v(TAG, "未登录！");
                    } else {
                        onCreateDialog(LOADING_DIALOG).show();
                        // Shakes are paused until the zan reply arrives as code 3 or a failure as
                        // code 0.
                        mShakeListener.stop();
                        // The zan is recorded against the item on screen, not the charity id.
                        mAppContext.requestJilu(PictureActivity.this, mStrId, mStrMd5, mNewsId, "Zan",
                                TYPE_ZAN);
                    }
                } else {
                    Toast.makeText(PictureActivity.this, "未连接到网络！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tvReport:
                if (InternetConnection.isConnectedToInternet(PictureActivity.this)) {
                    if (mStrId.equals("")) {
                        Log.v(TAG, "未登录！");
                    } else {
                        onCreateDialog(LOADING_DIALOG).show();
                        // Paused the same way as for zan; the handler restarts listening on code 4
                        // or 0.
                        mShakeListener.stop();
                        mAppContext.requestJilu(PictureActivity.this, mStrId, mStrMd5, mNewsId, "Report",
                                TYPE_REPORT);
                    }
                } else {
                    Toast.makeText(PictureActivity.this, "未连接到网络！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.relMusicBack:
                // Pops the current activity from the stack it was pushed onto in onCreate before
                // finishing.
                ScreenManager.getScreenManager().popActivity(ScreenManager.getScreenManager().currentActivity());
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mShakeListener.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mShakeListener.pause();
    }

    private void loadSound() {
        // Pool of at most two simultaneous streams on the system audio stream.
        sndPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
        new Thread() {
            @Override
            public void run() {
                try {
                    // If the first load throws IOException, the second is not attempted and
                    // neither key is stored.
                    soundPoolMap.put(0, loadAssetSound(sndPool, "sound/shake_sound_male.mp3"));
                    soundPoolMap.put(1, loadAssetSound(sndPool, "sound/shake_match.mp3"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }.start();
    }

    /**
     * The upper panel moves up by half its own height in the first second, then a second
     * translation runs over the next second; the lower panel makes the mirror moves over the same
     * two seconds.
     */
    public void startAnim() {// 摇一摇触发事件
        AnimationSet animup = new AnimationSet(true);
        TranslateAnimation mytranslateanimup0 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -0.5f);
        mytranslateanimup0.setDuration(1000);
        TranslateAnimation mytranslateanimup1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mytranslateanimup1.setDuration(1000);
        // The offset makes the second move start when the first ends, at 1000 ms.
        mytranslateanimup1.setStartOffset(1000);
        animup.addAnimation(mytranslateanimup0);
        animup.addAnimation(mytranslateanimup1);
        mImgUp.startAnimation(animup);

        AnimationSet animdn = new AnimationSet(true);
        TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mytranslateanimdn0.setDuration(1000);
        TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -0.5f);
        mytranslateanimdn1.setDuration(1000);
        mytranslateanimdn1.setStartOffset(1000);
        animdn.addAnimation(mytranslateanimdn0);
        animdn.addAnimation(mytranslateanimdn1);
        mImgDn.startAnimation(animdn);

    }

    // back事件
    public void shake_activity_back(View v) {
        finish();
    }

    @Override
    public boolean callback(String type, int position, Object obj, AppException appException) {
        Log.e(TAG, "======type:" + type + " obj" + obj);
        String result = "";
        String strJsonObject = "";
        try {
            // A non-String obj throws ClassCastException and ends as code 0; a null obj passes the
            // cast and fails the empty check below.
            result = (String) obj;
        } catch (Exception e1) {
            e1.printStackTrace();
            handler.sendEmptyMessage(0);
            return false;
        }
        if (result == null || result.equals("")) {
            // 没有数据
            handler.sendEmptyMessage(0);
            return false;
        } else {
            result = StringUtil.formatString(result);
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                // A missing "result" key throws JSONException, which also ends as code 0.
                strJsonObject = jsonObject.get("result").toString();
            } catch (JSONException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(0);
                return false;
            }
            if (strJsonObject == null || strJsonObject.equals("")) {
                handler.sendEmptyMessage(0);
                return false;
            } else {
                // Example: {"result":[{...},{...}]} with tag "RequestPicture" gives a list of two,
                // and only the first is posted as code 1.
                if ("RequestPicture".equals(type)) {
                    int slideNewsNum = 0;
                    Gson gson = new Gson();
                    Type t = new TypeToken<ArrayList<NewsResult>>() {
                    }.getType();
                    List<NewsResult> list = gson.fromJson(strJsonObject, t);
                    if (list != null) {// 获取新消息数量
                        slideNewsNum = list.size();
                        Log.e(TAG, "========== list.size():" + list.size());
                    }
                    if (slideNewsNum > 0) {
                        // 有消息
                        Message message = new Message();
                        message.what = 1;
                        message.obj = list.get(0);
                        handler.sendMessage(message);
                        return true;
                    } else {
                        // An empty list sends code 0, then falls through the remaining tag checks,
                        // none of which match, and returns false.
                        handler.sendEmptyMessage(0);
                    }
                }
                // Charity data uses the same NewsResult shape as pictures but posts as code 2.
                if ("RequestGongYi".equals(type)) {
                    Gson gson = new Gson();
                    Type t = new TypeToken<ArrayList<NewsResult>>() {
                    }.getType();
                    int slideNewsNum = 0;
                    List<NewsResult> list = gson.fromJson(strJsonObject, t);
                    if (list != null) {// 获取新消息数量
                        slideNewsNum = list.size();
                        Log.e(TAG, "========== list.size():" + list.size());
                    }
                    if (slideNewsNum > 0) {
                        // 有消息
                        Message message = new Message();
                        message.what = 2;
                        message.obj = list.get(0);
                        handler.sendMessage(message);
                        return true;
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                }
                // Zan and report replies share the ZanResult shape and differ only in the code, 3
                // or 4.
                if ("Zan".equals(type)) {
                    Gson gson = new Gson();
                    Type t = new TypeToken<ArrayList<ZanResult>>() {
                    }.getType();
                    int slideNewsNum = 0;
                    List<ZanResult> list = gson.fromJson(strJsonObject, t);
                    if (list != null) {// 获取新消息数量
                        slideNewsNum = list.size();
                        Log.e(TAG, "========== list.size():" + list.size());
                    }
                    if (slideNewsNum > 0) {
                        // 有消息
                        Message message = new Message();
                        message.what = 3;
                        message.obj = list.get(0);
                        handler.sendMessage(message);
                        return true;
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                }
                if ("Report".equals(type)) {
                    Gson gson = new Gson();
                    Type t = new TypeToken<ArrayList<ZanResult>>() {
                    }.getType();
                    int slideNewsNum = 0;
                    List<ZanResult> list = gson.fromJson(strJsonObject, t);
                    if (list != null) {// 获取新消息数量
                        slideNewsNum = list.size();
                        Log.e(TAG, "========== list.size():" + list.size());
                    }
                    if (slideNewsNum > 0) {
                        // 有消息
                        Message message = new Message();
                        message.what = 4;
                        message.obj = list.get(0);
                        handler.sendMessage(message);
                        return true;
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                }
                // View-record replies post as code 5; an empty or null list sends code 0.
                if ("RequestJilu".equals(type)) {
                    Gson gson = new Gson();
                    Type t = new TypeToken<ArrayList<UploadJiluResult>>() {
                    }.getType();
                    List<UploadJiluResult> list = gson.fromJson(strJsonObject, t);
                    if (list != null && list.size() > 0) {
                        Message message = new Message();
                        message.what = 5;
                        message.obj = list.get(0);
                        handler.sendMessage(message);
                        return true;
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                }
            }
        }
        // Reached after a code 0 for an empty list, or for a tag matching no branch, in which case
        // no message is sent.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy before setListener created the listener.
        if (mShakeListener != null) {
            mShakeListener.stop();
        }
        // Releases the pool built in loadSound; it is not recreated, so no sound can play after
        // this.
        sndPool.release();
    }
}
