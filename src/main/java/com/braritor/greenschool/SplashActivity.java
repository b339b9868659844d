package com.braritor.greenschool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

public class SplashActivity extends Activity {

	protected int _splashTime = 3000; // time to display the splash screen in ms

	private Handler splashHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);

		// After _splashTime ms (3000 = 3 s) the splash closes and MainScreen opens. Finishing
		// first keeps the splash off the back stack. Closing the splash before then cancels it.
		splashHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();

				Intent i = new Intent(SplashActivity.this, MainScreen.class);
				startActivity(i);

			}
		}, _splashTime);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		splashHandler.removeCallbacksAndMessages(null);
	}
}
