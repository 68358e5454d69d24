/*
 * Bottom popup with two buttons that change the base text style's font size by one step through
 * ChangeFontSizeAction. After each change, the button compares FontSizeOption with its range
 * limits to decide which buttons stay enabled. The button with id zoominButton applies -1, and
 * zoomoutButton applies +1.
 */
package com.mobile.chopstick.reading.org.geometerplus.android.fbreader;

import android.view.View;
import android.widget.Button;

import com.mobile.chopstick.R;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.fbreader.ChangeFontSizeAction;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.fbreader.FBReaderApp;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

public class ChangeFontAction extends ChopPopUpWindow{

	public ChangeFontAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
		layoutResource=R.layout.zoomdialog;

	}

	@Override
	void doAction() {
		
		final ZLIntegerRangeOption option= ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption;
		final Button zoomIn = (Button) vPopupWindow.findViewById(R.id.zoominButton);
		final Button zoomOut = (Button) vPopupWindow.findViewById(R.id.zoomoutButton);
		
		zoomIn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {		
				new ChangeFontSizeAction(Reader,-1).run();
				// The check runs after the change, so reaching MinValue disables this button. Any
				// other value enables both buttons again, which undoes an earlier disable at
				// MaxValue.
				if(option.getValue()==option.MinValue){
					zoomIn.setEnabled(false);
				}else{
					zoomIn.setEnabled(true);
					zoomOut.setEnabled(true);
				}	
			}
			
		});
		
		zoomOut.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				new ChangeFontSizeAction(Reader,+1).run();
				// This mirrors the other button: reaching MaxValue disables this one, and any
				// other value enables both.
				if(option.getValue()==option.MaxValue){
					zoomOut.setEnabled(false);
				}else{
					zoomIn.setEnabled(true);
					zoomOut.setEnabled(true);	
				}	
			}
		});
	
	}

}
