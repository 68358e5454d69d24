/*
 * Shows a ranking feed on start and lets the user search resources or users by a keyword, loading
 * results 15 per page into one ListView. Each load runs on its own Thread that calls
 * WebServiceUtil, stores the page in a field and posts a `what` code to a Handler. The handler
 * then copies the page into the static holders RankInfo, SearchChopstickInfo or SimpleProfileInfo
 * and installs or refreshes an adapter. A footer row, whose position equals the holder's size,
 * requests the next page, and DownPortraitTask then fetches each row's picture by index. The flags
 * userSearchFlag and chopstickSearchFlag select the mode (user, resource, or rank when both are
 * false) for the threads, handlers and image task alike, and the static `page` counter is shared
 * by whichever load runs.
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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.adapter.RankAdapter;
import com.mobile.chopstick.portal.adapter.RankItem;
import com.mobile.chopstick.portal.adapter.SearchChopstickAdapter;
import com.mobile.chopstick.portal.adapter.SearchChopstickItem;
import com.mobile.chopstick.portal.adapter.SearchUserAdapter;
import com.mobile.chopstick.portal.adapter.SimpleProfileItem;
import com.mobile.chopstick.portal.data.RankInfo;
import com.mobile.chopstick.portal.data.SearchChopstickInfo;
import com.mobile.chopstick.portal.data.SimpleProfileInfo;
import com.mobile.chopstick.portal.database.IndividualResourcesTable;
import com.mobile.chopstick.portal.database.SearchTextTable;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.task.TaskParams;
import com.mobile.chopstick.portal.task.TaskResult;
import com.mobile.chopstick.portal.util.DebugLog;
import com.mobile.chopstick.portal.util.FileHelper;
import com.mobile.chopstick.portal.util.ImageUtil;
import com.mobile.chopstick.portal.util.UIUtil;
import com.mobile.chopstick.portal.util.WebServiceUtil;
import com.mobile.chopstick.reading.org.geometerplus.android.fbreader.library.BookInfoActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchActivity extends Activity implements View.OnClickListener {
	private ProgressBar progressBar;

	private ProgressBar moreProgressBar;

	private ListView searchListView;

	private Button btnBack;
	
	private Button btnSearch;
	
	private AutoCompleteTextView autoCompleteTextView;
	

	private RadioButton rbSearchChopstick;
	
	private RadioButton rbSearchUser;
	

	private TextView tvTitle;

	private SearchTextTable searchTextTable = new SearchTextTable();

	/**
	 * Comes from the "type" extra: 0 pre-checks the resource radio button, 1 pre-checks the user
	 * one, and any other value checks neither.
	 */
	private int type;

	/**
	 * Next page number to request. It is reset to 1 by refresh() and refreshRank() and is advanced
	 * only after a page arrives. Because it is static, every instance of this activity and every
	 * load share it.
	 */
	private static int page = 1;

	/**
	 * Both flags false means rank mode. searchMethod() sets exactly one of them, and the threads,
	 * handlers and DownPortraitTask read them again each time they run.
	 */
	private boolean userSearchFlag = false;

	private boolean chopstickSearchFlag = false;

	/**
	 * Each holds the last page fetched by a worker thread. The matching handler reads it on the UI
	 * thread after the message arrives, and the next fetch replaces it.
	 */
	private List<RankItem> rankResultList;
	private List<SearchChopstickItem> searchChopstickResultList;

	private List<SimpleProfileItem> searchUserResultList;

	private RankAdapter specificRankAdapter;

	private SearchChopstickAdapter searchChopstickAdapter;

	private SearchUserAdapter searchUserAdapter;

	/**
	 * A new load is refused while the matching thread reports Thread.State.RUNNABLE. A thread
	 * blocked or waiting on network I/O reports another state and does not block a new load.
	 */
	private Thread rankThread;
	private Thread infoThread;
	private Thread moreThread;
	private Thread moreRankThread;

	/**
	 * Most recently started picture loader. Loads refuse to start while it is RUNNING, and the
	 * "more" handlers cancel it and start a new one.
	 */
	private DownPortraitTask portraitTask;

	/**
	 * Inflated once in setupView() and added to or removed from the list as pages arrive. Its row
	 * index equals the holder's size, which the item click listeners test to load the next page.
	 */
	private View moreFooter;

	/**
	 * Mail of the signed-in account. It is used to look up already-downloaded resources and to
	 * format the private download folders.
	 */
	private String mailId;

	/**
	 * The trimmed text from the last search. moreNews() requests later pages with it, so editing
	 * the box does not change a running search.
	 */
	private String searchKey;

	private IndividualResourcesTable individualResourcesTable = new IndividualResourcesTable();

	/**
	 * Set false whenever a load starts and true at the end of each handler, so it is true only
	 * between loads.
	 */
	private boolean refreshBtnCanWork = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects the "type" extra that show() puts in, because getExtras() is null for an intent
		// that carries no extras.
		type = getIntent().getExtras().getInt("type");
		// Must run before initData(), which uses the auto-complete box and the progress bar that
		// setupView() looks up.
		setupView();
		initData();
	}

	private void initData() {
		// The past searches stored for this mail become the auto-complete suggestions, so each
		// account sees only its own history.
		mailId = SharedPreference.getMail(this.getApplicationContext());
		List<String> searchList = searchTextTable.getAllText(getApplicationContext(),
				SharedPreference.getMail(this.getApplicationContext()));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.search_auto_item, searchList);
		autoCompleteTextView.setAdapter(adapter);
		// The screen opens in rank mode, since neither search flag has been set yet.
		refreshRank();
	}

	private void setupView() {
		setContentView(R.layout.search);
		btnBack = (Button) findViewById(R.id.ibtnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(getString(R.string.search_head_title));
		progressBar = (ProgressBar) findViewById(R.id.refresh_progressBar);

		autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.AutoCompleteTextView01);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		
		rbSearchChopstick = (RadioButton) findViewById(R.id.rbSearchChopstick);
		rbSearchUser = (RadioButton) findViewById(R.id.rbSearchUser);
		
		searchListView = (ListView) findViewById(R.id.lv_data);

		// Only the radio button is preset here; no search runs until the search button is pressed.
		if(type==0){
			rbSearchChopstick.setChecked(true);
		}else if(type==1){
			rbSearchUser.setChecked(true);
		}
		
		btnSearch.setOnClickListener(this);
		// Inflated without a parent because ListView.addFooterView() attaches it later.
		moreFooter = LayoutInflater.from(this.getApplicationContext()).inflate(
				R.layout.list_footer, null);
		moreProgressBar = (ProgressBar) moreFooter
				.findViewById(R.id.more_progressBar);
	}

	/**
	 * Starts a new search from page 1. It does nothing while the previous search thread or its
	 * "more" thread is still RUNNABLE or the image task is running, so repeated taps do not start
	 * parallel loads. A rank load still running is left to finish; its handler drops the page.
	 */
	private void refresh() {
		if ((infoThread == null || infoThread.getState() != Thread.State.RUNNABLE)
				&& (moreThread == null || moreThread.getState() != Thread.State.RUNNABLE)
				&& (portraitTask == null || portraitTask.getStatus() != AsyncTask.Status.RUNNING)) {
			// The footer is dropped because the new first page decides again whether one is
			// needed.
			if (searchListView.getFooterViewsCount() != 0) {
				searchListView.removeFooterView(moreFooter);
			}
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
			refreshBtnCanWork = false;

			// All three holders are cleared and each existing adapter is notified, so the list
			// does not keep showing rows from the previous query or mode while the new page loads.
			page = 1;
			RankInfo.clear();
			if (specificRankAdapter != null) {
				specificRankAdapter.notifyDataSetChanged();
			}
			SimpleProfileInfo.clear();
			SearchChopstickInfo.clear();
			if (searchChopstickAdapter != null) {
				searchChopstickAdapter.notifyDataSetChanged();
			}
			if (searchUserAdapter != null) {
				searchUserAdapter.notifyDataSetChanged();
			}
			infoThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs off the UI thread. It posts only what == 1, when the service returns
					// null, or what == 3 with the page left in the result field.
					Message msg = new Message();
					if (userSearchFlag) {
						searchUserResultList = new ArrayList<SimpleProfileItem>();

						searchUserResultList = WebServiceUtil.userSearch(
								getApplicationContext(), SharedPreference
										.getMail(getApplicationContext()),
								SharedPreference
										.getUserToken(getApplicationContext()),
								searchKey, "" + page);
						if (searchUserResultList == null) {
							msg.what = 1;
							freshMessage.sendMessage(msg);

						} else {
							// After page 1 arrives, page becomes 2, which is what the first "more"
							// request asks for.
							page = page + 1;
							msg.what = 3;
							freshMessage.sendMessage(msg);
						}
					} else {
						searchChopstickResultList = new ArrayList<SearchChopstickItem>();
						searchChopstickResultList = WebServiceUtil
								.resourceSearch(getApplicationContext(),
										SharedPreference
												.getMail(getApplicationContext()),
										SharedPreference
												.getUserToken(getApplicationContext()),
										searchKey, "" + page);
						if (searchChopstickResultList == null) {
							msg.what = 1;
							freshMessage.sendMessage(msg);
						} else {
							page = page + 1;
							msg.what = 3;
							freshMessage.sendMessage(msg);
						}
					}
				}
			});
			infoThread.start();
		}
	}

	/**
	 * Loads the first rank page. It only checks the rank thread and the image task, so it can
	 * overlap a search load, which then resets the shared page counter.
	 */
	private void refreshRank() {
		if ((rankThread == null || rankThread.getState() != Thread.State.RUNNABLE)
				&& (portraitTask == null || portraitTask.getStatus() != AsyncTask.Status.RUNNING)) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
			refreshBtnCanWork = false;
			page = 1;
			RankInfo.clear();
			rankThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					rankResultList = new ArrayList<RankItem>();
					rankResultList = WebServiceUtil.rank(
							getApplicationContext(), "" + page);
					// A null list is treated as a network failure (what == 1); any list, even an
					// empty one, is what == 3.
					if (rankResultList == null) {
						msg.what = 1;
						rankMessage.sendMessage(msg);
					} else {
						if (!userSearchFlag && !chopstickSearchFlag) {// else page is the search's
							page = page + 1;
						}
						msg.what = 3;
						rankMessage.sendMessage(msg);
					}
				}
			});
			rankThread.start();
		}
	}

	/**
	 * Fetches the next page for whichever search mode is active, using searchKey and the shared
	 * page counter.
	 */
	private void moreNews() {
		if ((moreThread == null || moreThread.getState() != Thread.State.RUNNABLE)
				&& (portraitTask == null || portraitTask.getStatus() != AsyncTask.Status.RUNNING)) {
			moreProgressBar.setVisibility(View.VISIBLE);
			moreProgressBar.setProgress(0);
			refreshBtnCanWork = false;
			moreThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Message addMsg = new Message();
					if (userSearchFlag) {
						searchUserResultList = new ArrayList<SimpleProfileItem>();

						searchUserResultList = WebServiceUtil.userSearch(
								getApplicationContext(), SharedPreference
										.getMail(getApplicationContext()),
								SharedPreference
										.getUserToken(getApplicationContext()),
								searchKey, "" + page);
						// A page of exactly 15 items is treated as "there may be more", so what ==
						// 2 keeps the footer. Any other size is what == 1, the last page. A null
						// result is a network failure, what == 3.
						if (searchUserResultList == null) {
							addMsg.what = 3;
							moreMessage.sendMessage(addMsg);
						} else if (searchUserResultList.size() != 15) {
							addMsg.what = 1;
							moreMessage.sendMessage(addMsg);
						} else {
							page = page + 1;
							addMsg.what = 2;
							moreMessage.sendMessage(addMsg);
						}
					} else {
						searchChopstickResultList = new ArrayList<SearchChopstickItem>();
						searchChopstickResultList = WebServiceUtil
								.resourceSearch(getApplicationContext(),
										SharedPreference
												.getMail(getApplicationContext()),
										SharedPreference
												.getUserToken(getApplicationContext()),
										searchKey, "" + page);
						if (searchChopstickResultList == null) {
							addMsg.what = 3;
							moreMessage.sendMessage(addMsg);
						} else if (searchChopstickResultList.size() != 15) {
							page = page + 1;
							addMsg.what = 1;
							moreMessage.sendMessage(addMsg);
						} else {
							page = page + 1;
							addMsg.what = 2;
							moreMessage.sendMessage(addMsg);
						}
					}
				}
			});
			moreThread.start();
		}
	}

	/**
	 * Fetches the next rank page, posting to moreRankMessage.
	 */
	private void moreRank() {
		if ((moreRankThread == null || moreRankThread.getState() != Thread.State.RUNNABLE)
				&& (portraitTask == null || portraitTask.getStatus() != AsyncTask.Status.RUNNING)) {
			moreProgressBar.setVisibility(View.VISIBLE);
			moreProgressBar.setProgress(0);
			refreshBtnCanWork = false;
			moreRankThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Message addMsg = new Message();
					rankResultList = new ArrayList<RankItem>();
					rankResultList = WebServiceUtil.rank(
							getApplicationContext(), "" + page);
					if (rankResultList != null) {
						// A page of fewer or more than 15 items is taken as the last one (what ==
						// 1), and page is not advanced. A page of exactly 15 items is what == 2
						// and advances page when no search is active.
						if (rankResultList.size() != 15) {
							addMsg.what = 1;
							moreRankMessage.sendMessage(addMsg);
						} else {
							if (!userSearchFlag && !chopstickSearchFlag) {// else page is the search's
								page = page + 1;
							}
							addMsg.what = 2;
							moreRankMessage.sendMessage(addMsg);
						}
					} else {
						// net error
						addMsg.what = 3;
						moreRankMessage.sendMessage(addMsg);
					}
				}
			});
			moreRankThread.start();
		}
	}

	private void addFootView() {
		searchListView.addFooterView(moreFooter);
	}

	/**
	 * Builds the target path by plain concatenation, so the folder must end with a separator. It
	 * returns that path only if its canonical form lies inside the canonical folder, and null
	 * otherwise or on an IOException. For example, folder "/d/books/" with name "a.epub" gives
	 * "/d/books/a.epub", which is returned, while "../a.epub" resolves to "/d/a.epub" and yields
	 * null.
	 */
	private static String resolveDownloadPath(String folder, String fileName) {
		String path = folder + fileName;
		try {
			String basePath = new File(folder).getCanonicalPath();
			// The trailing separator stops a sibling folder such as "/d/booksX" from passing the
			// prefix test for "/d/books".
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			if (new File(path).getCanonicalPath().startsWith(basePath)) {
				return path;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Handles the first rank page on the UI thread. what == 1 shows a network error. what == 3
	 * copies the page into RankInfo, installs a fresh adapter and click listener and starts
	 * loading pictures, unless a search began meanwhile: its list took the rank's place.
	 */
	private Handler rankMessage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int size;
			if (msg.what == 1) {
				UIUtil.showToast(SearchActivity.this,
						R.string.service_net_error);
			}
			if (msg.what == 3 && !userSearchFlag && !chopstickSearchFlag) {
				size = rankResultList.size();
				// The footer is added only for a full page of 15, and only once, since its count
				// is checked first.
				if (size == 15) {
					if (searchListView.getFooterViewsCount() == 0) {
						addFootView();
					}
				}
				for (int i = 0; i < size; i++) {
					if (rankResultList.size() > i) {
						RankInfo.getRankInfo().add(rankResultList.get(i));
					}
				}
				// A new adapter is created over the shared RankInfo list, so the row click
				// listener and the adapter's button listeners index the same list.
				specificRankAdapter = new SpecificRankAdapter(
						getApplicationContext(), RankInfo.getRankInfo());
				searchListView.setAdapter(specificRankAdapter);
				searchListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int position, long arg3) {
								final int size = RankInfo.size();
								// The footer row sits at index size, one past the last rank row,
								// so tapping it loads the next rank page.
								if (position == size) {
									moreRank();
								} else {
									// newsType "1" opens the endorsement detail by position. "2"
									// is a resource that is either downloaded or, if it is already
									// stored locally, opened. Other values do nothing.
									if (RankInfo.getRankInfo()
											.get(position)
											.getNewsType()
											.equals("1")) {
										DetailEndorseActivity.show(
												SearchActivity.this,
												"rankFlag", position);
									} else if (RankInfo
											.getRankInfo()
											.get(position)
											.getNewsType()
											.equals("2")) {
										String resourceId = RankInfo
												.getRankInfo()
												.get(position).getResourceId();
										// Checks the local resource table for this resource id
										// under the current account before choosing between
										// download and open.
										boolean downloaded = individualResourcesTable
												.hasUUID(
														getApplicationContext(),
														resourceId, mailId);
										if (!downloaded) {
											final String resourceUrl = RankInfo
													.getRankInfo()
													.get(position)
													.getResourceUrl();
											final String resourceType = RankInfo
													.getRankInfo()
													.get(position)
													.getResourceType();
											final String resourceName = RankInfo
													.getRankInfo()
													.get(position)
													.getResourceName();

											// The download runs on its own thread. resourceType
											// "1" picks the ebook folder and "0" the news folder,
											// each formatted with the account mail. The folder is
											// created before resolveDownloadPath() checks the
											// final path.
											new Thread(new Runnable() {
												public void run() {
													String filename = "";
													if (resourceType
															.equals("1")) {
														filename = String
																.format(getString(R.string.scan_private_ebook_path),
																		mailId);
													} else if (resourceType
															.equals("0")) {
														filename = String
																.format(getString(R.string.scan_private_mobilenews_path),
																		mailId);
													}
													ImageUtil.newFolder(filename);
													// The extension is taken from the last '.' of the
													// URL, including the dot, so ".../file.epub" gives
													// ".epub".
													String extString = resourceUrl
															.substring(resourceUrl
																	.lastIndexOf("."),
																	resourceUrl.length());
													filename = resolveDownloadPath(
															filename,
															resourceName
																	+ extString);
													if (filename != null) {
														FileHelper.downLoadFile(
																filename,
																resourceUrl);
													}
												}
											}).start();

											// The toast appears as soon as the thread starts, not
											// when the download finishes.
											UIUtil.showFormattedToast(
													SearchActivity.this,
													R.string.download_resource_toast,
													resourceName);
										} else {
											// Path, name and type come from the local table entry
											// for this resource and account and are passed to
											// BookInfoActivity with request code 1.
											Map<String, String> resourceInfo = individualResourcesTable
													.getResourceInfo(
															getApplicationContext(),
															resourceId, mailId);

											String sourcePath = resourceInfo
													.get("path");
											String name = resourceInfo
													.get("resourceName");
											String filetag = resourceInfo
													.get("resourceType");
											startActivityForResult(
													new Intent(
															getApplicationContext(),
															BookInfoActivity.class)
															.putExtra(
																	"CurrentBookPath",
																	sourcePath)
															.putExtra(
																	"CurrentBookUUID",
																	resourceId)
															.putExtra(
																	"CurrentBookName",
																	name)
															.putExtra(
																	"CurrentBookType",
																	filetag),
													1);

										}

									}
								}
							}

						});

				// Images start loading only if no image task is running. A task still running for
				// an earlier list is left as it is.
				if (portraitTask == null
						|| portraitTask.getStatus() != AsyncTask.Status.RUNNING) {
					asyncFreshProtrait();
				}
			}
			progressBar.setVisibility(View.GONE);
			// Runs for every code. Interrupting a finished thread has no effect, and the progress
			// bar is hidden on both success and error.
			rankThread.interrupt();
			refreshBtnCanWork = true;
		}
	};

	/**
	 * what != 3 means a page arrived. It is appended, the footer is removed if the page was short,
	 * and the image task is restarted over the whole list. what == 3 only reports the network
	 * error. A page that arrives once a search began is dropped: the search's list took its place.
	 */
	private Handler moreRankMessage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 3 && !userSearchFlag && !chopstickSearchFlag) {
				if (msg.what == 1) {
					searchListView.removeFooterView(moreFooter);
				}
				int itemSize = rankResultList.size();
				if (itemSize != 15) {
					searchListView.removeFooterView(moreFooter);
				}
				for (int i = 0; i < itemSize; i++) {
					if (rankResultList.size() > i) {
						RankInfo.getRankInfo().add(rankResultList.get(i));
					}
				}
				specificRankAdapter.notifyDataSetChanged();
				// The running image task is cancelled and a new one is started over the whole
				// holder, so rows appended from this page also receive pictures.
				if (portraitTask != null
						&& portraitTask.getStatus() == AsyncTask.Status.RUNNING) {
					portraitTask.cancel(true);
				}
				asyncFreshProtrait();
			} else if (msg.what == 3) {
				UIUtil.showToast(SearchActivity.this,
						R.string.service_net_error);
			}
			moreProgressBar.setVisibility(View.GONE);
			moreRankThread.interrupt();
			refreshBtnCanWork = true;
		}
	};

	/**
	 * Handles the first search page. what == 1 only shows a network error. For what == 3, a
	 * signed-out state ends the screen and opens login; otherwise a non-empty page goes into the
	 * mode's holder under a new adapter and click listener, and an empty page shows the
	 * empty-result toast.
	 */
	private Handler freshMessage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int size;
			if (msg.what == 1) {
				UIUtil.showToast(SearchActivity.this,
						R.string.service_net_error);
			}
			if (msg.what == 3) {
				// Checked after each successful first page: when the stored login flag is false,
				// the results are discarded, page is reset and the login screen is opened instead.
				if (!SharedPreference
						.isHasLogin(getApplicationContext())) {
					SearchActivity.this.finish();
					SimpleProfileInfo.clear();
					page = 1;
					LoginActivity.show(SearchActivity.this);
					UIUtil.showToast(SearchActivity.this,
							R.string.name_pwd_wrong_login);
				} else {
					if (userSearchFlag) {
						size = searchUserResultList.size();
						// An empty first page only shows a toast. The holder has already been
						// cleared by refresh(), so the list is left without rows.
						if (size != 0) {
							if (size == 15) {
								if (searchListView.getFooterViewsCount() == 0) {
									addFootView();
								}
							}
							for (int i = 0; i < size; i++) {
								if (searchUserResultList.size() > i) {
									SimpleProfileInfo
											.add(searchUserResultList.get(i));
								}
							}
							searchUserAdapter = new SearchUserAdapter(
									getApplicationContext(),
									SimpleProfileInfo
											.getSimpleProfileInfo());
							searchListView.setAdapter(searchUserAdapter);
							searchListView
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> arg0,
												View arg1, int position,
												long arg3) {
											final int size = SimpleProfileInfo
													.size();
											// Tapping the footer at index size asks moreNews() for
											// the next user page; any other row opens that user's
											// profile.
											if (position == size) {
												moreNews();
											} else {
												ProfileActivity
														.show(SearchActivity.this,
																SharedPreference
																		.getMail(getApplicationContext()),
																SimpleProfileInfo
																		.getSimpleProfileInfo()
																		.get(position)
																		.getMail());
											}
										}
									});

						} else {
							UIUtil.showToast(SearchActivity.this,
									R.string.comment_empty);
						}
					} else {
						// The resource branch skips all work if the result list is null.
						if (searchChopstickResultList != null) {
							size = searchChopstickResultList.size();
							if (size != 0) {
								if (size == 15) {
									if (searchListView.getFooterViewsCount() == 0) {
										addFootView();
									}
								}
								for (int i = 0; i < size; i++) {
									if (searchChopstickResultList.size() > i) {
										SearchChopstickInfo
												.getSearchChopstickInfo()
												.add(searchChopstickResultList
														.get(i));
									}
								}
								searchChopstickAdapter = new SpecificSearchChopstickAdapter(
										getApplicationContext(),
										SearchChopstickInfo
												.getSearchChopstickInfo());
								searchListView
										.setAdapter(searchChopstickAdapter);
								searchListView
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> arg0,
													View arg1, int position,
													long arg3) {
												final int size = SearchChopstickInfo
														.size();
												if (position == size) {
													moreNews();
												} else {
													String type = SearchChopstickInfo
															.getSearchChopstickInfo()
															.get(position)
															.getType();
													// Type "1" rows open the endorsement detail with the
													// "searchFlag" source. All other types go through
													// the same download-or-open choice as rank
													// resources.
													if (type
															.equals("1")) {
														DetailEndorseActivity
																.show(SearchActivity.this,
																		"searchFlag",
																		position);
													} else {
														String resourceId = SearchChopstickInfo
																.getSearchChopstickInfo()
																.get(position)
																.getResourceId();
														// A local IndividualResourcesTable is created here
														// rather than using the field; both are queried with
														// the same resource id and mail.
														IndividualResourcesTable individualResourcesTable = new IndividualResourcesTable();
														boolean downloaded = individualResourcesTable
																.hasUUID(
																		getApplicationContext(),
																		resourceId,
																		mailId);
														if (!downloaded) {
															final String resourceUrl = SearchChopstickInfo
																	.getSearchChopstickInfo()
																	.get(position)
																	.getResourceUrl();
															final String resourceType = SearchChopstickInfo
																	.getSearchChopstickInfo()
																	.get(position)
																	.getResourceType();
															final String resourceName = SearchChopstickInfo
																	.getSearchChopstickInfo()
																	.get(position)
																	.getResourceName();
															new Thread(
																	new Runnable() {
																		public void run() {
																			String filename = "";
																			if (resourceType
																					.equals("1")) {
																				filename = String
																						.format(getString(R.string.scan_private_ebook_path),
																								mailId);
																			} else if (resourceType
																					.equals("0")) {
																				filename = String
																						.format(getString(R.string.scan_private_mobilenews_path),
																								mailId);
																			}
																			ImageUtil
																					.newFolder(filename);
																			String extString = resourceUrl
																					.substring(
																							resourceUrl
																									.lastIndexOf("."),
																							resourceUrl
																									.length());
																			filename = resolveDownloadPath(
																					filename,
																					resourceName
																							+ extString);
																			if (filename != null) {
																				FileHelper
																						.downLoadFile(
																								filename,
																								resourceUrl);
																			}

																		}
																	})
																	.start();

															UIUtil.showFormattedToast(
																	SearchActivity.this,
																	R.string.download_resource_toast,
																	resourceName);
														} else {
															Map<String, String> resourceInfo = individualResourcesTable
																	.getResourceInfo(
																			getApplicationContext(),
																			resourceId,
																			mailId);
															String sourcePath = resourceInfo
																	.get("path");
															String name = resourceInfo
																	.get("resourceName");
															String filetag = resourceInfo
																	.get("resourceType");
															startActivityForResult(
																	new Intent(
																			getApplicationContext(),
																			BookInfoActivity.class)
																			.putExtra(
																					"CurrentBookPath",
																					sourcePath)
																			.putExtra(
																					"CurrentBookUUID",
																					resourceId)
																			.putExtra(
																					"CurrentBookName",
																					name)
																			.putExtra(
																					"CurrentBookType",
																					filetag),
																	1);

														}
													}
												}
											}

										});
							} else {
								UIUtil.showToast(SearchActivity.this,
										R.string.comment_empty);
							}
						}
					}
				}
				// As in the rank handler, images start only if no task is running; a task still
				// running for an earlier list keeps its place.
				if (portraitTask == null
						|| portraitTask.getStatus() != AsyncTask.Status.RUNNING) {
					asyncFreshProtrait();

				}
			}
			progressBar.setVisibility(View.GONE);
			// Hides the progress bar and ends the search thread for every code, including the
			// signed-out path.
			infoThread.interrupt();
			refreshBtnCanWork = true;
		}
	};

	/**
	 * Appends a "more" page for the current search mode. what == 1 removes the footer, because the
	 * page was short; what == 3 only reports the network error.
	 */
	private Handler moreMessage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int size;
			// A short page removes the footer. The user branch relies on this alone, while the
			// resource branch below also checks the page size.
			if (msg.what == 1) {
				searchListView.removeFooterView(moreFooter);

			}
			if (msg.what == 3) {
				UIUtil.showToast(SearchActivity.this,
						R.string.service_net_error);
			} else if (userSearchFlag) {
				// New users are appended to the shared holder, and notifying the existing adapter
				// shows them without resetting the list's scroll position.
				size = searchUserResultList.size();
				for (int i = 0; i < size; i++) {
					if (searchUserResultList.size() > i) {
						SimpleProfileInfo.add(searchUserResultList.get(i));
					}
				}
				searchUserAdapter.notifyDataSetChanged();
			} else {
				// Every page that is not exactly 15 items long drops the footer again. The what
				// code and this size check come from the same list, so they agree.
				size = searchChopstickResultList.size();
				if (size != 15) {
					searchListView.removeFooterView(moreFooter);
				}
				for (int i = 0; i < size; i++) {
					if (searchChopstickResultList.size() > i) {
						SearchChopstickInfo.getSearchChopstickInfo().add(
								searchChopstickResultList.get(i));
					}
				}
				searchChopstickAdapter.notifyDataSetChanged();
			}
			// The image task is restarted over the whole holder so the appended rows get pictures;
			// earlier rows are fetched again.
			if (portraitTask != null
					&& portraitTask.getStatus() == AsyncTask.Status.RUNNING) {
				portraitTask.cancel(true);
			}
			asyncFreshProtrait();
			moreProgressBar.setVisibility(View.GONE);
			moreThread.interrupt();
			refreshBtnCanWork = true;
		}
	};

	/**
	 * Puts the current mode's image URLs into TaskParams under the keys "url0" to "url(n-1)" in
	 * holder order: head URLs for users, covers for resources, picture URLs for rank. It then
	 * starts a new DownPortraitTask. Callers decide whether an older task is cancelled first.
	 */
	private void asyncFreshProtrait() {
		TaskParams param = new TaskParams();
		int i;
		if (userSearchFlag) {
			int newsCount = SimpleProfileInfo.size();
			for (i = 0; i < newsCount; i++) {
				param.put("url" + i, SimpleProfileInfo.getSimpleProfileInfo()
						.get(i).getHeadUrl());
			}
			portraitTask = new DownPortraitTask();
			portraitTask.execute(param);
		} else {
			if (chopstickSearchFlag) {
				int searchCount = SearchChopstickInfo.size();
				for (i = 0; i < searchCount; i++) {
					param.put("url" + i, SearchChopstickInfo
							.getSearchChopstickInfo().get(i).getCover());
				}
				portraitTask = new DownPortraitTask();
				portraitTask.execute(param);
			} else {
				int rankCount = RankInfo.size();
				for (i = 0; i < rankCount; i++) {
					param.put("url" + i, RankInfo.getRankInfo().get(i)
							.getPicUrl());
				}
				portraitTask = new DownPortraitTask();
				portraitTask.execute(param);
			}
		}
	}

	/**
	 * The back button closes the screen; the search button starts a search for the typed text.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtnBack:
			DebugLog.d("返回了!");
			this.finish();
			break;
			
		case R.id.btnSearch:
			searchMethod();
			break;
		}
	}

	/**
	 * Reads and trims the text box. A blank entry shows a toast; otherwise the text is saved to
	 * the history and the checked radio button chooses the mode before refresh() runs.
	 */
	private void searchMethod() {
		searchKey = autoCompleteTextView.getText().toString().trim();
		// Only whitespace counts as empty, because the text was trimmed first.
		if (searchKey.equals("")) {
			UIUtil.showToast(SearchActivity.this, R.string.search_input_empty);
		} else {
			// The text is stored in the history before the search runs, even if refresh() then
			// declines because a load is still running.
			searchTextTable.add(this.getApplicationContext(),
					SharedPreference.getMail(this.getApplicationContext()),
					searchKey);
			// If neither radio button is checked, the flags stay as they were and no search
			// starts.
			if(rbSearchChopstick.isChecked()){
				userSearchFlag=false;
				chopstickSearchFlag=true;
				refresh();
			}else if(rbSearchUser.isChecked()){
				userSearchFlag=true;
				chopstickSearchFlag=false;
				refresh();
			}
		}
	}

	/**
	 * Entry point for other screens: "type" 0 presets a resource search and 1 a user search.
	 */
	public static void show(Context context, int type) {
		Intent searchIntent = new Intent(context, SearchActivity.class);
		searchIntent.putExtra("type", type);
		context.startActivity(searchIntent);
	}

	/**
	 * Draws rank rows in two layouts chosen by getItemViewType(): 0 for an endorsement row and 1
	 * for a resource row. Each recycled row keeps its view holder in the view tag.
	 */
	class SpecificRankAdapter extends RankAdapter {
		public SpecificRankAdapter(Context _context, List<RankItem> _rankList) {
			super(_context, _rankList);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater.from(context);
			ResourceViewHolder resourceHolder = null;
			EndorseViewHolder endorseHolder = null;
			// The view type decides both the layout to inflate and the holder class to cast the
			// tag to, so a recycled row must have been created for the same type.
			final int type = getItemViewType(position);
			if (convertView == null) {
				if (type == 0) {
					convertView = mInflater.inflate(R.layout.endorse_item, null);
					endorseHolder = new EndorseViewHolder();
					endorseHolder._ivItemPortrait = (ImageView) convertView
							.findViewById(R.id.ivPortrait);
					endorseHolder._tvItemName = (TextView) convertView
							.findViewById(R.id.tvNick);
					endorseHolder._tvItemName.getPaint().setFakeBoldText(true);
					endorseHolder._tvItemTime = (TextView) convertView
							.findViewById(R.id.tvTime);
					endorseHolder._tvItemEndorse = (TextView) convertView
							.findViewById(R.id.tvEndorse);
					endorseHolder._tvItemTxt = (TextView) convertView
							.findViewById(R.id.tvTxt);
					endorseHolder._tvItemResourceName = (TextView) convertView
							.findViewById(R.id.tvResourceName);
					endorseHolder._tvItemResourceName.getPaint().setFakeBoldText(true);
					endorseHolder._btnComment = (Button) convertView
							.findViewById(R.id.btnComment);
					convertView.setTag(endorseHolder);

				} else {
					if (type == 1) {
						convertView = mInflater.inflate(R.layout.rank_resource_item,
								null);
						resourceHolder = new ResourceViewHolder();
						resourceHolder._tvItemSummary = (TextView) convertView
								.findViewById(R.id.resource_summary);
						resourceHolder._ibtnItemEndorse = (Button) convertView
								.findViewById(R.id.tvEndorse);
						resourceHolder._ivItemCover = (ImageView) convertView
								.findViewById(R.id.ivCover);
						convertView.setTag(resourceHolder);
					}
				}
			} else {
				if (type == 0) {
					endorseHolder = (EndorseViewHolder) convertView.getTag();
				} else {
					if (type == 1) {
						resourceHolder = (ResourceViewHolder) convertView.getTag();
					}
				}
			}

			if (type == 0) {
				// The bitmap may still be null until DownPortraitTask sets it and notifies the
				// adapter.
				endorseHolder._ivItemPortrait.setImageBitmap(rankList.get(position)
						.getBtImage());
				String myMaidId = SharedPreference.getMail(context);
				if (rankList.get(position).getUserMail().equals(myMaidId)) {
					endorseHolder._tvItemName.setText(context
							.getString(R.string.screen_owner));
				} else {
					String nameString = rankList.get(position).getUserName();
					endorseHolder._tvItemName.setText(nameString);
				}
				endorseHolder._tvItemTime.setText(rankList.get(position).getTime());
				endorseHolder._tvItemEndorse.setText(rankList.get(position)
						.getEndorseContent());
				String txt = rankList.get(position).getResourceContent();
				// Text longer than 50 characters is cut to its first 50 characters plus "...", so
				// an 80-character summary shows 50 characters and the dots.
				endorseHolder._tvItemTxt
						.setText(txt.length() > 50 ? txt.substring(0, 50) + "..."
								: txt);
				endorseHolder._tvItemResourceName
						.setText(rankList.get(position).getResourceName());
				endorseHolder._btnComment.setText(rankList.get(position).getNum());

				// The row position is stored as the button's id so the shared listener can read it
				// back. The comment screen gets the endorse id and the author name from RankInfo
				// at that index.
				endorseHolder._btnComment.setId(position);
				endorseHolder._btnComment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final int position = v.getId();
						CommentsActivity.show(SearchActivity.this, RankInfo
								.getRankInfo().get(position).getEndorseId(),
								RankInfo.getRankInfo().get(position).getUserName());
					}
				});
			} else if (type == 1) {
				resourceHolder._tvItemSummary.setText(String.format(
						SearchActivity.this
								.getString(R.string.chop_index_rank_resource_summary),
						rankList.get(position).getResourceName()));
				resourceHolder._ivItemCover.setImageBitmap(rankList.get(position)
						.getBtImage());
				resourceHolder._ibtnItemEndorse.setText(rankList.get(position)
						.getNum());
				resourceHolder._ibtnItemEndorse.setId(position);
				// Opens the endorsements screen for this resource with the "rankFlag" source.
				resourceHolder._ibtnItemEndorse.setOnClickListener(new View.OnClickListener() {// 资源下面评论按钮事件
							@Override
							public void onClick(View v) {
								final int position = v.getId();
								EndorsesActivity.show(SearchActivity.this,
										rankList.get(position).getResourceName(),
										rankList.get(position).getResourceId(),
										"rankFlag");
							}
						});
			}
			return convertView;
		}

		protected class ResourceViewHolder {
			public TextView _tvItemSummary;
			public Button _ibtnItemEndorse;
			public ImageView _ivItemCover;
		}

		protected class EndorseViewHolder {
			public ImageView _ivItemPortrait;
			public TextView _tvItemName;
			public TextView _tvItemTime;
			public TextView _tvItemEndorse;
			public TextView _tvItemTxt;
			public TextView _tvItemResourceName;
			public Button _btnComment;
		}
	}

	/**
	 * Draws search results in two layouts. View type 0 is a resource row with cover, name and
	 * author, and type 1 is an endorsement row laid out like the rank version.
	 */
	class SpecificSearchChopstickAdapter extends SearchChopstickAdapter {

		public SpecificSearchChopstickAdapter(Context context,
				List<SearchChopstickItem> searchChopstickList) {
			super(context, searchChopstickList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater.from(context);
			// The int view type is compared as a string, so only 0 and 1 produce a row.
			String type = ""+ getItemViewType(position);
			ResourceViewHolder resourceHolder;
			EndorseViewHolder endorseHolder;
			if (type.equals("0")) {
				if (convertView == null) {
					convertView = mInflater
							.inflate(R.layout.search_resource_item, null);
					resourceHolder = new ResourceViewHolder();
					resourceHolder._ivItemPortrait = (ImageView) convertView
							.findViewById(R.id.source_cover);
					resourceHolder._tvItemResourceName = (TextView) convertView
							.findViewById(R.id.source_name);
					resourceHolder._tvItemName = (TextView) convertView
							.findViewById(R.id.source_author);
					convertView.setTag(resourceHolder);
				} else {
					resourceHolder = (ResourceViewHolder) convertView.getTag();
				}

				resourceHolder._ivItemPortrait.setImageBitmap(searchChopstickList
						.get(position).getBtCover());
				resourceHolder._tvItemResourceName.setText(searchChopstickList.get(
						position).getResourceName());
				resourceHolder._tvItemName.setText(searchChopstickList.get(position)
						.getAuthor());

			} else if (type.equals("1")) {
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.endorse_item, null);
					endorseHolder = new EndorseViewHolder();
					endorseHolder._ivItemPortrait = (ImageView) convertView
							.findViewById(R.id.ivPortrait);
					endorseHolder._tvItemName = (TextView) convertView
							.findViewById(R.id.tvNick);
					endorseHolder._tvItemName.getPaint().setFakeBoldText(true);
					endorseHolder._tvItemTime = (TextView) convertView
							.findViewById(R.id.tvTime);
					endorseHolder._tvItemEndorse = (TextView) convertView
							.findViewById(R.id.tvEndorse);
					endorseHolder._tvItemTxt = (TextView) convertView
							.findViewById(R.id.tvTxt);
					endorseHolder._tvItemResourceName = (TextView) convertView
							.findViewById(R.id.tvResourceName);
					endorseHolder._tvItemResourceName.getPaint().setFakeBoldText(true);
					endorseHolder._btnComment = (Button) convertView
							.findViewById(R.id.btnComment);
					convertView.setTag(endorseHolder);
				} else {
					endorseHolder = (EndorseViewHolder) convertView.getTag();
				}

				endorseHolder._ivItemPortrait
						.setImageBitmap(searchChopstickList.get(position)
								.getBtCover());
				// When the endorsement belongs to the signed-in mail, the owner label replaces the
				// author's name.
				String myMaidId = SharedPreference.getMail(context);
				if (searchChopstickList.get(position).getEndorseMail()
						.equals(myMaidId)) {
					endorseHolder._tvItemName.setText(context
							.getString(R.string.screen_owner));
				} else {
					endorseHolder._tvItemName.setText(searchChopstickList
							.get(position).getAuthor());
				}
				endorseHolder._tvItemTime.setText(searchChopstickList.get(position)
						.getEndorseTime());
				endorseHolder._tvItemEndorse.setText(searchChopstickList
						.get(position).getEndorseContent());
				String txt = searchChopstickList.get(position)
						.getResourceContent();
				endorseHolder._tvItemTxt
						.setText(txt.length() > 50 ? txt.substring(0, 50)
								+ "..." : txt);
				endorseHolder._tvItemResourceName.setText(searchChopstickList
						.get(position).getResourceName());
				endorseHolder._btnComment.setText(searchChopstickList.get(
						position).getCommentNum());

				endorseHolder._btnComment.setId(position);
				endorseHolder._btnComment
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								final int position = v.getId();
								CommentsActivity
										.show(SearchActivity.this,
												SearchChopstickInfo
														.getSearchChopstickInfo()
														.get(position)
														.getEndorseId(),
												SearchChopstickInfo
														.getSearchChopstickInfo()
														.get(position)
														.getAuthor());
							}
						});
			}
			return convertView;
		}

		protected class EndorseViewHolder {
			public TextView _tvItemName;// 用户昵称
			public TextView _tvItemTime;// 时间
			public TextView _tvItemTxt;// 摘要
			public TextView _tvItemResourceName;// 书名
			public ImageView _ivItemPortrait;// 用户头像
			public TextView _tvItemEndorse;
			public Button _btnComment;
		}

		protected class ResourceViewHolder {
			public ImageView _ivItemPortrait;
			public TextView _tvItemName;
			public TextView _tvItemResourceName;
		}
	}

	/**
	 * Downloads each row's picture on a background thread and hands every bitmap, paired with its
	 * index, to the UI thread, which stores it in the current mode's holder and refreshes the
	 * adapter.
	 */
	class DownPortraitTask extends AsyncTask<TaskParams, TaskParams, TaskResult> {

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			int number;
			// The loop count is taken from the current holder's size when the task starts, and
			// each index reads the URL stored under "url" plus that index.
			if (userSearchFlag) {
				number = SimpleProfileInfo.size();
			} else {
				if (chopstickSearchFlag) {
					number = SearchChopstickInfo.size();
				} else {
					number = RankInfo.size();
				}
			}
			String[] url = new String[number];
			for (int i = 0; i < number; i++) {
				int count = i;
				// Each picture is fetched inside its own try, so a failing URL or download skips
				// only that row and the loop continues.
				try {
					url[i] = param.getString("url" + i);
					Bitmap bm = ImageUtil.getBitmap(url[i], ImageUtil.IMG_URL);
					TaskParams paramBack = new TaskParams();
					paramBack.put("count", count);
					paramBack.put("bitmap", bm);
					// 这个方法能将数据传到onProgressUpdate中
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
			// Runs on the UI thread. The mode flags are read again here, so a bitmap is written to
			// whichever holder the screen shows now.
			synchronized (param) {
				int count = param.getInt("count");
				Object bitmap = param.get("bitmap");
				// A null or non-Bitmap result is ignored, so the row keeps its previous image.
				if (bitmap instanceof Bitmap) {
					if (userSearchFlag) {
						// The index is checked against the current size, because a new load may
						// have cleared or shortened the holder after the URL was queued.
						if (SimpleProfileInfo.getSimpleProfileInfo().size() - 1 >= count) {
							SimpleProfileInfo.getSimpleProfileInfo().get(count)
									.setPortrait((Bitmap) bitmap);
							searchUserAdapter.notifyDataSetChanged();
						}
					} else {
						if (chopstickSearchFlag) {
							if (SearchChopstickInfo.getSearchChopstickInfo().size() - 1 >= count) {
								SearchChopstickInfo
										.getSearchChopstickInfo().get(count)
										.setBtCover((Bitmap) bitmap);
								searchChopstickAdapter.notifyDataSetChanged();
							}
						} else {
							if (RankInfo.getRankInfo().size() - 1 >= count) {
								RankInfo.getRankInfo().get(count)
										.setBtImage((Bitmap) bitmap);
								specificRankAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			}
		}
	}
	@Override
	protected void onPause(){
		super.onPause();
		// Pairs with the MobclickAgent.onResume call below so the library sees each pause and
		// resume of this screen.
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
}
