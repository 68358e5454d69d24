/*
 * Converts matching MMS messages from the inbox into EPUB books in a per-user folder, keeps a
 * per-user resource table in step with the books found there, and lists them with open and delete
 * actions. onResume starts specificScanThread. Its worker thread converts and removes qualifying
 * messages, scans the folder, adds and drops table rows, then builds resourceList from the table
 * and posts to scanMessage. That handler builds the adapter and attaches the click listeners. The
 * sync, single-delete and delete-all jobs follow the same pattern: each runs on its own thread and
 * reports through its own Handler. Every handler ends by hiding the progress bar and setting
 * refreshBtnCanWork and btnFresh back to enabled, so each job must post exactly one final message
 * for the refresh button to come back.
 */
package com.mobile.chopstick.reading.mobilenews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.EndorsesActivity;
import com.mobile.chopstick.portal.LoginActivity;
import com.mobile.chopstick.portal.SearchActivity;
import com.mobile.chopstick.portal.adapter.EndorseItem;
import com.mobile.chopstick.portal.data.SyncMetaDataInfo;
import com.mobile.chopstick.portal.database.EndorsesTable;
import com.mobile.chopstick.portal.database.IndividualResourcesTable;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.util.CommonUtil;
import com.mobile.chopstick.portal.util.DebugLog;
import com.mobile.chopstick.portal.util.FileHelper;
import com.mobile.chopstick.portal.util.ImageUtil;
import com.mobile.chopstick.portal.util.ShakeDetector;
import com.mobile.chopstick.portal.util.UIUtil;
import com.mobile.chopstick.portal.util.WebServiceUtil;
import com.mobile.chopstick.reading.ebook.adapter.ResourceAdapter;
import com.mobile.chopstick.reading.ebook.adapter.ResourceItem;
import com.mobile.chopstick.reading.ebook.adapter.ScanEbookAdapter;
import com.mobile.chopstick.reading.mobilenews.convert.SmsToEpub;
import com.mobile.chopstick.reading.org.geometerplus.android.fbreader.library.BookInfoActivity;
import com.mobile.chopstick.reading.org.geometerplus.android.fbreader.library.SQLiteBooksDatabase;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.formats.FormatPlugin;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.formats.PluginCollection;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.library.Book;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.library.BooksDatabase;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.filesystem.ZLFile;
import com.mobile.chopstick.wapProxy.ApnNode;
import com.mobile.chopstick.wapProxy.NetManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MobileNewsActivity extends Activity implements View.OnClickListener {

	// Object Defination
	private static final int BOOK_INFO_REQUEST = 1;
	/**
	 * Set by initData to a per-user formatted path, or to a fixed path when logged out. File names
	 * are appended to it with no separator, so it has to end with one, as the logged-out value
	 * does.
	 */
	private static String ROOTPATH; // 手机报目录根地址

	/**
	 * Message codes shared by scanMessage (SUCCESS, FAILED, EMPTY) and syncMessage (SUCCESS,
	 * FAILED, ADAPTER_CHANGE). The delete handlers use the literals 1, 3 and 4 instead.
	 */
	private static int SUCCESS = 1;
	private static int EMPTY = 3;
	private static int FAILED = 2;
	private static int ADAPTER_CHANGE = 4;

	/**
	 * Written by the sync worker and read by syncMessage for its success toast. The worker resets
	 * it at the start of each sync and adds one per backup file downloaded.
	 */
	private static int syncBookNum = 0;
	/**
	 * Number of endorses added, not updated, during the current sync.
	 */
	private static int syncEndorseNum = 0;
	/**
	 * Count of messages converted by the latest scan. It is reset at the start of each scan run
	 * and shown in a toast when nonzero.
	 */
	private static int freshMobileNewsNum = 0;

	//手机报编码
	private static boolean useGb2312 = false;

	// Define a shared variable
	private TextView tvTitle;
	/**
	 * Labelled as the search button by setupView, although its id is ibtnBack.
	 */
	private Button btnBack;
	/**
	 * Refresh button, laid out on the ibtnSearch id. It is disabled while any background job runs.
	 */
	private Button btnFresh;
	private ProgressBar refresh_progressBar;
	private ListView dataListView;

	private ApnNode apnNode;
	private NetManager manager;
	private ResourceAdapter resourceAdapter;

	/**
	 * Read once in onCreate and used only by getSearchMethod. Other places ask SharedPreference
	 * each time they need the login state.
	 */
	private boolean hasLogin = false;
	/**
	 * Books found under ROOTPATH by the latest scan. It is cleared and refilled by scanBooks on
	 * the scan thread.
	 */
	private List<Book> books = new ArrayList<Book>();
	/**
	 * Rows shown in the list. The scan worker replaces it with a new list, and the UI-thread
	 * listeners and handlers read it or remove from it. It stays null until a scan builds it,
	 * which the delete-all menu action checks.
	 */
	private List<ResourceItem> resourceList;
	/**
	 * False from the moment any job starts until its handler finishes; onClick ignores the refresh
	 * button while it is false.
	 */
	private boolean refreshBtnCanWork = false;
	/**
	 * Created and started in each onResume and stopped in onPause.
	 */
	private ShakeDetector mShakeDetector;
	private IndividualResourcesTable individualResourcesTable = new IndividualResourcesTable();
	private EndorsesTable endorseTable = new EndorsesTable();
	/**
	 * Account mail used as the owner key for every table query. It is "" when logged out, and the
	 * scan worker also resets it to "" if the login is lost mid-scan.
	 */
	private String mailId;

	private Thread scanThread;
	/**
	 * Receives the scan worker's one final message. SUCCESS installs a fresh adapter over the new
	 * resourceList, and only SUCCESS attaches the item listeners. EMPTY clears this user's rows.
	 * Every code then re-enables refresh.
	 */
	private Handler scanMessage = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SUCCESS) {
				resourceAdapter = new SpecificResourceAdapter(
						getApplicationContext(), resourceList);

				dataListView.setAdapter(resourceAdapter);

				// 增加手机报提示
				if(freshMobileNewsNum != 0){
					// Shown only when the scan that just ended converted at least one message.
					UIUtil.showFormattedToast(MobileNewsActivity.this,
							R.string.mobilenews_add_num, freshMobileNewsNum);
				}

				// Passes the same "0" type argument that this activity uses for all of its rows in
				// the resource table.
				if (SharedPreference.isHasLogin(getApplicationContext()))
					FileHelper.syncResource(getApplicationContext(), "0");

				dataListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							// Opens the book details screen for an item whose file still exists.
							// If the file is gone, it rescans, and the scan drops rows whose files
							// are missing.
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								// A rescan may have put a shorter list in place before the
								// adapter is rebuilt, so the position is checked against it.
								if (resourceList.size() > arg2) {
									File ebook = new File(resourceList
											.get(arg2).getPath());
									if (ebook.exists())
										showBookInfo(resourceList.get(arg2)
												.getPath(), resourceList
												.get(arg2).getUuid(),
												resourceList.get(arg2)
														.getSourceName(), "0");
									else
										specificScanThread();
								}
							}
						});

				dataListView
						.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

							// The options offered depend on the row's upload flag. Both dialogs
							// delete on a worker thread that reports to deleResourceMessage with 1
							// or 4 for failure and 3 for removal.
							public boolean onItemLongClick(AdapterView<?> arg0,
									View arg1, final int arg2, long arg3) {
								// A position past the current list is consumed without showing a
								// menu.
								if (arg2 >= resourceList.size())
									return true;
								else {
									// In the uploaded dialog, index 0 deletes the local file and
									// the server backup, and index 1 deletes only the local copy.
									// The simple dialog offers only the local delete.
									final String[] about = {
											getString(R.string.ebook_dele_all),
											getString(R.string.ebook_dele_local) };
									final String[] simpleAbout = { getString(R.string.ebook_dele_local) };
									File file = new File(resourceList.get(arg2)
											.getPath());
									if (file.exists()) {
										// The returned map carries "uploaded" and "path". The path
										// from the table, not the item's own path, is the file
										// that gets deleted.
										Map<String, String> infoMap = individualResourcesTable
												.isUploaded(
														getApplicationContext(),
														resourceList.get(arg2)
																.getUuid(),
														mailId);
										// Only the exact string "1" counts as uploaded; any other
										// value gives the one-option dialog.
										boolean isUploaded = infoMap
												.get("uploaded").equals("1") ? true
												: false;
										final String path = infoMap.get("path");
										if (isUploaded) {
											new AlertDialog.Builder(
													MobileNewsActivity.this)
													.setTitle(
															getString(R.string.ebook_option))
													.setItems(
															about,
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int item) {
																	if (item == 0) {
																		refresh_progressBar
																				.setVisibility(View.VISIBLE);
																		refresh_progressBar
																				.setProgress(0);
																		refreshBtnCanWork = false;
																		btnFresh.setEnabled(false);
																		// The local file is deleted first. The web service
																		// call and the removal of the row and endorses
																		// happen only when that delete succeeds.
																		deleResourceThread = new Thread(
																				new Runnable() {

																					public void run() {
																						Message msg = new Message();
																						if (new File(
																								path)
																								.delete()) {
																							// The reply string picks the message: "0" sends 3
																							// with the item, "8" sends 1, and "9" sends 3
																							// without an item. By the time the reply arrives,
																							// the local file, row and endorses are already gone.
																							String result = WebServiceUtil
																									.deleBackup(
																											getApplicationContext(),
																											mailId,
																											SharedPreference.getUserToken(getApplicationContext()),
																											resourceList
																													.get(arg2)
																													.getUuid(),
																											"0");
																							individualResourcesTable
																									.delete(getApplicationContext(),
																											resourceList
																													.get(arg2)
																													.getUuid(),
																											mailId);
																							endorseTable
																									.deleteSpecificResourceEndorses(
																											getApplicationContext(),
																											mailId,
																											resourceList
																													.get(arg2)
																													.getUuid());
																							if (result
																									.equals("0")) {
																								// Ids in deletedIds are skipped by syncMethod's
																								// download pass, so this backup is not downloaded
																								// again.
																								SharedPreference.deletedIds
																										.add(resourceList
																												.get(arg2)
																												.getUuid());
																								// The item leaves resourceList in deleResourceMessage,
																								// on the UI thread, right before the adapter is told.
																								msg.obj = resourceList
																										.get(arg2);
																								msg.what = 3;
																								deleResourceMessage
																										.sendMessage(msg);
																							} else if (result
																									.equals("8")) {
																								msg.what = 1;
																								deleResourceMessage
																										.sendMessage(msg);
																							} else if (result
																									.equals("9")) {
																								// The login flag is cleared before message 3 is
																								// sent, so the handler takes its logged-out branch
																								// and sends the user to log in.
																								SharedPreference
																										.setHasLogin(
																												getApplicationContext(),
																												false);
																								msg.what = 3;
																								deleResourceMessage
																										.sendMessage(msg);
																								SharedPreference.deletedIds
																										.add(resourceList
																												.get(arg2)
																												.getUuid());
																							}
																						} else {
																							// The file delete failed, so nothing else was
																							// touched and a failure toast is shown.
																							msg.what = 4;
																							deleResourceMessage
																									.sendMessage(msg);
																						}
																					}
																				});
																		deleResourceThread
																				.start();
																	} else if (item == 1) {
																		refresh_progressBar
																				.setVisibility(View.VISIBLE);
																		refresh_progressBar
																				.setProgress(0);
																		refreshBtnCanWork = false;
																		btnFresh.setEnabled(false);
																		// Local-only delete: no web service call is made and
																		// deletedIds is left alone.
																		deleResourceThread = new Thread(
																				new Runnable() {

																					public void run() {
																						Message msg = new Message();
																						if (new File(
																								path)
																								.delete()) {
																							endorseTable
																									.deleteSpecificResourceEndorses(
																											getApplicationContext(),
																											mailId,
																											resourceList
																													.get(arg2)
																													.getUuid());
																							individualResourcesTable
																									.delete(getApplicationContext(),
																											resourceList
																													.get(arg2)
																													.getUuid(),
																											mailId);
																							msg.obj = resourceList
																									.get(arg2);
																							msg.what = 3;
																							deleResourceMessage
																									.sendMessage(msg);
																						} else {
																							msg.what = 4;
																							deleResourceMessage
																									.sendMessage(msg);
																						}
																					}
																				});
																		deleResourceThread
																				.start();
																	}
																}
															}).show();
										} else {
											// Shown for rows not uploaded; its single entry runs
											// the same local-only delete.
											new AlertDialog.Builder(
													MobileNewsActivity.this)
													.setTitle(
															getString(R.string.ebook_option))
													.setItems(
															simpleAbout,
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int item) {
																	if (item == 0) {
																		refresh_progressBar
																				.setVisibility(View.VISIBLE);
																		refresh_progressBar
																				.setProgress(0);
																		refreshBtnCanWork = false;
																		btnFresh.setEnabled(false);
																		deleResourceThread = new Thread(
																				new Runnable() {

																					public void run() {
																						Message msg = new Message();
																						if (new File(
																								path)
																								.delete()) {
																							individualResourcesTable
																									.delete(getApplicationContext(),
																											resourceList
																													.get(arg2)
																													.getUuid(),
																											mailId);
																							endorseTable
																									.deleteSpecificResourceEndorses(
																											getApplicationContext(),
																											mailId,
																											resourceList
																													.get(arg2)
																													.getUuid());
																							msg.obj = resourceList
																									.get(arg2);
																							msg.what = 3;
																							deleResourceMessage
																									.sendMessage(msg);
																						} else {
																							msg.what = 4;
																							deleResourceMessage
																									.sendMessage(msg);
																						}
																					}
																				});
																		deleResourceThread
																				.start();
																	}
																}
															}).show();
										}
									} else {
										// The long-pressed file no longer exists, so a rescan is
										// started instead of a menu. Returning false leaves the
										// long press unconsumed.
										specificScanThread();
										return false;
									}
								}
								return true;
							}
						});
			} else if (msg.what == FAILED)
				UIUtil.showToast(MobileNewsActivity.this,
						R.string.san_mobilenews_failed);
			else if (msg.what == EMPTY) {
				// The folder held no books, so every row of this type for the logged-in mail is
				// removed. Note that this uses SharedPreference.getMail rather than mailId.
				individualResourcesTable.deleSpecificUserResource(
						getApplicationContext(),
						SharedPreference.getMail(getApplicationContext()), "0");
				UIUtil.showToast(MobileNewsActivity.this,
						R.string.mobilenews_shelf_empty);
			}
			// Common tail for every code: the progress bar is hidden and refresh is re-enabled.
			refresh_progressBar.setVisibility(View.GONE);
			scanThread.interrupt();
			refreshBtnCanWork = true;
			btnFresh.setEnabled(true);
		}
	};

	private Thread deleResourceThread;
	/**
	 * Codes 1 and 4 show the same failure toast. Code 3 removes the item sent in msg.obj, then
	 * either shows success and refreshes the list, or sends the user to log in if the login flag
	 * is now clear.
	 */
	private Handler deleResourceMessage = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1)
				UIUtil.showToast(MobileNewsActivity.this,
						R.string.ebook_dele_failed);
			else if (msg.what == 4)
				UIUtil.showToast(MobileNewsActivity.this,
						R.string.ebook_dele_failed);
			else if (msg.what == 3) {
				// The deleted item, when one left the list (none on a "9" reply).
				resourceList.remove(msg.obj);
				// Set false by a "9" reply to the server delete; the activity then finishes and
				// opens the login screen.
				if (!SharedPreference
						.isHasLogin(getApplicationContext())) {
					MobileNewsActivity.this.finish();
					LoginActivity.show(MobileNewsActivity.this);
					UIUtil.showToast(MobileNewsActivity.this,
							R.string.name_pwd_wrong_login);
				} else {
					UIUtil.showToast(MobileNewsActivity.this,
							R.string.ebook_dele_success);
					resourceAdapter.notifyDataSetChanged();
				}
			}
			refresh_progressBar.setVisibility(View.GONE);
			deleResourceThread.interrupt();
			refreshBtnCanWork = true;
			btnFresh.setEnabled(true);
		}
	};

	private Thread deleteAllResourcesThread;
	/**
	 * deleteAllResources only ever sends code 3. It carries the number of files actually deleted
	 * under the "DeleteCount" key.
	 */
	private Handler deleteAllResourcesMessage = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 3) {
				Bundle bun = msg.getData();
				int deleteCount = bun.getInt("DeleteCount");
				UIUtil.showFormattedToast(MobileNewsActivity.this,
						R.string.ebook_dele_count, deleteCount);
				// The list is emptied even for files that could not be deleted, so such books
				// reappear on the next scan.
				resourceList.clear();
				resourceAdapter.notifyDataSetChanged();
			}
			refresh_progressBar.setVisibility(View.GONE);
			deleteAllResourcesThread.interrupt();
			refreshBtnCanWork = true;
			btnFresh.setEnabled(true);
		}
	};

	private Thread syncThread;
	/**
	 * ADAPTER_CHANGE only refreshes the list and leaves the button disabled. Every other code ends
	 * the sync and re-enables refresh. FAILED shows the sync failure toast.
	 */
	private Handler syncMessage = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == ADAPTER_CHANGE) // 单本同步完毕进行一次adaptor的刷新
				resourceAdapter.notifyDataSetChanged();
			else {
				if (msg.what == FAILED)
					UIUtil.showToast(MobileNewsActivity.this,
							R.string.ebook_sync_fail_network);
				else if (msg.what == SUCCESS) {
					// The login flag may be clear by the time the sync finishes; in that case the
					// user is sent to log in instead of seeing the result.
					if (!SharedPreference
							.isHasLogin(getApplicationContext())) {
						MobileNewsActivity.this.finish();
						LoginActivity.show(MobileNewsActivity.this);
						UIUtil.showToast(MobileNewsActivity.this,
								R.string.name_pwd_wrong_login);
					} else {
						// Rescans so that the downloaded books appear, then reports downloads and
						// new endorses from the static counters.
						specificScanThread();
						UIUtil.showFormattedToast(MobileNewsActivity.this,
								R.string.ebook_sync_success, syncBookNum,
								syncEndorseNum);
					}
				}
				refresh_progressBar.setVisibility(View.GONE);
				syncThread.interrupt();
				refreshBtnCanWork = true;
				btnFresh.setEnabled(true);
			}
		};
	};

	/**
	 * Metadata passed to SmsToEpub. The same map is reused for each converted message, and its
	 * title, creator and language keys are overwritten each time.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * The MMS inbox provider. The scan both queries and deletes through it.
	 */
	private final Uri CONTENT_URI = Uri.parse("content://mms/inbox");
	/**
	 * The inbox cursor for the current scan run.
	 */
	private Cursor cursor = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Captured only here; later login changes do not update hasLogin.
		hasLogin = SharedPreference.isHasLogin(getApplicationContext());

		manager = new NetManager(MobileNewsActivity.this);
		apnNode = manager.getDefaultAPN(); // 获取默认APN
		if (apnNode != null) {
			String proxy = apnNode.getProxy();
			String apn = apnNode.getApn();
			DebugLog.d("BeanChan directApn" + proxy);
			// The proxy is tested first. The APN name is compared only when the proxy does not
			// match.
			if (proxy != null && proxy.equalsIgnoreCase("10.0.0.200")) {
				useGb2312 = true;
			} else if (apn.equalsIgnoreCase("ctwap")
					|| apn.equalsIgnoreCase("ctnet")) {
				useGb2312 = true;
			}
		} else {
			useGb2312 = false;
		}

		// setupView has to run first because the scan started in onResume touches the views it
		// looks up.
		setupView();
		initData();
	}

	/**
	 * Reuses the generic list layout. The ibtnBack button becomes the search button and ibtnSearch
	 * becomes refresh, and onClick dispatches on those same ids.
	 */
	private void setupView() {
		setContentView(R.layout.common_list);
		btnBack = (Button) findViewById(R.id.ibtnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setText(getString(R.string.head_search));
		btnBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(getString(R.string.mobilenews_head_title));
		btnFresh = (Button) findViewById(R.id.ibtnSearch);
		btnFresh.setVisibility(View.VISIBLE);
		btnFresh.setText(getString(R.string.function_fresh));
		btnFresh.setOnClickListener(this);
		refresh_progressBar = (ProgressBar) findViewById(R.id.refresh_progressBar);

		dataListView = (ListView) findViewById(R.id.lv_data);
	}

	/**
	 * Picks the per-user folder and owner key from the login state, creates the folder, and opens
	 * the books database only if no instance exists yet.
	 */
	private void initData() {
		if (SharedPreference.isHasLogin(getApplicationContext())) {
			mailId = SharedPreference.getMail(getApplicationContext());
			ROOTPATH = String.format(
					getString(R.string.scan_private_mobilenews_path), mailId);
		} else {
			mailId = "";
			ROOTPATH = "/sdcard/chopstick/mobilenews/";
			DebugLog.d("没登录~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
		}
		DebugLog.i(ROOTPATH);
		// The folder is made before any scan writes converted books into it.
		ImageUtil.newFolder(ROOTPATH);
		// 初始化书籍数据库
		if (SQLiteBooksDatabase.Instance() == null)
			new SQLiteBooksDatabase(MobileNewsActivity.this, "READER", true);
	}

	/**
	 * The progress bar and button are always set to busy, but a worker is started only when no
	 * scan thread is alive. A call that arrives during a running scan is settled by that scan's
	 * own final message.
	 */
	private void specificScanThread() {
		refresh_progressBar.setVisibility(View.VISIBLE);
		refresh_progressBar.setProgress(0);
		refreshBtnCanWork = false;
		btnFresh.setEnabled(false);
		if (scanThread == null || !scanThread.isAlive()) {
			scanThread = new Thread(new Runnable() {

				public void run() {
					// Reset per run, so the toast counts only this run's conversions.
					freshMobileNewsNum = 0;
					Message msg = new Message();
					try {
						/*
						 * Scan Mobile News
						 */
						cursor = getContentResolver().query(CONTENT_URI, null,
								null, null, null);
						if (cursor != null) {
							cursor.moveToFirst();
							while (!cursor.isAfterLast()) {
								int id = cursor.getInt(cursor
										.getColumnIndex("_id"));
								// Only the sender's address is used to decide whether to convert;
								// the message body is read later by SmsToEpub.
								String sender = getSenderName(id);
								System.out.println("号码" + sender);
								// A message is converted only if its sender starts with 1065 and
								// isMMS accepts its parts. Other messages are left in the inbox
								// untouched.
								if (sender != null && sender.startsWith("1065")
										&& isMMS(id)) {
									String subject = cursor.getString(cursor
											.getColumnIndex("sub"));
									// A missing subject gets a fixed placeholder title, which is
									// then used as the book title and file name.
									if (subject == null)
										subject = new String("无主题");
									else {
										System.out.println("主题是: " + subject);
										try {

											DebugLog.i(subject);
											if (useGb2312) {
												subject = new String(subject
														.getBytes("gb2312"),
														"gbk");
											} else {
												subject = new String(subject
														.getBytes("ISO-8859-1"),
														"utf-8");
											}

										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
									}
									map.put("title", subject);
									map.put("creator", sender);
									map.put("language", "zh");
									// The file name is built from the subject; a subject whose
									// book is already there gets the message id added, so no book
									// is written over.
									String epubPath = new StringBuilder(
											ROOTPATH).append(toFileName(subject)).append(
											".epub").toString();
									if (new File(epubPath).exists())
										epubPath = ROOTPATH + toFileName(subject) + "_" + id + ".epub";
									DebugLog.d(epubPath);
									// Writes this message's content as an EPUB at epubPath, using
									// the title, creator and language from map.
									new SmsToEpub(
											MobileNewsActivity.this, id, map,
											epubPath).makeSmsToEpub();
									// 转换完成后将该彩信从收件箱删除
									getContentResolver()
											.delete(CONTENT_URI, "_id=?",
													new String[] { id + "" });
									// Counted only after the conversion and the inbox delete have
									// both returned.
									freshMobileNewsNum++;
								}
								// Advancing is done here for every row, whether it was converted
								// or skipped.
								cursor.moveToNext();
							}
						}

						// The folder is rescanned from disk on every run, so the book list
						// reflects files rather than the table.
						books.clear();
						File root = new File(ROOTPATH);
						scanBooks(root);
						// An empty folder takes the EMPTY path. The return inside the try skips
						// building the list and posting SUCCESS.
						if (books.size() != 0) {
							String path, full, type;
							File addFile;
							// 获取数据库所有uuid
							List<String> uuidList = individualResourcesTable.getUUIDList(
									getApplicationContext(), mailId, "0");
							// Each book's key is the hash of its path plus the extension after the
							// last dot. Keys already in the table are removed from uuidList as
							// they match, so what remains at the end is rows whose file was not
							// found.
							for (int i = 0, size = books.size(); i < size; i++) {
								path = books.get(i).File.getPath();
								addFile = new File(path);
								type = path.substring(path.lastIndexOf("."),
										path.length());
								full = CommonUtil.getHash(path)
										+ type;
								if (!uuidList.contains(full)) {
									String bookId = "" + books.get(i).getId();
									String resourceName = books.get(i)
											.getTitle();
									String author = ScanEbookAdapter
											.getAuthors(books.get(i));
									// The cover image is stored under the same path hash, without
									// the extension.
									String cover = CommonUtil.getHash(path);
									Bitmap bitmap = ScanEbookAdapter
											.getBookCover(books.get(i), 0);
									ImageUtil.writeBitmap(cover, bitmap);
									// If the login was lost during the scan, the new row is stored
									// under the empty owner.
									if (!SharedPreference
											.isHasLogin(getApplicationContext()))
										mailId = "";
									// New rows start with progress "0%" and a position of
									// "0|0|0%", which is the same paragraph|element|percent shape
									// that syncMethod splits. The first and last times are both
									// set to now, and the file's lastModified is stored as a
									// string.
									individualResourcesTable.add(
											getApplicationContext(), full,
											bookId, mailId, resourceName,
											author, cover, path, "0%",
											"0|0|0%", CommonUtil.getNow(),
											CommonUtil.getNow(), "0",
											"0", "" + addFile.lastModified());
								} else
									uuidList.remove(full);
							}
							// Drops rows whose file was not found in the folder during this scan.
							for (int i = 0; i < uuidList.size(); i++) { // 删除文件夹中不存在，但数据库中有的数据
								individualResourcesTable.delete(
										getApplicationContext(),
										uuidList.get(i), mailId);
							}
						} else {
							msg.what = EMPTY;
							scanMessage.sendMessage(msg);
							return;
						}

						// The list is rebuilt from the table, not from books, so each row carries
						// its stored progress, times and cover key.
						List<HashMap<String, String>> individualSourceList = individualResourcesTable
								.get(getApplicationContext(), mailId, "0");
						resourceList = new ArrayList<ResourceItem>();
						String uuid;
						String sourceName;
						String sourceAuthor;
						String cover;
						String path;
						String progress;
						String first;
						String last;
						String endorseNum;
						ResourceItem resourceItem;
						for (int i = 0; i < individualSourceList.size(); i++) {
							uuid = individualSourceList.get(i).get("uuid");
							sourceName = individualSourceList.get(i).get(
									"sourceName");
							sourceAuthor = individualSourceList.get(i).get(
									"sourceAuthor");
							cover = individualSourceList.get(i).get("cover");
							path = individualSourceList.get(i).get("path");
							progress = individualSourceList.get(i).get(
									"progress");
							first = individualSourceList.get(i).get("first");
							last = individualSourceList.get(i).get("last");
							// Counts the endorses stored for this key and this owner.
							endorseNum = ""
									+ endorseTable.size(
											getApplicationContext(), mailId,
											uuid);
							resourceItem = new ResourceItem(
									getApplicationContext(), uuid, sourceName,
									sourceAuthor, cover, path, progress, first,
									last, endorseNum);
							resourceList.add(resourceItem);
							// While a filled adapter is already showing, each added row posts
							// ADAPTER_CHANGE. syncMessage only calls notifyDataSetChanged for that
							// code and leaves the button state alone.
							if (resourceAdapter != null
									&& !resourceAdapter.isEmpty()) { // 单本扫描完毕对数据进行更新
								Message mmmsg = new Message();
								mmmsg.what = ADAPTER_CHANGE;
								syncMessage.sendMessage(mmmsg);
							}
						}
						// Posted once, after every row has been added; this is what makes the new
						// list visible through a fresh adapter.
						msg.what = SUCCESS;
						scanMessage.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						DebugLog.e(e.toString());
						msg.what = FAILED;
						scanMessage.sendMessage(msg);
					}
				}
			});
			scanThread.start();
		}
	}

	/**
	 * Only forward and back slashes are replaced, so "News/Today" becomes "News_Today"; all other
	 * characters pass through unchanged.
	 */
	private static String toFileName(String name) {
		return name.replace('/', '_').replace('\\', '_');
	}

	/**
	 * Returns the address from the first row of the message's address table, or null when the
	 * query returns no cursor.
	 */
	public String getSenderName(int id) {
		String selectionAdd = new String("msg_id=" + id);
		String number = null;
		Uri uriAddr = Uri.parse("content://mms/" + id + "/addr");
		Cursor cAdd = getContentResolver().query(uriAddr, null, selectionAdd,
				null, null);
		if (cAdd != null) {
			cAdd.moveToFirst();
			number = cAdd.getString(cAdd.getColumnIndex("address"));
		}
		return number;
	}

	/**
	 * Returns true only if the message has at least one part after the first, and every part after
	 * the first is plain text or one of the listed image types. For example, parts [smil,
	 * text/plain, image/png] give true, [smil, text/plain, audio/amr] give false, and a single
	 * part gives false.
	 */
	private boolean isMMS(int id) {
		Cursor cPart = getContentResolver().query(
				Uri.parse("content://mms/part"), null, "mid=" + id, null, null);
		boolean ret = false;
		// The first moveToNext lands on the first part, which the loop then steps past without
		// checking.
		if (cPart != null && cPart.getColumnCount() > 0) {
			// 跳过第一部分，检查其余各部分的类型
			cPart.moveToNext();
			while (cPart.moveToNext()) {
				String partTypeName = cPart
						.getString(cPart.getColumnIndex("ct"));
				if (partTypeName.equals("image/jpeg")
						|| partTypeName.equals("text/plain")
						|| partTypeName.equals("image/bmp")
						|| partTypeName.equals("image/gif")
						|| partTypeName.equals("image/jpg")
						|| partTypeName.equals("image/png")) {
					ret = true;
				} else {
					ret = false;
					break;
				}
			}
		}
		Log.i("*************************************", "Return isMMS Values="
				+ ret + "");
		return ret;
	}

	// 通过扫描获取新书
	private void scanBooks(File root) {
		// Recurses into subfolders and passes every file whose path ends in .epub to addBook. A
		// null listing, from a non-directory or an I/O error, is skipped.
		File[] files = root.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					scanBooks(f);
				} else if (f.getAbsolutePath().endsWith(".epub")) {
					addBook(f.getAbsolutePath());
				}
			}
		}
	}

	/**
	 * Keeps a book only when PluginCollection has a format plugin for its file.
	 */
	private void addBook(String filePath) {
		final Book book = createBookForFile(ZLFile.createFileByPath(filePath));
		if (book != null) {
			final FormatPlugin plugin = PluginCollection.Instance().getPlugin(
					book.File);
			if (plugin != null) {
				books.add(book);
			}
			DebugLog.d("加入成功的手机报路径   "  + book.File.getPath());
		}
	}

	/**
	 * Tries the file itself first, then returns the first child of an archive that yields a book.
	 * It returns null if neither does.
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

	/**
	 * The uuid and type extras identify the table row, and BookFormMMS marks the request as coming
	 * from this screen.
	 */
	protected void showBookInfo(String sourcePath, String uuid, String name,
			String type) {
		startActivityForResult(new Intent(getApplicationContext(),
				BookInfoActivity.class).putExtra(
				"CurrentBookPath", sourcePath).putExtra(
				"CurrentBookUUID", uuid).putExtra(
				"CurrentBookName", name).putExtra(
				"CurrentBookType", type).putExtra(
				"BookFormMMS", true), BOOK_INFO_REQUEST);
	}

	/**
	 * Runs only when neither a scan nor a sync is alive, although the busy UI state is set either
	 * way. The first pass downloads missing backups, and the second applies server reading
	 * positions and endorses to rows that exist.
	 */
	private void syncMethod() {
		refresh_progressBar.setVisibility(View.VISIBLE);
		refresh_progressBar.setProgress(0);
		refreshBtnCanWork = false;
		btnFresh.setEnabled(false);
		if ((scanThread == null || !scanThread.isAlive())
				&& (syncThread == null || !syncThread.isAlive())) {
			syncThread = new Thread(new Runnable() {
				public void run() {
					Message msg = new Message();
					// Both counters are reset at the start of each sync run.
					syncBookNum = 0;
					syncEndorseNum = 0;
					try {
						// This local list of server backups shadows the resourceList field. Each
						// map has resourceId, resourceName and resourceUrl entries.
						List<HashMap<String, String>> resourceList = WebServiceUtil.getBackupResources(
								getApplicationContext(), mailId,
								SharedPreference.getUserToken(getApplicationContext()), "getBackupMobileNews");
						String resourceId;
						String resourceName;
						String resourceUrl;
						String format;
						boolean downloadSucess;

						for (int i = 0; i < resourceList.size(); i++) {
							resourceId = resourceList.get(i).get("resourceId");
							// A backup is downloaded only if it has no table row for this owner
							// and its id is not in deletedIds.
							if (!individualResourcesTable.hasUUID(
									getApplicationContext(), resourceId, mailId)) {
								if (!SharedPreference.deletedIds
										.contains(resourceId)) {
									resourceName = resourceList.get(i).get(
											"resourceName");
									resourceUrl = resourceList.get(i).get(
											"resourceUrl");
									// The extension comes from the URL's last dot. For example,
									// name "A/B" with a URL ending "x.epub" is saved as "A_B.epub"
									// in the user's folder.
									format = resourceUrl.substring(
											resourceUrl.lastIndexOf("."),
											resourceUrl.length());
									String downloadFile = new StringBuilder(
											String
													.format(
															getString(R.string.scan_private_mobilenews_path),
															mailId)).append(
											toFileName(resourceName)).append(format)
											.toString();
									// Only successful downloads are counted. Failures are not
									// retried and do not stop the loop.
									downloadSucess = FileHelper.downLoadFile(
											downloadFile, resourceUrl);
									if (downloadSucess)
										syncBookNum++;
								}
							}
						}

						// 单本书扫描: pass 2 reads the rows the scan makes, so it waits for the scan.
						specificScanThread();
						// If a scan was already alive, specificScanThread starts nothing and this
						// join waits on that running thread instead.
						scanThread.join();

						String progress;
						String position[];
						String paragraphIndex;
						String elementIndex;
						String charIndex;
						String first;
						String last;
						boolean hasEndorseId;
						long bookId;
						SyncMetaDataInfo syncMetaDataInfo;
						List<EndorseItem> endorseList;
						// The loop runs over every server backup again, but only those that now
						// have a row are updated.
						for (int i = 0; i < resourceList.size(); i++) {
							resourceId = resourceList.get(i).get("resourceId");
							resourceName = resourceList.get(i).get(
									"resourceName");
							endorseList = new ArrayList<EndorseItem>();
							syncMetaDataInfo = WebServiceUtil.getReaderMetaData(
									getApplicationContext(), mailId,
									SharedPreference.getUserToken(getApplicationContext()), resourceId);

							// A backup with no row here (its download failed or was skipped) has
							// nothing to apply its reading position to.
							if (syncMetaDataInfo == null
									|| !individualResourcesTable.hasUUID(
											getApplicationContext(), resourceId, mailId))
								continue;
							progress = syncMetaDataInfo.getProgress();
							if (progress == null)
								continue;
							// Splits a position such as "12|3|45%" into paragraph 12, element 3
							// and char "45%". Any other number of parts keeps the defaults.
							position = progress.split("\\|");
							paragraphIndex = "0";
							elementIndex = "0";
							charIndex = "%0";
							if (position.length == 3) {
								paragraphIndex = position[0];
								elementIndex = position[1];
								charIndex = position[2];
							}
							first = syncMetaDataInfo.getFirstReader();
							last = syncMetaDataInfo.getLastReader();
							endorseList = syncMetaDataInfo.getEndorseItemList();

							// The row was made by the scan above; resources without one were
							// skipped.
							bookId = Long
									.valueOf(individualResourcesTable
											.getBookId(getApplicationContext(),
													resourceId, mailId));
							// Long.valueOf throws on a non-numeric part, which the catch turns
							// into a FAILED result for the whole sync.
							BooksDatabase
									.Instance()
									.storePosition(
											bookId,
											Long.valueOf(paragraphIndex),
											Long.valueOf(elementIndex));
							// Stores the char part and the full progress string together with the
							// server's first and last reader times.
							individualResourcesTable.update(
									getApplicationContext(), resourceId, mailId,
									charIndex, progress, first, last);
							String endorseId;
							String commentNumber;
							// A known endorse id only gets its comment count updated. A new one is
							// inserted with its paragraph and sequence parsed as integers, and
							// only inserts are counted.
							if (endorseList != null) {
								for (int j = 0; j < endorseList.size(); j++) {
									endorseId = endorseList.get(j)
											.getEndorseId();
									commentNumber = endorseList.get(j)
											.getCommentNum();
									hasEndorseId = endorseTable.hasEndorseId(
											getApplicationContext(),
											endorseId, mailId);
									if (hasEndorseId) {
										endorseTable
												.updateCommentNumber(
														getApplicationContext(),
														endorseId,
														commentNumber);
									} else {
										endorseTable.add(
												getApplicationContext(),
												endorseId,
												mailId,
												endorseList.get(j).getMail(),
												endorseList.get(j).getUserName(),
												endorseList.get(j).getHeadUrl(),
												resourceId,
												resourceName,
												endorseList.get(j).getTxt(),
												endorseList.get(j).getEndorse(),
												endorseList.get(j).getTime(),
												commentNumber,
												Integer.valueOf(endorseList
														.get(j).getParagraph()),
												Integer.valueOf(endorseList
														.get(j).getSequence()),
												"0");
										syncEndorseNum++;
									}
								}
							}
						}
						msg.what = SUCCESS;
						syncMessage.sendMessage(msg);
					} catch (Exception e) {
						// Any failure ends the sync. Downloads already made and rows already
						// updated stay as they are.
						msg.what = FAILED;
						syncMessage.sendMessage(msg);
					}
				}
			});
			syncThread.start();
		}
	}

	/**
	 * Deletes every listed file. The DB row and endorses are removed only for files whose delete
	 * worked, but the in-memory list is cleared regardless, by deleteAllResourcesMessage on the UI
	 * thread.
	 */
	private void deleteAllResources() {
		refresh_progressBar.setVisibility(View.VISIBLE);
		refresh_progressBar.setProgress(0);
		refreshBtnCanWork = false;
		btnFresh.setEnabled(false);
		deleteAllResourcesThread = new Thread() {
			public void run() {
				Message msg = new Message();
				String path;
				int deleteCount = 0;
				// Reads the resourceList field from this worker thread, and takes each file's path
				// from the table rather than from the item.
				for (int i = 0; i < resourceList.size(); i++) {
					Map<String, String> infoMap = individualResourcesTable.isUploaded(
							getApplicationContext(), resourceList.get(i)
									.getUuid(), mailId);
					path = infoMap.get("path");
					if (new File(path).delete()) {
						endorseTable.deleteSpecificResourceEndorses(
								getApplicationContext(), mailId, resourceList
										.get(i).getUuid());
						individualResourcesTable.delete(
								getApplicationContext(), resourceList.get(i)
										.getUuid(), mailId);
						deleteCount++;
					}
				}
				// Always code 3, even if no file could be deleted; the count tells how many were.
				msg.what = 3;
				Bundle bun = new Bundle();
				bun.putInt("DeleteCount", deleteCount);
				msg.setData(bun);
				deleteAllResourcesMessage.sendMessage(msg);
			}
		};
		deleteAllResourcesThread.start();
	}

	// 按钮响应函数
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtnBack:
			getSearchMethod();
			break;
		case R.id.ibtnSearch:
			// Clicks on refresh are ignored while any job has it disabled.
			if (refreshBtnCanWork)
				specificScanThread();
			break;
		}
	}

	private void getSearchMethod() {
		// Uses the login state captured in onCreate.
		if (hasLogin) {
			SearchActivity.show(this, 0);
		} else {
			LoginActivity.show(this);
			UIUtil.showToast(this, R.string.summary_search, false);
		}
	}

	/*
	 * Create Option Menu
	 */
	
	public boolean onCreateOptionsMenu(Menu menu) {	
		getMenuInflater().inflate(R.menu.resource, menu);
		// The first item of the resource menu is hidden while logged out.
		if (!SharedPreference.isHasLogin(getApplicationContext()))
			menu.getItem(0).setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}
	
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch(item.getItemId()) {
			case R.id.resource_sync:
				// Sync needs a login; without one the login screen is opened instead.
				if (!SharedPreference.isHasLogin(getApplicationContext())) {
					LoginActivity.show(getApplicationContext());
					UIUtil.showToast(this, R.string.ebook_sync_noLogin);
				} else
					syncMethod();
				break;
			case R.id.resource_allclear:
				new AlertDialog.Builder(this)
				.setTitle(R.string.ebook_ensure_delete)
				.setPositiveButton(R.string.ebook_ensure_deleteyes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// resourceList is null until the first scan succeeds, so that case
								// gets the same empty-shelf toast as an empty list.
								if (resourceList != null
										&& resourceList.size() > 0) {
									deleteAllResources();
								} else
									UIUtil.showToast(
											MobileNewsActivity.this,
											R.string.mobilenews_shelf_empty);
							}
						})
				.setNegativeButton(R.string.ebook_ensure_deletecancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create().show();
				break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onPause() {
		super.onPause();
		closeOptionsMenu();

		// Stops the detector that onResume created; a new one is made on the next resume.
		mShakeDetector.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rescans on every return to the foreground, which picks up new inbox messages and any
		// changes made from the details screen.
		specificScanThread();

		// Shake the phone to open the Bluetooth client
		mShakeDetector = new ShakeDetector(this);
		// A shake opens the Bluetooth client through FileHelper.
		mShakeDetector.start();
		mShakeDetector.registerOnShakeListener(new ShakeDetector.OnShakeListener() {
			@Override
			public void onShake() {
				FileHelper.openBlueToothClient(MobileNewsActivity.this);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Interrupts only the scan thread; a running sync or delete thread is not touched.
		scanThread.interrupt();
		FileHelper.closeBlueTooth();
		super.onDestroy();
	}

	public static void show(Context context) {
		context.startActivity(new Intent(context, MobileNewsActivity.class));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and asks for confirmation; only the confirm button finishes the
		// activity. All other keys go to the default handling.
		boolean bResult = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			bResult = true;
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.app_name))
					.setMessage(getString(R.string.alert_dialog_body))
					.setNegativeButton(getString(R.string.alert_dialog_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							})
					.setPositiveButton(getString(R.string.alert_dialog_confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							}).show();
		} else {
			bResult = super.onKeyDown(keyCode, event);
		}
		return bResult;
	}

	/**
	 * Binds rows to the list passed in: ResourceAdapter's resourceList field hides the activity's
	 * here. The delete handlers remove from that same list before they notify.
	 */
	class SpecificResourceAdapter extends ResourceAdapter {
		
		public SpecificResourceAdapter(Context context, List<ResourceItem> list) {
			super(context, list);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Here context and resourceList are the fields inherited from ResourceAdapter, set by
			// the constructor.
			LayoutInflater mInflater = LayoutInflater.from(context);
			DataViewHolder holder;
			// A recycled row reuses the holder stored in its tag, so the view lookups happen only
			// once per row view.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.resource_item, null);

				holder = new DataViewHolder();
				holder._ivItemCover = (ImageView) convertView.findViewById(R.id.source_cover);
				holder._tvItemSourceName = (TextView) convertView.findViewById(R.id.source_name);
				holder._tvItemSourceAuthor = (TextView) convertView.findViewById(R.id.source_author);
				holder._tvItemProgress = (TextView) convertView.findViewById(R.id.source_progress);
				holder._tvItemFirst = (TextView) convertView.findViewById(R.id.source_first_time);
				holder._tvItemLast = (TextView) convertView.findViewById(R.id.source_last_time);
				holder._btnItemEndorseNum = (Button) convertView.findViewById(R.id.endorse_num);

				convertView.setTag(holder);
			} else
				holder = (DataViewHolder) convertView.getTag();

			// Items with no cover bitmap show the default news icon.
			Bitmap bitmap = resourceList.get(position).getCoverBitmap();
			if (bitmap == null) {
				holder._ivItemCover.setImageResource(R.drawable.ic_list_mobilenews);
			} else {
				holder._ivItemCover.setImageBitmap(bitmap);
			}
			holder._tvItemSourceName.setText(String.format(
					getString(R.string.book_info_name), resourceList.get(
							position).getSourceName()));
			// A null author is shown as an empty string, not as "null".
			String resourceAuthor = resourceList.get(position).getSourceAuthor() == null ? ""
					: resourceList.get(position).getSourceAuthor();
			holder._tvItemSourceAuthor.setText(String.format(
					getString(R.string.book_info_author), resourceAuthor));
			holder._tvItemProgress
					.setText(String
							.format(
									getString(R.string.book_info_progress),
									resourceList.get(position).getProgress()));
			holder._tvItemFirst.setText(String.format(
					getString(R.string.book_info_first), resourceList.get(
							position).getFirst()));
			holder._tvItemLast.setText(String.format(
					getString(R.string.book_info_lastest), resourceList.get(
							position).getLast()));
			holder._btnItemEndorseNum.setText(resourceList.get(position)
					.getEndorseNum());
			// A new listener is set on each bind so that it captures this row's position. It opens
			// the endorses for this row's key.
			holder._btnItemEndorseNum
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							String uuid = resourceList.get(position).getUuid();
							EndorsesActivity.show(MobileNewsActivity.this, mailId,mailId,"localFlag", uuid);
						}
					});

			return convertView;
		}

		/**
		 * Caches the row's child views so that getView skips findViewById on reuse.
		 */
		protected class DataViewHolder {  		
			public ImageView _ivItemCover;    	
			public TextView _tvItemSourceName;
			public TextView _tvItemSourceAuthor;
			public TextView _tvItemProgress;
			public TextView _tvItemFirst;
			public TextView _tvItemLast;
			public Button _btnItemEndorseNum;
		}
	}
}
