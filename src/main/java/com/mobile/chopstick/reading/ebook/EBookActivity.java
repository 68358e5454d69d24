/*
 * Shows the signed-in user's private EPUB shelf and keeps it in step with a local resource table
 * and a web backup. A background scan walks a per-user folder, matches the books it finds against
 * the table's rows, rebuilds resourceList from the table and posts a message to scanMessage, which
 * installs the adapter and the click handlers on the UI thread. Sync downloads missing backups,
 * starts a scan and waits for it, then applies reading positions and endorsements to the matching
 * rows. Single-item and delete-all work runs on its own threads and reports through its own
 * Handlers. mailId and ROOTPATH are set in initData, so scans and syncs rely on onCreate having
 * run.
 */
package com.mobile.chopstick.reading.ebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.mobile.chopstick.reading.org.geometerplus.android.fbreader.library.BookInfoActivity;
import com.mobile.chopstick.reading.org.geometerplus.android.fbreader.library.SQLiteBooksDatabase;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.formats.FormatPlugin;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.formats.PluginCollection;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.library.Book;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.library.BooksDatabase;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.filesystem.ZLFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EBookActivity extends Activity implements View.OnClickListener{

	private Button btnBack;
	private TextView tvTitle;
	private ListView dataListView;
	private ResourceAdapter resourceAdapter;
	/**
	 * Message codes for scanMessage and syncMessage. deleResourceMessage and
	 * deleteAllResourcesMessage use their own literal codes (1, 3, 4), so a 3 there is not EMPTY.
	 */
	private static int SUCCESS = 1;
	private static int FAILED = 2;
	private static int EMPTY = 3;
	/**
	 * Static, and set in initData from the current mailId; every scan walks this folder.
	 */
	private static String ROOTPATH ;
	/**
	 * Read once in onCreate and used only by getSearchMethod; the other login checks read
	 * SharedPreference again each time.
	 */
	private boolean hasLogin = false;

	/**
	 * Filled by scanBooks on the scan thread and cleared at the start of each scan, so it only
	 * holds what the current walk found.
	 */
	private List<Book> books = new ArrayList<Book>();
	private IndividualResourcesTable individualResourcesTable = new IndividualResourcesTable();
	private EndorsesTable endorseTable = new EndorsesTable();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hasLogin = SharedPreference.isHasLogin(getApplicationContext());
		// Registered for the activity's whole life: ScanEBookActivity broadcasts while it is on
		// top, that is while this activity is paused.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.jhtc.lee.ebook.finish.add");
		registerReceiver(refreshReceiver, mFilter);
		DebugLog.d("注册广播");
		setupView();
		initData();
	}

	
	/**
	 * mailId must be set before ROOTPATH, because the path format takes it. The books database
	 * singleton is created only when no instance exists yet, before the first scan starts.
	 */
	private void initData(){
		mailId = SharedPreference.getMail(getApplicationContext());
		ROOTPATH = String.format(getString(R.string.scan_private_ebook_path), mailId);
		ImageUtil.newFolder(ROOTPATH);
		if(SQLiteBooksDatabase.Instance() == null){
			new SQLiteBooksDatabase(this, "READER", true);
		}
		// onResume also calls specificScanThread right after this; the alive check there keeps the
		// second call from starting another thread.
		specificScanThread();
	}
	
	private Thread scanThread;
	/**
	 * The progress bar is shown and reset on every call, even when a scan is already running and
	 * no new thread is started.
	 */
	public void specificScanThread() {
		refresh_progressBar.setVisibility(View.VISIBLE);
		refresh_progressBar.setProgress(0);
		// At most one scan thread runs at a time through this method; a call while one is alive
		// does nothing more than reset the progress bar.
		if(scanThread == null || !scanThread.isAlive()){
			scanThread = new Thread(new Runnable() {
				public void run() {
					Message msg = new Message();
					try {
						books.clear();
						File root = new File(ROOTPATH);
						scanBooks(root);
						// No books found posts EMPTY, and that handler deletes every row of this
						// user for type "1".
						if(books.size() == 0){
						    msg.what = EMPTY;
						    scanMessage.sendMessage(msg);
						}else{
							// uuidList starts as the uuids of the existing rows. Each book found
							// removes its uuid, so the uuids left after the loop are rows whose
							// file no longer exists.
							List<String> uuidList = individualResourcesTable.getUUIDList(getApplicationContext(), mailId, "1");
							int size = books.size();
							for (int i = 0; i < size; i++) {
								String absolutePath = books.get(i).File.getPath();
								File addFile = new File(absolutePath);
								// ext keeps the dot, for example "/sd/u/book.epub" gives ".epub".
								// The uuid is the path hash plus ext, so a hash "abc" gives uuid
								// "abc.epub" and cover key "abc". Moving or renaming a file gives
								// a new uuid, so it is added as a new row and the old row is
								// deleted below. A path with no dot makes lastIndexOf return -1
								// and substring throw, which ends in FAILED.
								String ext = absolutePath.substring(absolutePath.lastIndexOf("."), absolutePath.length());
								String uuidOrig = CommonUtil.getHash(absolutePath);
								String uuid = uuidOrig + ext;
								if(!uuidList.contains(uuid)){
									String bookId = books.get(i).getId() + "";
									String resourceName = books.get(i).getTitle();
									String author = ScanEbookAdapter.getAuthors(books.get(i)); 
									String cover = uuidOrig;
									Bitmap bitmap = ScanEbookAdapter.getBookCover(books.get(i), 0);
									ImageUtil.writeBitmap(uuidOrig, bitmap);
									// New rows start at "0%" with position "0|0|0%", the same
									// paragraph|sequence|percent shape that sync parses, and the
									// first and last times are set to now. The file's lastModified
									// is stored as text.
									individualResourcesTable.add(getApplicationContext(), uuid, bookId, mailId, resourceName, author, cover, 
											absolutePath, "0%", "0|0|0%", CommonUtil.getNow(), CommonUtil.getNow(), "0", "1",  ""+addFile.lastModified());
								}else{
									uuidList.remove(uuid);
								}
							}
							//剩余的uuid不存在
							for(int i = 0;i < uuidList.size();i++){
								individualResourcesTable.delete(getApplicationContext(),uuidList.get(i), mailId);
							}
							
							// The item list is rebuilt from the table, not from books, so it
							// carries progress and times written by earlier syncs. Each item's
							// endorsement count is a per-uuid count from endorseTable.
							List<HashMap<String, String>> individualSourceList = individualResourcesTable.get(getApplicationContext(), mailId, "1");
							// resourceList is replaced with a new list here on the scan thread,
							// and the SUCCESS handler then builds a new adapter over it.
							resourceList = new ArrayList<ResourceItem>();
							for (int i = 0; i < individualSourceList.size(); i++) {
								String uuid = individualSourceList.get(i).get("uuid");
								String sourceName = individualSourceList.get(i).get("sourceName");
								String sourceAuthor = individualSourceList.get(i).get("sourceAuthor");
								String cover = individualSourceList.get(i).get("cover");
								String path = individualSourceList.get(i).get("path");
								String progress = individualSourceList.get(i).get("progress");
								String first = individualSourceList.get(i).get("first");
								String last = individualSourceList.get(i).get("last");
								String endorseNum = endorseTable.size(getApplicationContext(), mailId, uuid) + "";
								ResourceItem resourceItem = new ResourceItem(getApplicationContext(), uuid, sourceName, sourceAuthor, 
										cover, path, progress, first, last, endorseNum);
								resourceList.add(resourceItem);
							}
							msg.what = SUCCESS;
					     	scanMessage.sendMessage(msg);
						}
					} catch (Exception e) {
						msg.what = FAILED;
				     	scanMessage.sendMessage(msg);
					}
				}
			});
			scanThread.start();
		}
	}
	
	
	/**
	 * The layout's back button is reused as the search button and its search button as the scan
	 * button. Both route to onClick by view id.
	 */
	private void setupView() {
		setContentView(R.layout.common_list);
		btnBack = (Button) findViewById(R.id.ibtnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setText(getString(R.string.head_search));
		btnBack.setOnClickListener(this);
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(getString(R.string.ebook_head_title));
		
		btnScan = (Button) findViewById(R.id.ibtnSearch);
		btnScan.setVisibility(View.VISIBLE);
		btnScan.setText(getString(R.string.function_scan));
		btnScan.setOnClickListener(this);
		
		refresh_progressBar = (ProgressBar) findViewById(R.id.refresh_progressBar);
		dataListView = (ListView) findViewById(R.id.lv_data);
	}
	

	  /**
	   * Depth-first walk of every subfolder. listFiles returns null for a missing or unreadable
	   * folder, and that folder is skipped. The suffix check is case-sensitive, so ".EPUB" files
	   * are not picked up.
	   */
	  private void scanBooks(File root) {
	    final File[] files = root.listFiles();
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
	 * A file is kept only if it resolves to a Book and a format plugin exists for that book's
	 * file.
	 */
	private void addBook(String filePath){
	      final Book book = createBookForFile(ZLFile.createFileByPath(filePath));
	      if (book != null) {
	        FormatPlugin plugin = PluginCollection.Instance().getPlugin(book.File);
	        if (plugin != null) {
	        	books.add(book);
	        }
	      }
	}
	
	/**
	 * Tries the file itself first. If it is an archive, the first child that resolves to a Book is
	 * used. insertIntoBookList is called only on the book that is returned; null means neither
	 * case matched.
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
	
	private static final int BOOK_INFO_REQUEST = 1;
	/**
	 * Opens the book details screen with the path, uuid, name and type as extras, under request
	 * code BOOK_INFO_REQUEST.
	 */
	protected void showBookInfo(String path, String uuid, String sourceName, String uploadType) {
		Intent bookDetailIntent = new Intent(getApplicationContext(), BookInfoActivity.class);
		Bundle bookDetailBundle = new Bundle();
		bookDetailBundle.putString("CurrentBookPath", path);
		bookDetailBundle.putString("CurrentBookUUID", uuid);
		bookDetailBundle.putString("CurrentBookName", sourceName);
		bookDetailBundle.putString("CurrentBookType", uploadType);
		bookDetailIntent.putExtras(bookDetailBundle);
		startActivityForResult(bookDetailIntent, BOOK_INFO_REQUEST);
	}

	/**
	 * The progress bar is shown before the guard, so an early return leaves it to be hidden by the
	 * running thread's handler.
	 */
	private void syncMethod() {
		refresh_progressBar.setVisibility(View.VISIBLE);
		refresh_progressBar.setProgress(0);
		// && binds tighter than ||, so this reads as "a scan is alive or a sync is alive": no sync
		// starts while either runs.
		if(scanThread != null && scanThread.isAlive() || syncThread != null && syncThread.isAlive()){
			return;
		}
		syncThread = new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				// The counters are static and reset per sync; syncMessage reads them after
				// SUCCESS.
				syncBookNum = 0;
				syncEndorseNum = 0;
				try {
					/*同步个人电子书及其元数据**/
					List<HashMap<String, String>> resourceList = WebServiceUtil.getBackupResources(getApplicationContext(), mailId, 
							SharedPreference.getUserToken(getApplicationContext()), "getBackupEBooks");
					for (int i = 0;i < resourceList.size();i++) {
						String resId = resourceList.get(i).get("resourceId");
						// A backup is downloaded only if it has no local row and was not deleted
						// in this session. deletedIds gets uuids from the single-item delete
						// handlers on a "0" or "9" reply.
						if (!individualResourcesTable.hasUUID(getApplicationContext(), resId, mailId) && !SharedPreference.deletedIds.contains(resId)) {
							DebugLog.d("下载文件了");
							String name = resourceList.get(i).get("resourceName");
							String uploadPath = resourceList.get(i).get("resourceUrl");
							// savePath is the user folder, then the name, then the URL's
							// extension, for example folder + "Tale" + ".epub". A URL with no dot
							// throws here and the whole sync ends in FAILED.
							String ext = uploadPath.substring(uploadPath.lastIndexOf("."), uploadPath.length());
							String savePath = String.format(getString(R.string.scan_private_ebook_path), mailId) + name +  ext;	
							// A name such as "../x" or one with separators can resolve outside the
							// folder. Such entries are skipped and no download is tried.
							if (!isInsideFolder(String.format(getString(R.string.scan_private_ebook_path), mailId), savePath)) {
								continue;
							}
							// Only successful downloads are counted; a failed one is not retried
							// in this pass.
							boolean syncResult = FileHelper.downLoadFile(savePath, uploadPath);
							if (syncResult) {
								syncBookNum++;
							}
						}
					}
					// A scan is started here, on this background thread, so that downloaded files
					// get rows before metadata is applied; the loop below reads those rows, so it
					// waits for the scan.
					specificScanThread();
					scanThread.join();
					for (int i = 0;i < resourceList.size();i++) {
						String resId = resourceList.get(i).get("resourceId");
						String name = resourceList.get(i).get("resourceName");
						/*个人电子书元数据**/
						List<EndorseItem> endorseItem = new ArrayList<EndorseItem>();
						SyncMetaDataInfo syncMeta = WebServiceUtil.getReaderMetaData(getApplicationContext(), mailId, 
								SharedPreference.getUserToken(getApplicationContext()), resId);
						// A backup with no row here (its download failed, was skipped or deleted
						// this session) has nothing to apply its metadata to, so it is passed by.
						if(syncMeta != null && individualResourcesTable.hasUUID(getApplicationContext(), resId, mailId)){
							String progress = syncMeta.getProgress();
							// The server progress is "paragraph|sequence|percent", for example
							// "12|3|40%" gives 12, 3 and "40%". Any other shape keeps the
							// defaults. Non-numeric paragraph or sequence values make Long.valueOf
							// throw, and the whole sync ends in FAILED.
							String[] tempStr = progress.split("\\|");
							String paragraph = "0", sequence = "0", percent = "%0";
							if (tempStr.length == 3) {
								paragraph = tempStr[0];
								sequence = tempStr[1];
								percent = tempStr[2];
							}
							
							String first = syncMeta.getFirstReader();
							String last = syncMeta.getLastReader();
							
							endorseItem = syncMeta.getEndorseItemList();
							
							// The bookId comes from the local row for this resource, which the check
							// above found.
							long bookId = Long.valueOf(individualResourcesTable.getBookId(getApplicationContext(), resId, mailId));
							// Stores the synced reading position under the local book id in the
							// reader's database.
							BooksDatabase.Instance().storePosition(bookId, Long.valueOf(paragraph), Long.valueOf(sequence));
							
							// The row gets the percent part as its progress and the full
							// three-part string as its position.
							individualResourcesTable.update(getApplicationContext(), resId, mailId, percent, progress, first, last);
							
							// Endorsements already in the table only get their comment count
							// updated. New ones are inserted and counted in syncEndorseNum, and a
							// non-numeric paragraph or sequence throws and fails the sync.
							if(endorseItem != null) {
								for (int j = 0;j < endorseItem.size();j++) {
									String endorseId = endorseItem.get(j).getEndorseId();
									String commentNum = endorseItem.get(j).getCommentNum();
									if (endorseTable.hasEndorseId(getApplicationContext(), endorseId, mailId)) {
										endorseTable.updateCommentNumber(getApplicationContext(), endorseId, commentNum);
									} else {
										endorseTable.add(getApplicationContext(), endorseId, mailId, endorseItem.get(j).getMail(),
												endorseItem.get(j).getUserName(), endorseItem.get(j).getHeadUrl(), resId, name,
												endorseItem.get(j).getTxt(), endorseItem.get(j).getEndorse(), endorseItem.get(j).getTime(), 
												commentNum, Integer.valueOf(endorseItem.get(j).getParagraph()), Integer.valueOf(endorseItem.get(j).getSequence()), "1");
										syncEndorseNum ++;
									}
								}
							}
						}
					}
					// SUCCESS is posted even when some downloads failed or were skipped; only
					// exceptions produce FAILED.
					msg.what = SUCCESS;
			     	syncMessage.sendMessage(msg);
				} catch (Exception e) {
					Log.v("mess", e.toString());
					msg.what = FAILED;
			     	syncMessage.sendMessage(msg);
				}
			}
		});
		syncThread.start();
	}
	
	

	
	/**
	 * Canonical paths resolve ".." and symbolic links before the comparison. Adding the separator
	 * to the prefix stops "/a/books2/x" from counting as inside "/a/books", and the folder itself
	 * does not count as inside. A failing canonicalization throws IOException to the caller.
	 */
	private static boolean isInsideFolder(String folder, String path) throws IOException {
		String base = new File(folder).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

	private Button btnScan;
	private String mailId;
	private ProgressBar refresh_progressBar;
	/**
	 * One field per kind of worker. Each handler interrupts the thread in its field once that
	 * thread's message has been handled.
	 */
	private Thread syncThread, deleResourceThread, deleteAllResourcesThread;
	
	/**
	 * Runs on the UI thread, so the adapter, listeners and toasts are set from results built on
	 * the scan thread.
	 */
	private Handler scanMessage = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == SUCCESS) {
				// A new adapter and new listeners are installed after each successful scan.
				resourceAdapter = new SpecificResourceAdapter(getApplicationContext(), resourceList);
				dataListView.setAdapter(resourceAdapter);
				
		    	// After a successful scan of a logged-in user, FileHelper.syncResource is called
		    	// with "1".
		    	if (SharedPreference.isHasLogin(getApplicationContext())) {
		    		FileHelper.syncResource(getApplicationContext(), "1");
		    	}
				
				dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
						// The position is checked against the list size because a running rescan
						// may have put a shorter list in place before the adapter is rebuilt.
						if(resourceList.size() > position){
							DebugLog.d(resourceList.get(position).getPath());
							File file = new File(resourceList.get(position).getPath());
							if(file.exists()){
								showBookInfo(resourceList.get(position).getPath(), resourceList.get(position).getUuid(),
									 		resourceList.get(position).getSourceName(), "1");
							}else{
								// A missing file triggers a rescan, which drops its row, instead
								// of opening the details screen.
								specificScanThread();
							}
						}
					}
				});
				
				dataListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
						final String[] about = new String[]{getString(R.string.ebook_dele_all), getString(R.string.ebook_dele_local)};
						final String[] simpleAbout = new String[]{getString(R.string.ebook_dele_local)};
						File file = new File(resourceList.get(position).getPath());
						// A missing file again triggers a rescan instead of showing the delete
						// dialog.
						if(file.exists()){
						    if(resourceList.size() > position){
						    	Map<String, String> uploadMap = individualResourcesTable.isUploaded(getApplicationContext(), resourceList.get(position).getUuid(), mailId);
						    	boolean isUploaded;
						    	// An uploaded resource offers both delete options, ebook_dele_all
						    	// first; one that was never uploaded offers only the local delete.
						    	if (uploadMap.get("uploaded").equals("1")) {
						    		isUploaded = true;
						    	} else {
						    		isUploaded = false;
						    	}
						    	final String path = uploadMap.get("path");
						    	if (isUploaded) {
						    		new AlertDialog.Builder(EBookActivity.this).setTitle(getString(R.string.ebook_option))
															    				.setItems(about, new DialogInterface.OnClickListener() {
															    	
															    	public void onClick(DialogInterface dialog, int item) {
															    		// Option 0 deletes the file first, and only if that
															    		// succeeds does it ask the web service to delete the
															    		// backup and remove the local row and endorsements.
															    		// If the file cannot be deleted, nothing else is
															    		// touched and code 4 is posted.
															    		if(item == 0){
															    			refresh_progressBar.setVisibility(View.VISIBLE);
															    			refresh_progressBar.setProgress(0);
															    			deleResourceThread = new Thread(new Runnable() {
				    					    									public void run() {
				    					    										Message msg = new Message();
				    						    					    	    	File file = new File(path);
			    					    								 		   	 	if(file.delete()){
			    					    								 		   	 	String result = WebServiceUtil.deleBackup(getApplicationContext(), mailId, SharedPreference.getUserToken(getApplicationContext()), 
		    					    		    						 						resourceList.get(position).getUuid(), "1");
		    	 					    		    					 		   	 	individualResourcesTable.delete(getApplicationContext(), resourceList.get(position).getUuid(), mailId);
			    					    								 		   	 	endorseTable.deleteSpecificResourceEndorses(getApplicationContext(), mailId, resourceList.get(position).getUuid());
			    					    					    	    		 	// Reply "0" records the uuid so sync will not
			    					    					    	    		 	// download it again and posts the item for removal
			    					    					    	    		 	// from the list. "8" posts 1 (failure toast). "9"
			    					    					    	    		 	// clears the login flag, records the uuid and posts
			    					    					    	    		 	// 3 with no item. Any other reply posts no message.
			    					    					    	    		 	if (result.equals("0")) {
			    					    											 		   	 	SharedPreference.deletedIds.add(resourceList.get(position).getUuid());
			    					    											 		   	 	msg.obj = resourceList.get(position);
			    					    					    	    		 			msg.what = 3;
			    					    					    	    		 			deleResourceMessage.sendMessage(msg);
			    					    					    	    		 		} else if (result.equals("8")) {
			    					    					    	    		 			msg.what = 1;
			    					    					    	    		 			deleResourceMessage.sendMessage(msg);
			    					    					    	    		 		} else if (result.equals("9")) {
			    					    					    	    		 			SharedPreference.setHasLogin(getApplicationContext(), false);
			    					    											 		   	 	SharedPreference.deletedIds.add(resourceList.get(position).getUuid());
			    					    											 		   	 	msg.what = 3;
			    					    												    	    deleResourceMessage.sendMessage(msg);
			    					    					    	    		 		}
			    					    								 		   	 	} else {
				    					    								 		    msg.what = 4;
			    					    					    	    		 	deleResourceMessage.sendMessage(msg);
			    					    								 		   	 	}
				    					    									}
															    			});
			    					    								 		   	deleResourceThread.start();
															    		} else if(item == 1) {
															    			refresh_progressBar.setVisibility(View.VISIBLE);
															    			refresh_progressBar.setProgress(0);
															    			deleResourceThread = new Thread(new Runnable() {
				    					    									public void run() {
				    					    										Message msg = new Message();
				    						    					    	    	File file = new File(path);
			    					    								 		   	 	if(file.delete()){
			    					    					    	    		 	endorseTable.deleteSpecificResourceEndorses(getApplicationContext(), mailId, resourceList.get(position).getUuid());
			    					    					    	    		 	individualResourcesTable.delete(getApplicationContext(), resourceList.get(position).getUuid(), mailId);
			    					    								   	   		 	msg.obj = resourceList.get(position);
			    					    					    	    		 	msg.what = 3;
			    					    												    deleResourceMessage.sendMessage(msg);
			    					    								 		   	 	} else {
			    					    								 		   	 	msg.what = 4;
			    										    		 		    	deleResourceMessage.sendMessage(msg);
			    					    								 		    }
				    					    									}
															    			});
			    					    								 		   	deleResourceThread.start();
															    		}
															        }
														    	}).show();
						    		
						    	} else {
						    		new AlertDialog.Builder(EBookActivity.this).setTitle(getString(R.string.ebook_option))
															    				.setItems(simpleAbout, new DialogInterface.OnClickListener() {
															    	
															    	public void onClick(DialogInterface dialog, int item) {
															    		// The only option here is the local delete, and it
															    		// follows the same steps as option 1 above.
															    		if(item == 0){
															    			refresh_progressBar.setVisibility(View.VISIBLE);
															    			refresh_progressBar.setProgress(0);
															    			deleResourceThread = new Thread(new Runnable() {
				    					    									public void run() {
				    					    										Message msg = new Message();
				    						    					    	    	File file = new File(path);
			    					    								 		   	 	if(file.delete()){
			    					    								 		   	 	individualResourcesTable.delete(getApplicationContext(), resourceList.get(position).getUuid(), mailId);
			    	 					    		    					 		   	 	endorseTable.deleteSpecificResourceEndorses(getApplicationContext(), mailId, resourceList.get(position).getUuid());
			    	 					    		    					 		   	 	msg.obj = resourceList.get(position);
			    					    												    msg.what = 3;
				    										    		 		    	deleResourceMessage.sendMessage(msg);
			    					    								 		   	 	} else {
				    					    								 		  		msg.what = 4;
				    							    		    		    	deleResourceMessage.sendMessage(msg);
			    					    								 		   	 	}
				    					    									}
															    			});
			    					    								 		   	deleResourceThread.start();
															    		}
															        }
														    	}).show();
						    	}
						    }
						}else{
							specificScanThread();
						}
						return true;
					}
				});

			} else if (msg.what == FAILED) {
				UIUtil.showToast(EBookActivity.this, R.string.san_ebook_failed);
			} else if (msg.what == EMPTY) {
				individualResourcesTable.deleSpecificUserResource(getApplicationContext(), SharedPreference.getMail(getApplicationContext()), "1");
				UIUtil.showToast(EBookActivity.this, R.string.scan_private_ebook_empty);
			}
			refresh_progressBar.setVisibility(View.GONE);
			scanThread.interrupt();
		}
	};


	/**
	 * Codes 1 and 4 both show the failure toast. Only 3 touches the list.
	 */
	private Handler deleResourceMessage = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				UIUtil.showToast(EBookActivity.this, R.string.ebook_dele_failed);
			}  else if (msg.what == 4) {
				UIUtil.showToast(EBookActivity.this, R.string.ebook_dele_failed);
			} else if (msg.what == 3) {
				UIUtil.showToast(EBookActivity.this, R.string.ebook_dele_success);
				// The deleted item (none on a "9" reply) leaves resourceList here on the UI
				// thread, right before the adapter is notified.
				resourceList.remove(msg.obj);
				resourceAdapter.notifyDataSetChanged();
			}
			refresh_progressBar.setVisibility(View.GONE);			
			deleResourceThread.interrupt();
		}
	};
	
	/**
	 * Posted once by deleteAllResources after its loop, with the count in the message's data
	 * bundle.
	 */
	private Handler deleteAllResourcesMessage = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 3) {
				int deleteCount = msg.getData().getInt("DeleteCount");
				// DeleteCount counts only the files that were deleted. Rows whose file could not
				// be deleted are left in the table, but resourceList is still cleared, here on
				// the UI thread.
				UIUtil.showFormattedToast(EBookActivity.this, R.string.ebook_dele_count, deleteCount);
				resourceList.clear();
				resourceAdapter.notifyDataSetChanged();
			}
			refresh_progressBar.setVisibility(View.GONE);
			deleteAllResourcesThread.interrupt();
		}
	};
	
	
	/**
	 * Static, so all instances share them. They are written on the sync thread and read here after
	 * SUCCESS.
	 */
	private static int syncBookNum = 0, syncEndorseNum = 0;
	private Handler syncMessage = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == FAILED) {
				UIUtil.showToast(EBookActivity.this, R.string.ebook_sync_fail_network);
			} else if (msg.what == SUCCESS) {
				// A sync that ends with the login flag cleared (for example by an earlier "9"
				// reply) closes this screen and opens the login screen. Otherwise a rescan shows
				// the downloaded books, and the toast reports downloads and new endorsements.
				if (!SharedPreference.isHasLogin(getApplicationContext())) {
					finish();
					LoginActivity.show(EBookActivity.this);
					UIUtil.showToast(EBookActivity.this, R.string.name_pwd_wrong_login);
				} else {
					specificScanThread();
					UIUtil.showFormattedToast(EBookActivity.this, R.string.ebook_sync_success, syncBookNum, syncEndorseNum);
				}
			}
			refresh_progressBar.setVisibility(View.GONE);
			syncThread.interrupt();
		}
	};
	
	
	/**
	 * Adds cover, progress, times and an endorsement-count button to each row.
	 */
	class SpecificResourceAdapter extends ResourceAdapter{
		public SpecificResourceAdapter(Context context, List<ResourceItem> resourceList) {
			super(context, resourceList);
		}
		protected class DataViewHolder { 
			public ImageView  _ivItemCover;
			public TextView   _tvItemSourceName; 
			public TextView   _tvItemSourceAuthor;
			public TextView   _tvItemProgress;
			public TextView   _tvItemFirst;
			public TextView   _tvItemLast;
			public Button   _btnItemEndorseNum;
		}

		
		/**
		 * Rows are recycled through convertView with the view holder. A null cover uses the
		 * default book icon, and a null author is shown as an empty string.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {	
			LayoutInflater mInflater = LayoutInflater.from(context);
			// A ViewHolder keeps references to children views to avoid unneccessary calls
			// to findViewById() on each row.
			DataViewHolder holder;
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
			} else {	
				holder = (DataViewHolder) convertView.getTag();
			}

			Bitmap bitmap = resourceList.get(position).getCoverBitmap();
			if(bitmap == null){
				holder._ivItemCover.setImageResource(R.drawable.ic_list_library_book);
			}else{
				holder._ivItemCover.setImageBitmap(bitmap);
			}
			holder._tvItemSourceName.setText(String.format(getString(R.string.book_info_name), resourceList.get(position).getSourceName()));
			String author = resourceList.get(position).getSourceAuthor() == null? "":resourceList.get(position).getSourceAuthor();
			holder._tvItemSourceAuthor.setText(String.format(getString(R.string.book_info_author), author));
			holder._tvItemProgress.setText(String.format(getString(R.string.book_info_progress), resourceList.get(position).getProgress()));
			holder._tvItemFirst.setText(String.format(getString(R.string.book_info_first), resourceList.get(position).getFirst()));
			holder._tvItemLast.setText(String.format(getString(R.string.book_info_lastest), resourceList.get(position).getLast()));
			holder._btnItemEndorseNum.setText(resourceList.get(position).getEndorseNum());
			
			// The listener is set again on every bind, so a recycled row opens the endorsements of
			// the item now at its position. mailId is passed twice, along with "localFlag" and the
			// item's uuid.
			holder._btnItemEndorseNum.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String uuidOrig = resourceList.get(position).getUuid();
					EndorsesActivity.show(EBookActivity.this, mailId, mailId, "localFlag", uuidOrig);
				}
			});
			return convertView;
		}
	}
	
	
	List<ResourceItem> resourceList;

	/**
	 * Both buttons reuse layout ids: ibtnBack opens search and ibtnSearch opens the scan screen.
	 */
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.ibtnBack:
			getSearchMethod();
			break;
		case R.id.ibtnSearch:
			scanMethod();
			break;
		}
	}
	
	private void getSearchMethod(){
		
		// Uses the login state read in onCreate, not the current stored value.
		if(hasLogin){
			SearchActivity.show(EBookActivity.this, 0);
		}else{
			LoginActivity.show(EBookActivity.this);
			UIUtil.showToast(EBookActivity.this, R.string.summary_search, false);
		}
	}
	
	private void scanMethod(){
		// The scan screen broadcasts when it has added books, and refreshReceiver then rescans
		// this list.
		Intent scanIntent = new Intent(this,ScanEBookActivity.class);
		startActivity(scanIntent);
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
    	
    	// Inflate the menu; this adds items to the action bar if it is present.
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.resource,menu);
    	// The first menu item is hidden when the user is not logged in.
    	if(SharedPreference.isHasLogin(getApplicationContext()) == false){
    		menu.getItem(0).setVisible(false);
    	}
    	return super.onCreateOptionsMenu(menu);	
    }
	
	
	public boolean onMenuItemSelected(int featureId,MenuItem item){
		
		switch(item.getItemId()){
				
			case R.id.resource_sync :
				// Sync needs a login. Without one, the login screen is opened instead of syncing.
				if (!SharedPreference.isHasLogin(getApplicationContext())) {
					LoginActivity.show(getApplicationContext());
					UIUtil.showToast(EBookActivity.this, R.string.ebook_sync_noLogin);
				} else {
					syncMethod();
				}
				break;
			case R.id.resource_allclear :
				new AlertDialog.Builder(EBookActivity.this).setTitle(R.string.ebook_ensure_delete)
														   .setPositiveButton(R.string.ebook_ensure_deleteyes,
														   		new DialogInterface.OnClickListener() {
														   		public void onClick(DialogInterface dialog, int which) {
														   			// Delete-all runs only when a list has been built
														   			// and is not empty; otherwise the empty toast is
														   			// shown.
														   			if(resourceList != null && resourceList.size() > 0){
														   				deleteAllResources();
														   			}else{
														   				UIUtil.showToast(EBookActivity.this, R.string.scan_private_ebook_empty);
														   			}
														   		}	
														   })
														   .setNegativeButton(R.string.ebook_ensure_deletecancel,
														   		new DialogInterface.OnClickListener() {
														   		public void onClick(DialogInterface dialog,int which) { 
														   		
														   		}
														   }).create().show();				
				break;
		}
		return super.onMenuItemSelected(featureId,item);
	}
	
	/**
	 * Each item's row is looked up for its path. Items whose row gives no path, or whose file
	 * cannot be deleted, keep their row and endorsements. Only removed files are counted.
	 */
	private void deleteAllResources() {
		refresh_progressBar.setVisibility(View.VISIBLE);
		refresh_progressBar.setProgress(0);
		deleteAllResourcesThread = new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				int deleteCount = 0;
				for (int i = 0; i < resourceList.size(); i++) {
					Map<String, String> uploadMap = individualResourcesTable.isUploaded(getApplicationContext(), resourceList.get(i).getUuid(), mailId);
			    	String path = uploadMap.get("path");
			    	if(path != null){
			    		if (new File(path).delete()) {
			    			endorseTable.deleteSpecificResourceEndorses(getApplicationContext(), mailId, resourceList.get(i).getUuid());
			    			individualResourcesTable.delete(getApplicationContext(), resourceList.get(i).getUuid(), mailId);
			    			deleteCount++;
			    		}
			    	}
				}
				msg.what = 3;
				Bundle bun = new Bundle();
				bun.putInt("DeleteCount", deleteCount);
			    msg.setData(bun);
    			deleteAllResourcesMessage.sendMessage(msg);
			}
		};
		deleteAllResourcesThread.start();
	}
	
	
	
	/**
	 * The shake detector is stopped here, and onResume creates a new one each time.
	 */
	public void onPause() {
		super.onPause();
		closeOptionsMenu();
		mShakeDetector.stop();
	}
	
	protected void onResume() {
		super.onResume();
		// Every resume rescans the folder, so changes made while another screen was on top are
		// picked up.
		specificScanThread();
		mShakeDetector = new ShakeDetector(this);
		mShakeDetector.start();
		mShakeDetector.registerOnShakeListener(new ShakeDetector.OnShakeListener() {
			@Override
			public void onShake() {
				// A shake opens the Bluetooth client through FileHelper.
				FileHelper.openBlueToothClient(EBookActivity.this);
			}
		});
	}
	
	private ShakeDetector mShakeDetector;
	/**
	 * Rescans when the scan screen reports added books and shows the count from HAS_ADD_EBOOK_NUM,
	 * which is 0 when the extra is missing.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent) {
			DebugLog.d("收到广播");
			if (intent.getAction().equals("com.jhtc.lee.ebook.finish.add")) {
				DebugLog.d("收到广播+1");
				int finish_num = intent.getIntExtra("HAS_ADD_EBOOK_NUM", 0);
				specificScanThread();
				UIUtil.showFormattedToast(EBookActivity.this, R.string.scan_ebook_shelves, finish_num);
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// The receiver is unregistered here to match its registration in onCreate.
		scanThread.interrupt();
		unregisterReceiver(refreshReceiver);
		FileHelper.closeBlueTooth();
		super.onDestroy();
	}
	
	/**
	 * Starts this screen from any context.
	 */
	public static void show(Context context) {
		Intent eBookIntent = new Intent(context, EBookActivity.class);
		context.startActivity(eBookIntent);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation before finishing. Returning true consumes the key so the
		// default back handling does not run; other keys go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			new AlertDialog.Builder(this)
						   .setTitle(getString(R.string.app_name))
						   .setMessage(getString(R.string.alert_dialog_body))
						   .setNegativeButton(
						  		getString(R.string.alert_dialog_cancel),
						  			new DialogInterface.OnClickListener() {
						  				public void onClick(DialogInterface dialog, int which) {
						  				}
						   })
						   .setPositiveButton(
								getString(R.string.alert_dialog_confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										EBookActivity.this.finish();
									}
								})
							.show();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
