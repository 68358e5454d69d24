/*
 * Plain holder for four counts stored as Strings plus a list of SimpleEndorse entries; unlike the
 * static stores beside it, each instance carries its own values.
 */
package com.mobile.chopstick.portal.data;

import java.util.List;

public class SimpleEndorseInfo {
	private String ebook_num;
	private String mobilenews_num;
	private String fun_num;
	private String privatemail_num;
	/**
	 * The constructor and setter keep the given list reference, so later changes by the caller
	 * show through getSimpleEndorseList.
	 */
	private List<SimpleEndorse> simpleEndorseList;
	
	/**
	 * Leaves all fields null, including the list, until setters run.
	 */
	public SimpleEndorseInfo() {}
	
	/**
	 * Argument order matches field order: ebook, mobile news, fun, private mail, then the list.
	 */
	public SimpleEndorseInfo(String _ebook_num, String _mobilenews_num, String _fun_num,String _privatemail_num,List<SimpleEndorse> _simpleEndorseList) {
		ebook_num = _ebook_num;
		mobilenews_num = _mobilenews_num;
		fun_num = _fun_num;
		privatemail_num = _privatemail_num;
		simpleEndorseList = _simpleEndorseList;
	}

	public String getEbook_num() {
		return ebook_num;
	}

	public void setEbook_num(String ebookNum) {
		this.ebook_num = ebookNum;
	}

	public String getMobilenews_num() {
		return mobilenews_num;
	}

	public void setMobilenews_num(String mobilenewsNum) {
		this.mobilenews_num = mobilenewsNum;
	}

	public String getFun_num() {
		return fun_num;
	}

	public void setFun_num(String funNum) {
		this.fun_num = funNum;
	}

	public String getPrivatemail_num() {
		return privatemail_num;
	}

	public void setPrivatemail_num(String privatemailNum) {
		this.privatemail_num = privatemailNum;
	}

	public List<SimpleEndorse> getSimpleEndorseList() {
		return simpleEndorseList;
	}

	public void setSimpleEndorseList(List<SimpleEndorse> simpleEndorseList) {
		this.simpleEndorseList = simpleEndorseList;
	}
	
	
}
