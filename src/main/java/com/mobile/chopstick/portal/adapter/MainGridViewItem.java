/*
 * Plain value for one grid tile. functionNews is the count shown on its badge when above zero,
 * function is the image resource id set on the tile, and itemName is its label;
 * MainGridViewAdapter reads all three.
 */
package com.mobile.chopstick.portal.adapter;

public class MainGridViewItem {
	private int functionNews;
	private int function;
	private String itemName;

	public MainGridViewItem(int _functionNews,int _function ,String _itemName){
		functionNews = _functionNews;
		function = _function;
		itemName = _itemName;
	}

	public int getFunctionNews() {
		return functionNews;
	}



	public void setFunctionNews(int functionNews) {
		this.functionNews = functionNews;
	}

	public int getFunction() {
		return function;
	}

	public void setFunction(int function) {
		this.function = function;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}


}
