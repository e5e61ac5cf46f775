/*
 * Shows a web page whose title and address come from the extras, with a progress bar that follows
 * loading and hides when it ends.
 */
package com.cybenex.earn;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 网页（软件许可及服务协议等）：extra "title" 为标题，"url" 为地址
 */
public class MyWebView extends Activity implements View.OnClickListener {

	private ImageView back;
	private TextView title;
	private ProgressBar progressBar1;
	private WebView myweb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mywebview);
		init();
	}

	private void init() {
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		myweb = (WebView) findViewById(R.id.myweb);
		back.setOnClickListener(this);
		String titlestr = getIntent().getStringExtra("title");
		// Without a title extra the layout's own text stays.
		if (titlestr != null) {
			title.setText(titlestr);
		}
		// A plain WebViewClient keeps followed links inside this WebView instead of opening a
		// browser app.
		myweb.setWebViewClient(new WebViewClient());
		myweb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar1.setProgress(newProgress);
				// Hidden at 100 and shown again below it, so each new navigation shows progress
				// again.
				progressBar1.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}
		});
		String url = getIntent().getStringExtra("url");
		// 地址为空时不加载
		if (url != null && !"".equals(url)) {
			myweb.loadUrl(url);
		} else {
			// With nothing to load, the bar is hidden so it does not sit on screen empty.
			progressBar1.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
}
