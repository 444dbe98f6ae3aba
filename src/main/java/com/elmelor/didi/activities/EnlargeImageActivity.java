/*
 * Full-screen picture viewer opened with the "picUrl" extra. It registers itself with
 * ScreenManager on create, and when the picture is tapped it removes itself through the same
 * manager.
 */
package com.elmelor.didi.activities;

import android.os.Bundle;
import android.view.View;

import com.elmelor.didi.R;
import com.elmelor.didi.util.ScreenManager;
import com.elmelor.didi.wigdet.ImageLoaderView;

/**
 * Shows the picture of the "picUrl" extra full screen; a tap closes it.
 */
public class EnlargeImageActivity extends SuperActivity {

	private ImageLoaderView mIvEnlarge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_enlarge_image);
		ScreenManager.getScreenManager().pushActivity(this);
		// findView must run first, because setListener and initData both use mIvEnlarge, which is
		// null until then.
		findView();
		setListener();
		initData();
	}

	@Override
	public void findView() {
		mIvEnlarge = (ImageLoaderView) findViewById(R.id.ivEnlarge);
	}

	@Override
	public void setListener() {
		mIvEnlarge.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Without the extra, null is handed to displayImage.
		mIvEnlarge.displayImage(getIntent().getStringExtra("picUrl"), R.drawable.ic_loaded_before);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivEnlarge:
			ScreenManager.getScreenManager().popActivity(this);
			break;
		}
	}
}
