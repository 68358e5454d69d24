/*
 * Holds one comment: the commenter's mail and nickname, the time and the text. All four are set
 * once in the constructor and have no setters.
 */
package com.mobile.chopstick.portal.adapter;

/**
 * 摘要描述：
 * -一則追粉底下的評論: 評論者信箱、暱稱、時間與內容
 */
public class CommentItem {

	private String mail; //評論者信箱
	private String userName; //評論者暱稱
	private String time; //評論時間
	private String content; //評論內容

	public CommentItem(String _mail, String _userName, String _time, String _content) {
		mail = _mail;
		userName = _userName;
		time = _time;
		content = _content;
	}

	public String getMail() {
		return mail;
	}

	public String getUserName() {
		return userName;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}
}
