/*
 * Bottom popup that shows a grid of background styles from the styledialog layout. Tapping a cell
 * shows that style's display name in a toast and stores the matching wallpaper path in the current
 * color profile's wallpaper option. ChopPopUpWindow inflates the layout and then calls doAction,
 * which wires up the grid.
 */
package com.mobile.chopstick.reading.org.geometerplus.android.fbreader;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.mobile.chopstick.R;
import com.mobile.chopstick.reading.org.geometerplus.android.fbreader.library.StyleImageAdapter;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.fbreader.FBReaderApp;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.options.ZLStringOption;

public class ChangeBgStyleAction extends ChopPopUpWindow {

	// 背景的真实图片地值
	private static final String[] bgValues = new String[] {
			"wallpapers/leather.jpg", "wallpapers/sepia.jpg",
			"wallpapers/wood.jpg", "wallpapers/style01.jpg",
			"wallpapers/style02.jpg" };

	// 背景的显示名字
	private static final String[] chooseBg = new String[] { "羽毛背景", "灰白背景",
			"木质1背景", "灰色背景", "木质2背景" };

	public ChangeBgStyleAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
		layoutResource = R.layout.styledialog;
		// The option is taken from the color profile active at construction, and every later tap
		// writes to that same option object.
		myOption= Reader.getColorProfile().WallpaperOption;
		
	}
	
	private final ZLStringOption myOption;

	/**
	 * Set up the grid of background styles
	 */
	private void iniGridView() {
		// The cast assumes the root view of styledialog is itself a GridView; any other root type
		// fails here with a ClassCastException.
		GridView gridview = (GridView) vPopupWindow;
		gridview.setAdapter(new StyleImageAdapter(context));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/**
			 * When you click one item,toast will show the background style name
			 */
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Toast.makeText(context, chooseBg[position], Toast.LENGTH_SHORT)
						.show(); // show the background style name
				
				// position indexes both arrays in parallel, so bgValues and chooseBg must keep the
				// same order as the adapter's items. For example, position 2 shows 木质1背景 and
				// stores wallpapers/wood.jpg, and a position above 4 would run past both arrays.
				myOption.setValue(bgValues[position]);// set the background style
			}
		});
	}

	@Override
	//do the action
	void doAction() {
		iniGridView();
	}

}
