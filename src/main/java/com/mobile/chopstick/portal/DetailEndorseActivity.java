/*
 * Shows one endorsement picked from one of several in-memory lists, chosen by the "activityFlag"
 * and "position" extras that show() puts in the Intent. setupView copies the chosen item into a
 * field and fills the author, endorsement and resource views from it. onClick sends the user to
 * comment on it, to the author's profile, or to the resource. A resource already recorded in
 * IndividualResourcesTable for this mailId opens in FBReader. Otherwise a background thread
 * downloads it, turns it into a Book, stores new books in the table and posts a completion toast
 * through a Handler.
 */
package com.mobile.chopstick.portal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.adapter.EndorseItem;
import com.mobile.chopstick.portal.adapter.NewsItem;
import com.mobile.chopstick.portal.adapter.RankEndorseItem;
import com.mobile.chopstick.portal.adapter.RankItem;
import com.mobile.chopstick.portal.adapter.SearchChopstickItem;
import com.mobile.chopstick.portal.data.EndorseInfo;
import com.mobile.chopstick.portal.data.NewsInfo;
import com.mobile.chopstick.portal.data.RankEndorseInfo;
import com.mobile.chopstick.portal.data.RankInfo;
import com.mobile.chopstick.portal.data.SearchChopstickInfo;
import com.mobile.chopstick.portal.database.IndividualResourcesTable;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.util.CommonUtil;
import com.mobile.chopstick.portal.util.DebugLog;
import com.mobile.chopstick.portal.util.FileHelper;
import com.mobile.chopstick.portal.util.ImageUtil;
import com.mobile.chopstick.portal.util.UIUtil;
import com.mobile.chopstick.reading.ebook.adapter.ScanEbookAdapter;
import com.mobile.chopstick.reading.org.geometerplus.android.fbreader.FBReader;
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

public class DetailEndorseActivity extends Activity implements View.OnClickListener {

	/**
	 * Index into whichever static list activityFlag selects. It comes from the Intent extras,
	 * where a missing value reads as 0.
	 */
	private int position;

	/**
	 * One of "endorseFlag", "searchFlag", "newsFlag" or "rankFlag". It must not be null, because
	 * every method calls equals on it. Any other value sets no item field, and setupView leaves
	 * the item views unfilled.
	 */
	private String activityFlag;

	/**
	 * Mail of the stored user. It keys lookups and inserts in IndividualResourcesTable and is put
	 * into the private download paths.
	 */
	private String mailId;

	// Each tap on download runs its own thread, so the list is synchronized.
	private List<Book> books = Collections.synchronizedList(new ArrayList<Book>());

	private Button btnBack;

	private TextView tvTitle;

	private Button btnWriteComment;

	private RelativeLayout rlUserInfo;

	private ImageView ivPortrait;

	private TextView tvName;

	private RelativeLayout rlTxt;

	private TextView tvEndorse;

	private TextView tvTxt;

	private TextView tvResourceName;

	private Button btnDownLoadResource;

	private IndividualResourcesTable individualResourcesTable;

	/**
	 * Code the download thread puts in its Message; downLoadSuccessMessage reacts only to this
	 * value.
	 */
	private static int DOWNLOAD_AND_ADD_SUCCESS = 101;

	/**
	 * setupView sets only the item field that matches activityFlag. For "rankFlag", whether
	 * rankItem or rankEndorseItem is set depends on the login state when the screen was created.
	 * Later methods test rankItem for null to tell which one it was.
	 */
	private EndorseItem endorseItem;

	private SearchChopstickItem searchChopstickItem;

	private NewsItem newsItem;

	private RankItem rankItem;

	private RankEndorseItem rankEndorseItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// show() always supplies both extras, so getExtras is expected to be non-null here.
		Bundle bundle = getIntent().getExtras();
		position = bundle.getInt("position");
		activityFlag = bundle.getString("activityFlag");

		// Read once before the views are built; onResume reads it again.
		mailId = SharedPreference.getMail(getApplicationContext());

		setupView();
	}

	/**
	 * Inflates the layout and wires the shared header. The search-header button is relabelled as
	 * the write-comment action, and onClick tells the buttons apart by these ids.
	 */
	private void setupView() {
		setContentView(R.layout.endorse_detail);

		btnBack = (Button) findViewById(R.id.ibtnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(getString(R.string.detail_endorse_head_title));

		btnWriteComment = (Button) findViewById(R.id.ibtnSearch);
		btnWriteComment.setVisibility(View.VISIBLE);
		btnWriteComment
				.setText(R.string.comment_head_operation);
		btnWriteComment.setOnClickListener(this);

		// ResourceMethod and its download thread depend on this table instance being created here.
		individualResourcesTable = new IndividualResourcesTable();

		rlUserInfo = (RelativeLayout) findViewById(R.id.user_profile);
		rlUserInfo.setOnClickListener(this);

		ivPortrait = (ImageView) findViewById(R.id.ivPortrait);
		tvName = (TextView) findViewById(R.id.tvName);
		tvEndorse = (TextView) findViewById(R.id.tvEndorse);

		rlTxt = (RelativeLayout) findViewById(R.id.txt);
		tvTxt = (TextView) findViewById(R.id.tvTxt);
		tvResourceName = (TextView) findViewById(R.id.tvResourceName);

		btnDownLoadResource = (Button) findViewById(R.id.endorse_btn_download);
		btnDownLoadResource.setOnClickListener(this);

		// Each branch reads the item at position from its static list and fills the same views.
		// The cover goes through a rounded-corner transform with radius 10. If the author equals
		// the stored user name, the owner string is shown instead of the name.
		if (activityFlag.equals("endorseFlag")) {
			endorseItem = EndorseInfo.getEndorseInfo().get(position);

			ivPortrait.setImageBitmap(ImageUtil.getRoundedCornerBitmap(
					endorseItem.getPortrait(), 10));
			
			String userName = endorseItem.getUserName();

			if (userName.equals(SharedPreference
					.getUserName(getApplicationContext()))) {
				tvName.setText(this.getString(R.string.screen_owner));
			} else {
				tvName.setText(userName);
			}

			tvEndorse.setText(endorseItem.getEndorse());

			tvTxt.setText(endorseItem.getTxt());

			// The detail_endorse_resource_name string is a format template, and the resource name
			// fills its placeholder.
			tvResourceName.setText(String.format(
					getString(R.string.detail_endorse_resource_name),
					endorseItem.getName()));
		} else if (activityFlag.equals("searchFlag")) {
			searchChopstickItem = SearchChopstickInfo
					.getSearchChopstickInfo().get(position);

			ivPortrait.setImageBitmap(ImageUtil
					.getRoundedCornerBitmap(
							searchChopstickItem.getBtCover(), 10));

			String userName = searchChopstickItem.getAuthor();

			if (userName.equals(SharedPreference
					.getUserName(this.getApplicationContext()))) {
				tvName.setText(this.getString(R.string.screen_owner));
			} else {
				tvName.setText(userName);
			}

			tvEndorse.setText(searchChopstickItem.getEndorseContent());

			tvTxt.setText(searchChopstickItem.getResourceContent());

			tvResourceName.setText(String.format(
					getString(R.string.detail_endorse_resource_name),
					searchChopstickItem.getResourceName()));
		} else if (activityFlag.equals("newsFlag")) {
			newsItem = NewsInfo.getNewsInfo().get(position);

			ivPortrait.setImageBitmap(ImageUtil
					.getRoundedCornerBitmap(newsItem.getBtCover(), 10));

			String userName = newsItem.getUserName();
			if (userName.equals(SharedPreference
					.getUserName(this.getApplicationContext()))) {
				tvName.setText(this.getString(R.string.screen_owner));
			} else {
				tvName.setText(userName);
			}

			tvEndorse.setText(newsItem.getEndorseContent());

			tvTxt.setText(newsItem.getResourceContent());

			tvResourceName.setText(String.format(
					getString(R.string.detail_endorse_resource_name),
					newsItem.getResourceName()));
		} else if (activityFlag.equals("rankFlag")
				&& SharedPreference.isHasLogin(this)) {
			rankItem = RankInfo.getRankInfo().get(position);

			ivPortrait.setImageBitmap(ImageUtil.getRoundedCornerBitmap(
					rankItem.getBtImage(), 10));

			String userName = rankItem.getUserName();
			if (userName.equals(SharedPreference
					.getUserName(this.getApplicationContext()))) {
				tvName.setText(this.getString(R.string.screen_owner));
			} else {
				tvName.setText(userName);
			}

			tvEndorse.setText(rankItem.getEndorseContent());

			tvTxt.setText(rankItem.getResourceContent());

			tvResourceName.setText(String.format(
					getString(R.string.detail_endorse_resource_name),
					rankItem.getResourceName()));
		}

		else if (activityFlag.equals("rankFlag")
				&& !SharedPreference.isHasLogin(this)) {
			rankEndorseItem = RankEndorseInfo.getRankEndorseInfo().get(position);

			ivPortrait.setImageBitmap(ImageUtil.getRoundedCornerBitmap(
					rankEndorseItem.getBtImage(), 10));

			String userName = rankEndorseItem.getUserName();
			if (userName.equals(SharedPreference
					.getUserName(this.getApplicationContext()))) {
				tvName.setText(this.getString(R.string.screen_owner));
			} else {
				tvName.setText(userName);
			}

			tvEndorse.setText(rankEndorseItem.getEndorseContent());

			tvTxt.setText(rankEndorseItem.getResourceContent());

			tvResourceName.setText(String.format(
					getString(R.string.detail_endorse_resource_name),
					rankEndorseItem.getResourceName()));
		}
	}

	/**
	 * Dispatches by view id; ids not listed here are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtnBack:
			this.finish();
			break;

		case R.id.ibtnSearch:

			writeCommentMethod();

			break;

		case R.id.user_profile:

			userProfileMethod();

			break;

		case R.id.endorse_btn_download:

			ResourceMethod();

			break;

		default:
			break;
		}
	}

	/**
	 * A logged-out user gets a toast and the login screen. Otherwise the endorsement id and author
	 * are taken from the item for activityFlag, passed to WriteInfoActivity with the
	 * "endorseComment" kind, and this screen closes.
	 */
	private void writeCommentMethod() {
		if (!SharedPreference
				.isHasLogin(getApplicationContext())) {
			// 用户没有登录，提示用户登录
			UIUtil.showToast(this,
					R.string.write_endorse_reply_no_login);
			LoginActivity.show(this);
		} else {
			String endorseId = "";
			String endorseUserName = "";
			if (activityFlag.equals("endorseFlag")) {
				endorseItem = EndorseInfo.getEndorseInfo().get(position);

				endorseUserName = endorseItem.getUserName();
				endorseId = endorseItem.getEndorseId();
			} else if (activityFlag.equals("searchFlag")) {
				searchChopstickItem = SearchChopstickInfo
						.getSearchChopstickInfo().get(position);

				endorseUserName = searchChopstickItem.getAuthor();
				endorseId = searchChopstickItem.getEndorseId();
			} else if (activityFlag.equals("newsFlag")) {
				newsItem = NewsInfo.getNewsInfo().get(position);

				ivPortrait.setImageBitmap(ImageUtil
						.getRoundedCornerBitmap(newsItem.getBtCover(), 10));

				endorseUserName = newsItem.getUserName();
				endorseId = newsItem.getEndorseId();
			} else if (activityFlag.equals("rankFlag") && rankItem == null) {// opened logged out
				endorseUserName = rankEndorseItem.getUserName();
				endorseId = rankEndorseItem.getEndorseId();
			} else if (activityFlag.equals("rankFlag")) {
				rankItem = RankInfo.getRankInfo().get(position);

				ivPortrait.setImageBitmap(ImageUtil
						.getRoundedCornerBitmap(rankItem.getBtImage(), 10));

				endorseUserName = rankItem.getUserName();
				endorseId = rankItem.getEndorseId();
			}
			WriteInfoActivity.show(this, endorseId, endorseUserName,
					"endorseComment");
			// Closing here means returning from the comment screen skips this detail screen.
			finish();
		}
	}

	/**
	 * Collects the id, name, paragraph and sequence of the chosen item. The resource then either
	 * opens from its local copy or is fetched by a new thread.
	 */
	private void ResourceMethod() {

		String resourceId = "";
		String resourceNameString = "";
		String paragrap = "";
		String sequence = "";
		if (activityFlag.equals("endorseFlag")) {
			DebugLog.d("endorseFlag");
			resourceId = endorseItem.getResourceId();
			resourceNameString = endorseItem.getName();
			paragrap = endorseItem.getParagraph();
			sequence = endorseItem.getSequence();
		} else if (activityFlag.equals("newsFlag")) {
			DebugLog.d("newsFlag");
			resourceId = newsItem.getResourceId();
			resourceNameString = newsItem.getResourceName();
			paragrap = newsItem.getResourceParagraph();
			sequence = newsItem.getResourceSequence();
			DebugLog.d("type是" + newsItem.getResourceType());
			DebugLog.d("ResourceID =" + resourceId + resourceNameString
					+ paragrap + sequence);
		} else if (activityFlag.equals("rankFlag")) {
			DebugLog.d("rankFlag");
			// The item setupView took: a login since then does not change which list it is in.
			if (rankItem != null) {
				resourceId = rankItem.getResourceId();
				resourceNameString = rankItem.getResourceName();
				paragrap = rankItem.getResourceParagraph();
				sequence = rankItem.getResourceSequence();
				DebugLog.d("type是" + rankItem.getResourceType());
			} else {
				resourceId = rankEndorseItem.getResourceId();
				resourceNameString = rankEndorseItem.getResourceName();
				paragrap = rankEndorseItem.getResourceParagraph();
				sequence = rankEndorseItem.getResourceSequence();
				DebugLog.d("type是" + rankEndorseItem.getResourceType());
			}
			DebugLog.d("ResourceID =" + resourceId + resourceNameString
					+ paragrap + sequence);
		} else if (activityFlag.equals("searchFlag")) {
			DebugLog.d("searchFlag");
			resourceId = searchChopstickItem.getResourceId();
			resourceNameString = searchChopstickItem.getResourceName();
			paragrap = searchChopstickItem.getResourceParagraph();
			sequence = searchChopstickItem.getResourceSequence();
		}

		// A resource already recorded for this resourceId and mailId is opened from the stored
		// "path" rather than downloaded again.
		if (individualResourcesTable.hasUUID(getApplicationContext(),
				resourceId, mailId)) {
			// The literal "anyType{}" is replaced with "0" for both values, so the reader always
			// receives a number-like string.
			if (paragrap.equals("anyType{}")) {
				paragrap = "0";
			}
			if (sequence.equals("anyType{}")) {
				sequence = "0";
			}
			Map<String, String> map = individualResourcesTable.getResourceInfo(
					getApplicationContext(), resourceId, mailId);
			String path = map.get("path");
			// CLEAR_TOP brings an existing FBReader instance forward instead of stacking a new
			// one. isSelfReader is passed as false.
			startActivity(new Intent(getApplicationContext(), FBReader.class)
					.setAction(Intent.ACTION_VIEW).putExtra("BookPath", path)
					.putExtra("parag", paragrap).putExtra("sequence", sequence)
					.putExtra("isSelfReader", false)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

		} else {

			// Download, parsing and database writes run off the UI thread. The thread reads URL,
			// name and type from the same item fields that setupView set.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String resourceUrl = "";
					String resourceType = "";
					String resourceName = "";
					if (activityFlag.equals("endorseFlag")) {
						resourceUrl = endorseItem.getResourceUrl();
						resourceType = endorseItem.getType();
						resourceName = endorseItem.getName();
					} else if (activityFlag.equals("newsFlag")) {
						resourceUrl = newsItem.getResourceUrl();
						resourceName = newsItem.getResourceName();
						resourceType = newsItem.getResourceType();
					} else if (activityFlag.equals("rankFlag")) {
						if (rankItem != null) {
							resourceUrl = rankItem.getResourceUrl();
							resourceName = rankItem.getResourceName();
							resourceType = rankItem.getResourceType();
						} else {
							resourceUrl = rankEndorseItem.getResourceUrl();
							resourceName = rankEndorseItem.getResourceName();
							resourceType = rankEndorseItem.getResourceType();
						}
					} else if (activityFlag.equals("searchFlag")) {
						resourceUrl = searchChopstickItem.getResourceUrl();
						resourceName = searchChopstickItem.getResourceName();
						resourceType = searchChopstickItem.getResourceType();
					}

					// The login state when the thread runs picks private or public paths; private
					// ones embed mailId. Type "1" picks the ebook path and any other type the news
					// path. For example, type "2" while logged out gives
					// scan_public_mobilenews_path.
					String filePath = "";
					if (SharedPreference
							.isHasLogin(DetailEndorseActivity.this)) {

						// 当前为私有库扫描路径
						if (resourceType.equals("1")) {// 电子书
							filePath = String
									.format(getString(R.string.scan_private_ebook_path),
											mailId);
						} else {// 新闻
							filePath = String
									.format(getString(R.string.scan_private_mobilenews_path),
											mailId);
						}
					} else {
						// 当前为公有库扫描路径
						if (resourceType.equals("1")) {
							filePath = getString(R.string.scan_public_ebook_path);
						} else {
							filePath = getString(R.string.scan_public_mobilenews_path);
						}
					}

					ImageUtil.newFolder(filePath);
					String ext = resourceUrl.substring(
							resourceUrl.lastIndexOf("."), resourceUrl.length());
					String folderPath = filePath;
					filePath = filePath + resourceName + ext;
					// A name such as "../x" resolves outside folderPath. The thread then returns
					// without downloading, adding a book or posting the done toast.
					if (!isInsideFolder(folderPath, filePath)) {
						DebugLog.d("invalid resource path");
						return;
					}
					FileHelper.downLoadFile(filePath, resourceUrl);
					// addBook appends to the shared books list only when the file parses as a
					// supported book.
					addBook(filePath);

					DebugLog.d("add book完成");
					// books keeps every book added on any tap while this activity lives, so each
					// pass rechecks all of them against the table. Only paths whose key is not
					// already in the table for this mailId are inserted.
					if (books.size() != 0) {
						DebugLog.d("book.size()!=0");
						List<String> uuidList = individualResourcesTable.getUUIDList(
								getApplicationContext(), mailId, "1");
						DebugLog.d("得到uuidList");
						// The size is taken once, so a book appended by a concurrent download
						// thread is left to that thread's own pass.
						int size = books.size();
						for (int i = 0; i < size; i++) {
							String absolutePath = books.get(i).File.getPath();
							DebugLog.d("得到absolutePath");
							File file = new File(absolutePath);
							DebugLog.d("得到file");
							String fileEnd = absolutePath.substring(
									absolutePath.lastIndexOf("."),
									absolutePath.length()); // 拿到后缀名
							// The hash of the path becomes both the cover image name written by
							// writeBitmap and, with the extension appended, the row key. For
							// example, a hash "h" and ".epub" give key "h.epub".
							String uuid = CommonUtil.getHash(absolutePath); // 拿到uuid

							String uploadUUID = uuid + fileEnd;
							if (!uuidList.contains(uploadUUID)) {
								DebugLog.d("个人数据库没有此数据");
								String bookId = books.get(i).getId() + "";
								String mresourceName = books.get(i).getTitle();

								String author = ScanEbookAdapter
										.getAuthors(books.get(i));
								String cover = uuid;
								Bitmap bitmap = ScanEbookAdapter.getBookCover(
										books.get(i), 0);
								ImageUtil.writeBitmap(uuid, bitmap);
								// Inserts the book with its id, title, authors, cover key and
								// path. Progress starts at "0%" and "0|0|0%", both timestamps are
								// now, and the file modification time is stored as text.
								individualResourcesTable.add(
										getApplicationContext(), uploadUUID,
										bookId, mailId, mresourceName, author,
										cover, absolutePath, "0%",
										"0|0|0%", CommonUtil.getNow(),
										CommonUtil.getNow(), "0", "1",
										file.lastModified() + "");
								DebugLog.d("写入");
							} else {
								// Removes the key from this local list only; the table is not
								// changed.
								uuidList.remove(uploadUUID);
							}
						}
						// Sent only when at least one book exists; the name is passed so the toast
						// names the resource just downloaded.
						Message mmsg = new Message();
						mmsg.what = DOWNLOAD_AND_ADD_SUCCESS;
						Bundle bunn = new Bundle();
						bunn.putString("nname", resourceName);
						mmsg.setData(bunn);
						downLoadSuccessMessage.sendMessage(mmsg);
					}
				}
			}).start();
			// Shown at once on the UI thread, before the download finishes; the done toast follows
			// through the Handler.
			UIUtil.showFormattedToast(this,
					R.string.download_resource_toast, resourceNameString);
		}
	}

	/**
	 * Canonical paths resolve "..", ".", and links, so the check compares real locations. The
	 * separator appended to base keeps "/a/books" from accepting "/a/books2/x". An IOException
	 * while resolving either path returns false, which skips the download.
	 */
	private static boolean isInsideFolder(String folder, String path) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return target.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may show toasts.
	 */
	private Handler downLoadSuccessMessage = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == DOWNLOAD_AND_ADD_SUCCESS) {
				String mname = msg.getData().getString("nname");
				UIUtil.showFormattedToast(getApplicationContext(),
						R.string.download_resource_done, mname);
			}
		}
	};

	/**
	 * When logged in, opens ProfileActivity with the viewer's mailId and the author's mail from
	 * the chosen item. When logged out, it shows a toast, opens the login screen and closes this
	 * one.
	 */
	private void userProfileMethod() {
		if (SharedPreference
				.isHasLogin(getApplicationContext())) {

			if (activityFlag.equals("endorseFlag")) {
				ProfileActivity.show(this, mailId,
						EndorseInfo.getEndorseInfo().get(position).getMail());
			} else if (activityFlag.equals("searchFlag")) {
				ProfileActivity.show(this, mailId,
						SearchChopstickInfo.getSearchChopstickInfo()
								.get(position).getEndorseMail());
			} else if (activityFlag.equals("newsFlag")) {
				ProfileActivity.show(this, mailId,
						NewsInfo.getNewsInfo().get(position).getUserMail());
			} else if (activityFlag.equals("rankFlag") && rankItem == null) {// opened logged out
				ProfileActivity.show(this, mailId, rankEndorseItem.getUserMail());
			} else if (activityFlag.equals("rankFlag")) {
				ProfileActivity.show(this, mailId,
						RankInfo.getRankInfo().get(position).getUserMail());
			}

		} else {
			UIUtil.showToast(this,
					R.string.detail_endorse_profile_no_login);
			LoginActivity.show(this);
			this.finish();
		}
	}

	/**
	 * Entry point for the list screens. The flag names the list and position is the index into it;
	 * both must match what setupView expects.
	 */
	public static void show(final Context context, final String activityFlag,
			final int position) {
		final Intent detailEndorseIntent = new Intent(context,
				DetailEndorseActivity.class);
		detailEndorseIntent.putExtra("position", position);
		detailEndorseIntent.putExtra("activityFlag", activityFlag);
		context.startActivity(detailEndorseIntent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed before any click is handled, so later table lookups and private paths use the
		// account now logged in.
		mailId = SharedPreference.getMail(getApplicationContext());// a login from this screen
		MobclickAgent.onResume(this);
	}

	/**
	 * A Book whose file has no format plugin is dropped. A file that yields no Book only logs
	 * "null".
	 */
	private void addBook(String filePath) {
		final ZLFile file = ZLFile.createFileByPath(filePath);
		Book book = createBookForFile(file);
		if (book != null) {
			FormatPlugin plugin = PluginCollection.Instance().getPlugin(
					book.File);
			if (plugin != null) {
				books.add(book);
			}

		} else {
			DebugLog.d("null");
		}
	}

	/**
	 * Tries the file itself first. For an archive it takes the first child that yields a Book. The
	 * Book found is put into the book list before it is returned, and null comes back when nothing
	 * matches.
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
