/*
 * Shows a web page in an SDKBrowser built from an inflated browser layout, with the URL and custom
 * title read from the launching intent's extras or, after recreation, from the saved state.
 * onSaveInstanceState writes the browser's current URL and title back under the same two keys, so
 * the next onCreate reloads where the page left off. The system back key goes to the browser
 * first, the on-screen back button closes the activity, and onDestroy releases the browser.
 */
package com.galnotra.sdk.base.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.web.SDKBrowser;

public class SDKBrowserActivity extends BaseActivity implements View.OnClickListener {

	public static final String EXTRA_URL = "extra_url";
	public static final String EXTRA_CUSTOM_TITLE = "extra_title";
	
	private SDKBrowser mSDKBrowser;
	private ImageButton mBtnBack;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// A non-null saved bundle wins over the intent extras, so a recreated activity restores
		// the last page rather than the launch URL.
		loadUrl(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);
		mBtnBack   = (ImageButton)this.findViewById(R.id.ib_back);
		mBtnBack.setOnClickListener(this);
	}
	
	private void initView() {
		View root = getLayoutInflater().inflate(R.layout.lilith_sdk_browser, null);
		mSDKBrowser = new SDKBrowser(root);
		setContentView(root);
	}
	
	private void loadUrl(Bundle bundle) {
		// With no bundle at all the browser stays blank; the title and URL are not touched.
		if (null == bundle) {
			return ;
		}

		//try to load saved data to restore browser's status
		String customTitle = bundle.getString(EXTRA_CUSTOM_TITLE);
		mSDKBrowser.setCustomTitle(customTitle);
		mSDKBrowser.loadUrl(bundle.getString(EXTRA_URL));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (null != mSDKBrowser) {
			outState.putString(EXTRA_URL, mSDKBrowser.getUrl());
			outState.putString(EXTRA_CUSTOM_TITLE, mSDKBrowser.getTitle());
		}
	}
	
	@Override
	public void onBackPressed() {
		// The browser gets first chance to consume back, and only a false result lets the activity
		// close.
		if (!mSDKBrowser.handleBackPressed())  {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == mBtnBack) {
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSDKBrowser.destroy();
	}
}
