/*
 * Shows a home page with an auto-rotating banner of downloaded images and a set of tiles that open
 * other screens. onCreateView calls findView, whose initImage starts one download thread per URL;
 * each thread fills its slot and counts down a latch. getData then waits on that latch off the
 * main thread and posts message 0. Message 0 builds the banner pages from the bitmaps and, when
 * there is more than one page, starts the self-reposting message 1, which advances the page every
 * 5000 ms while isPause is true. Touch and lifecycle callbacks toggle isPause, and tile clicks are
 * routed by view id or by the tile's tag.
 */
package com.obmenex.basebuiness.rfb;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelteria.robert.comm.util.StringUtil;
import com.obmenex.adapter.HomePageAdapter;
import com.obmenex.basebuiness.login.LoginActivity;
import com.obmenex.basebuiness.other.WaterBillActivity;
import com.obmenex.basebuiness.other.WebActivity;
import com.obmenex.entity.Const;
import com.obmenex.interfaces.IconPageIndicator;
import com.obmenex.interfaces.PageIndicator;
import com.obmenex.lianshang.application.RFBApplication;
import com.obmenex.lplf.R;
import com.obmenex.utils.LogUtil;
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

public class ClassNameRFBFragment extends Fragment implements
        android.view.View.OnClickListener {

    HomePageAdapter hAdapter;

    /**
     * Sets the page count in getImageView; initImage replaces it with one entry per URL, so once
     * it has run the banner has four pages, not three.
     */
    private int[] images = new int[]{R.drawable.image_01,
            R.drawable.image_01, R.drawable.image_01};

    private String[] netWorkimage = new String[]{
            "http://" + Const.image + "/RBGroupManager/bg/" + Const.barnd + "/01.png",
            "http://" + Const.image + "/RBGroupManager/bg/" + Const.barnd + "/02.png",
            "http://" + Const.image + "/RBGroupManager/bg/" + Const.barnd + "/03.png",
            "http://" + Const.image + "/RBGroupManager/bg/" + Const.barnd + "/04.png"};

    /**
     * Slot i holds the bitmap for netWorkimage[i], or null if that download failed or has not
     * finished; null slots get the bg drawable.
     */
    private Bitmap[] bitmaps = new Bitmap[images.length];
    private int selectIndex = 0;

    private final int HOME_PAGE_TIME = 5000;
    private final int HOME_PAGE_DELAY_TIME = 0;
    private Timer imageTimer = null;
    /**
     * True lets message 1 advance the page; false, set during a touch or while paused, skips the
     * step without stopping the loop.
     */
    private boolean isPause = true;
    private TimerTask imageTask = null;
    ArrayList<View> pageViews = new ArrayList<View>();
    /**
     * Number of pages last built; updatesImage wraps selectIndex at this value.
     */
    private int imageCount = 0;

    /**
     * Rebuilds every page from the current bitmaps, first clearing the old list and pager and
     * resetting selectIndex to 0, so each rebuild shows the first page again.
     */
    private ArrayList<View> getImageView() {
        try {
            pageViews.clear();
            viewPager.removeAllViews();
            selectIndex = 0;
            LayoutInflater mInflater = LayoutInflater.from(getActivity());
            for (int i = 0; i < images.length; i++) {
                View view = mInflater.inflate(R.layout.rfb_hd_view, null);
                ImageView showImages = (ImageView) view
                        .findViewById(R.id.show_images);
                Bitmap bitmap = bitmaps[i];
                if (bitmap != null) {
                    RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    showImages.setBackgroundColor(Color.parseColor("#ff0000"));
                    showImages.setLayoutParams(mParams);
                    showImages.setImageBitmap(bitmap);
                } else {
                    showImages.setBackgroundResource(R.drawable.bg);
                }

                pageViews.add(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If inflation throws partway, the pages built so far are kept and imageCount matches that
        // shorter list.
        imageCount = pageViews.size();
        return pageViews;
    }

    /**
     * Replaces images, bitmaps and latch with ones sized to the four URLs; getData waits on that
     * latch.
     */
    public void initImage() {
        images = new int[netWorkimage.length];
        bitmaps = new Bitmap[netWorkimage.length];
        latch = new CountDownLatch(netWorkimage.length);
        // This view's array and latch: threads of an earlier view keep to their own.
        final Bitmap[] slots = bitmaps;
        final CountDownLatch done = latch;

        for (int i = 0; i < images.length; i++) {
            images[i] = R.drawable.image_01;
            final int position = i;

            // 每张图片单独开线程下载，完成后计数
            new Thread() {
                @Override
                public void run() {
                    int index = 0;
                    try {
                        index = position;
                        try {
                            slots[index] = getHttpBitmap(netWorkimage[index]);
                        } catch (Exception e) {
                            slots[index] = null;
                        } finally {
                            // Counted down even when the download throws, so one failed image
                            // can't keep getData's wait open.
                            done.countDown();
                        }
                    } catch (Exception e) {
                    }
                }
            }.start();
        }
    }

    public static int index = 0;

    /**
     * Counted down by the download threads; getData reads this field only when its thread runs, so
     * initImage must have set it by then.
     */
    CountDownLatch latch;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1:
                    // Message 1 reposts itself after every step, so once started the rotation runs
                    // until onDestroy clears the queue.
                    updatesImage();
                    mHandler.sendEmptyMessageDelayed(1, HOME_PAGE_TIME);
                    break;
                case 0:
                    // Message 0 can arrive twice, once from findView right away and once from
                    // getData after the downloads; each time the pager is rebuilt from whatever
                    // bitmaps are present.
                    hAdapter = new HomePageAdapter(getImageView());
                    viewPager.setAdapter(hAdapter);
                    mIndicator.setViewPager(viewPager);
                    viewPager.setCurrentItem(selectIndex);
                    mIndicator.setCurrentItem(selectIndex);
                    if (pageViews.size() > 1) {
                        // Dropping any queued step first keeps a rebuild from starting a second
                        // rotation loop alongside the first.
                        mHandler.removeMessages(1);
                        mHandler.sendEmptyMessageDelayed(1, HOME_PAGE_TIME);
                    }
                    ProgressDialogUtil.getInstance(getActivity())
                            .dismissDialog();
                    break;

                default:
                    break;
            }
        }
    };

    private void updatesImage() {
        // A fragment no longer attached to an activity skips the step; the handler still reposts
        // message 1.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (isPause) {
                        // Wraps around: with four pages, selectIndex 3 advances to 4 and resets to
                        // 0.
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

    private ViewPager viewPager;
    private PageIndicator mIndicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.rfb_home_view, null);
        LogUtil.e(this.toString(), "initImage");
        findView(view);
        // Order matters: findView starts the downloads and sets latch before getData waits on it.
        getData();
        return view;
    }

    private void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks this worker, not the main thread, until every download thread has
                    // counted down.
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Removing a still-queued message 0 first avoids building the pager twice in a
                // row.
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    private void findView(View view) {
        initImage();
        view.findViewById(R.id.home_t0zf).setOnClickListener(this);
        view.findViewById(R.id.sk_layout).setOnClickListener(this);
        view.findViewById(R.id.xssd_layout).setOnClickListener(this);
        view.findViewById(R.id.ls_layout).setOnClickListener(this);
        view.findViewById(R.id.home_tixjl).setOnClickListener(this);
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

        // Builds the banner at once, before downloads are awaited, so pages whose bitmaps haven't
        // arrived show the bg placeholder.
        mHandler.sendEmptyMessage(0);
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Keeps selectIndex in step with manual swipes, so the next automatic step
                // continues from the page the user chose, and resumes rotation.
                selectIndex = arg0;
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
     * Does a blocking network read on the calling thread, so Android requires it off the main
     * thread. Any exception, including a connect that takes over 5000 ms, yields null, as does a
     * stream BitmapFactory can't decode.
     */
    public static Bitmap getHttpBitmap(final String url) {
        Bitmap bitmap = null;
        try {
            URL myFileURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileURL
                    .openConnection();
            conn.setConnectTimeout(5000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {

        }
        return bitmap;
    }

    private void setViewOntouch(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down and move pause the rotation and up resumes it; other actions, such as a
                // cancelled gesture, leave the flag as it is until a page is selected or the
                // fragment resumes.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isPause = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isPause = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        isPause = true;
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the ViewPager, so swiping still works.
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        // Stops advancing while paused; message 1 keeps reposting in the background.
        isPause = false;
        super.onPause();
    }

    @Override
    public void onResume() {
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
        RFBApplication app = (RFBApplication) getActivity().getApplication();
        // Any tile click while not logged in goes to LoginActivity, whichever tile it was.
        if (!RFBApplication.isLogin) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), LoginActivity.class);
            startActivity(intent);
        } else {
            // These three tiles all open WaterBillActivity.
            if (v.getId() == R.id.xyk_layout) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), WaterBillActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.zz_layout) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), WaterBillActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.home_tixjl) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), WaterBillActivity.class);
                startActivity(intent);
            } else {
                // Other tiles are routed by their tag: text starting with http: or https: opens
                // WebActivity, and any other non-empty text is taken as a class name.
                String tag = v.getTag() + "";
                LogUtil.e(this.toString(), "tag : " + tag);
                if (StringUtil.isEmpty(tag)) {
                    TabToast.makeText(getActivity(), "此功能暂未开放!");
                } else {
                    if (tag.indexOf("http:") == 0 || tag.indexOf("https:") == 0) {
                        Intent intent = new Intent();
                        LogUtil.e(this.toString(), tag.toString());
                        intent.putExtra("url", tag.toString());
                        // Assumes the tile is a RelativeLayout with a TextView child; the first
                        // TextView's text becomes the page title.
                        RelativeLayout l = (RelativeLayout) v;
                        TextView view = null;
                        for (int i = 0; i < l.getChildCount(); i++) {
                            View vi = l.getChildAt(i);
                            if (vi instanceof TextView) {
                                view = (TextView) vi;
                                break;
                            }
                        }
                        intent.putExtra("title", view.getText().toString());
                        intent.setClass(getActivity(), WebActivity.class);
                        startActivity(intent);
                    } else {
                        try {
                            // A failed class lookup is only printed, and openScreen still runs
                            // with the same name.
                            app.intentClass = Class.forName(tag);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        openScreen(tag);
                    }
                }
            }
        }
    }

    /**
     * Opens the named activity only when the login_flag preference is exactly 1; otherwise it
     * starts LoginActivity with request code 2. Because onActivityResult only calls the
     * superclass, the requested screen is not opened when that login returns.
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
            // className must be the fully qualified name of an activity in this app's package.
            intent.setClassName(getActivity(), className);
            startActivity(intent);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
