/*
 * Bottom popup for screen brightness: the seek bar starts at the activity's current brightness,
 * and every change in progress is passed back to setScreenBrightness. A tap on the minus or plus
 * button moves the bar by 4. A long press starts a timer that keeps stepping the bar while that
 * button stays pressed and enabled.
 */
package com.mobile.chopstick.reading.org.geometerplus.android.fbreader;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.mobile.chopstick.R;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.fbreader.FBReaderApp;

import java.util.Timer;
import java.util.TimerTask;

public class ChangeBrightAction extends ChopPopUpWindow {
	public ChangeBrightAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
		layoutResource=R.layout.lightdialog;
		
	}

	@Override
	void doAction() {
		final SeekBar seekBar = (SeekBar) vPopupWindow.findViewById(R.id.progress);
		final Button lightReduce = (Button) vPopupWindow.findViewById(R.id.left_button);
		final Button lightIncrease = (Button) vPopupWindow.findViewById(R.id.right_button);
		int lightness= BaseActivity.getScreenBrightness();
		// The listener is attached only further down, so this first value neither rewrites the
		// brightness nor changes which buttons are enabled.
		seekBar.setProgress(lightness);
		
		lightReduce.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				seekBar.incrementProgressBy(-4);
			}
		}
		);
		
		lightReduce.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View arg0) {
				RepeatChange(lightReduce,seekBar, -1);
				// Returning false leaves the long press unconsumed, so Android still delivers a
				// click when the finger lifts, which adds one more step of 4.
				return false;
			}
		}
		);	
		
		lightIncrease.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				seekBar.incrementProgressBy(4);
			}	
		}
		);
		
		lightIncrease.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View arg0) {
				RepeatChange(lightIncrease,seekBar, 1);
				return false;
			}	
		}
		);
		
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean arg2) {

				if(progress==0){
					lightReduce.setEnabled(false);
				}else if(progress==seekBar.getMax()){
					lightIncrease.setEnabled(false);
				}else{
					lightReduce.setEnabled(true);
					lightIncrease.setEnabled(true);
				}
				
				BaseActivity.setScreenBrightness(seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {}
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {}
		});
		
	}
	
	/**
	 * A mode of -1 steps down; any other value steps up.
	 */
	private void RepeatChange(final Button button,final SeekBar seekBar, final int mode){
		
		final Timer t = new Timer();
		final TimerTask tt = new TimerTask(){
			@Override
			public void run() {
				// This runs on the Timer's background thread, and the repeat ends by cancelling
				// the timer once the button is released or disabled at either end of the bar.
				if(button.isPressed()&&button.isEnabled()){
					if(mode==-1){
						seekBar.incrementProgressBy(-4);
					}else{
						seekBar.incrementProgressBy(4);
					}
				
				}else{
					t.cancel();
				}
			}};
		// The first step comes after 100 ms and each later one every 150 ms; holding for 1 s gives
		// 7 steps, which is 28 units.
		t.schedule(tt, 100,150);	
	}

	
}
