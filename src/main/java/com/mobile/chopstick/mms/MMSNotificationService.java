/*
 * Watches the combined MMS/SMS provider and posts a notification that opens MobileNewsActivity
 * when the first inbox MMS comes from an address starting with "1065". After posting, the observer
 * unregisters itself. scanMMS turns inbox MMS whose parts are text or images into epub files under
 * a per-account folder and deletes those messages. It then walks that folder and adds a database
 * row for each epub not yet recorded. scanMMS sets mailId and ROOTPATH first, and the folder walk
 * and database step read them. onStart only registers the observer; startScan runs scanMMS on its
 * own thread.
 */
package com.mobile.chopstick.mms;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.database.IndividualResourcesTable;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.util.CommonUtil;
import com.mobile.chopstick.portal.util.DebugLog;
import com.mobile.chopstick.portal.util.ImageUtil;
import com.mobile.chopstick.reading.ebook.adapter.ScanEbookAdapter;
import com.mobile.chopstick.reading.mobilenews.MobileNewsActivity;
import com.mobile.chopstick.reading.mobilenews.convert.SmsToEpub;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.formats.FormatPlugin;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.formats.PluginCollection;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.library.Book;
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

public class MMSNotificationService extends Service {
    /**
     * MMS inbox. scanMMS and the observer both query it, and scanMMS deletes converted rows from
     * it.
     */
    private final Uri CONTENT_URI = Uri.parse("content://mms/inbox");
    
    /**
     * Rebuilt on every scanMMS from a string resource formatted with the account mail, or with an
     * empty mail when not logged in. Epub file names are appended directly to it.
     */
    private static String ROOTPATH;
    private static boolean useGb2312 = false;

    /**
     * Kept so that onChange can unregister this same observer after notifying.
     */
    private SmsContent content;
    private String mailId;;
    private IndividualResourcesTable individualResourcesTable = new IndividualResourcesTable();
    /**
     * Books found by the last folder walk. The list is cleared before each walk and filled by
     * addBook.
     */
    private List<Book> books = new ArrayList<Book>();
    /**
     * Counts the messages converted in the current scan and is reset to zero when each scan
     * starts.
     */
    private int count = 0;
    // 定义通知manager
    private NotificationManager myNotiManager = null;

    /**
     * Map declared here to store the representing information of each mms
     */
    private Map<String, String> map = null;
    /**
     * Cursor over the part rows of the message that isMMS is checking.
     */
    private Cursor cPart = null;
    // 标记 cursor 变化
    private int changeCounts = 0;
    private Handler handler = new Handler() {

        @Override
        public void dispatchMessage(android.os.Message msg) {
        }

    };
	private Thread scanMmsnThread;
    private ApnNode apnNode;
    private NetManager manager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        System.out.println("开始服务");
        registerContentObserver();
    }

    /**
     * 注册 ContentObserver
     */
    private void registerContentObserver() {
        // 注册,注意 content://mms-sms
        content = new SmsContent(new Handler());
        // With true, changes under any descendant URI of mms-sms also call onChange.
        getContentResolver().registerContentObserver(Uri.parse("content://mms-sms"), true, content);
    }
    
    /**
     * This method here is to read mms
     * every mms in the inbox that passes isMMS will be converted to epub format 
     */
	public void scanMMS() {
		DebugLog.d("++++++++++++++++++++++++++++++++++++++++++++++");

        if (SharedPreference.isHasLogin(this.getApplicationContext())) {
        	mailId = SharedPreference.getMail(this.getApplicationContext());
        } else {
        	mailId = "";
        }

        ROOTPATH = String.format(getString(R.string.scan_private_mobilenews_path),mailId);

		if (!new File(ROOTPATH).exists()) {
			new File(ROOTPATH).mkdirs();
		}
		
		count = 0;
		//Here gets all mms in the inbox
		Cursor cursor = getContentResolver().query(CONTENT_URI, null, null, null, null);
        DebugLog.d("++++++++++++++++++++++++++++++++++++++++++++++");
		DebugLog.d("cursor.getCount()=" + cursor.getCount());
		DebugLog.d("cursor.getColumnCount()=" + cursor.getColumnCount());

		// Queries again up to ten times, one second apart, while the inbox is empty. If it stays
		// empty, isAfterLast is true for the empty cursor and the loop below does nothing.
		int retry = 0;
		while (cursor.getCount() <= 0 && retry<10) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			cursor = getContentResolver().query(CONTENT_URI, null, null, null, null);
			retry++;
		}
		//Here declares a map to store the informations will be used to form the epub file
		map = new HashMap<String, String>();
		//to move the position of cursor to the first
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int id = cursor.getInt(cursor.getColumnIndex("_id"));
			String sender = getSenderName(id);
			System.out.println("号码啊"+sender);
			DebugLog.i("Sender:" + sender);
			// Here identifies whether it is a mms
			if (isMMS(id)) {
				System.out.println("彩信");
				// count goes up for each message that passes isMMS, before it is converted.
				count++;
				String subject = cursor.getString(cursor.getColumnIndex("sub"));
				//here just get the title of the mms message
				if (subject == null) {
					subject = new String("无主题");
				} else {
					try {
						// The subject is turned back into bytes as gb2312 or ISO-8859-1 and read
						// again as UTF-8. If that charset is unsupported, the exception is logged
						// and the subject stays as read.
						if (useGb2312) {
							subject = new String(subject.getBytes("gb2312"), "utf-8");
						} else {
							System.out.println("移动的!!!");
							subject = new String(subject.getBytes("ISO-8859-1"),"utf-8");
						}

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				}

				// One map is shared by all messages. These three keys are overwritten each time,
				// so SmsToEpub sees only the current message's values.
				map.put("title", subject);
				map.put("creator", sender);
				map.put("language", "zh");
				
				// getName keeps only the last path segment, so a subject with "/" cannot escape
				// ROOTPATH; a subject whose book is already there gets the message id added, so no
				// book is written over.
				String epubPath = ROOTPATH + new File(subject).getName() + ".epub";
				if (new File(epubPath).exists()) {
					epubPath = ROOTPATH + new File(subject).getName() + "_" + id + ".epub";
				}
                //Here convert each of the mms to form it to a epub file.
                new SmsToEpub(this, id, map, epubPath).makeSmsToEpub();

				// 在这里删除信息
				getApplicationContext().getContentResolver().delete(
						CONTENT_URI, "_id=?", new String[] { id + "" });
			}

			cursor.moveToNext();
		}
		// The walk starts from an empty list, so only epubs on disk now are considered.
		books.clear();
		
		File root = new File(ROOTPATH);
		scanBooks(root);

		if (books.size() != 0) {

			// These are the uuids already stored for this account, with the third argument "0".
			List<String> uuidList = individualResourcesTable.getUUIDList(
					this.getApplicationContext(), mailId, "0");

			// filter books - get books that need to add to database
		
			int size = books.size();

			for (int i = 0; i < size; i++) {
				String absolutePath = books.get(i).File.getPath();

				File tmp = new File(absolutePath);
				// scanBooks keeps only ".epub" paths, so the suffix is always ".epub". The uuid is
				// the path hash plus that suffix: a hash "ab12" gives "ab12.epub".
				String suffix = absolutePath.substring(
						absolutePath.lastIndexOf("."), absolutePath.length());

				String uuid = CommonUtil.getHash(absolutePath);
				uuid = uuid + suffix;

				// A book whose uuid is absent gets a new row. A matched uuid is removed from the
				// list, so each stored uuid is matched at most once.
				if (!uuidList.contains(uuid)) {
					// none exist in database ; add

					String bookId = "" + books.get(i).getId();
					String resourceName = books.get(i).getTitle();
					String author = ScanEbookAdapter.getAuthors(books.get(i));

					String uuid1 = CommonUtil.getHash(absolutePath);
					// The cover name is the bare hash, without the suffix. The bitmap is written
					// under that name, and the row refers to it.
					String cover = uuid1;
					
					Bitmap bitmap = ScanEbookAdapter.getBookCover(books.get(i),
							0);
					ImageUtil.writeBitmap(uuid1, bitmap);

					String status = "0";
					
					String progress = "0%";
					String startTime = CommonUtil.getNow();
					String finishTime = CommonUtil.getNow();
					String folder = "0";

					String lastModify = tmp.lastModified()+"";
                    //注意在这里加入数据库
					individualResourcesTable.add(
							this.getApplicationContext(), uuid, bookId,
							mailId, resourceName, author, cover,
							absolutePath, progress,"0|0|0%",
							startTime, finishTime, status, folder, lastModify);
					// When several new books are added in one scan, the last one in walk order
					// ends up as the latest mobile news.
					SharedPreference.setLastestMobileNews(
							this.getApplicationContext(), uuid1);
				} else {
					uuidList.remove(uuid);
				}
			}

		}
		//used to close the mms cursor
		cursor.close();

	}

	/**
	 * scanMMS sleeps while polling and does provider and file work, so it runs on a new thread.
	 */
	private void startScan() {
		scanMmsnThread = new Thread(new Runnable() {

			@Override
			public void run() {
				scanMMS();
			}
		});

		scanMmsnThread.start();
	}


	private void clearNotification() {
		// 如果manager不空，清除掉通知
		if (myNotiManager != null) {
			// This branch only runs after showNotification has created the manager. cancelAll
			// removes every notification this app has posted.
			myNotiManager.cancelAll();
		}
	}


	/**
	 * 显示通知栏通知
	 */
    public void showNotification() {
		// Clearing first means this app shows at most one notification at a time.
		clearNotification();
		// Intent Contain Open Page
		Intent notifyIntent = new Intent(MMSNotificationService.this,
				MobileNewsActivity.class);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		PendingIntent appIntent = PendingIntent.getActivity(
				MMSNotificationService.this, 0, notifyIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Notification Text
		myNotiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The text formats the string resource with a fixed count of 1.
		Notification myNoti = new Notification.Builder(MMSNotificationService.this)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(String.format(getString(R.string.chopstick_notification_papers), 1))
				.setContentIntent(appIntent).build();
		myNoti.icon = R.drawable.alert;
		// The notification is dismissed when tapped.
		myNoti.flags |= Notification.FLAG_AUTO_CANCEL;
		myNoti.tickerText = String.format(String.format(
				getString(R.string.chopstick_notification_papers), 1));


		// Uses the default sound, vibration and lights.
		myNoti.defaults = Notification.DEFAULT_ALL;

		// The id is the current time truncated to int, so each call normally posts under a new id.
		myNotiManager.notify((int) System.currentTimeMillis(), myNoti);

	}

    /**
     * This method is used to get the address of the sender
     */

	public String getSenderName(int id) {
		// Returns the address from the first row of the message's addr table, or "1065" when that
		// table has no rows.
		String name = "";
		String selectionAdd = new String("msg_id=" + id);
		String uriStr = "content://mms/" + id + "/addr";

		Uri uriAddr = Uri.parse(uriStr);
		Cursor cAdd = getContentResolver().query(uriAddr, null, selectionAdd,
				null, null);
		if (cAdd.getCount() > 0) {
			cAdd.moveToFirst();
			name = cAdd.getString(cAdd.getColumnIndex("address"));
		} else {
			name = "1065";// if no address, set sender number is 1065
		}
		cAdd.close();
		return name;
	}
	
	/**
	 * This method is used to check whether the message is a mms
	 * whose parts are all text or images
	 * @param id
	 * @return
	 */
	private boolean isMMS(int id) {
		// Reads the part rows whose mid equals the message id.
		boolean isMMS = false;
		Uri uri = Uri.parse("content://mms/part");
		cPart = getContentResolver().query(uri, null, "mid=" + id, null, null);
		//here to make sure that the cursor has been retrieved right.
		int retry = 0;
		// Queries again up to twenty times, one second apart, while the message has no part rows.
		while (cPart.getCount() <= 0 && retry < 20) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			cPart = getContentResolver().query(uri, null, "mid=" + id, null,
					null);
			retry++;
		}
		DebugLog.d("cPart.getCount()=" + cPart.getCount());
		DebugLog.d("Cursor Column Counts=" + cPart.getColumnCount());

		// This first move lands on the first part row, which is only logged. The loop below starts
		// checking at the second row.
		cPart.moveToNext();
		DebugLog.d("Cursor Curent Row ID=" + cPart.getPosition());
		// The result is true only if at least one row is checked and every checked row has a
		// listed type. With a single part row, nothing is checked and the result is false.
		while (cPart.moveToNext()) {
			
			
			DebugLog.d(cPart.getColumnIndex("ct") + "");
			String MimeType = cPart.getString(cPart.getColumnIndex("ct"));
			DebugLog.d(MimeType);
			// Any other content type ends the loop with false.
			if(MimeType.equals("image/jpeg")||MimeType.equals("text/plain")||MimeType.equals("image/bmp")||MimeType.equals("image/gif")||MimeType.equals("image/jpg")||MimeType.equals("image/png") ){
			
				isMMS=true;
			
			}else{
				isMMS=false;
				break;
				
			}
			
			
		}
		cPart.close();
		DebugLog.d("Retunr MMS" + isMMS);
		return isMMS;

	}
	
	/**
	 * Depth-first walk of the folder. listFiles returns null for a non-directory or unreadable
	 * folder, which ends that branch.
	 */
	private void scanBooks(File root) {
        final File[] files = root.listFiles();
        if (files == null) {
            return;
        }
        for (final File file : files) {
            if (file.isDirectory()) {
                scanBooks(file);
            } else if (file.getAbsolutePath().endsWith(".epub")) {
                addBook(file.getAbsolutePath());
            }
        }
    }

	/**
	 * A path is kept only when a Book can be made for it and a format plugin handles its file.
	 */
	private void addBook(String path) {
      
        final Book book = createBookForFile(ZLFile.createFileByPath(path));
        if (book == null) {
            return;
        }

        final FormatPlugin plugin = PluginCollection.Instance().getPlugin(book.File);
        if (plugin == null) {
            return;
        }

            books.add(book);
    }

	/**
	 * Tries the file itself first. For an archive, it then tries each entry in order and returns
	 * the first one that yields a Book. Each book it returns is first inserted into the book list.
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
            for (ZLFile entry : file.children()) {
                book = Book.getByFile(entry);
                if (book != null) {
                    book.insertIntoBookList();
                    return book;
                }
            }
        }
        return null;
    }
	
	/**
	 * 内部类，用于监听接收到短信
	 */
	class SmsContent extends ContentObserver {

		private Cursor cursor = null;
		private Cursor cAdd = null;// 短信号码
		/**
		 * Set after the first notification, so each observer notifies at most once.
		 */
		private boolean notified = false;

		public SmsContent(Handler handler) {
			super(handler);
			notified = false;
		}

		/**
		 * Called when the mms-sms content changes.
		 */
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			DebugLog.d("OnChange*************************************************");
			cursor = getApplicationContext().getContentResolver().query(
					CONTENT_URI, null, null, null, null);
			
			if (cursor.getCount() > 0) {
				DebugLog.d("cursor.getCount()= " + cursor.getCount()
						+ "*************************************************");
				cursor.moveToFirst();
				// Takes column 0 of the first inbox row as the id. Only that row is examined on
				// each change.
				int id = cursor.getInt(0);
				String selectionAdd = new String("msg_id=" + id);
				DebugLog.d("selectionAdd = " + selectionAdd
						+ "*************************************************");

				String uriStr = "content://mms/" + id + "/addr";

				Uri uriAddr = Uri.parse(uriStr);
				cAdd = getContentResolver().query(uriAddr, null, selectionAdd,
						null, null);

				cAdd.moveToFirst();
				if (cAdd.getCount() > 0) {
					DebugLog.d("cAdd.getCount>0&&cAdd.getCount = "
							+ cAdd.getCount()
							+ "*************************************************");
					final String number = cAdd.getString(cAdd
							.getColumnIndex("address"));// 发件人地址

					DebugLog.d("获取到的发送人号码是 = "
							+ number
							+ "*************************************************");
					// 判断号码

					if (number.startsWith("1065") && (!notified)) {
						showNotification();
						getContentResolver().unregisterContentObserver(content);
						notified = true;
					}
				}
				cAdd.close();
			}
			cursor.close();

		}

		@Override
		public boolean deliverSelfNotifications() {
			DebugLog.d("+++++++++deliverSelfNotifications()+++++++++");
			return super.deliverSelfNotifications();
		}

	}
}
