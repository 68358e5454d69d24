/*
 * Displays a fixed about screen. show() starts it, onCreate fills the shared header title and the
 * body from string resources, the back button closes it, and each resume and pause is reported to
 * MobclickAgent.
 */
package com.mobile.chopstick.portal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.mobile.chopstick.R;

/**
 * 关于页
 */
public class AboutActivity extends Activity implements View.OnClickListener {

	public static void show(Context context) {
		Intent aboutIntent = new Intent(context, AboutActivity.class);
		context.startActivity(aboutIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		Button btnBack = (Button) findViewById(R.id.ibtnBack);
		// The header's back button and title are set visible explicitly here; a tap on the button
		// finishes the activity.
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.about_head_title);
		tvTitle.setVisibility(View.VISIBLE);
		TextView tvAbout = (TextView) findViewById(R.id.tvAbout);
		tvAbout.setText(R.string.about_body);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.ibtnBack) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below, so every visible period is reported with both a
		// start and an end.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
