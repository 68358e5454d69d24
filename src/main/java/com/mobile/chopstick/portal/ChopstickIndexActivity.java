/*
 * Builds the home screen: a list whose header shows the last-read ebook and a link to reading
 * rankings, and whose body shows either a paged news feed for a logged-in user or a paged
 * endorsement ranking for a guest. Each network fetch runs on a plain Thread that stores its page
 * in a field and posts a what-code to a Handler. On the UI thread that Handler copies the page
 * into the static NewsInfo or RankEndorseInfo list, binds or notifies the adapter, and starts
 * DownPortraitTask to fill in avatars by list index. The static page counter, refreshBtnCanWork
 * and the progress bars are shared by all fetch paths. The main-thread flow is onCreate, then
 * setupView, freshListHead and initData, then auto-login or the rank load.
 */
package com.mobile.chopstick.portal;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.feedback.UMFeedbackService;
import com.mobclick.android.MobclickAgent;
import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.adapter.NewsAdapter;
import com.mobile.chopstick.portal.adapter.NewsItem;
import com.mobile.chopstick.portal.adapter.RankEndorseAdapter;
import com.mobile.chopstick.portal.adapter.RankEndorseItem;
import com.mobile.chopstick.portal.data.NewsInfo;
import com.mobile.chopstick.portal.data.RankEndorseInfo;
import com.mobile.chopstick.portal.database.EndorsesTable;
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
import com.mobile.chopstick.reading.org.geometerplus.android.fbreader.FBReader;
import com.mobile.chopstick.reading.org.geometerplus.android.fbreader.library.BookInfoActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ChopstickIndexActivity extends Activity implements OnClickListener{
	
	// 评论有变化时需要刷新主界面列表
	public static volatile boolean isCommentsChange = false;
	
	// UI definition
	private ListView indexListView;
	private ImageButton ibtnPortrait;
	private Button btnSearch;
	private Button btnRefresh ;
	private ProgressBar progressBar;
	private RotateAnimation anim;
	private TextView tvTitle;
	
	private View moreFooter;
	private ProgressBar moreProgressBar;
	
	// User
	private boolean hasLogin = false;
	/**
	 * Re-read from preferences on every freshListHead call and shown as the title when logged in.
	 */
	private String userName;
	/**
	 * Read once in onCreate; keys the local resource and endorsement lookups, the auto-login and
	 * logout calls, and the private download folders.
	 */
	private String mailId;
	
	// Endorse list information
	private List<NewsItem> newsResultList;
	/**
	 * Holds only the most recently fetched rank page, not the whole list; the worker thread
	 * assigns it and the rank handlers read it after the message arrives, so a null fetch is never
	 * dereferenced because the handler then takes the failure code.
	 */
	private List<RankEndorseItem> rankEndorseResultList;

	// Adapter 
	private NewsAdapter specificNewsAdapter;
    /**
     * Built anew on each first-page rank load; the more-rank handler and the avatar task only call
     * notifyDataSetChanged on it.
     */
    private RankEndorseAdapter specificRankAdapter;
    
    // ASYNC
    private DownPortraitTask portraitTask;		// 头像异步加载
    
    // Threads
    private Thread autoLoginThread;
    /**
     * Each fetch thread field is checked for state RUNNABLE before a new one is started, so a
     * second tap during a fetch is ignored rather than queued.
     */
    private Thread newsThread;
    private Thread rankEndorseThread;
    private Thread moreNewsThread;
    private Thread moreRankEndorseThread;
    
    // Tables
    private EndorsesTable endorsesTable;		// store endorses info 
    
    // AlarmManager
    private  AlarmManager alarmManager;			// timer
    /**
     * Broadcast intent created with request code 0 and no flags; the repeating alarm fires it.
     */
    private PendingIntent realTimeAlarmIntent;
    /**
     * 1 * 60 * 1000 = 60000 ms, so the realtime broadcast repeats once a minute while logged in.
     */
    private final static int REALTIME_INTER = 1*60*1000;	// Endorse 一分钟刷新一次
    
    // 最近阅读
    RelativeLayout lastestEbookRL;				// 最近阅读资源缩略显示容器
    ImageView ebook_cover;						// 最近阅读资源的封面
    TextView ebook_resource;						// 最近阅读资源的书名和进度
    RelativeLayout rankResourceRL;				// 阅读排行缩略显示容器
    
    // manage ebook uuid 
    private String ebookUUID = "";				// 最近阅读资源的ID（uuid）
    /**
     * UUID of the last opened mobile-news resource; the empty string means none and skips its
     * lookup.
     */
    private String mobileUUID = "";
    /**
     * Shared lookup table for the current user's downloaded resources, queried by UUID and mailId.
     */
    private IndividualResourcesTable individualResourcesTable = new IndividualResourcesTable();
    
	/**
	 * Starts false, so the refresh button does nothing until the first load's handler finishes;
	 * every handler sets it back to true at its end, including on failure.
	 */
	private boolean refreshBtnCanWork = false;		// 当有线程正在刷新的时候，refresh button不可以点击
    
    // UI
  	private View lastestView;					// 最新阅读View
  	
  	// 刷新用的页号
	private static int page = 1;

	// 阅读进度信息
	String paragraph="0", sequence="0", progress="%0";
	
    /**
     * Login state and mailId must be read before setupView, which picks the search or login button
     * by hasLogin; setupView inflates the header, freshListHead fills it, and initData then
     * attaches it to the list.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		endorsesTable = new EndorsesTable();
		mailId = SharedPreference.getMail(getApplicationContext());
		hasLogin = SharedPreference.isHasLogin(getApplicationContext());
		// One full turn pivoting at 65% of the width and half the height, played for 500 ms on
		// each accepted refresh tap.
		anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
				0.65f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(500);

		setupView();
		freshListHead();
		initData();
		
		// Scheduled last, after the list load has been started.
		bindRealTimeService();
	}
    
    /**
     * The alarm and the background service are started only for a logged-in user; a guest still
     * gets the PendingIntent and AlarmManager fields set, but nothing is scheduled.
     */
    private void bindRealTimeService(){
		Intent intent = new Intent("com.mobile.chopstick.receiver.REALTIME");
		realTimeAlarmIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		if(hasLogin){
			// RTC_WAKEUP with the current time as the first trigger, so the first broadcast fires
			// at once and then every REALTIME_INTER milliseconds, waking the device if needed.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, new Date().getTime(), REALTIME_INTER, realTimeAlarmIntent);
		}
	    
		if(hasLogin){
			// setPackage limits the implicit service intent to components inside this app.
			Intent callogIntent = new Intent("com.mobile.chopstick.service.Footsie").setPackage(getPackageName());
			startService(callogIntent);
		}
    }
    
	/**
	 * The ids are used as they stand: the search button is found by ibtnBack and the refresh
	 * button by ibtnSearch, and onClick switches on the same ids. Logged-in users get a search
	 * button; guests get a portrait button that opens login.
	 */
	private void setupView(){
		setContentView(R.layout.chopstick_index);

		btnSearch = (Button) findViewById(R.id.ibtnBack);
		ibtnPortrait = (ImageButton) findViewById(R.id.ibtnPortrait);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRefresh = (Button) findViewById(R.id.ibtnSearch);
		// The refresh button is resized with CommonUtil.px2dip applied to 20 for both width and
		// height, and its text is cleared so only the refresh drawable shows.
		btnRefresh.setWidth(CommonUtil.px2dip(this, 20));
		DebugLog.d("是否正确 = :" + CommonUtil.px2dip(this, 40));
		btnRefresh.setHeight(CommonUtil.px2dip(this, 20));
		btnRefresh.setBackgroundResource(R.drawable.refresh);
		btnRefresh.setText("");
		progressBar = (ProgressBar) findViewById(R.id.refresh_progressBar);

		btnRefresh.setOnClickListener(this);
		btnRefresh.setVisibility(View.VISIBLE);
		if(hasLogin){
			btnSearch.setText(getString(R.string.head_search));
			btnSearch.setVisibility(View.VISIBLE);
			btnSearch.setOnClickListener(this);
		}else{
			ibtnPortrait.setBackgroundResource(R.drawable.login_portrait);
			ibtnPortrait.setVisibility(View.VISIBLE);
			ibtnPortrait.setOnClickListener(this);
		}
		
		// list
        indexListView = (ListView) findViewById(R.id.lv_data);
        indexListView.setDivider(null);
        
        //list footer
        moreFooter = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.list_footer, null);
        moreProgressBar = (ProgressBar) moreFooter.findViewById(R.id.more_progressBar);
        
        // 最近阅读
		lastestView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.lastest_resource, null);
		lastestEbookRL = (RelativeLayout) lastestView.findViewById(R.id.lastestEbookRL);
		ebook_cover = (ImageView) lastestView.findViewById(R.id.ebook_cover);
		ebook_resource = (TextView) lastestView.findViewById(R.id.ebook_name);
	  	rankResourceRL = (RelativeLayout) lastestView.findViewById(R.id.lastestResourceRL);
	}

	/**
	 * Runs from onCreate and again on every onResume, so the title and the last-read header follow
	 * preference changes made by other screens.
	 */
	private void freshListHead() {

		userName = SharedPreference.getUserName(getApplicationContext());
		if(hasLogin){
			tvTitle.setText(userName);
			tvTitle.setVisibility(View.VISIBLE);
		}else{
			tvTitle.setText(R.string.head_username);;
			tvTitle.setVisibility(View.VISIBLE);
		}

		// 获取最近阅读的UUID
		ebookUUID = SharedPreference.getLastestEbook(getApplicationContext());
		// When no last ebook is stored, falls back to the per-user last book saved by
		// switchUserMethod, but only if a mail is known.
		if((ebookUUID == null || ebookUUID.equals("")) && mailId != null && !mailId.equals("") ){
			ebookUUID = SharedPreference
					.getDirectUserLastestReadingBook(mailId);
		}
		DebugLog.d("ebookUUID = " + ebookUUID);

		// mobilenews
		mobileUUID = SharedPreference.getLastestMobileNews(getApplicationContext());
		System.out.println("mobileUUID = " + mobileUUID);

		// ebook
		lastestEbookRL.setVisibility(View.GONE);
		// Final so the click listener can capture it; it is assigned only in the branch that
		// installs that listener.
		final String path;
		if (ebookUUID != null && !ebookUUID.equals("")) {
			// 获取对应的资源
			Map<String, String> infoMap = individualResourcesTable.getResourceInfo(
					getApplicationContext(), ebookUUID, mailId);
			// An empty map means the stored UUID no longer matches a local resource, so the else
			// branch clears the preference and later passes skip the lookup.
			if (!infoMap.isEmpty()) {
				lastestEbookRL.setVisibility(View.VISIBLE);

				String cover = infoMap.get("cover");
				String resourceName = infoMap.get("resourceName");
				String uploadProgress = infoMap.get("uploadProgress");
				path = infoMap.get("path");
				
				// uploadProgress is paragraph|sequence|progress; the pipe is escaped because split
				// takes a regex. "12|3|%40" gives paragraph "12", sequence "3" and progress "%40";
				// any other part count leaves the fields unchanged, initially "0", "0" and "%0".
				String[] infoStrings = uploadProgress.split("\\|");
				if(infoStrings.length == 3){
					paragraph = infoStrings[0];
					sequence = infoStrings[1];
					progress = infoStrings[2];
				}
				
				// The cover is read from local storage; a null bitmap falls back to the default
				// book icon.
				Bitmap coverBt = ImageUtil.getBitmap(cover, ImageUtil.IMG_SD);

				if (coverBt == null) {
					ebook_cover.setImageResource(R.drawable.ic_list_library_book);
				} else {
					ebook_cover.setImageBitmap(coverBt);
				}

				// The resource name and the progress string are placed into the
				// chop_index_lastest_name format.
				ebook_resource.setText(String.format(this.getString(R.string.chop_index_lastest_name),
										resourceName,progress));
				// The listener reads the paragraph and sequence fields when clicked rather than
				// when bound, so it opens the reader at whatever position the latest freshListHead
				// parsed.
				lastestEbookRL.setOnClickListener(new OnClickListener() {

					public void onClick(View arg0) {

						startActivity(new Intent(
								getApplicationContext(),
								FBReader.class)
								.setAction(
										Intent.ACTION_VIEW)
								.putExtra(
										"BookPath",
										path)
								.putExtra("parag",
										paragraph)
								.putExtra(
										"sequence",
										sequence)
								.putExtra("isSelfReader",
										true)
								.addFlags(
										Intent.FLAG_ACTIVITY_CLEAR_TOP));
					}

				});

			}else{
				// Clears the stale UUID so the header stays hidden without repeating the lookup.
				SharedPreference
				.setLastestEbook(getApplicationContext(), "");
			}
		}

		// mobilenews
		if(!mobileUUID.equals("")){
			// 获取对应的资源
			final String mobilePath;
			Map<String, String> infoMap = individualResourcesTable.getResourceInfo(
					getApplicationContext(), mobileUUID, mailId);
			if(!infoMap.isEmpty()){
				// The mobile item's progress stays in these locals: the fields are the last-read
				// ebook's, which its click reads.
				String paragraph, sequence, progress;
				String cover = infoMap.get("cover");
				String resourceName = infoMap.get("resourceName");
				String uploadProgress = infoMap.get("uploadProgress");
				String[] infoStrings = uploadProgress.split("\\|");
				mobilePath = infoMap.get("path");
				if (infoStrings.length == 3) {
					paragraph = infoStrings[0];
					sequence = infoStrings[1];
					progress = infoStrings[2];
				}

				Bitmap coverBt = ImageUtil.getBitmap(cover, ImageUtil.IMG_SD);

			}else{
				// Clears the stale mobile-news UUID for the same reason as the ebook case.
				SharedPreference
				.setLastestMobileNews(getApplicationContext(), "");
			}
		}
				
		// Reinstalled on every freshListHead call, replacing the previous listener.
		rankResourceRL.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				RankResourceActivity.show(ChopstickIndexActivity.this);
			}
		});
	}
	
	/**
	 * The header is added here, before any adapter is set; the first-page handlers call setAdapter
	 * later, and older platform versions reject addHeaderView after setAdapter.
	 */
	private void initData() {
		
		if(lastestView != null){
			indexListView.addHeaderView(lastestView);
		}

		// 自动登录
		if (hasLogin) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
			refreshBtnCanWork = false;
			// The reply is matched in order: "8" sends code 1 (network-error toast); "9" clears
			// the login flag and sends code 3; a reply that does not split on '^' into exactly two
			// parts sends code 1; otherwise the part after '^' is saved as the pre URL and code 3
			// is sent. For "a^b", "b" is saved.
			autoLoginThread = new Thread(new Runnable() {
				
				public void run() {
					
					Message lastestMsg = new Message();
					String result = WebServiceUtil.login(getApplicationContext(),
							mailId, SharedPreference.getUserToken(getApplicationContext()));
					if (result.equals("8")) {
						lastestMsg.what = 1;
						autoLoginMessage.sendMessage(lastestMsg);
					} else if(result.equals("9")){
						SharedPreference.setHasLogin(
								getApplicationContext(), false);
						lastestMsg.what = 3;
						autoLoginMessage.sendMessage(lastestMsg);
					}else if(result==null || result.split("\\^").length != 2){
						lastestMsg.what = 1;
						autoLoginMessage.sendMessage(lastestMsg);
					} else{
						String preTahoeUrl = result.split("\\^")[1];
						SharedPreference.setPreUrl(getApplicationContext(),preTahoeUrl);
						lastestMsg.what = 3;
						autoLoginMessage.sendMessage(lastestMsg);
					}
				}
			});
			autoLoginThread.start();
		} else {
			refreshRank();
		}
	}
	
	/**
	 * Created at field initialisation on the main thread, so handleMessage runs there. Code 1 ends
	 * the load with a toast. Code 3 re-reads the login flag, because the "9" reply cleared it: a
	 * logged-out user goes to the login screen, otherwise refreshNews keeps the progress bar up.
	 */
	private Handler autoLoginMessage = new Handler() {

        public void handleMessage(Message msg) {
            
        	if(msg.what == 1){
				UIUtil.showToast(ChopstickIndexActivity.this, R.string.service_net_error);
				progressBar.setVisibility(View.GONE);
				refreshBtnCanWork = true;
			}
			else if(msg.what == 3){
				if(!SharedPreference.isHasLogin(getApplicationContext())){
					ChopstickIndexActivity.this.finish();
					LoginActivity.show(ChopstickIndexActivity.this);
					UIUtil.showToast(ChopstickIndexActivity.this, R.string.name_pwd_wrong_login);
					progressBar.setVisibility(View.GONE);
					refreshBtnCanWork = true;
				}else{
					refreshNews();
				}
			}
            autoLoginThread.interrupt();
        }
    };
    
    /**
     * Does nothing while a news thread is RUNNABLE or the avatar task is RUNNING. Otherwise page
     * is reset to 1 and NewsInfo is cleared on the UI thread before the worker starts, so
     * newsMessage appends page 1 onto an empty list.
     */
    private void refreshNews(){
    	if((newsThread == null || newsThread.getState() != Thread.State.RUNNABLE) && 
				(portraitTask == null || portraitTask.getStatus() != Status.RUNNING)){

			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
			refreshBtnCanWork = false;
			
    		page = 1;
 			NewsInfo.clear();
			newsThread = new Thread(new Runnable() {

				public void run() {

					Message msg = new Message();

					if (newsResultList != null) {
						newsResultList.clear();
						newsResultList = null;
					}

					newsResultList = new ArrayList<NewsItem>();
					// The page number is sent as its decimal string; a null reply is reported as
					// code 1.
					newsResultList = WebServiceUtil.getNews(getApplicationContext(),
							SharedPreference.getMail(getApplicationContext()), SharedPreference
									.getUserToken(getApplicationContext()), page + "");

					if (newsResultList == null) {
						msg.what = 1;
						newsMessage.sendMessage(msg);
					} else {
						// Incremented on the worker thread before the message is posted, so
						// moreNews asks for the next page.
						page++;
						msg.what = 3;
						newsMessage.sendMessage(msg);
					}
				}
			});
			newsThread.start();
		}
    }
	/**
	 * Code 1 shows a toast. Code 3 processes the fetched page only if the user is still logged in;
	 * otherwise the screen is closed and login reopened. The progress bar, the thread interrupt
	 * and the refresh flag at the end run for both codes.
	 */
	private Handler newsMessage = new Handler() {

		public void handleMessage(Message msg) {

			if (msg.what == 1) {

				UIUtil.showToast(ChopstickIndexActivity.this,
						R.string.service_net_error);

			}

			if (msg.what == 3) {

				if (SharedPreference.isHasLogin(getApplicationContext())) {
					

					int size = newsResultList.size();
					
					// A full page of exactly 15 items is taken as a sign that more exist, so the
					// footer is added; a shorter first page leaves no footer.
					if (size == 15) {

						if (indexListView.getFooterViewsCount() == 0) {
							addFootView();
						}

					}
					
					for (int i = 0; i < size; i++) {

						if (newsResultList.size() > i) {

							if (newsResultList.get(i).getNewsType().equals("1")) {
						
								// A type "1" item is saved to the local endorsements table only if
								// its endorse id is not stored yet and its resource is among the
								// user's local resources. Integer.valueOf requires the paragraph
								// and sequence strings to be decimal numbers.
								if (!endorsesTable.hasEndorseId(getApplicationContext(),
										newsResultList.get(i).getEndorseId(), mailId)
										&& individualResourcesTable.hasUUID(
												getApplicationContext(),newsResultList.get(i).getResourceId(),
												mailId)) {
									endorsesTable.add(
											getApplicationContext(),
											newsResultList.get(i).getEndorseId(),
											SharedPreference.getMail(getApplicationContext()),
											newsResultList.get(i).getUserMail(),
											newsResultList.get(i).getUserName(),
											newsResultList.get(i).getHeadUrl(),
											newsResultList.get(i).getResourceId(),
											newsResultList.get(i).getResourceName(),
											newsResultList.get(i).getResourceContent(),
											newsResultList.get(i).getEndorseContent(), 
											newsResultList.get(i).getNewsTime(),
											newsResultList.get(i).getCommentNum(),
											Integer.valueOf(newsResultList.get(i).getResourceParagraph()),
											Integer.valueOf(newsResultList.get(i).getResourceSequence()),
											newsResultList.get(i).getResourceType());
								}
								
							}	
						}

						// 将请求到的新信息添加进NewsInfo
						if( newsResultList.size() > i){
							NewsInfo.getNewsInfo().add(newsResultList.get(i));
						
						}
						
					}

					// A new adapter is bound over NewsInfo on each first-page load; later pages
					// are appended to NewsInfo and only notifyDataSetChanged is called.
					specificNewsAdapter = new SpecificNewsAdapter(
							getApplicationContext(), NewsInfo.getNewsInfo());
					indexListView.setAdapter(specificNewsAdapter);
					indexListView
							.setOnItemClickListener(new OnItemClickListener() {
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {

									// Position 0 is the header, so one is subtracted. With 15
									// items, rows 1 to 15 map to indexes 0 to 14, and the footer
									// at position 16 gives index 15, equal to size, which loads
									// more.
									int size = NewsInfo.size();
									int index = arg2 - 1;
									if (index == size) {

										moreNews();
									} else {

										// Type "1" opens the endorsement detail, "2" and "4" open
										// or download the resource, and "3" opens the profile of
										// the newly registered user.
										if (NewsInfo.getNewsInfo().get(index)
												.getNewsType().equals("1")) {
											// 主人的头像、城堡图文描述

											DetailEndorseActivity.show(ChopstickIndexActivity.this, "newsFlag",
													index);

										} else if (NewsInfo.getNewsInfo()
												.get(index).getNewsType()
												.equals("2")
												|| NewsInfo.getNewsInfo()
														.get(index)
														.getNewsType()
														.equals("4")) {

											final String resourceId = NewsInfo
													.getNewsInfo().get(index)
													.getResourceId();

											// Not yet local: a background thread downloads it.
											// Type "1" goes to the private ebook folder and "0" to
											// the mobile-news folder, both formatted with mailId.
											// The file name is the resource name plus the URL's
											// text from its last '.', so "Book" with a URL ending
											// "a.epub" becomes folder + "Book.epub".
											if (!individualResourcesTable
													.hasUUID(
															getApplicationContext(),
															resourceId, mailId)) {

												final String resourceUrl = NewsInfo
														.getNewsInfo().get(index)
														.getResourceUrl();
												final String resourceType = NewsInfo
														.getNewsInfo().get(index)
														.getResourceType();
												final String resourceName = NewsInfo
														.getNewsInfo().get(index)
														.getResourceName();
												new Thread(new Runnable() {

													public void run() {

														String filePath = "";
														if (resourceType
																.equals("1"))
															filePath = String
																	.format(ChopstickIndexActivity.this
																			.getString(R.string.scan_private_ebook_path),
																			mailId);
														else if (resourceType
																.equals("0"))
															filePath = String
																	.format(ChopstickIndexActivity.this
																			.getString(R.string.scan_private_mobilenews_path),
																			mailId);
														ImageUtil
																.newFolder(filePath);
														String ext = resourceUrl
																.substring(
																		resourceUrl.lastIndexOf("."),
																		resourceUrl.length());

														String folderPath = filePath;
														filePath += resourceName
																+ ext;

														// The resource name comes from the server; if it
														// resolves outside the target folder, for example
														// through "../", the download is skipped.
														if (!isInsideFolder(folderPath, filePath)) {
															return;
														}

														FileHelper
																.downLoadFile(
																		filePath,
																		resourceUrl);
													}
												}).start();

												// Shown as soon as the thread starts, not when the
												// download completes.
												UIUtil.showFormattedToast(ChopstickIndexActivity.this, 
																		R.string.download_resource_toast, resourceName);
											} else {

												
												// 查询用户bookInfo
												IndividualResourcesTable individualResourcesTable = new IndividualResourcesTable();
												// A local IndividualResourcesTable shadows the field
												// here; the stored path, name and type are passed to
												// BookInfoActivity, started with request code 1.
												Map<String, String> map = individualResourcesTable
														.getResourceInfo(
																getApplicationContext(),
																resourceId,
																mailId);

												String sourcePath = map.get("path");
												String name = map.get("resourceName");
												String resourceType = map.get("resourceType");
												ChopstickIndexActivity.this
														.startActivityForResult(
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
																				resourceType),
																1);
											}

										} else if (NewsInfo.getNewsInfo()
												.get(index).getNewsType()
												.equals("3")) {
											// 有新人注册
											ProfileActivity.show(ChopstickIndexActivity.this,mailId, NewsInfo.getNewsInfo().get(index).getUserMail());
										}

									}
								}
							});
				} else {
					
					// The login flag was cleared elsewhere: the shared news list and page are
					// reset so the next login starts from page 1.
					ChopstickIndexActivity.this.finish();
					NewsInfo.clear();
					ChopstickIndexActivity.page = 1;
					LoginActivity.show(ChopstickIndexActivity.this);
					UIUtil.showToast(ChopstickIndexActivity.this,
							R.string.name_pwd_wrong_login);
				}
				
				// Avatars start loading only if no avatar task is running, so an avatar pass still
				// in flight is not restarted here.
				if(portraitTask == null || portraitTask.getStatus() != Status.RUNNING){
					asyncFreshProtrait();
				}
			}

			progressBar.setVisibility(View.GONE);
			newsThread.interrupt();
			refreshBtnCanWork = true;
		}
	};

    /**
     * The guest counterpart of refreshNews, with the same guards, page reset and what-codes, but
     * writing into RankEndorseInfo.
     */
    private void refreshRank(){
    	if((rankEndorseThread == null || rankEndorseThread.getState()!= Thread.State.RUNNABLE) && 
    			(portraitTask == null || portraitTask.getStatus() != Status.RUNNING)){

			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
			refreshBtnCanWork = false;
    				// 刷新信息，所以初始化当前页号
            page = 1;
            RankEndorseInfo.clear();
            rankEndorseThread = new Thread(new Runnable() {

				public void run() {

					Message msg = new Message();

					rankEndorseResultList = new ArrayList<RankEndorseItem>();
					// 作品推荐信息getEndorseRank
					rankEndorseResultList = WebServiceUtil.rankEndorse(getApplicationContext(),
									page+"");
					if(rankEndorseResultList == null){

						msg.what = 1;
						rankMessage.sendMessage(msg);
					}else{

						page++;
						msg.what = 3;
						rankMessage.sendMessage(msg);
					}
				}
			});
            rankEndorseThread.start();
		}
    }

	/**
	 * Code 1 shows a toast; code 3 appends the page, rebinds the rank adapter and starts avatars.
	 * Unlike the news handler, it makes no login check and writes nothing to the local database.
	 */
	private Handler rankMessage = new Handler() {

		public void handleMessage(Message msg) {

			if (msg.what == 1) {

				UIUtil.showToast(ChopstickIndexActivity.this, R.string.service_net_error);

			}

			if (msg.what == 3) {
				
				int size = rankEndorseResultList.size();

				// 如果列表中个数为15，才动态表明moreFooter
				if (size == 15) {

					if (indexListView.getFooterViewsCount() == 0) {
						addFootView();
					}
				}
			
				for (int i = 0; i < size; i++) {
					// 将新添加的信息存放进RankEndorseInfo
					RankEndorseInfo.getRankEndorseInfo().
										add(rankEndorseResultList.get(i));	
				}
				
				// 添加排行listView
				specificRankAdapter = new SpecificRankEndorseAdapter(ChopstickIndexActivity.this
						.getApplicationContext(), RankEndorseInfo.getRankEndorseInfo());
				indexListView.setAdapter(specificRankAdapter);	
				indexListView.setOnItemClickListener(new OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
					
						int size = RankEndorseInfo.size();
						// The same header offset as the news list: index equal to size is the
						// footer row, which loads the next rank page.
						int index = arg2 - 1;
						if( index == size){

							// 转到更多内容
							moreRank();
			        	}
						else{
							DebugLog.d("rankrankrank");
							DetailEndorseActivity.show(ChopstickIndexActivity.this, "rankFlag", index);		        		
			        	}
					}
				});
				
				if(portraitTask == null || portraitTask.getStatus() != Status.RUNNING){
					asyncFreshProtrait();
				}
  				
			}

			progressBar.setVisibility(View.GONE);
			rankEndorseThread.interrupt();
			refreshBtnCanWork = true;
		}
	};

	/**
	 * The what-codes differ from the first-page handler: 3 is a failed fetch, 1 a short (last)
	 * page and 2 a full page. Items are appended to NewsInfo, the adapter is notified, and any
	 * running avatar task is cancelled and restarted over the whole list so the new rows get
	 * avatars.
	 */
	private Handler moreNewsMessage = new Handler() {

		public void handleMessage(Message msg) {

			if (msg.what == 3) {

				UIUtil.showToast(ChopstickIndexActivity.this,
						R.string.service_net_error);

			} else {

				// 如果没有更多内容，把footerview删除
				if (msg.what == 1) {

					indexListView.removeFooterView(moreFooter);
				}

				int size = newsResultList.size();
				// Removes the footer when the page is not full; together with the code-1 branch,
				// this hides the footer once the last page arrives.
				if (size != 15) {

					indexListView.removeFooterView(moreFooter);
				}
				
				for (int i = 0; i < size; i++) {

					// Here a type "1" item is stored whenever its endorse id is new, without the
					// local-resource check the first-page handler applies, and under the mail
					// currently in preferences.
					if (newsResultList.get(i).getNewsType().equals("1")) {

						// 将新添加的信息存放进本地数据库endorses表里
						if (!endorsesTable
								.hasEndorseId(getApplicationContext(), newsResultList
										.get(i).getEndorseId(),
										SharedPreference.getMail(getApplicationContext()))) {
							endorsesTable.add(
									getApplicationContext(),
									newsResultList.get(i).getEndorseId(),
									SharedPreference.getMail(getApplicationContext()),
									newsResultList.get(i).getUserMail(),
									newsResultList.get(i).getUserName(),
									newsResultList.get(i).getHeadUrl(),
									newsResultList.get(i).getResourceId(),
									newsResultList.get(i).getResourceName(),
									newsResultList.get(i)
											.getResourceContent(),
									newsResultList.get(i)
											.getEndorseContent(),
									newsResultList.get(i).getNewsTime(),
									newsResultList.get(i).getCommentNum(),
									Integer.valueOf(newsResultList.get(i).getResourceParagraph()),
									Integer.valueOf(newsResultList.get(i).getResourceSequence()),
									newsResultList.get(i).getResourceType());
						}
					}

					// 将请求到的新信息添加进NewsInfo
					NewsInfo.getNewsInfo().add(newsResultList.get(i));
					
				}

				specificNewsAdapter.notifyDataSetChanged();
				
				// cancel(true) interrupts the old task; asyncFreshProtrait then rebuilds the URL
				// list from index 0 so every row, old and new, is covered.
				if(portraitTask != null && portraitTask.getStatus() == Status.RUNNING ){
					portraitTask.cancel(true);
				}
				
				asyncFreshProtrait();
			}

			moreProgressBar.setVisibility(View.GONE);
			moreNewsThread.interrupt();
			refreshBtnCanWork = true;
		}
	};

	/**
	 * Mirrors moreNewsMessage for the rank list: 3 is a failure, 1 a short last page and 2 a full
	 * page, and nothing is stored in the database.
	 */
	private Handler moreRankMessage = new Handler() {

		public void handleMessage(Message msg) {

			if (msg.what == 3) {

				UIUtil.showToast(ChopstickIndexActivity.this, R.string.service_net_error);
			} else {

				// 如果没有更多内容，把footerview删除
				if (msg.what == 1) {
					indexListView.removeFooterView(moreFooter);
				}
				
				int size = rankEndorseResultList.size();
				if (size != 15) {
					indexListView.removeFooterView(moreFooter);
				}
				
				for (int i = 0; i < size; i++) {

					// 将新添加的信息存放进RankEndorseInfo
					RankEndorseInfo.getRankEndorseInfo().add(rankEndorseResultList.get(i));
				}

				specificRankAdapter.notifyDataSetChanged();
				
				if(portraitTask != null && portraitTask.getStatus() == Status.RUNNING ){
					portraitTask.cancel(true);
				}
				
				asyncFreshProtrait();
			}

			moreProgressBar.setVisibility(View.GONE);
			moreRankEndorseThread.interrupt();
			refreshBtnCanWork = true;
		}
	};
	
	/**
	 * Unlike refreshNews, page is neither reset nor cleared here. The worker advances page only
	 * when a full 15-item page arrives, so after page 1 the next call asks for 2; if page 2 holds
	 * fewer than 15, page stays at 2.
	 */
	private void moreNews(){
		// 异步刷新更多信息的圆圈显示
		if((moreNewsThread == null || moreNewsThread.getState() != Thread.State.RUNNABLE)
				&& (portraitTask == null || portraitTask.getStatus() != Status.RUNNING)){

			moreProgressBar.setVisibility(View.VISIBLE);
			moreProgressBar.setProgress(0);
			refreshBtnCanWork = false;
			moreNewsThread = new Thread(new Runnable() {

				public void run() {

					Message addMsg = new Message();

					newsResultList = new ArrayList<NewsItem>();
					newsResultList = WebServiceUtil.getNews(getApplicationContext(),
							SharedPreference.getMail(getApplicationContext()), SharedPreference
									.getUserToken(getApplicationContext()), page + "");
					if (newsResultList != null) {

						if (newsResultList.size() != 15) {
							addMsg.what = 1;
							moreNewsMessage.sendMessage(addMsg);
						} else {
							page++;
							addMsg.what = 2;
							moreNewsMessage.sendMessage(addMsg);
						}

					} else {
						addMsg.what = 3;
						moreNewsMessage.sendMessage(addMsg);
					}
				}
			});
			moreNewsThread.start();
		}
	}
	
    /**
     * Rank counterpart of moreNews, with the same guard, page rule and what-codes.
     */
    private void moreRank(){
    	if((moreRankEndorseThread == null || moreRankEndorseThread.getState() != Thread.State.RUNNABLE)
    			&& (portraitTask == null || portraitTask.getStatus() != Status.RUNNING)){
	
			moreProgressBar.setVisibility(View.VISIBLE);
			moreProgressBar.setProgress(0);
			refreshBtnCanWork = false;
			moreRankEndorseThread = new Thread(new Runnable() {

				public void run() {

					Message addMsg = new Message();

					rankEndorseResultList = new ArrayList<RankEndorseItem>();
					// 作品推荐信息getEndorseRank
					rankEndorseResultList = WebServiceUtil.rankEndorse(getApplicationContext(), page+"");
					if (rankEndorseResultList != null) {
						// 如果新加载出来，不是15个，那么就把footer删除
						if (rankEndorseResultList.size() != 15) {

							addMsg.what = 1;
							moreRankMessage.sendMessage(addMsg);
						} else {
							page++;
							addMsg.what = 2;
							moreRankMessage.sendMessage(addMsg);
						}

					} else {
						addMsg.what = 3;
						moreRankMessage.sendMessage(addMsg);
					}
				}
			});
			moreRankEndorseThread.start();
		}
    }
    
	/**
	 * Callers check getFooterViewsCount first so the single footer instance is added at most once.
	 */
	private void addFootView(){

		indexListView.addFooterView(moreFooter);
	}

	/**
	 * Both paths are made canonical, which resolves "." and ".." and symbolic links, and the base
	 * gets a trailing separator so "/a/bc" does not count as inside "/a/b". With folder "/sd/u/",
	 * the target "/sd/u/../x.epub" becomes "/sd/x.epub" and fails. An IOException counts as
	 * outside.
	 */
	private static boolean isInsideFolder(String folder, String target) {
		try {
			String base = new File(folder).getCanonicalPath();
			String path = new File(target).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
    
    /**
     * Collects each row's avatar URL under the key "url" plus its index, from NewsInfo when logged
     * in or RankEndorseInfo otherwise, then starts a new task. Callers decide whether a running
     * task is cancelled first.
     */
    private void asyncFreshProtrait(){
    	TaskParams param = new TaskParams();
		int size;
		
		if (hasLogin){
			
			size = NewsInfo.size();
			
			for(int i = 0; i < size;  ++i){
				
				param.put("url"+i, NewsInfo.getNewsInfo().get(i).getHeadUrl());
				
			}
			
		}else{
			
			size = RankEndorseInfo.size();				
			for(int i = 0; i < size; ++i){
				
				param.put("url"+i,RankEndorseInfo.getRankEndorseInfo().get(i).getPicUrl());
				
			}
		}

		portraitTask = new DownPortraitTask();
		portraitTask.execute(param);
    }
    
	/**
	 * Downloads avatars in index order and reports each one as a count and bitmap pair. The size
	 * is read from the live static list rather than from the params; an exception on one index is
	 * printed and the loop continues, and the task always returns OK.
	 */
	class DownPortraitTask extends AsyncTask<TaskParams, TaskParams, TaskResult>{
		
		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			
			TaskParams param = params[0];
			int size;
			if (hasLogin)
				size = NewsInfo.size();
			else
				size = RankEndorseInfo.size();
			
			String[] url = new String[size];
			for(int i = 0; i < size; ++i){
				
				int count = i;
				
				try {
					
					url[i] = param.getString("url"+i);
					Bitmap bm = ImageUtil.getBitmap(url[i],ImageUtil.IMG_URL);
					TaskParams paramBack = new TaskParams();
					paramBack.put("count", count);
					paramBack.put("bitmap",bm);
					// Delivered to onProgressUpdate on the UI thread, so each avatar appears as
					// soon as it arrives.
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
			
			synchronized (param) {
				
				int count = param.getInt("count");
				Object bitmap = param.get("bitmap");
				if(bitmap instanceof Bitmap){
					
					if(hasLogin){
						if(NewsInfo.getNewsInfo().size() > count){
							NewsInfo.getNewsInfo().get(count).setBtCover((Bitmap)bitmap);
							specificNewsAdapter.notifyDataSetChanged();
						}
					}else if(RankEndorseInfo.getRankEndorseInfo().size() > count){
						RankEndorseInfo.getRankEndorseInfo().get(count).setBtImage((Bitmap)bitmap);
						specificRankAdapter.notifyDataSetChanged();
					}
						
				}
				
			}
		}
	}
	
	/**
	 * Dispatches on the ids wired in setupView; the refresh id is ignored until the current load's
	 * handler has set refreshBtnCanWork.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtnPortrait:
			loginMethod();
			break;
		case R.id.ibtnBack:
			getSearchMethod();
			break;
		case R.id.ibtnSearch:
				if(refreshBtnCanWork){
					btnRefresh.startAnimation(anim);
					freshMainIndex();
				}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Drops the footer first; the first-page handler adds it back only if the new page is full.
	 */
	private void freshMainIndex() {


		if (indexListView.getFooterViewsCount() != 0) {

			indexListView.removeFooterView(moreFooter);
		}
		
		if(hasLogin)
			refreshNews();
		else{
			refreshRank();
		}

	}
	
	/**
	 * Opens the URI from the chopstick_bs_index string resource with ACTION_VIEW.
	 */
	private void mainIndex(){
		Uri uri = Uri.parse(getString(R.string.chopstick_bs_index));  
	    Intent it = new Intent(Intent.ACTION_VIEW,uri);  
	    startActivity(it);
	}
	
	private void loginMethod(){
		LoginActivity.show(this);
	}
	
	/**
	 * Guests are sent to login with a toast; logged-in users open search with argument 0.
	 */
	private void getSearchMethod(){
		if(hasLogin){
			SearchActivity.show(this, 0);
		}else{
			LoginActivity.show(this);
			UIUtil.showToast(this, R.string.summary_search, false);
		}
	}
	
	/**
	 * Only logged-in users get the menu items; a guest gets an empty menu.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		if(hasLogin)
			getMenuInflater().inflate(R.menu.chopstick, menu);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Each item runs its action, and the call is still passed to the superclass.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.main_about:
			aboutMethod();
			break;
		case R.id.main_switchuser:
			switchUserMethod();
			break;
		case R.id.main_feedback:
			feedback();
			break;
		case R.id.main_exit:
			exitMethod();
			break;
		default:
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	private void aboutMethod(){
		AboutActivity.show(this);
	}
	
	private void exitMethod(){
		finish();
	}
	
	/**
	 * The login flags are cleared at once so the login screen opens logged out, and canRefreshView
	 * makes onResume close and rebuild the tabs. The thread keeps a fixed order: it saves the
	 * last-read book under the old mail, reports logout with the old token, and only then clears
	 * the mail and both last-read UUIDs and replaces the token with getMD5Str("").
	 */
	private void switchUserMethod(){
		SharedPreference.setHasLogin(getApplicationContext(), false);
		SharedPreference.setRememberPwd(getApplicationContext(), false);
		SharedPreference.setAutoLogin(getApplicationContext(), false);
		SharedPreference.setUserName(getApplicationContext(), "");
		LoginActivity.show(this);
		SharedPreference.canRefreshView = true;
		
		new Thread(new Runnable() {

			public void run() {
				
				// 存储用户上次读的书或资源
				SharedPreference.setUserLastestReadingBook(mailId, SharedPreference.getLastestEbook(getApplicationContext()));
				// 通知服务器登出时间
				WebServiceUtil.updateLogoutTime(getApplicationContext(), mailId, SharedPreference.getUserToken(getApplicationContext()));
				// Cleared only after the server call above, which still needs the old mail and
				// token.
				SharedPreference.setMail(getApplicationContext(), "");
				SharedPreference.setUserToken(getApplicationContext(), CommonUtil.getMD5Str(""));
				SharedPreference.setLastestEbook(getApplicationContext(), "");
				SharedPreference.setLastestMobileNews(getApplicationContext(), "");
				
			}
		}).start();
		
	}
	
	/**
	 * Opens the feedback SDK's own screen.
	 */
	private void feedback(){
		UMFeedbackService.openUmengFeedbackSDK(this);
	}
	
	/**
	 * Starts this activity from any context, using a plain intent with no extras.
	 */
	static void show(Context context) {

		Intent chopstickIntent = new Intent(context, ChopstickIndexActivity.class);
		context.startActivity(chopstickIntent);
	}
	
	/**
	 * getView picks a layout by getItemViewType: 0 is an endorsement row, while 1 (a shared
	 * resource) and 2 (a new user) both use new_user_item with separate holders. A recycled view
	 * is cast to the holder for the same type, so types must not change their tag class.
	 */
	class SpecificNewsAdapter extends NewsAdapter{

		public SpecificNewsAdapter(Context context, List<NewsItem> newsList) {
			super(context, newsList);
		}
		
		public View getView(final int position, View convertView, ViewGroup parent) {

			LayoutInflater mInflater = LayoutInflater.from(context);
			NewsViewHolder endorseHolder = null;
			NewUserViewHolder userHolder = null;
			ResourceViewHolder resourceHolder = null;

			int type = getItemViewType(position);

			if (convertView == null) {
				if (type == 0) {
					convertView = mInflater.inflate(R.layout.endorse_item, null);
					endorseHolder = new NewsViewHolder();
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
				}else if(type == 1){
					convertView = mInflater.inflate(R.layout.new_user_item, null);
					resourceHolder = new ResourceViewHolder();
					resourceHolder._tvItemEndorse = (TextView) convertView
							.findViewById(R.id.new_user);
					resourceHolder._tvItemTime = (TextView) convertView
							.findViewById(R.id.tvTime);
					resourceHolder._ivItemPortrait = (ImageView) convertView
							.findViewById(R.id.ivPortrait);
					convertView.setTag(resourceHolder);
				}else if(type == 2){
					convertView = mInflater.inflate(R.layout.new_user_item, null);
					userHolder = new NewUserViewHolder();
					userHolder._tvItemEndorse = (TextView) convertView
							.findViewById(R.id.new_user);
					userHolder._tvItemTime = (TextView) convertView
							.findViewById(R.id.tvTime);
					userHolder._ivItemPortrait = (ImageView) convertView
							.findViewById(R.id.ivPortrait);
					convertView.setTag(userHolder);
				}
			} else {
				if (type == 0) {
					endorseHolder = (NewsViewHolder) convertView.getTag();
				}else if(type == 1){
					resourceHolder = (ResourceViewHolder) convertView.getTag();
				}else if(type == 2){
					userHolder = (NewUserViewHolder) convertView.getTag();
				}
			}

			// 设置值，如果此记录是互动信息
			if (type == 0) {

				// The avatar is drawn with corners rounded at radius 10; it is the bitmap
				// DownPortraitTask set on the item.
				endorseHolder._ivItemPortrait.setImageBitmap(ImageUtil.getRoundedCornerBitmap(newsList.get(position).getBtCover(),10f));

				// 如果自己是城堡主人，显示主人称呼
				String myMaidId = SharedPreference.getMail(context);
				// The current preference mail is compared, so the user's own endorsements show the
				// owner label instead of a name.
				if (newsList.get(position).getUserMail().equals(myMaidId)) {
					endorseHolder._tvItemName
							.setText(context.getString(R.string.screen_owner));
				} else {
					String nameString = newsList.get(position).getUserName();
					endorseHolder._tvItemName.setText(nameString);
				}
				endorseHolder._tvItemTime.setText(newsList.get(position)
						.getNewsTime());
				endorseHolder._tvItemEndorse.setText(newsList.get(position)
						.getEndorseContent());
				String txt = newsList.get(position).getResourceContent();
				// Text over 50 characters is cut to its first 50 plus "...": a 60-character text
				// shows 50 characters and the dots, while exactly 50 is shown whole.
				endorseHolder._tvItemTxt.setText(txt.length() > 50 ?
						txt.substring(0, 50)+"..." : txt);
				endorseHolder._tvItemResourceName.setText(newsList.get(position)
						.getResourceName());
				endorseHolder._btnComment.setText(newsList.get(position)
						.getCommentNum());
				// The row position is stored as the button's id so the listener can read it back
				// with getId; the holder keeps the button reference, so replacing the layout id
				// does not break later updates.
				endorseHolder._btnComment.setId(position);
				endorseHolder._btnComment
						.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {

								int position = v.getId();

								// The position indexes NewsInfo, the same list the adapter was
								// built over.
								CommentsActivity.show(ChopstickIndexActivity.this, NewsInfo
										.getNewsInfo().get(position)
										.getEndorseId(), NewsInfo.getNewsInfo()
										.get(position).getUserName());

							}
						});

				DebugLog.d("第" + position + "个的_tvItemName="
						+ endorseHolder._tvItemName.getText().toString()
						+ "  _tvItemEndorse="
						+ endorseHolder._tvItemEndorse.getText().toString()
						+ " _tvItemTxt="
						+ endorseHolder._tvItemTxt.getText().toString()
						+ " _tvItemResourceName="
						+ endorseHolder._tvItemResourceName.getText()
								.toString() + " _btnComment"
						+ endorseHolder._btnComment.getText().toString());

			} else if(type == 1){
				// The user name and resource name are formatted into the chop_index_share_resource
				// string.
				resourceHolder._tvItemEndorse.setText(
						String.format(ChopstickIndexActivity.this
						.getString(R.string.chop_index_share_resource), 
						newsList.get(position).getUserName(), 
						newsList.get(position).getResourceName()));
	
			resourceHolder._ivItemPortrait.setImageBitmap(ImageUtil.getRoundedCornerBitmap(newsList.get(position).getBtCover(),10f));		
			resourceHolder._tvItemTime.setText(newsList.get(position).getNewsTime());
			}else if(type == 2){
				
				userHolder._tvItemEndorse.setText(String.format(
							ChopstickIndexActivity.this.getString(R.string.chop_index_new_user),
							newsList.get(position).getUserName()));

				userHolder._ivItemPortrait.setImageBitmap(ImageUtil.getRoundedCornerBitmap(newsList.get(position).getBtCover(),10f));

				userHolder._tvItemTime.setText(newsList.get(position).getNewsTime());
			}
			return convertView;
		}

		protected class NewsViewHolder {
			public ImageView _ivItemPortrait;
			public TextView _tvItemName;
			public TextView _tvItemTime;
			public TextView _tvItemEndorse;
			public TextView _tvItemTxt;
			public TextView _tvItemResourceName;
			public Button _btnComment;
		}
		
		protected class NewUserViewHolder{
			public ImageView _ivItemPortrait;
			public TextView _tvItemTime;
			public TextView _tvItemEndorse;

		}
		
		protected class ResourceViewHolder{
			public ImageView _ivItemPortrait;
			public TextView _tvItemTime;
			public TextView _tvItemEndorse;
		}
	}
	
	/**
	 * Guest rank rows always use the endorsement layout, and the comment button only sends the
	 * user to login with a toast.
	 */
	class SpecificRankEndorseAdapter extends RankEndorseAdapter{

		public SpecificRankEndorseAdapter(Context _context,
				List<RankEndorseItem> _rankEndorseList) {
			super(_context, _rankEndorseList);
		}

		
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater.from(context);

			EndorseViewHolder endorseHolder = null;
			// 还不存在当前View
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.endorse_item, null);
				endorseHolder = new EndorseViewHolder();
				endorseHolder._ivItemPortrait = (ImageView) convertView.findViewById(R.id.ivPortrait);
				endorseHolder._tvItemName = (TextView) convertView.findViewById(R.id.tvNick);
				endorseHolder._tvItemName.getPaint().setFakeBoldText(true);
	
				endorseHolder._tvItemTime = (TextView) convertView.findViewById(R.id.tvTime);
				endorseHolder._tvItemEndorse = (TextView) convertView.findViewById(R.id.tvEndorse);
				endorseHolder._tvItemTxt = (TextView) convertView.findViewById(R.id.tvTxt);
				endorseHolder._tvItemResourceName = (TextView) convertView.findViewById(R.id.tvResourceName);
				endorseHolder._tvItemResourceName.getPaint().setFakeBoldText(true);
	
				endorseHolder._btnComment = (Button) convertView.findViewById(R.id.btnComment);
				convertView.setTag(endorseHolder);
			} else {
				endorseHolder = (EndorseViewHolder) convertView.getTag();
			}
			
			// 设置值
			endorseHolder._ivItemPortrait.setImageBitmap(ImageUtil.getRoundedCornerBitmap(rankEndorseList.get(position).getBtImage(),10f));
			
			String myMaidId = SharedPreference.getMail(context);
			if (rankEndorseList.get(position).getUserMail().equals(myMaidId)){
				endorseHolder._tvItemName.setText(context.getString(R.string.screen_owner));	
			}else{
				String nameString = rankEndorseList.get(position).getUserName();
				endorseHolder._tvItemName.setText(nameString);
			}
			
			endorseHolder._tvItemTime.setText(rankEndorseList.get(position).getTime());
			endorseHolder._tvItemEndorse.setText(rankEndorseList.get(position).getEndorseContent());		
			
			String txt =rankEndorseList.get(position).getResourceContent();
			// The same 50-character cut as the news rows.
			endorseHolder._tvItemTxt.setText(txt.length() > 50 ?
					txt.substring(0, 50)+"..." : txt);
			
			endorseHolder._tvItemResourceName.setText(rankEndorseList.get(position).getResourceName());
			// The count from getNum is shown as the comment button's label.
			endorseHolder._btnComment.setText(rankEndorseList.get(position).getNum());
			endorseHolder._btnComment.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					
					LoginActivity.show(ChopstickIndexActivity.this);
					UIUtil.showToast(ChopstickIndexActivity.this, R.string.chop_index_comment_no_login);
				}
			});
			
			return convertView;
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
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Closes an open options menu when the screen loses focus.
		closeOptionsMenu();
		
	}
	
	/**
	 * Refreshes the header on every resume. A canRefreshView set by switchUserMethod is cleared
	 * and this screen is replaced by the tab activity with argument 1. A set isCommentsChange
	 * reloads the list and is then cleared.
	 */
	@Override
    protected void onResume() {
        super.onResume();
        
    	// 如果用户可看、可收藏的资源更新，需要刷新主界面列表视图
		freshListHead();
        if(SharedPreference.canRefreshView){
        	SharedPreference.canRefreshView = false;
        	this.finish();
            ChopstickTabActivity.show(this,1);
        }
        
    	if(isCommentsChange){
			freshMainIndex();
			isCommentsChange = false;
		}
        
        MobclickAgent.onResume(this);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	    // The analytics pause call is made here, paired with the onResume call.
	    MobclickAgent.onPause(this);
	}
    
    /**
     * The back key is consumed (true is returned) and a confirm dialog is shown instead. Cancel
     * does nothing; confirm finishes the activity, reports logout time on a background thread if
     * logged in, and calls exitMethod. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            boolean flag = false;

             if (keyCode == KeyEvent.KEYCODE_BACK) {
                     new AlertDialog.Builder(ChopstickIndexActivity.this)
                                     .setTitle(getString(R.string.app_name))
                                     .setMessage(getString(R.string.alert_dialog_body))
                                     .setNegativeButton(getString(R.string.alert_dialog_cancel), new DialogInterface.OnClickListener() {

                                             public void onClick(DialogInterface dialog, int which) {
                                                 
                                             }
                                     })
                                     .setPositiveButton(getString(R.string.alert_dialog_confirm),
                                                     new DialogInterface.OnClickListener() {
                                                             public void onClick(DialogInterface dialog, int whichButton) {
                                                                     ChopstickIndexActivity.this.finish();
                                                                     if(hasLogin){
                                                                    	 new Thread(new Runnable() {
										
																				public void run() {
																					WebServiceUtil.updateLogoutTime(getApplicationContext(), mailId, SharedPreference.getUserToken(getApplicationContext()));
												
																				}
											}).start();
                                                                     }
                                                                     
                                                                     exitMethod();
                                                             }
                                     }).show();
                     flag = true;
             } else {
                     flag = super.onKeyDown(keyCode, event);
             }

             return flag;
    }
}
