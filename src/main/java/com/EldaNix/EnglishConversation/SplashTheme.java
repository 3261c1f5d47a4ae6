package com.EldaNix.EnglishConversation;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class SplashTheme extends AppCompatActivity {

	private CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// To remove title bar
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// To remove notification bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_splash);

		// The timer runs 2000 ms with 1000 ms ticks; only onFinish matters.
		timer = new CountDownTimer(2000, 1000) {
			public void onTick(long millisUntilFinished) {

			}

			public void onFinish() {
				startActivity(new Intent(getBaseContext(), MainActivity.class));
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				// Finishing removes the splash from the back stack, so Back from MainActivity
				// doesn't return here.
				finish();
			}
		}.start();

	}

	@Override
	protected void onDestroy() {
		// Leaving the splash with Back stops the timer, so the main screen does not open anyway.
		timer.cancel();
		super.onDestroy();
	}

}
