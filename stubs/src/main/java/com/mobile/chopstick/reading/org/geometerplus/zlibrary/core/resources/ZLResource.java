/*
 * Answers only from the fixed table of texts built into this class, whereas the reader engine's
 * resource tree is loaded from its resource files.
 */
package com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.resources;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the reader engine's resource tree of texts, addressed by key paths such as
 * "menu" / "addMarkSuccess". It holds the texts the reader's screens show.
 */
public final class ZLResource {
	private static final Map<String, String> ourTexts = new HashMap<String, String>();
	static {
		ourTexts.put("menu/addMarkSuccess", "书签添加成功");
		ourTexts.put("menu/changeFont", "字体");
		ourTexts.put("menu/changeBgStyle", "背景");
		ourTexts.put("menu/changeBright", "亮度");
		ourTexts.put("menu/addMark", "添加书签");
		ourTexts.put("menu/showBookmarks", "书签");
		ourTexts.put("menu/showTOC", "目录");
		ourTexts.put("menu/search", "查找");
		ourTexts.put("menu/preferences", "设置");
		ourTexts.put("menu/networkLibrary", "网络书库");
		ourTexts.put("dialog/searchHint", "输入要查找的文字");
		ourTexts.put("dialog/ok", "确定");
		ourTexts.put("dialog/cancel", "取消");
		ourTexts.put("dialog/textNotFound", "没有找到");
		ourTexts.put("cancelMenu/close", "退出阅读");
		ourTexts.put("cancelMenu/closeSummary", "关闭这本书");
		ourTexts.put("cancelMenu/back", "返回上一位置");
		ourTexts.put("cancelMenu/backSummary", "回到跳转前的段落");
		ourTexts.put("bookmarks/empty", "还没有书签");
		ourTexts.put("toc/empty", "这本书没有目录");
		ourTexts.put("bookInfo/read", "阅读");
		ourTexts.put("bookInfo/author", "作者：");
		ourTexts.put("bookInfo/file", "文件：");
		ourTexts.put("bookInfo/missing", "文件不存在");
		ourTexts.put("networkLibrary/unavailable", "网络书库暂不可用");
		ourTexts.put("preferences/fontSize", "字体大小");
		ourTexts.put("preferences/wallpaper", "背景");
		ourTexts.put("preferences/wallpaperNone", "无背景");
	}

	public static ZLResource resource(String key) {
		return new ZLResource(key);
	}

	private final String myPath;

	private ZLResource(String path) {
		myPath = path;
	}

	public ZLResource getResource(String key) {
		return new ZLResource(myPath + "/" + key);
	}

	/** The text under this key, or "???" when there is none. */
	public String getValue() {
		final String value = ourTexts.get(myPath);
		return value != null ? value : "???";
	}
}
