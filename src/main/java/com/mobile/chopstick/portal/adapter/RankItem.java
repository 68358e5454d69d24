package com.mobile.chopstick.portal.adapter;

import android.content.Context;

import com.mobile.chopstick.portal.util.ImageUtil;

/**
 * 摘要描述：
 * -綜合排行的一則: newsType "1" 是一則追粉, "2" 是一本書(文章)
 *
 * Same fields as RankEndorseItem plus newsType. On a resource row picUrl is a cover and num the
 * number of endorsements; on an endorsement row picUrl is the endorser's portrait and num the
 * number of comments.
 */
public class RankItem extends RankEndorseItem {

	/**
	 * RankAdapter maps "1" to view type 0 and every other value to view type 1.
	 */
	public static final String TYPE_ENDORSE = "1";
	public static final String TYPE_RESOURCE = "2";

	private String newsType = "";

	/**
	 * The context is not stored. The image starts as the default cover on a resource row and as
	 * the default portrait otherwise.
	 */
	public RankItem(Context context, String _newsType, String _resourceId, String _name,
			String _resourceUrl, String _resourceFlag, String _endorseId, String _txt,
			String _paragraph, String _sequence, String _endorse, String _mail, String _userName,
			String _picUrl, String _time, String _num) {
		// The super constructor sets the default portrait first, so the cover override has to come
		// after it.
		super(context, _resourceId, _name, _resourceUrl, _resourceFlag, _endorseId, _txt,
				_paragraph, _sequence, _endorse, _mail, _userName, _picUrl, _time, _num);
		newsType = _newsType;
		// The constant comes first, so a null newsType simply keeps the portrait.
		if (TYPE_RESOURCE.equals(_newsType)) {
			setBtImage(ImageUtil.mDefaultBookBitmap);
		}
	}

	public String getNewsType() {
		return newsType;
	}
}
