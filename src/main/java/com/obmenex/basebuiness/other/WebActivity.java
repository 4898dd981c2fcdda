/*
 * Shows a web page in a window without a title, with JavaScript turned on; the title and the
 * address both come from the launching Intent's extras.
 */
package com.obmenex.basebuiness.other;

import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obmenex.activity.BaseViewActivity;
import com.obmenex.lplf.R;

/**
 * 网页：标题栏显示 extra "title"，在 webView1 中打开 extra "url"
 */
public class WebActivity extends BaseViewActivity {

	private WebView webView;

	@Override
	public void setMyContentView() {
		// This must run before setContentView, because Android rejects window feature requests
		// made after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rfb_web_view);
		setTitle(getIntent().getStringExtra("title"));
		setBack(true);
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本页打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
