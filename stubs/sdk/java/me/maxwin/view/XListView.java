// Stand-in for the pull-to-refresh list view me.maxwin.view.XListView (outside code the app names and
// that can't be had). Written from the app's calls: a ListView with a hint row at the top and at the
// bottom, calling onRefresh when the list is pulled down from its top and onLoadMore when it is
// scrolled up at its end.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 手指移动超过这么多像素才算下拉或上拉 */
	private static final int PULL_DELTA = 50;

	private IXListViewListener mListener;
	private TextView mHeader;
	private TextView mFooter;
	private boolean mEnablePullLoad;
	private boolean mPullRefreshing;
	private boolean mPullLoading;
	private String mRefreshTime;
	private float mDownY;
	private float mDeltaY;
	/** 最后一行（底部提示行）已经可见 */
	private boolean mAtEnd;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = hintView(context);
		mFooter = hintView(context);
		addHeaderView(mHeader, null, false);
		// The maxwin XListView keeps this registration and passes scroll events on to a listener
		// the app sets. This stub does not, so an app call to setOnScrollListener replaces it and
		// mAtEnd stops updating.
		setOnScrollListener(this);
		showHints();
	}

	private TextView hintView(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, 20, 0, 20);
		return view;
	}

	private void showHints() {
		mHeader.setText(mPullRefreshing ? "正在刷新..." : mRefreshTime == null ? "下拉刷新" : "下拉刷新  最后更新:" + mRefreshTime);
		mFooter.setText(mPullLoading ? "正在加载..." : "上拉加载更多");
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** 打开或关闭上拉加载（底部提示行随之出现或消失） */
	public void setPullLoadEnable(boolean enable) {
		if (enable && !mEnablePullLoad) {
			addFooterView(mFooter, null, false);
		} else if (!enable && mEnablePullLoad) {
			removeFooterView(mFooter);
		}
		mEnablePullLoad = enable;
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		showHints();
	}

	public void stopLoadMore() {
		mPullLoading = false;
		showHints();
	}

	public void setRefreshTime(String time) {
		mRefreshTime = time;
		showHints();
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private void refresh() {
		if (!mPullRefreshing && mListener != null) {
			mPullRefreshing = true;
			showHints();
			mListener.onRefresh();
		}
	}

	private void loadMore() {
		if (mEnablePullLoad && !mPullLoading && !mPullRefreshing && mListener != null) {
			mPullLoading = true;
			showHints();
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDeltaY = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			mDeltaY = ev.getY() - mDownY;
			break;
		case MotionEvent.ACTION_UP:
			mDeltaY = ev.getY() - mDownY;
			if (mDeltaY > PULL_DELTA && atTop()) {
				refresh();
			} else if (mDeltaY < -PULL_DELTA && mAtEnd) {
				loadMore();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** 向上滑动（含惯性）停下时已到底部，也加载下一页 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && mDeltaY < -PULL_DELTA && mAtEnd) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mAtEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
