/*
 * Plain holder for one user's profile, with every value, counts included, kept as a String; each
 * constructor fills a different subset and leaves the rest null.
 */
package com.mobile.chopstick.portal.data;

public class Profile {
	
	private String userName;
	private String gender;
	private String headUrl;
	private String phoneNumber;
	/**
	 * Counts are held as text, so arithmetic on them needs parsing first.
	 */
	private String attention_num;
	private String fun_num;
	private String privatemail_num;
	private String shared_num;
	/**
	 * Only the seven-argument constructor or setIsAttention sets this; the other constructors
	 * leave it null.
	 */
	private String isAttention;
	
	/**
	 * Leaves every field null until setters run.
	 */
	public Profile() {}
	
	/**
	 * Sets the phone number and private mail count but not isAttention, which stays null.
	 */
	public Profile(String _userName, String _gender, String _headUrl, String _phoneNumber, String _attention_num,
			String _fun_num, String _privatemail_num, String _shared_num) {
		userName = _userName;
		gender = _gender;
		headUrl = _headUrl;
		phoneNumber = _phoneNumber;
		attention_num = _attention_num;
		fun_num = _fun_num;
		privatemail_num = _privatemail_num;
		shared_num = _shared_num;
	}
	
	/**
	 * Sets isAttention but leaves phoneNumber and privatemail_num null; after the fun count the
	 * order differs from the other constructor, with the shared count followed by isAttention.
	 */
	public Profile(String _userName, String _gender, String _headUrl, String _attention_num,
			String _fun_num, String _shared_num, String _isAttention) {
		userName = _userName;
		gender = _gender;
		headUrl = _headUrl;
		attention_num = _attention_num;
		fun_num = _fun_num;
		shared_num = _shared_num;
		isAttention = _isAttention;
	}
	
	public String getIsAttention() {
		return isAttention;
	}

	public void setIsAttention(String isAttention) {
		this.isAttention = isAttention;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public String getGender() {
		return gender;
	}
	
	public void setGender(String gender) {
		this.gender = gender;
	}
	
	public String getHeadUrl() {
		return headUrl;
	}
	
	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
	
	public String getPhoneNumber() {
		return phoneNumber;
	}
	
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	
	public String getAttention_num() {
		return attention_num;
	}
	
	public void setAttention_num(String attentionNum) {
		this.attention_num = attentionNum;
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

	public String getShared_num() {
		return shared_num;
	}
	
	public void setShared_num(String sharedNum) {
		this.shared_num = sharedNum;
	}
}
