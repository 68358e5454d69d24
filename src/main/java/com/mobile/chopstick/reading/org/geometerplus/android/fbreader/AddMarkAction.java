/*
 * Action that asks the reader to add a bookmark with the arguments 20 and true, saves the returned
 * bookmark, and then shows the text stored under addMarkSuccess in the menu resource.
 */
package com.mobile.chopstick.reading.org.geometerplus.android.fbreader;

import com.mobile.chopstick.reading.org.geometerplus.android.util.UIUtil;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.fbreader.FBReaderApp;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.resources.ZLResource;

public class AddMarkAction extends FBAndroidAction{

	AddMarkAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	@Override
	public void run() {
		//添加书签并保存
		Reader.addBookmark(20, true).save();
		//显示toast提示
		ZLResource rf=ZLResource.resource("menu");
		ZLResource rs=rf.getResource("addMarkSuccess");
		String message=rs.getValue();
        // The message is shown only after save() returns, so if the save throws, no confirmation
        // appears.
        UIUtil.showMessageText(BaseActivity, message); 
	}
}
