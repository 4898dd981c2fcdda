/*
 * Exercises the transaction-history screen: pages of payments seeded on the test server, and a
 * tapped row's signature. When the signature is on the server, the row shows it and keeps a copy
 * through FileService. When there is none, the tap leads to PaymentFinish to sign again. The list
 * is an XListView that wraps the screen's adapter with hint rows, so the helpers unwrap the
 * adapter for counts and cells and offset positions for taps. Native graphics mode makes the PNG
 * bytes and the decoded bitmap width real.
 */
package com.obmenex.basebuiness.other;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obmenex.AppTestCase;
import com.obmenex.basebuiness.payment.PaymentFinish;
import com.obmenex.entity.Const;
import com.obmenex.lplf.R;
import com.obmenex.utils.FileService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import me.maxwin.view.XListView;
import stubs.server.PaymentServer;

/**
 * Transaction history (WaterBillActivity) from its home tile: pages of BankCardConsumerWater, and a
 * row's signature looked up on the phone, then on the server, else signed again.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaterBillJobsTest extends AppTestCase {
	private static final String PHONE = "13800000015";
	private WaterBillActivity bill;
	private XListView list;

	/**
	 * Waits until the screen's own adapter holds exactly the expected number of rows, because the
	 * first page arrives from a background request.
	 */
	private void openHistory(final int rows) throws Exception {
		bill = openTile(R.id.ls_layout, WaterBillActivity.class);
		list = (XListView) bill.findViewById(R.id.xListView);
		waitFor(() -> rows().getCount() == rows);
	}

	/** The screen's own adapter (the list wraps it with its hint rows). */
	private ListAdapter rows() {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private String cell(int row, int id) {
		return ((TextView) rows().getView(row, null, list).findViewById(id)).getText().toString();
	}

	private void tapRow(int row) {
		// Header views come before the data rows in list positions, so row 0 is tapped at the
		// header count.
		int position = row + list.getHeaderViewsCount();
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
	}

	@Test
	public void historyShowsFirstPageOnOpeningAndNextPageAtItsEnd() throws Exception {
		logInVerified(PHONE);
		PaymentServer.Txn newest = null;
		for (int i = 1; i <= 25; i++)
			newest = server.seedPayment(PHONE, 100 + i, null);
		openHistory(20);
		// The newest payment comes first: 125 fen shows as "+1.25".
		assertEquals("+1.25", cell(0, R.id.shou_kuan));
		assertEquals(newest.time, cell(0, R.id.time_txt));
		assertEquals("622202******7894", cell(0, R.id.card_num));
		// Only 20 of the 25 rows arrive on the first page. Scrolling to the last item and idling
		// lets the list reach its end before the drag.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// The drag moves upward from y 300 to y 100 at the list's end, which the list takes as the
		// pull for the next page.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
		waitFor(() -> rows().getCount() == 25);
		// Row 24 is the oldest payment, i = 1: 101 fen shows as "+1.01".
		assertEquals("+1.01", cell(24, R.id.shou_kuan));
	}

	@Test
	public void historyReplyThatIsNoJsonClosesTheDialog() throws Exception {
		logInVerified(PHONE);
		Const.url = answering("<html>error</html>");
		// With a reply that is not JSON, no rows are added, so waiting for a count of 0 returns at
		// once; the check that matters is that the loading dialog closes.
		openHistory(0);
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
	}

	private static byte[] png(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Builds a real, blank PNG of the given size, whose bytes can later be compared with the
		// stored copy.
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void rowWithSignatureOnServerShowsItAndKeepsItOnThePhone() throws Exception {
		logInVerified(PHONE);
		byte[] signature = png(120, 60);
		PaymentServer.Txn t = server.seedPayment(PHONE, 1234, signature);
		openHistory(1);
		assertEquals("0.07", cell(0, R.id.sxfy)); // the fee at seed.json's merchantRate 0.0060
		tapRow(0);
		// The alert dialog appears only after the download, so the test waits until it holds an
		// ImageView.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof ImageView);
		ImageView shown = (ImageView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(120, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		// The bytes downloaded from the server are saved on the phone under the transaction's
		// reference number, unchanged.
		assertArrayEquals(signature, new FileService(RuntimeEnvironment.getApplication()).read(t.ref));
	}

	@Test
	public void rowWithoutSignatureIsSignedAgain() throws Exception {
		logInVerified(PHONE);
		PaymentServer.Txn t = server.seedPayment(PHONE, 1234, null);
		openHistory(1);
		String url = Const.url;
		Const.url = "http://127.0.0.1:1/";// no answer to the download: the dialog closes
		tapRow(0);
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		Const.url = url;
		// With the real URL restored, the download finds no signature, and the tap leads to the
		// receipt for signing again.
		tapRow(0);
		PaymentFinish receipt = follow(PaymentFinish.class);
		assertEquals(t.ref, ((TextView) receipt.findViewById(R.id.cankaohao)).getText().toString());
		assertEquals(t.time, ((TextView) receipt.findViewById(R.id.zhifushijian)).getText().toString());
		Const.url = answering("");// an empty reply to the upload: a failure
		signReceipt(receipt);
		waitFor(() -> "报文解析失败!".equals(ShadowToast.getTextOfLatestToast()));
		Const.url = url;
		signReceipt(receipt);
		waitFor(() -> "上传成功!".equals(ShadowToast.getTextOfLatestToast()));
		// The second upload stores the signature on the server under the same reference number.
		assertNotNull(server.signature(t.ref));
	}
}
