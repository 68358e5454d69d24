/*
 * Lets the user browse a folder tree from a configured root, pick .txt, .docx and .epub files, and
 * import them as private e-books for the account mail read from SharedPreference. Picks are kept
 * in two parallel lists, checkedFilePaths and checkedOldFileNames, which the list rows, the
 * sliding grid and the import thread all read by the same index. On commit, a worker thread
 * converts .txt and .docx files to EPUB in a temporary folder and turns each file into a Book. It
 * then drops books whose hash key is already in IndividualResourcesTable, copies and records the
 * rest, and broadcasts ACTION_EBOOK_HAS_FINISH_ADD. The scanMessage handler carries the SUCCESS or
 * FAILED result back to the UI thread.
 */
package com.mobile.chopstick.reading.ebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.database.IndividualResourcesTable;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.util.CommonUtil;
import com.mobile.chopstick.portal.util.DebugLog;
import com.mobile.chopstick.portal.util.FileHelper;
import com.mobile.chopstick.portal.util.ImageUtil;
import com.mobile.chopstick.portal.util.UIUtil;
import com.mobile.chopstick.portal.view.GridViewSlidingDrawer;
import com.mobile.chopstick.reading.ebook.adapter.ScanEbookAdapter;
import com.mobile.chopstick.reading.ebook.convert.DocxToEpub;
import com.mobile.chopstick.reading.ebook.convert.TxtToEpub;
import com.mobile.chopstick.reading.org.geometerplus.android.fbreader.library.SQLiteBooksDatabase;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.formats.FormatPlugin;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.formats.PluginCollection;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.library.Book;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.filesystem.ZLFile;

import java.io.File;
import java.io.FileFilter;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScanEBookActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Action of the broadcast sent once the import loop ends; the intent carries the number of
	 * books kept, under the extra HAS_ADD_EBOOK_NUM.
	 */
	public static final String ACTION_EBOOK_HAS_FINISH_ADD = "com.jhtc.lee.ebook.finish.add"; // 添加电子书完毕
	
	private ListView directories;
	private DirectoriesAdapter myAdapter;
	private RelativeLayout mySlidingLayout;
	private Button btnConfirm, btnCancel, btnCommit,backButton;
	/**
	 * Entries of the folder now shown, already filtered by ChopstickFileFilter; null when the
	 * folder cannot be listed, which DirectoriesAdapter counts as no rows.
	 */
	private File[] directoryFiles;
	/**
	 * Books built by addBook on the import thread; already imported ones are pruned from it before
	 * addResourceMethordNew stores each remaining one.
	 */
	private List<Book> books = new ArrayList<Book>();
	/**
	 * File names already handled by the import thread: the .epub name for converted files, the
	 * original name for .epub files. Selected names found here are skipped.
	 */
	private List<String> bookHashs = new ArrayList<String>();
	/**
	 * Folder being browsed. It is static, so onCreate resets it to the configured root, and item
	 * clicks and backToLastIndex move it down or up one level.
	 */
	private static String ROOTPATH;
	/**
	 * Parallel to checkedOldFileNames: index i of both lists describes the same selected file, and
	 * the grid listener removes by that shared index.
	 */
	private List<String> checkedFilePaths;
	private List<String> checkedOldFileNames;
	private GridViewSlidingDrawer gridSlidingWidget;
	private LinearLayout llBottom;
	private RelativeLayout topBarLayout;
	private int hasSelectedNum = 0;
	private GridView returnGridView;
	/**
	 * Values of msg.what sent from the import thread to scanMessage.
	 */
	private static int SUCCESS = 1, FAILED = 2;
	private IndividualResourcesTable individualResourcesTable = new IndividualResourcesTable();
	/**
	 * Import worker; commitAddBook refuses a second commit while it is alive.
	 */
	private Thread scanThread;

	private String mailId;
	private ScanEbookAdapter scanAdapter;
	private ProgressBar waitingBar;
	private ProgressBar refresh_progressBar;
	private TextView progress_fresh_notification;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		checkedFilePaths = new ArrayList<String>();
		checkedOldFileNames = new ArrayList<String>();
		setupView();
		mailId = SharedPreference.getMail(getApplicationContext());

		ROOTPATH = getString(R.string.san_ebook_path);
		

		// Sets up the reader's book database when no instance exists, before any Book lookup done
		// later by addBook.
		if (SQLiteBooksDatabase.Instance() == null) {
			new SQLiteBooksDatabase(ScanEBookActivity.this, "READER", true);
		}
		topBarLayout.setVisibility(View.VISIBLE);
		// listFiles returns null if the root cannot be read; the adapter then counts no rows.
		directoryFiles = new File(ROOTPATH).listFiles(new ChopstickFileFilter());
		myAdapter = new DirectoriesAdapter();
		directories.setAdapter(myAdapter);
		// The temporary folder receives the EPUB files converted from .txt and .docx, so it is
		// created before any commit.
		String convertTmp = getString(R.string.convert_tmp_path);
		ImageUtil.newFolder(convertTmp);

		directories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A folder is entered only when it lists at least one accepted entry; otherwise
				// the view stays put and a toast is shown.
				if (directoryFiles[position].isDirectory()) {
					if (directoryFiles[position].listFiles(new ChopstickFileFilter()) == null
							|| directoryFiles[position].listFiles(new ChopstickFileFilter()).length == 0) {
						UIUtil.showToast(ScanEBookActivity.this, R.string.scan_ebook_empty_directory_alarm);
					} else {
						// The back button appears because the view is now below the starting
						// folder.
						ROOTPATH = directoryFiles[position].getAbsolutePath();
						directoryFiles = new File(ROOTPATH).listFiles(new ChopstickFileFilter());
						myAdapter.notifyDataSetChanged();
						backButton.setVisibility(View.VISIBLE);
					}
				} else {
					// A click toggles selection only when both lists agree. For example, with
					// /a/x.txt selected, clicking /b/x.txt finds the name but not the path, so
					// neither branch runs and nothing changes.
					if (!checkedFilePaths.contains(directoryFiles[position].getAbsolutePath())
							&& !checkedOldFileNames.contains(directoryFiles[position].getName())) {
						// 如果都没选中过,那就添加进去
						DebugLog.d("没选择过,选择状态");
						checkedFilePaths.add(directoryFiles[position].getAbsolutePath());
						checkedOldFileNames.add(directoryFiles[position].getName());
						DebugLog.d("此时的List状态" + checkedFilePaths.size() + "and"
								+ checkedOldFileNames.size());
						gridSlidingWidget.refreshData(checkedOldFileNames, checkedFilePaths);
					} else if (checkedFilePaths.contains(directoryFiles[position]
							.getAbsolutePath())
							&& checkedOldFileNames.contains(directoryFiles[position]
									.getName())) {
						DebugLog.d("选择了,取消");
						// 如果两个都有，那么就删除
						checkedFilePaths.remove(directoryFiles[position]
								.getAbsolutePath());
						checkedOldFileNames.remove(directoryFiles[position]
								.getName());
						DebugLog.d("此时的List状态" + checkedFilePaths.size() + "and"
								+ checkedOldFileNames.size());
						gridSlidingWidget.refreshData(checkedOldFileNames, checkedFilePaths);

					}
					// Redraws the rows so the highlight in getView follows the new selection.
					myAdapter.notifyDataSetChanged();
				}
			}
		});

		// 监听，点击Grid里的文件取消选择
		returnGridView = gridSlidingWidget.getMyGridView();

		// The grid position is used as the index into both lists, unselecting the file at that
		// index in each.
		returnGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					checkedFilePaths.remove(position);
					checkedOldFileNames.remove(position);

					myAdapter.notifyDataSetChanged();
					gridSlidingWidget.refreshData(checkedOldFileNames, checkedFilePaths);
			}
		});

	}

	/**
	 * 初始化控件
	 */
	private void setupView() {
		setContentView(R.layout.select_share_list);
		mySlidingLayout = (RelativeLayout) findViewById(R.id.choicedNumLayout02);

		// The drawer receives the same list objects this activity changes; refreshData is still
		// called after each change.
		gridSlidingWidget = new GridViewSlidingDrawer(ScanEBookActivity.this,checkedOldFileNames, checkedFilePaths);
		mySlidingLayout.addView(gridSlidingWidget);
		// waitingBar and refresh_progressBar are looked up with the same id, so both fields refer
		// to one view.
		waitingBar = (ProgressBar) findViewById(R.id.refresh_progressBar);
		btnCommit = (Button) findViewById(R.id.ibtnCommit);
		btnCommit.setOnClickListener(this);
		llBottom = (LinearLayout) findViewById(R.id.llBottom);
		topBarLayout = (RelativeLayout) findViewById(R.id.top_bar);
		backButton = (Button) findViewById(R.id.ibtnBack);
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.GONE);
		btnConfirm = (Button) findViewById(R.id.confirm);
		btnCancel = (Button) findViewById(R.id.cancel);
		btnConfirm.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		// The add button label starts formatted with a count of zero.
		btnConfirm.setText(String.format(getString(R.string.scan_ebook_add),0));

		directories = (ListView) findViewById(R.id.lv_data);
		refresh_progressBar = (ProgressBar) findViewById(R.id.refresh_progressBar);
		progress_fresh_notification = (TextView)findViewById(R.id.progress_fresh_notification);
	}

	public void testtesttest(){

		UIUtil.showToast(ScanEBookActivity.this, R.string.ebook_notification_reading_habit);
	}
	/**
	 * 添加文件
	 * 
	 * @param filePath
	 */
	private void addBook(final String filePath) {
		// A book joins the list only when a Book can be made for the path and a format plugin is
		// found for its file.
		final Book book = createBookForFile(ZLFile.createFileByPath(filePath));
		if (book != null) {
			final FormatPlugin plugin = PluginCollection.Instance().getPlugin(book.File);
			if (plugin != null) {
				books.add(book);
			}
		}
	}

	/**
	 * Returns the Book for a file, or for the first archive child that has one, after inserting it
	 * into the book list. Returns null for a null file, or when neither the file nor any archive
	 * child gives a Book.
	 */
	private Book createBookForFile(ZLFile file) {
		Book book = null;
		if (file == null) {
			book = null;
		} else if ((book = Book.getByFile(file)) != null) {
			book.insertIntoBookList();
		} else if (file.isArchive()) {
			for (ZLFile child : file.children()) {
				book = Book.getByFile(child);
				if (book != null) {
					book.insertIntoBookList();
					return book;
				}
			}
			book = null;
		}
		return book;
	}

	@Override
	public void onClick(View v) {
		int btnId = v.getId();
		switch (btnId) {
		case R.id.cancel:
			finish();
			break;
		case R.id.ibtnCommit:
			commitAddBook();
			break;
		case R.id.ibtnBack:
			backToLastIndex();
			break;
		default:
			break;
		}

	}

	private void commitAddBook() {
		// Commit only warns while an import runs, and just closes the screen when nothing is
		// selected.
		if (scanThread != null && scanThread.isAlive()) {
			UIUtil.showToast(ScanEBookActivity.this, R.string.scan_ebook_adding_warning);
		} else if (checkedOldFileNames.size() < 1) {
			finish();
		} else {
			refresh_progressBar.setVisibility(View.VISIBLE);
			progress_fresh_notification.setVisibility(View.VISIBLE);
			refresh_progressBar.setProgress(0);
			waitingBar.setVisibility(View.VISIBLE);
			waitingBar.setProgress(0);
			// The folder list is hidden and the grid listener swapped for a warning, so the
			// selection lists cannot change while the worker iterates them.
			directories.setVisibility(View.GONE);
			returnGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					UIUtil.showToast(ScanEBookActivity.this,R.string.scan_ebook_slidinggridview_warning);
				}
			});
			final String convertTmp = getString(R.string.convert_tmp_path);
			scanThread = new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					for (int i = 0; i < checkedOldFileNames.size(); i++) {
						if (!bookHashs.contains(checkedOldFileNames.get(i))) {
							if (checkedOldFileNames.get(i).endsWith(".txt")) {
								// The four-character .txt suffix becomes .epub: notes.txt is
								// converted to convertTmp + notes.epub, and that converted file is
								// what becomes a Book.
								String newFileName = checkedOldFileNames.get(i).substring(0,
										checkedOldFileNames.get(i).length() - 4)
										+ ".epub";
								String convertFilePath = convertTmp + newFileName;
								TxtToEpub.makeTxtToEpub(checkedFilePaths.get(i), convertFilePath);
								addBook(convertFilePath);
								bookHashs.add(newFileName);
							}
							if (checkedOldFileNames.get(i).endsWith(".docx")) {
								// Same for .docx, trimming five characters: report.docx becomes
								// report.epub in convertTmp.
								String newFileName = checkedOldFileNames.get(i).substring(0,
										checkedOldFileNames.get(i).length() - 5)
										+ ".epub";
								String convertFilePath = convertTmp + newFileName;
								DocxToEpub.makeDocxToEpub(checkedFilePaths.get(i), convertFilePath);
								addBook(convertFilePath);
								bookHashs.add(newFileName);
							}
							if (checkedOldFileNames.get(i).endsWith(".epub")) {
								addBook(checkedFilePaths.get(i));
								bookHashs.add(checkedOldFileNames.get(i));
							}

							// This check runs after every selected file. FAILED goes out for each
							// file after which no book has been built yet; otherwise the books
							// list is pruned against the database.
							if (books.size() == 0) {
								// A message of its own: msg itself is sent once more at the end.
								scanMessage.sendEmptyMessage(FAILED);
							} else {
								final List<String> has_added_list = new ArrayList<String>();
								// 数据库获取已经添加过的书籍
								has_added_list.addAll(individualResourcesTable.getUUIDList(getApplicationContext(), mailId, "1"));
								int size = books.size();
								String filePathOne;
								String bookHashOne;
								// After remove(j) the later books shift down one place, so size
								// and j are both decremented to test the book that moved into slot
								// j. With three books where the first matches, j goes 0, back to
								// -1, then 0 again on the former second book.
								for (int j = 0; j < size; j++) {
									filePathOne = books.get(j).File.getPath();
									bookHashOne = CommonUtil.getHash(filePathOne);
									if (has_added_list.contains(bookHashOne + ".epub")) {
										books.remove(j);
										size--;
										j--;
									}

								}
							}
						}
					}
					// Runs on this worker thread, so the copies, the database writes, the
					// broadcast and finish all happen before SUCCESS is posted.
					addResourceMethordNew();
					msg.what = SUCCESS;
					scanMessage.sendMessage(msg);
				}
			};
			scanThread.start();
		}
	}

	/**
	 * Goes up one level by cutting the last /segment, unless already at the configured root or
	 * /sdcard. For example /sdcard/books/novels becomes /sdcard/books, and the back button hides
	 * once the new path equals either stop point.
	 */
	private void backToLastIndex() {
		if (!ROOTPATH.equalsIgnoreCase(getString(R.string.san_ebook_path))
				&& !ROOTPATH.equalsIgnoreCase("/sdcard")) {
			ROOTPATH = ROOTPATH.substring(0, ROOTPATH.lastIndexOf("/"));
			if (ROOTPATH.equalsIgnoreCase(getString(R.string.san_ebook_path))
					|| ROOTPATH.equalsIgnoreCase("/sdcard")) {
				backButton.setVisibility(View.GONE);
			}
			DebugLog.d("ROOTPATH ==" + ROOTPATH);
			directoryFiles = new File(ROOTPATH).listFiles(new ChopstickFileFilter());
			myAdapter.notifyDataSetChanged();// 数据更新
		}
	}

	/**
	 * 添加用户私有电子书（新）
	 */
	private void addResourceMethordNew() {
		DebugLog.d("mailId是: " + mailId);
		// Private folder for this account: the path string is formatted with mailId, and the
		// folder is created before files are copied into it.
		String newFerPath = String.format(getString(R.string.scan_private_ebook_path), mailId);
		ImageUtil.newFolder(newFerPath);
		String uuidNoType;
		String fileType;
		String uuidHasType;
		String authorList;

		DebugLog.d("ImageUtil.newFolder(newFerPath);");

		DebugLog.d("books.size()=  " + books.size());
		for (int i = 0; i < books.size(); i++) {
			String filePathOne = books.get(i).File.getPath();
			// fileType is the extension with its dot, taken from the last dot: /tmp/notes.epub
			// gives .epub, so uuidHasType is the path hash followed by .epub.
			fileType = filePathOne.substring(filePathOne.lastIndexOf("."),
					filePathOne.length());
			uuidNoType = CommonUtil.getHash(filePathOne);// 电子书的HASHID
			uuidHasType = uuidNoType + fileType;
			String resourceId = books.get(i).getId() + "";// 电子书ID
			String resourceName = books.get(i).getTitle();// 电子书书名
			String resourceCover = uuidNoType;// 电子书封面
			String resourcePath = filePathOne.substring(filePathOne.lastIndexOf("/") + 1); // 电子书文件名
			authorList = ScanEbookAdapter.getAuthors(books.get(i)); // 获取电子书作者

			String oldPath = filePathOne;
			// The file is copied under its own file name into the private folder, and the database
			// row points at that copy.
			String newPath = newFerPath + resourcePath;
			FileHelper.copy(oldPath, newPath);
			
			// Each row is keyed by uuidHasType and holds the book id, title, authors, the hash as
			// cover name and the copied path; the text fields start at "0%" and "0|0|0%", and both
			// time fields get the current time.
			individualResourcesTable.add(getApplicationContext(), uuidHasType,
						resourceId, mailId,
						resourceName, authorList,
						resourceCover,
						newPath, "0%",
						"0|0|0%", CommonUtil.getNow(),
						CommonUtil.getNow(), "0", "1", System.currentTimeMillis()+"");
			DebugLog.d("写入个人数据库成功");
			// The cover image is written under the bare hash, the same value stored as
			// resourceCover.
			Bitmap bitmap = ScanEbookAdapter.getBookCover(books.get(i), 0);// 提取电子书封面
			ImageUtil.writeBitmap(uuidNoType, bitmap);
		}

		// The count is the size of books after pruning, so files already in the database are not
		// counted.
		Intent intent = new Intent(ACTION_EBOOK_HAS_FINISH_ADD);
		intent.putExtra("HAS_ADD_EBOOK_NUM", books.size());
		this.sendBroadcast(intent);
		DebugLog.d("sendBroadcast成功");
		
		this.finish();
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and can update views for the worker.
	 */
	private Handler scanMessage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SUCCESS) {
				// SUCCESS with no books means every selection was skipped or already imported; the
				// screen closes with a notice.
				if (books.size() == 0) {
					UIUtil.showToast(ScanEBookActivity.this, R.string.scan_ebook_new_empty);
					finish();
				} else {
					topBarLayout.setVisibility(View.VISIBLE);
					llBottom.setVisibility(View.VISIBLE);
				}
			} else if (msg.what == FAILED) {
				finish();
				UIUtil.showToast(ScanEBookActivity.this, R.string.san_ebook_failed);
			}

			// Whatever the result, the progress views are hidden and the worker is interrupted.
			refresh_progressBar.setVisibility(View.GONE);
			waitingBar.setVisibility(View.GONE);
			progress_fresh_notification.setVisibility(View.GONE);
			scanThread.interrupt();
		};
	};

	/**
	 * Lists directoryFiles; getItem and getItemId both return the position itself.
	 */
	class DirectoriesAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return directoryFiles == null ? 0 : directoryFiles.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater layoutInflater = LayoutInflater.from(ScanEBookActivity.this);
			DirectoryItemHolder holder;
			// Rows are inflated once and then reused, with their views kept in a
			// DirectoryItemHolder tag.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.directory_item, null);
				holder = new DirectoryItemHolder();
				holder.document_layout = (RelativeLayout) convertView.findViewById(R.id.MyDocumentMainLayout01);
				holder.document_name = (TextView) convertView.findViewById(R.id.MyDocumentName);
				holder.document_icon = (ImageView) convertView.findViewById(R.id.MyDocumentIcon);
				holder.document_info = (TextView) convertView.findViewById(R.id.MyDocumentInfo);
				holder.document_create_time = (TextView) convertView.findViewById(R.id.MyDocumentCreateTime);
				convertView.setTag(holder);
			} else {
				holder = (DirectoryItemHolder) convertView.getTag();
			}
			holder.document_name.setText(directoryFiles[position].getName());
			// A row is highlighted only when both its name and its absolute path are selected.
			if (checkedOldFileNames.contains(directoryFiles[position].getName())
					&& checkedFilePaths.contains(directoryFiles[position].getAbsolutePath())) {
				holder.document_layout.setBackgroundColor(Color.parseColor("#ff7200"));
			} else {
				// Resource 0 clears the highlight left on a reused row.
				holder.document_layout.setBackgroundResource(0);
			}
			if (directoryFiles[position].isDirectory()) {
				holder.document_icon.setImageResource(R.drawable.icon_directory);
				int folder_inner_count = 0;
				// Shows how many accepted entries the folder holds, or 0 when it cannot be listed.
				if (directoryFiles[position].listFiles() != null) {
					folder_inner_count = directoryFiles[position].listFiles(new ChopstickFileFilter()).length;
				}
				holder.document_info.setText(String.format(getString(R.string.scan_ebook_document_inner_numbers),String.valueOf(folder_inner_count)));
			} else {
				String temp_size;
				String document_size;
				// Sizes whose byte count has more than 4 digits, that is 10000 bytes or more, are
				// shown in MB with at most two decimals. For example, 1234567 gives "1.234567",
				// which is cut to "1.23MB", and 1500000 gives "1.5MB".
				if (String.valueOf(directoryFiles[position].length()).length() > 4) {
					temp_size = String.valueOf(directoryFiles[position].length() / (Math.pow(10, 6)));
					document_size = temp_size.substring(0, Math.min(temp_size.length(), temp_size.indexOf(".") + 3)) + "MB";
				} else {
					// Under 10000 bytes the size is divided by 1000 and the last character of its
					// decimal text is dropped before KB is appended.
					temp_size = String.valueOf(directoryFiles[position].length() / (Math.pow(10, 3)));
					document_size = temp_size.substring(0, temp_size.length() - 1) + "KB";
				}
				holder.document_info.setText(String.format(getString(R.string.scan_ebook_document_size),document_size));
				
				// Files reaching this branch passed ChopstickFileFilter, so the icon is picked
				// from one of its three extensions.
				if (directoryFiles[position].getName().endsWith(".txt")) {
					holder.document_icon.setImageResource(R.drawable.icon_txt);
				}
				if (directoryFiles[position].getName().endsWith(".docx")) {
					holder.document_icon.setImageResource(R.drawable.icon_doc);
				}
				if (directoryFiles[position].getName().endsWith(".epub")) {
					holder.document_icon.setImageResource(R.drawable.icon_epub);
				}
			}
			// java.sql.Date prints the modification time as yyyy-mm-dd.
			holder.document_create_time.setText(String.format(getString(R.string.scan_ebook_document_create_time), new Date(directoryFiles[position].lastModified()).toString()));

			return convertView;
		}
	}

	/**
	 * 文件过滤器
	 */
	protected class ChopstickFileFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			// && binds tighter than ||, so the mobilenews check applies only to .epub:
			// /sdcard/mobilenews/a.epub is rejected while /sdcard/mobilenews/a.txt and any folder
			// are accepted.
			return (pathname.isDirectory() || pathname.getName().endsWith(".txt")
					|| pathname.getName().endsWith(".docx") || pathname.getName().endsWith(".epub")&& !pathname.getAbsolutePath().contains("mobilenews"));
		}
	}

	/**
	 * Views of one directory row, stored as the row's tag so getView finds them without another
	 * lookup.
	 */
	protected class DirectoryItemHolder {
		public RelativeLayout document_layout;
		public TextView document_name;
		public ImageView document_icon;
		public TextView document_info;
		public TextView document_create_time;
	}
}
