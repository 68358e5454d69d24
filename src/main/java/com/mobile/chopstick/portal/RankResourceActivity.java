/*
 * Shows a paged ranking list of downloadable resources and lets the user download an entry or open
 * one already saved. Fetch threads call WebServiceUtil.rankResource for the current page and post
 * result codes to two Handlers. On the main thread, those Handlers append the page to the shared
 * RankResourceInfo list, bind or refresh the adapter, and start DownPortraitTask, which writes
 * cover bitmaps back into the same items. Tapping a row that is not yet recorded downloads the
 * file into a folder chosen by login state, turns it into a Book, and adds a row to
 * IndividualResourcesTable; tapping a recorded row opens BookInfoActivity. The refresh button is
 * disabled while a fetch is pending and re-enabled when its Handler finishes.
 */
package com.mobile.chopstick.portal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.adapter.RankResourceAdapter;
import com.mobile.chopstick.portal.adapter.RankResourceItem;
import com.mobile.chopstick.portal.data.RankResourceInfo;
import com.mobile.chopstick.portal.database.IndividualResourcesTable;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.task.TaskParams;
import com.mobile.chopstick.portal.task.TaskResult;
import com.mobile.chopstick.portal.util.CommonUtil;
import com.mobile.chopstick.portal.util.DebugLog;
import com.mobile.chopstick.portal.util.FileHelper;
import com.mobile.chopstick.portal.util.ImageUtil;
import com.mobile.chopstick.portal.util.UIUtil;
import com.mobile.chopstick.portal.util.WebServiceUtil;
import com.mobile.chopstick.reading.ebook.adapter.ScanEbookAdapter;
import com.mobile.chopstick.reading.org.geometerplus.android.fbreader.library.BookInfoActivity;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.formats.FormatPlugin;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.formats.PluginCollection;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.library.Book;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.filesystem.ZLFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RankResourceActivity extends Activity implements View.OnClickListener {

	// 排行资源的适配器
	private RankResourceAdapter specificRankResourceAdapter;
	private ListView rankResourListView;
	private Button btnBack;
	private TextView tvTitle;

	/**
	 * Holds the last page returned by a fetch thread; it is written off the main thread and then
	 * read by the Handler that the thread messages, so only one fetch should be in flight at a
	 * time.
	 */
	private List<RankResourceItem> rankResourceResultList;

	private View moreFooter;

	private ProgressBar progressBar;
	private ProgressBar moreProgressBar;
	private Button btnRefresh;

	private Thread moreRankResourceThread;

	private DownPortraitTask portraitTask;

	/**
	 * Static, so the value survives across instances of this activity; after a successful fetch it
	 * names the next page to request.
	 */
	private static int page = 1;// 网络传来的最新数据页,默认为1，表示刚开始访问此页面
	/**
	 * Message code posted to rankMessage when a download has been saved and recorded; it is
	 * distinct from the codes 1 and 3 that the fetch thread uses.
	 */
	private static int DOWNLOAD_AND_ADD_SUCCESS = 100;

	private Thread rankResourceThread;
	// Download threads run side by side, so both lists are synchronized.
	private List<Book> books = Collections.synchronizedList(new ArrayList<Book>());
	/**
	 * Ids of resources whose download is in progress; a second tap on the same row only logs while
	 * its id is here, and the id is removed on success, on a rejected path, or when no Book can be
	 * made.
	 */
	private List<String> downloadingResourceId = Collections.synchronizedList(new ArrayList<String>());

	private String mailId;

	/**
	 * Guards the refresh click: it is set false when a fetch starts and true again once a Handler
	 * has processed that fetch's message.
	 */
	private boolean refreshBtnCanWork = false;

	private IndividualResourcesTable individualResourcesTable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once; the mail value keys table lookups and fills the private folder paths.
		this.mailId = SharedPreference.getMail(getApplicationContext());
		individualResourcesTable = new IndividualResourcesTable();
		setupView();
		// Must run after setupView, because packageRefreshMethod touches progressBar and
		// btnRefresh.
		refreshRankResource();
	}

	private void setupView() {
		setContentView(R.layout.common_list);

		btnBack = (Button) findViewById(R.id.ibtnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(getString(R.string.rank_resource_head_title));

		progressBar = (ProgressBar) findViewById(R.id.refresh_progressBar);

		btnRefresh = (Button) findViewById(R.id.ibtnSearch);
		btnRefresh.setOnClickListener(this);
		btnRefresh.setVisibility(View.VISIBLE);
		btnRefresh.setText(getString(R.string.function_fresh));

		rankResourListView = (ListView) findViewById(R.id.lv_data);

		// ------------------------"More"-------------------------------
		moreFooter = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_footer, null);
		moreProgressBar = (ProgressBar) moreFooter.findViewById(R.id.more_progressBar);
		// ------------------------"More"-------------------------------
	}

	private void refreshRankResource() {
		// A still-runnable fetch thread is interrupted and a running cover task is cancelled
		// before a new fetch begins.
		if (rankResourceThread != null && rankResourceThread.getState() == Thread.State.RUNNABLE)
			rankResourceThread.interrupt();
		if (portraitTask != null && portraitTask.getStatus() == AsyncTask.Status.RUNNING)
			portraitTask.cancel(true);
		packageRefreshMethod();
	}

	private void packageRefreshMethod() {
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setProgress(0);
		refreshBtnCanWork = false;
		btnRefresh.setEnabled(false);
		// A refresh discards all loaded pages. It restarts from page 1 and clears the shared
		// RankResourceInfo list before fetching; the adapter already on the list is told.
		page = 1;
		RankResourceInfo.clear();
		if (specificRankResourceAdapter != null) {
			specificRankResourceAdapter.notifyDataSetChanged();
		}
		// Posts 1 when the fetch returns null and 3 otherwise; page advances only on success, so a
		// failed fetch retries the same page.
		rankResourceThread = new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				rankResourceResultList = new ArrayList<RankResourceItem>();
				rankResourceResultList = WebServiceUtil.rankResource(getApplicationContext(), "" + page);
				if (rankResourceResultList == null) {
					msg.what = 1;
					rankMessage.sendMessage(msg);
				} else {
					page++;
					msg.what = 3;
					rankMessage.sendMessage(msg);
				}
			}
		});
		rankResourceThread.start();
	}

	private void moreRankResource() {
		if (moreRankResourceThread != null && moreRankResourceThread.getState() == Thread.State.RUNNABLE)
			moreRankResourceThread.interrupt();
		if (portraitTask != null && portraitTask.getStatus() == AsyncTask.Status.RUNNING)
			portraitTask.cancel(true);
		packageMoreResourceMethod();
	}

	private void packageMoreResourceMethod() {
		moreProgressBar.setVisibility(View.VISIBLE);
		moreProgressBar.setProgress(0);
		refreshBtnCanWork = false;
		btnRefresh.setEnabled(false);
		moreRankResourceThread = new Thread(new Runnable() {
			public void run() {
				Message addMsg = new Message();
				rankResourceResultList = new ArrayList<RankResourceItem>();
				rankResourceResultList = WebServiceUtil.rankResource(getApplicationContext(), "" + page);
				if (rankResourceResultList != null) {
					// 当数据不是15条时，表示已达到末页
					if (rankResourceResultList.size() != 15) {
						addMsg.what = 1;
						moreRankResourceMessage.sendMessage(addMsg);
					} else {
						page++;
						addMsg.what = 2;
						moreRankResourceMessage.sendMessage(addMsg);
					}
				} else {// 网络异常
					// Code 3 means a network error here, while rankMessage uses 3 for a loaded
					// page.
					addMsg.what = 3;
					moreRankResourceMessage.sendMessage(addMsg);
				}
			}
		});
		moreRankResourceThread.start();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtnBack:
			DebugLog.d("点击了返回!");
			// Stops both fetch threads and the cover task before finishing, so none of them posts
			// to this activity afterward.
			if (rankResourceThread != null && rankResourceThread.getState() == Thread.State.RUNNABLE)
				rankResourceThread.interrupt();

			if (portraitTask != null && portraitTask.getStatus() == AsyncTask.Status.RUNNING)
				portraitTask.cancel(true);

			if (moreRankResourceThread != null && moreRankResourceThread.getState() == Thread.State.RUNNABLE)
				moreRankResourceThread.interrupt();
			finish();
			break;
		case R.id.ibtnSearch:
			// Clicks are ignored until the current fetch has been handled.
			if (refreshBtnCanWork) {
				refreshRankResource();
			}
			break;
		}
	}

	/**
	 * Runs on the main thread: 1 shows a network error, DOWNLOAD_AND_ADD_SUCCESS shows a toast
	 * with the name stored under "nname", and 3 binds the first page; the last four steps run for
	 * every code, including the download toast.
	 */
	private Handler rankMessage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1)
				UIUtil.showToast(RankResourceActivity.this, R.string.service_net_error);
			if (msg.what == RankResourceActivity.DOWNLOAD_AND_ADD_SUCCESS) {
				String mname = msg.getData().getString("nname");
				UIUtil.showFormattedToast(getApplicationContext(), R.string.download_resource_done, mname);
			}
			if (msg.what == 3) {
				int size = rankResourceResultList.size();
				// The footer is added only for a full page that has no footer yet, e.g. 15 items
				// gets "More" while 9 items ends the list.
				if (size == 15 && rankResourListView.getFooterViewsCount() == 0) {
					addFootView();
				}
				for (int i = 0; i < size; i++) {
					if (rankResourceResultList.size() > i)
						RankResourceInfo.getRankResourceInfo().add(rankResourceResultList.get(i));
				}
				// A new adapter is built over the shared list object, so later appends from "More"
				// need only notifyDataSetChanged.
				specificRankResourceAdapter = new SpecificRankResourceAdapter(getApplicationContext(),
						RankResourceInfo.getRankResourceInfo());
				rankResourListView.setAdapter(specificRankResourceAdapter);
				rankResourListView.setOnItemClickListener(new ListView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
						// The footer sits right after the last item, so a position equal to the
						// item count is the "More" row, e.g. with 15 items, positions 0–14 are
						// resources and 15 loads the next page.
						if (arg2 == RankResourceInfo.size()) {
							moreRankResource();
						} else {
							final String resourceId = RankResourceInfo.getRankResourceInfo().get(arg2).getResourceId();
							// A resource already recorded for this mail opens its details;
							// otherwise it is downloaded.
							if (!individualResourcesTable.hasUUID(getApplicationContext(), resourceId, mailId)) {
								final String resourceUrl = RankResourceInfo.getRankResourceInfo().get(arg2)
										.getResourceUrl();
								final String resourceType = RankResourceInfo.getRankResourceInfo().get(arg2)
										.getResourceType();
								final String resourceName = RankResourceInfo.getRankResourceInfo().get(arg2)
										.getResourceName();
								if (!downloadingResourceId.contains(resourceId)) {
									// The id is added before the thread starts, so repeated taps
									// during the download do not start a second one.
									downloadingResourceId.add(resourceId);
									new Thread(new Runnable() {
										public void run() {
											String filePath = "";
											// The folder depends on login state and type: "1" is
											// an ebook and "0" is mobile news, with the private
											// folder paths formatted from the mail; other types
											// leave the path empty.
											if (SharedPreference.isHasLogin(RankResourceActivity.this)) {
												if (resourceType.equals("1")) {
													filePath = String.format(
															getString(R.string.scan_private_ebook_path), mailId);
												} else if (resourceType.equals("0")) {
													filePath = String.format(
															getString(R.string.scan_private_mobilenews_path), mailId);
												}
											} else {
												if (resourceType.equals("1")) {
													filePath = getString(R.string.scan_public_ebook_path);
												} else if (resourceType.equals("0")) {
													filePath = getString(R.string.scan_public_mobilenews_path);
												}

											}

											ImageUtil.newFolder(filePath);
											String baseFolder = filePath;
											// The extension runs from the URL's last dot, e.g. a
											// URL ending in "/a.epub" gives ".epub", and the file
											// is saved as the resource name plus ".epub".
											String extString = resourceUrl.substring(resourceUrl.lastIndexOf("."),
													resourceUrl.length());
											filePath = filePath + resourceName + extString;
											// The name comes from the server, so the joined path
											// is checked after resolving; a name such as "../x"
											// that leaves the folder is rejected, the id is
											// released, and nothing is downloaded.
											if (!isInsideFolder(baseFolder, filePath)) {
												DebugLog.d("filePath不在目录内: " + filePath);
												if (downloadingResourceId.contains(resourceId))
													downloadingResourceId.remove(resourceId);
												return;
											}
											DebugLog.d("此时的filePath是 " + filePath);
											FileHelper.downLoadFile(filePath, resourceUrl);
											// addBook adds the file to books only if a format
											// plugin can open it; otherwise it releases the id.
											addBook(filePath, resourceId);
											DebugLog.d("add book完成");
											// The loop covers every book collected by this
											// activity so far, not just the new one; each book
											// missing from this mail's type "1" list gets its
											// cover written and a table row added.
											if (books.size() != 0) {
												DebugLog.d("book.size()!=0");
												List<String> uuidList = individualResourcesTable.getUUIDList(
														getApplicationContext(), mailId, "1");
												DebugLog.d("得到uuidList");
												for (int i = 0, size = books.size(); i < size; i++) {
													String absolutePath = books.get(i).File.getPath();
													DebugLog.d("得到absolutePath");
													File addFile = new File(absolutePath);
													DebugLog.d("得到file");
													String ext = absolutePath.substring(
															absolutePath.lastIndexOf("."), absolutePath.length());
													// The key is the path hash plus the extension, e.g.
													// hash "ab12" and ".epub" give "ab12.epub"; the
													// cover image is stored under the bare hash.
													String uuid = CommonUtil.getHash(absolutePath);
													String uploadUUID = uuid + ext;
													if (uuidList.contains(uploadUUID) == false) {
														DebugLog.d("个人数据库没有此数据");
														String bookId = books.get(i).getId() + "";
														String resourceName = books.get(i).getTitle();
														String author = ScanEbookAdapter.getAuthors(books.get(i));
														Bitmap bitmap = ScanEbookAdapter.getBookCover(books.get(i), 0);
														// 写本地
														ImageUtil.writeBitmap(uuid, bitmap);

														// New rows start with progress values "0%" and
														// "0|0|0%", both timestamps set to now, and the
														// file's last-modified time stored as a string.
														individualResourcesTable.add(getApplicationContext(),
																uploadUUID, bookId, mailId, resourceName, author, uuid,
																absolutePath, "0%", "0|0|0%", CommonUtil.getNow(),
																CommonUtil.getNow(), "0", "1", "" + addFile.lastModified());
													} else {
														// Removing the key from the local copy only affects
														// later comparisons within this loop.
														uuidList.remove(uploadUUID);
													}
												}
												Message mmsg = new Message();
												mmsg.what = RankResourceActivity.DOWNLOAD_AND_ADD_SUCCESS;
												Bundle bunn = new Bundle();
												bunn.putString("nname", resourceName);
												mmsg.setData(bunn);
												// The id is released before the completion message,
												// so a later tap on this row goes to the
												// recorded-resource branch.
												if (downloadingResourceId.contains(resourceId))
													downloadingResourceId.remove(resourceId);
												rankMessage.sendMessage(mmsg);
											}
										}
									}).start();

									// Shown on the main thread as soon as the download thread
									// starts; the completion toast comes later through
									// DOWNLOAD_AND_ADD_SUCCESS.
									UIUtil.showFormattedToast(RankResourceActivity.this, R.string.download_resource_toast,
											resourceName);
								} else {
									DebugLog.d("存在了!");
								}

							} else {
								// Reads the stored path, name and type for this resource and mail,
								// and passes them to BookInfoActivity with request code 1.
								Map<String, String> info = individualResourcesTable.getResourceInfo(getApplicationContext(), resourceId,
										mailId);
								String sourcePath = info.get("path");
								String name = info.get("resourceName");
								String resourceType = info.get("resourceType");
								startActivityForResult(new Intent(getApplicationContext(), BookInfoActivity.class)
										.putExtra("CurrentBookPath", sourcePath)
										.putExtra("CurrentBookUUID", resourceId)
										.putExtra("CurrentBookName", name)
										.putExtra("CurrentBookType", resourceType), 1);
							}
						}
					}
				});// 设置回调接口

				// A cover task still running over the old list is cancelled before a task is
				// started for the new one.
				if (portraitTask != null && portraitTask.getStatus() == AsyncTask.Status.RUNNING)
					portraitTask.cancel(true);
				asyncFreshProtrait();
			}
			progressBar.setVisibility(View.GONE);
			rankResourceThread.interrupt();
			refreshBtnCanWork = true;
			btnRefresh.setEnabled(true);
		}
	};

	/**
	 * "查看更多"消息机制
	 */
	private Handler moreRankResourceMessage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes 1 (short page) and 2 (full page) both append the fetched items; 3 only shows
			// the network error.
			if (msg.what != 3) {
				if (msg.what == 1)
					rankResourListView.removeFooterView(moreFooter);
				int size = rankResourceResultList.size();
				// A short page removes the footer, so the list offers no further loading.
				if (size != 15)
					rankResourListView.removeFooterView(moreFooter);
				for (int i = 0; i < size; i++) {
					RankResourceInfo.getRankResourceInfo().add(rankResourceResultList.get(i));
				}
				specificRankResourceAdapter.notifyDataSetChanged();
				if (portraitTask != null && portraitTask.getStatus() == AsyncTask.Status.RUNNING)
					portraitTask.cancel(true);
				else
					asyncFreshProtrait();
			} else {
				UIUtil.showToast(RankResourceActivity.this, R.string.service_net_error);
			}
			moreProgressBar.setVisibility(View.GONE);
			moreRankResourceThread.interrupt();
			refreshBtnCanWork = true;
			btnRefresh.setEnabled(true);
		}
	};

	private void addFootView() {
		rankResourListView.addFooterView(moreFooter);
	}

	/**
	 * Stores each item's picture URL under "url0", "url1", … in list order and starts a new task;
	 * every row is reloaded, not only the new ones.
	 */
	private void asyncFreshProtrait() {
		TaskParams param = new TaskParams();
		int newsCount = RankResourceInfo.size();
		for (int i = 0; i < newsCount; i++) {
			param.put("url" + i, RankResourceInfo.getRankResourceInfo().get(i).getPicUrl());
		}
		portraitTask = new DownPortraitTask();
		portraitTask.execute(param);
	}

	/**
	 * 下载封面图并显示到列表中
	 */
	class DownPortraitTask extends AsyncTask<TaskParams, TaskParams, TaskResult> {
		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			// Each row is loaded in its own try block, so one failed image skips only that row;
			// each bitmap is published with its row index.
			int rankResourceCount = RankResourceInfo.size();
			String[] url = new String[rankResourceCount];
			for (int i = 0; i < rankResourceCount; i++) {
				final int count = i;
				try {
					url[i] = param.getString("url" + i);
					Bitmap bm = ImageUtil.getBitmap(url[i], ImageUtil.IMG_URL);
					TaskParams paramBack = new TaskParams();
					paramBack.put("count", count);
					paramBack.put("bitmap", bm);
					publishProgress(paramBack);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return TaskResult.OK;
		}

		@Override
		protected void onProgressUpdate(TaskParams... values) {
			super.onProgressUpdate(values);
			TaskParams param = values[0];
			// Runs on the main thread; the size check skips an index that no longer exists because
			// a refresh cleared the list after the index was published.
			synchronized (param) {
				final int count = param.getInt("count");
				Object bitmap = param.get("bitmap");
				if (bitmap instanceof Bitmap && RankResourceInfo.getRankResourceInfo().size() > count) {
					RankResourceInfo.getRankResourceInfo().get(count).setBtImage((Bitmap) bitmap);
					specificRankResourceAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * 显示排行资源的适配器继承至RankResourceAdapter
	 */
	class SpecificRankResourceAdapter extends RankResourceAdapter {

		public SpecificRankResourceAdapter(Context context, List<RankResourceItem> rankResourceList) {
			super(context, rankResourceList);
		}

		protected class ResourceViewHolder {
			public TextView _tvItemSummary;
			public Button _ibtnItemEndorse;
			public ImageView _ivItemCover;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater.from(context);
			// Views are found once per recycled row and cached in the tag; this is required
			// because the endorse button's id is overwritten below, so findViewById by that id
			// would not match again.
			ResourceViewHolder resourceHolder; // listItme里各个组件的别名

			if (convertView == null) {
				// 载入列表项界面布局文件
				convertView = mInflater.inflate(R.layout.rank_resource_item, null);
				resourceHolder = new ResourceViewHolder();
				// 获得布局文件中的所有组件
				resourceHolder._tvItemSummary = (TextView) convertView.findViewById(R.id.resource_summary);
				resourceHolder._ibtnItemEndorse = (Button) convertView.findViewById(R.id.tvEndorse);
				resourceHolder._ivItemCover = (ImageView) convertView.findViewById(R.id.ivCover);
				// 将holder设置为不同列表项的附加信息
				convertView.setTag(resourceHolder);
			} else {
				// 当convertView不是空时，直接获取列表项的附加信息
				resourceHolder = (ResourceViewHolder) convertView.getTag();
			}

			// 设置返回的视图里文本框的内容为排行资源摘要信息
			resourceHolder._tvItemSummary.setText(String.format(getString(R.string.chop_index_rank_resource_summary),
					rankResourceList.get(position).getResourceName()));
			// 设置返回的视图里图片为封面图
			resourceHolder._ivItemCover.setImageBitmap(rankResourceList.get(position).getBtImage());
			// 设置返回的视图里按钮的内容为资源的数量值
			resourceHolder._ibtnItemEndorse.setText(rankResourceList.get(position).getNum());
			// 利用组件ID来传递列表项的位置
			resourceHolder._ibtnItemEndorse.setId(position);

			resourceHolder._ibtnItemEndorse.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int position = v.getId();
					EndorsesActivity.show(RankResourceActivity.this, rankResourceList.get(position).getResourceName(),
							rankResourceList.get(position).getResourceId(), "rankFlag");
				}
			});

			return convertView;
		}
	}

	/**
	 * Starts this screen from any context.
	 */
	public static void show(Context context) {
		Intent rankResourceIntent = new Intent(context, RankResourceActivity.class);
		context.startActivity(rankResourceIntent);
	}

	/**
	 * Forwards the pause and resume callbacks to MobclickAgent.
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Resolves both paths canonically, which collapses "..", and requires the target to start with
	 * the base plus a separator; e.g. base "/sdcard/books" accepts "/sdcard/books/a.epub" but
	 * rejects "/sdcard/books2/a.epub"; an IOException counts as outside.
	 */
	private static boolean isInsideFolder(String folder, String path) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Only files that an installed format plugin can open are added to books. When no Book can be
	 * made from the file, or no plugin opens it, the download's id is released here.
	 */
	private void addBook(String filePath, String resourceId) {
		// A null file from createFileByPath is handled inside createBookForFile, which then
		// returns null.
		Book book = createBookForFile(ZLFile.createFileByPath(filePath));
		if (book != null) {
			final FormatPlugin plugin = PluginCollection.Instance().getPlugin(book.File);
			if (plugin != null) {

				books.add(book);
			} else if (resourceId != null) {
				downloadingResourceId.remove(resourceId);
			}
		} else {
			DebugLog.d("null");
			if (resourceId != null && downloadingResourceId.contains(resourceId)) {
				DebugLog.d("null2");
				downloadingResourceId.remove(resourceId);
			}

		}
	}

	/**
	 * Tries the file itself first, then, for an archive, the first child that yields a Book; any
	 * Book found is inserted into the book list before it is returned.
	 */
	private Book createBookForFile(ZLFile file) {
		if (file == null) {
			return null;
		}
		Book book = Book.getByFile(file);
		if (book != null) {
			book.insertIntoBookList();
			return book;
		}
		if (file.isArchive()) {
			for (ZLFile child : file.children()) {
				book = Book.getByFile(child);
				if (book != null) {
					book.insertIntoBookList();
					return book;
				}
			}
		}
		return null;
	}

}
