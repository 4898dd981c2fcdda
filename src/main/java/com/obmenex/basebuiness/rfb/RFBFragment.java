/*
 * Builds a home screen whose top is an auto-rotating image carousel and whose tiles open payment
 * and record screens or show a "not yet available" toast. findView starts one download thread per
 * carousel URL and renders the pager at once with fallback backgrounds. getData waits on a shared
 * CountDownLatch in a background thread and then asks the main-thread handler to rebuild the pages
 * with the downloaded bitmaps. The handler then re-posts a rotation message every five seconds,
 * and the isPause flag, set by touch and lifecycle callbacks, decides whether each tick advances
 * the page. Tile clicks route through a login check before the target activity is opened.
 */
package com.obmenex.basebuiness.rfb;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obmenex.adapter.HomePageAdapter;
import com.obmenex.basebuiness.login.LoginActivity;
import com.obmenex.basebuiness.other.OnlineSDActivity;
import com.obmenex.basebuiness.other.WaterBillActivity;
import com.obmenex.basebuiness.payment.PaymentFinish;
import com.obmenex.basebuiness.payment.PaymentInputMoney;
import com.obmenex.entity.Const;
import com.obmenex.interfaces.IconPageIndicator;
import com.obmenex.interfaces.PageIndicator;
import com.obmenex.lianshang.application.RFBApplication;
import com.obmenex.lplf.R;
import com.obmenex.task.QueryInfoTask;
import com.obmenex.utils.LogUtil;
import com.obmenex.utils.ORMUtil;
import com.obmenex.utils.ProgressDialogUtil;
import com.obmenex.utils.SharedPreferencesUtil;
import com.obmenex.utils.TabToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

public class RFBFragment extends Fragment implements View.OnClickListener {

    private ProgressDialog progressDialog;
    HomePageAdapter hAdapter;

    private ViewPager viewPager;
    private PageIndicator mIndicator;

    /**
     * Created in initImage with one count per image URL; getData's waiter thread blocks on it, so
     * initImage must run before getData.
     */
    CountDownLatch latch;
    public static int index = 0;

    private LinearLayout llAdvertiseBoard;
    private LayoutInflater inflater;

    /**
     * Placeholder sizes only; initImage replaces both this array and bitmaps with arrays the
     * length of netWorkimage.
     */
    private int[] images = {R.drawable.image_01, R.drawable.image_01,
            R.drawable.image_01};
    /**
     * Carousel sources built from Const values; their count (four) fixes the number of pages,
     * threads and latch counts.
     */
    private String[] netWorkimage = {
            "http://" + Const.image + "/RBGroupManager/bg/" + Const.barnd
                    + "/01.png",
            "http://" + Const.image + "/RBGroupManager/bg/" + Const.barnd
                    + "/02.png",
            "http://" + Const.image + "/RBGroupManager/bg/" + Const.barnd
                    + "/03.png",
            "http://" + Const.image + "/RBGroupManager/bg/" + Const.barnd
                    + "/04.png"};
    private Bitmap[] bitmaps = new Bitmap[images.length];

    private int selectIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.rfb_home_view, null);
        findView(view);
        // Runs after findView so that latch already exists when the waiter thread calls await.
        getData();
        return view;
    }

    /**
     * Starts the waiter thread, shows a progress dialog and launches QueryInfoTask with the
     * configured number from ORMUtil.
     */
    private void getData() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Returns once every download thread has counted down, success or failure; if
                    // interrupted it falls through and rebuilds anyway.
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Dropping any pending rebuild first keeps a single message 0 in the queue, which
                // then renders the downloaded bitmaps.
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessage(0);
            }
        }).start();
        progressDialog = ProgressDialog.show(getActivity(), "请等待...",
                "正在操作...");
        QueryInfoTask info = new QueryInfoTask(getActivity(), progressDialog);
        info.execute(ORMUtil.getConfig(getActivity()).getSaruNum());
    }

    /**
     * Order matters: initImage starts downloads, the views are wired, then message 0 renders the
     * pager immediately with whatever bitmaps exist, normally none yet.
     */
    private void findView(View view) {
        initImage();
        view.findViewById(R.id.home_t0zf).setOnClickListener(this);
        view.findViewById(R.id.sk_layout).setOnClickListener(this);
        view.findViewById(R.id.xssd_layout).setOnClickListener(this);
        view.findViewById(R.id.ls_layout).setOnClickListener(this);
        view.findViewById(R.id.xyk_layout).setOnClickListener(this);
        view.findViewById(R.id.zz_layout).setOnClickListener(this);
        view.findViewById(R.id.sdjf_layout).setOnClickListener(this);
        view.findViewById(R.id.yxcz_layout).setOnClickListener(this);
        view.findViewById(R.id.sjcz_layout).setOnClickListener(this);
        view.findViewById(R.id.fjp_layout).setOnClickListener(this);
        view.findViewById(R.id.hcp_layout).setOnClickListener(this);
        view.findViewById(R.id.cp_layout).setOnClickListener(this);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        mIndicator = (IconPageIndicator) view.findViewById(R.id.indicator);
        setViewOntouch(viewPager);
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessage(0);
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // Stores the page the user landed on so the next rotation tick continues from it
                // instead of jumping.
                selectIndex = index;
                isPause = true;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Each download runs on its own thread; with four URLs this creates four threads and a latch
     * counting from 4.
     */
    public void initImage() {
        images = new int[netWorkimage.length];
        bitmaps = new Bitmap[netWorkimage.length];
        latch = new CountDownLatch(netWorkimage.length);
        for (int i = 0; i < images.length; i++) {

            // Every entry is the same drawable; getImageView uses only this array's length as the
            // page count.
            images[i] = R.drawable.image_01;
            // 每个线程下载一张轮播图
            final int position = i;
            new Thread() {
                @Override
                public void run() {
                    try {
                        int ii = position;
                        try {
                            // Each thread writes only its own slot, so the threads never share an
                            // element of bitmaps.
                            bitmaps[ii] = getHttpBitmap(netWorkimage[ii]);
                        } catch (Exception e) {
                            bitmaps[ii] = null;
                        } finally {
                            // Counting down in finally means a failed download still releases the
                            // latch, so the waiter thread cannot hang on an error.
                            latch.countDown();
                        }
                    } catch (Exception e) {
                    }
                }

            }.start();

        }
    }

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates the fragment. Message 0 rebuilds the pager; message 1 is one rotation tick.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    hAdapter = new HomePageAdapter(getImageView());
                    viewPager.setAdapter(hAdapter);
                    mIndicator.setViewPager(viewPager);
                    viewPager.setCurrentItem(selectIndex);
                    mIndicator.setCurrentItem(selectIndex);
                    // Rotation is only started with two or more pages; clearing message 1 first
                    // stops the second rebuild from starting a parallel five-second chain.
                    if (pageViews.size() > 1) {
                        mHandler.removeMessages(1);
                        mHandler.sendEmptyMessageDelayed(1, HOME_PAGE_TIME);
                    }
                    ProgressDialogUtil.getInstance(getActivity()).dismissDialog();
                    break;
                case 1:
                    updatesImage();
                    // Re-posting itself forms an endless five-second loop that only
                    // removeCallbacksAndMessages in onDestroy ends.
                    mHandler.sendEmptyMessageDelayed(1, HOME_PAGE_TIME);
                    break;
            }
        }

        ;
    };

    /**
     * Skips the tick when the fragment is detached. With four pages and selectIndex 3, a tick
     * moves it to 4, which is at least imageCount, so it wraps to 0.
     */
    private void updatesImage() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // True means rotation is allowed; a held touch or onPause sets it false and
                    // the tick changes nothing.
                    if (isPause) {
                        selectIndex++;
                        if (selectIndex >= imageCount) {
                            selectIndex = 0;
                        }
                        viewPager.setCurrentItem(selectIndex);
                        mIndicator.setCurrentItem(selectIndex);
                        mIndicator.notifyDataSetChanged();
                        hAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private final int HOME_PAGE_TIME = 5 * 1000;
    private final int HOME_PAGE_DELAY_TIME = 0 * 1000;
    private Timer imageTimer = null;

    /**
     * Shared by the touch listener, page listener, lifecycle callbacks and updatesImage.
     */
    private boolean isPause = true;
    private TimerTask imageTask = null;

    /**
     * 要显示的view
     */
    ArrayList<View> pageViews = new ArrayList<View>();
    /**
     * Updated from pageViews on every rebuild and used as the wrap limit in updatesImage.
     */
    private int imageCount = 0;

    /**
     * Rebuilds all pages from scratch and resets selectIndex to 0, so each rebuild returns the
     * carousel to its first page. Any exception leaves only the pages built so far.
     */
    private ArrayList<View> getImageView() {

        try {
            pageViews.clear();
            viewPager.removeAllViews();
            selectIndex = 0;
            LayoutInflater mInflater = LayoutInflater.from(getActivity());
            for (int i = 0; i < images.length; i++) {
                View view = mInflater.inflate(R.layout.rfb_hd_view, null);
                ImageView showImages = ((ImageView) view
                        .findViewById(R.id.show_images));
                Bitmap bitmap = bitmaps[i];
                if (bitmap != null) {

                    // The image is sized to the pager's current width and height and shown over a
                    // red background.
                    RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
                            viewPager.getWidth(), viewPager.getHeight());
                    showImages.setBackgroundColor(Color.parseColor("#ff0000"));
                    showImages.setLayoutParams(mParams);
                    showImages.setImageBitmap(bitmap);
                } else {
                    // 设置图片
                    showImages.setBackgroundResource(R.drawable.bg);
                }

                pageViews.add(view);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        imageCount = pageViews.size();
        return pageViews;
    }

    /**
     * Blocking download with a 5000 ms connect timeout; any exception yields null, and
     * BitmapFactory also returns null for data it cannot decode.
     */
    public static Bitmap getHttpBitmap(String url) {
        Bitmap bitmap = null;
        try {
            URL myFileURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileURL
                    .openConnection();
            conn.setConnectTimeout(5000);
            conn.setDoInput(true);
            conn.setUseCaches(true);
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

    // 触摸轮播图时暂停自动切换
    private void setViewOntouch(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A finger down stops rotation ticks until the finger moves or lifts.
                        isPause = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        isPause = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isPause = true;
                        break;
                }
                return false;
            }
        });

    }

    @Override
    public void onPause() {
        // Holds rotation while the fragment is paused; message 1 keeps firing but does nothing.
        isPause = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        // Re-allows rotation; the pending message 1 chain resumes advancing on its next tick.
        isPause = true;
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Ends the self-reposting rotation, which would otherwise outlive the fragment.
        mHandler.removeCallbacksAndMessages(null);
        if (imageTimer != null) {
            imageTimer.cancel();
            imageTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The application object carries intentClass, the screen to open, which is set before the
        // login check for each tile that opens a screen.
        RFBApplication rfbApplication = (RFBApplication) getActivity()
                .getApplication();
        switch (v.getId()) {
            case R.id.yxcz_layout:
            case R.id.hcp_layout:
            case R.id.fjp_layout:
            case R.id.sjcz_layout:
            case R.id.cp_layout:
                TabToast.makeText(getActivity(), "功能暂未开通");
                break;
            case R.id.sk_layout:
                // Const.needReadCarder gates this tile; when it is false only the toast appears.
                if (!Const.needReadCarder) {
                    TabToast.makeText(getActivity(), "功能暂未开通");
                    break;
                }
                // The tile must have a tag set in its layout, otherwise toString on a null tag
                // throws.
                String clazzName = v.getTag().toString();
                LogUtil.e(this.toString(), "class:" + clazzName);
                rfbApplication.intentClass = PaymentInputMoney.class;
                // Two login checks apply: RFBApplication.isLogin here, then the stored login_flag
                // inside openScreen.
                if (!RFBApplication.isLogin) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    openScreen("com.obmenex.basebuiness.payment.PaymentInputMoney");
                }
                break;
            case R.id.zz_layout:
            case R.id.sdjf_layout:
            case R.id.home_t0zf:
                TabToast.makeText(getActivity(), "功能暂未开通");
                break;
            case R.id.xyk_layout:// 信用卡还款
                // When Const.ceshi is false the branch is skipped and only the toast below runs.
                if (Const.ceshi) {
                    rfbApplication.intentClass = PaymentFinish.class;
                    if (!RFBApplication.isLogin) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        break;
                    } else {
                        openScreen("com.obmenex.basebuiness.payment.PaymentFinish");
                        rfbApplication.intentClass = WaterBillActivity.class;
                    }
                }

                TabToast.makeText(getActivity(), "功能暂未开通");
                break;
            case R.id.xssd_layout:
                rfbApplication.intentClass = OnlineSDActivity.class;
                if (!RFBApplication.isLogin) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    openScreen("com.obmenex.basebuiness.other.OnlineSDActivity");
                }
                break;
            case R.id.ls_layout:
                LogUtil.e(this.toString(), "跳转流水!!!!");
                rfbApplication.intentClass = WaterBillActivity.class;
                if (!RFBApplication.isLogin) {// 未登录
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);

                    startActivity(intent);

                } else {
                    openScreen("com.obmenex.basebuiness.other.WaterBillActivity");
                    rfbApplication.intentClass = WaterBillActivity.class;
                }
                break;

            default:
                break;
        }

    }

    /**
     * Only a stored login_flag equal to "1" opens the named class; any other value, including a
     * missing one, starts LoginActivity for a result with request code 2.
     */
    private void openScreen(String className) {
        String loginFlag = SharedPreferencesUtil.getInstance(getActivity())
                .getStringValue("login_flag");
        if (!"1".equals(loginFlag)) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), LoginActivity.class);
            startActivityForResult(intent, 2);

        } else {
            Intent intent = new Intent();
            // The target is resolved by its fully qualified class name within this application's
            // package.
            intent.setClassName(getActivity(), className);
            startActivity(intent);
        }
    }

}
