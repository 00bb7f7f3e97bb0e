/*
 * Shows the articles of one magazine, narrowed by a read-state filter and, while offline, to
 * articles already stored on the device. From each row the user can open, download, update, remove
 * or mark an article. onCreate reads magazine_id from the launching intent, loads that magazine's
 * articles from the database, and builds the custom action bar and the filter popup. It also
 * registers a connectivity receiver that rebuilds the list whenever the connection state flips.
 * Downloads first pass storage-permission checks, then fetch the article through ArticleApi and
 * hand the files to the object from MagazineDownloader.getInstance(), whose listener moves a bulk
 * queue forward one article at a time.
 */
package com.wellarix.epubreader;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellarix.epubreader.business.ArticleApi;
import com.wellarix.epubreader.business.MagazineDownloader;
import com.wellarix.epubreader.helper.DatabaseHandler;
import com.wellarix.epubreader.helper.SharedPreferenceHelper;
import com.wellarix.epubreader.model.Article;
import com.wellarix.epubreader.receiver.InternetCheckReceiver;
import com.wellarix.epubreader.ui.MagazineDetailAdaptor;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class MagazineDetailActivity extends AppCompatActivity {

	private DatabaseHandler db;
	public SharedPreferenceHelper sharedPreferenceHelper;
	InternetCheckReceiver internetCheckReceiver;
	TextView titleView;
	RecyclerView listView;
	/**
	 * List currently shown, after the read filter and the offline filter are applied.
	 * updateListFilter assigns the same list to the adapter, so positions in this list and in
	 * articleAdapter.articles match.
	 */
	List<Article> articles;
	/**
	 * Bulk download queue. The head is the article in progress and is removed when it completes.
	 * Null or empty means no bulk download is running.
	 */
	List<Article> articlesToDownload;
	SwipeRefreshLayout pullToRefresh;
	TextView filterBtnLabel;
	public Tracker mTracker;
	int magazineId;
	MagazineDetailAdaptor articleAdapter;
	/**
	 * Set while the background connectivity check for openArticle runs, so repeated taps launch
	 * the reader only once.
	 */
	boolean isOpeningArticle = false;
	public final int REQUEST_EXTERNAL_STORAGE = 1;

	public String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	/**
	 * Starts true and is changed only when the receiver reports a transition. While it is false,
	 * updateListFilter keeps only downloaded articles.
	 */
	public boolean isConnected = true;
	/**
	 * Static, so it is shared by every instance of this activity. onStart sets it and onStop
	 * clears it, and showError skips its dialog while it is false.
	 */
	static boolean isActive;
	/**
	 * List position of a single download that is waiting for storage permission. -1 means nothing
	 * is pending.
	 */
	int articleToDownload = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magazine_detail);

		db = DatabaseHandler.getInstance(this);
		sharedPreferenceHelper = new SharedPreferenceHelper(this);

		EpubReaderApplication application = (EpubReaderApplication) getApplication();
		mTracker = application.getDefaultTracker();

		// Phones are locked to portrait, while tablet layouts may rotate.
		if(!(getResources().getBoolean(R.bool.isTablet))) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		filterBtnLabel = findViewById(R.id.filter_button);

		LinearLayout offlineWarning = findViewById(R.id.magazine_notification);
		offlineWarning.setVisibility(View.GONE);

		// The offline banner stays visible on every launch until the user closes it once, and that
		// choice is stored in preferences.
		if (!sharedPreferenceHelper.hasShownOfflineNotification()) {
			offlineWarning.setVisibility(View.VISIBLE);

			ImageView closeOfflineWarning = findViewById(R.id.close_btn);
			closeOfflineWarning.setOnClickListener(v -> {
				sharedPreferenceHelper.setHasShownOfflineNotification(true);
				offlineWarning.setVisibility(View.GONE);
			});
		}

		ActionBar bar = getSupportActionBar();
		if(bar != null) {
			LayoutInflater inflator = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (inflator == null)
				return;

			View v = inflator.inflate(R.layout.library_menu, null);
			bar.setDisplayHomeAsUpEnabled(true);
			bar.setDisplayShowHomeEnabled(false);
			bar.setDisplayShowCustomEnabled(true);
			bar.setDisplayShowTitleEnabled(false);
			bar.setCustomView(v);

			LinearLayout shadow = v.findViewById(R.id.shadow);
			shadow.setVisibility(View.GONE);
			titleView = v.findViewById(R.id.nav_title_text);

			Button logout = v.findViewById(R.id.logout);
			Button refresh = v.findViewById(R.id.refresh);

			logout.setVisibility(View.GONE);
			refresh.setVisibility(View.GONE);

			refresh.setOnClickListener(v1 -> {});

			// The custom view is placed inside the Toolbar, so zeroing the Toolbar's padding and
			// content insets lets the view span its full width.
			Toolbar parent = (Toolbar) v.getParent();
			parent.setPadding(0, 0, 0, 0);
			parent.setContentInsetsAbsolute(0, 0);
		}

		// Change animations are turned off below so that the frequent notifyItemChanged calls
		// during downloads redraw rows in place rather than cross-fading them.
		listView = findViewById(R.id.list_view);
		((SimpleItemAnimator) Objects.requireNonNull(listView.getItemAnimator())).setSupportsChangeAnimations(false);

		pullToRefresh = findViewById(R.id.pullToRefresh);
		LinearLayout header = findViewById(R.id.header_switch);
		header.setVisibility(View.GONE);
		// Pull-to-refresh is disabled. Its listener only keeps the spinner state and loads
		// nothing.
		pullToRefresh.setEnabled(false);

		pullToRefresh.setOnRefreshListener(() -> {
			if (!pullToRefresh.isRefreshing()) {
				pullToRefresh.setRefreshing(true);
			}
		});

		Intent i = getIntent();

		try {
			magazineId = i.getIntExtra("magazine_id", 0);
			// A missing extra also yields 0, which closes the screen through the back action.
			if (magazineId == 0) {
				onBackPressed();
			}

			articles = getDb().getMagazineArticles(magazineId);

			if (articles.size() > 0)
				titleView.setText(articles.get(0).magazineName);

			// Applies the stored filter, and this first call also creates the adapter.
			this.updateListFilter(getSharedPref().magazineFilter());
		} catch(Exception exc) {
			exc.printStackTrace();
		}

		LinearLayout filterMenu = findViewById(R.id.filter_menu_button);
		filterMenu.setOnClickListener(v -> {
			Context wrapper = new ContextThemeWrapper(MagazineDetailActivity.this, R.style.PopupMenu);
			PopupMenu popup = new PopupMenu(wrapper, filterMenu);

			int selected = getSharedPref().magazineFilter();
			// Item ids 0, 1 and 2 are the values updateListFilter understands. The stored choice
			// gets a check mark prefix, and the others get spaces of similar width so the labels
			// line up.
			String[] items = new String[] { "All Articles", "Read", "Unread" };

			for (int filter = 0; filter < items.length; filter++) {
				String itemDisplay = (filter == selected) ? "\u2713  " : "     ";
				itemDisplay += items[filter];

				popup.getMenu().add(1, filter, 0, itemDisplay);
			}

			popup.show();
			popup.setOnMenuItemClickListener(item -> {
				int itemSelected = item.getItemId();
				// The choice is stored before it is applied, so updateList and later launches
				// reuse it.
				getSharedPref().setMagazineFilter(itemSelected);
				updateListFilter(itemSelected);
				return false;
			});
		});

		// Each callback acts only on a change of state. For example, two connected broadcasts in a
		// row reload the list once, and only if the previous state was disconnected.
		internetCheckReceiver = new InternetCheckReceiver() {
			@Override
			protected void onNetworkConnected() {
				if (!isConnected) {
					isConnected = true;
					updateList();
				}
			}

			@Override
			protected void onNetworkDisConnected() {
				if (isConnected) {
					isConnected = false;
					updateList();
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered here and unregistered in onDestroy.
		this.registerReceiver(internetCheckReceiver, intentFilter);
	}

	@Override
	public boolean onSupportNavigateUp(){
		onBackPressed();
		return super.onSupportNavigateUp();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();
		isActive = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isActive = false;
	}

	/**
	 * Passes the permission state to the adapter. When access is granted, it resumes the download
	 * saved in articleToDownload once and then resets the marker to -1.
	 */
	public void continueDownloadAfterPermission(boolean availableAccess) {
		if (articleAdapter == null) {
			return;
		}

		articleAdapter.canDownload = availableAccess;

		if (availableAccess) {
			if (articleToDownload != -1) {
				downloadArticle(articleToDownload);
				articleToDownload = -1;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Both banners are re-evaluated on every resume. Full access hides both banners and
		// resumes any pending download. If both permissions are denied, rationale may be shown and
		// the first request has already happened, the allowAccess banner appears. A mixed state,
		// one granted and one denied, leaves the banners unchanged.
		LinearLayout grantAccess = findViewById(R.id.grantAccess);
		LinearLayout allowAccess = findViewById(R.id.allowAccess);

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int writePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			int readPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
			if (writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED) {
				continueDownloadAfterPermission(true);
				grantAccess.setVisibility(View.GONE);
				allowAccess.setVisibility(View.GONE);
			}

			if (writePermission == PackageManager.PERMISSION_DENIED && readPermission == PackageManager.PERMISSION_DENIED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
						|| ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
					if (sharedPreferenceHelper.isPermissionAskedFirstTime()) {
						continueDownloadAfterPermission(false);
						grantAccess.setVisibility(View.GONE);
						allowAccess.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Creates a handler again if the shared instance is gone, then returns the field.
	 */
	public DatabaseHandler getDb() {
		// Check that db actually exists
		if(DatabaseHandler.getInstance() == null) {
			this.db = DatabaseHandler.getInstance(this);
		}

		return this.db;
	}

	public SharedPreferenceHelper getSharedPref() {
		return this.sharedPreferenceHelper;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Rebuilds the list so it reflects changes made while this activity was stopped, such as
		// read state.
		updateList();
	}

	public void updateList() {
		// Skipped until onCreate has found the filter label, because updateListFilter writes to
		// it.
		if(filterBtnLabel == null) return;
		this.updateListFilter(getSharedPref().magazineFilter());
	}

	/**
	 * Stores the new read value and reloads, so the article can drop out of a Read or Unread view.
	 */
	public void markAs(Article article, int read) {
		article.read = read;
		getDb().updateArticle(article);
		updateList();
	}

	/**
	 * Filter the magazine articles by value
	 *
	 * @param value 0: All articles
	 * 				1: Read articles
	 * 				otherwise: Unread articles
	 */
	void updateListFilter(int value) {
		// Trace: value 2 sets the Unread label and queries read state 0. If the device is offline
		// and 5 unread articles include 2 downloaded ones, 2 rows are shown. The adapter is
		// created once, and later calls swap its list and notify it.
		if (value == 0) {
			articles = getDb().getMagazineArticles(magazineId);
			filterBtnLabel.setText(R.string.all_articles);
		} else {
			filterBtnLabel.setText(getString(value == 1 ? R.string.read : R.string.unread));
			articles = getDb().getMagazineArticles(magazineId, (value == 1) ? 1 : 0);
		}
		if(!this.isConnected) {
			List<Article> filtered = new ArrayList<>();
			for(Article article : articles) {
				if(article.downloaded == 1) {
					filtered.add(article);
				}
			}
			articles = filtered;
		}

		if (articleAdapter == null) {
			articleAdapter = new MagazineDetailAdaptor(this, articles);
			listView.setAdapter(articleAdapter);
		} else {
			articleAdapter.articles = articles;
			articleAdapter.notifyDataSetChanged();
		}
	}

	public boolean isInternetAvailable() {
		try {
			// Blocking DNS lookup, so it has to run off the main thread, as openArticle does. The
			// result is true whenever the name resolves and false on UnknownHostException.
			InetAddress ipAddr = InetAddress.getByName("www.google.com");
			return !ipAddr.equals("");
		} catch (UnknownHostException e) {
			return false;
		}
	}

	public void showError(String title, String message) {
		// No dialog is shown once the activity is finishing or has stopped.
		if (isFinishing() || !isActive) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setTitle(title)
				.setCancelable(true)
				.setPositiveButton(getString(R.string.okay),
						(dialog, id) -> { });

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any bulk queue and ends the connectivity receiver registered in onCreate.
		this.articlesToDownload = null;
		unregisterReceiver(internetCheckReceiver);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Recorded after any answer, so onResume can later show the allowAccess banner for denied
		// permissions.
		sharedPreferenceHelper.setPermissionAskedFirstTime(true);

		LinearLayout grantAccess = findViewById(R.id.grantAccess);
		LinearLayout allowAccess = findViewById(R.id.allowAccess);
		grantAccess.setVisibility(View.GONE);
		allowAccess.setVisibility(View.GONE);

		// Both banners are hidden first. If both permissions are granted, the pending download
		// continues. If either is denied, allowAccess is shown when the system would still show
		// rationale, otherwise grantAccess is shown. In both denied cases the adapter is told that
		// downloads are unavailable.
		if (grantResults.length == 2 && requestCode == REQUEST_EXTERNAL_STORAGE) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				continueDownloadAfterPermission(true);
			}
		}

		if (grantResults.length == 2 && requestCode == REQUEST_EXTERNAL_STORAGE) {
			if (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
						|| ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
					allowAccess.setVisibility(View.VISIBLE);
				} else {
					grantAccess.setVisibility(View.VISIBLE);
				}
				continueDownloadAfterPermission(false);
			}
		}
	}

	public void openSettings(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.grant_access_prompt_desc2)).setTitle(getString(R.string.grant_access_prompt_title))
				.setCancelable(false)
				.setNegativeButton(getString(R.string.cancel), null)
				.setPositiveButton(getString(R.string.grant_access_goto_settings),
						(dialog, id) -> {
							// Opens the system app-details page for this package, where storage
							// access can be changed by hand.
							Intent callIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.wellarix.epubreader"));
							startActivity(callIntent);
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

	public void askPermission(View view) {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int writePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			int readPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

			// The prompt is requested only when at least one of the two permissions is missing.
			// Below API 23 nothing is requested.
			if (writePermission != PackageManager.PERMISSION_GRANTED || readPermission != PackageManager.PERMISSION_GRANTED) {
				// We don't have permission so prompt the user
				ActivityCompat.requestPermissions(
						this,
						PERMISSIONS_STORAGE,
						REQUEST_EXTERNAL_STORAGE
				);
			}
		}
	}

	public boolean hasPermission() {
		// Below API 23, permissions listed in the manifest are granted at install, so the method
		// returns true.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int writePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			int readPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

			if (writePermission != PackageManager.PERMISSION_GRANTED || readPermission != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}

		return true;
	}

	public void openArticle(Article article) {
		// Opening requires an active subscription, otherwise a warning is shown instead.
		if (!getSharedPref().isSubscriptionActive()) {
			showError(
				getString(R.string.attention),
				getString(R.string.offline_subscription_warning)
			);
			return;
		}

		if (isOpeningArticle) return;

		isOpeningArticle = true;

		// The connectivity check runs on a worker thread. The reader is then started on the UI
		// thread with is_offline set, and the guard is released.
		new Thread(() -> {
			boolean isOffline = !isInternetAvailable();

			runOnUiThread(() -> {
				Intent epubIntent = new Intent(this, ArticleReaderActivity.class);
				epubIntent.putExtra("article_id", article.articleId);
				epubIntent.putExtra("article_title", article.title);
				epubIntent.putExtra("is_offline", isOffline);

				startActivity(epubIntent);
				isOpeningArticle = false;
			});
		}).start();
	}

	public void downloadArticles(List<Article> articles) {
		// Ignored while a queue is still non-empty. The list passed in becomes the queue itself
		// and is shrunk in place as downloads finish.
		if (articlesToDownload != null && articlesToDownload.size() > 0) return;

		articlesToDownload = articles;

		checkBulkDownload();
	}

	/**
	 * Only the head of the queue is started here. onComplete removes it and calls this method
	 * again, so downloads run one after another. An empty queue just refreshes the footer.
	 */
	void checkBulkDownload() {
		if (articlesToDownload.size() > 0) {
			Article first = articlesToDownload.get(0);
			int index = -1;

			// The index is looked up by articleId in the list currently shown, because
			// downloadArticle takes a position in that filtered list rather than an article. If
			// the first queued article is not shown, it is dropped and the next one is tried.
			for (int i = 0; i < articleAdapter.articles.size(); i++) {
				if (articleAdapter.articles.get(i).articleId.equals(first.articleId)) {
					index = i;
					break;
				}
			}

			if (index > -1) downloadArticle(index);
			else {
				articlesToDownload.remove(0);
				checkBulkDownload();
			}
		} else {
			articleAdapter.notifyFooterItemChanged(0);
		}
	}

	public void addRightMenu(View view) {
		// The row's view tag holds its position in the shown list.
		int index = (Integer) view.getTag();
		Article article = articleAdapter.articles.get(index);

		Context wrapper = new ContextThemeWrapper(this, R.style.PopupMenu);
		PopupMenu popup = new PopupMenu(wrapper, view);

		// Menu items are added by title only, so the listener below identifies the choice by
		// comparing titles with the same strings.
		popup.getMenu().add(getString(article.downloaded == 1 ? R.string.remove_local_copy : R.string.download));

		if (article.canUpdate()) {
			popup.getMenu().add(getString(R.string.update));
		}

		popup.getMenu().add(getString(article.read == 1 ? R.string.as_unread : R.string.as_read));

		popup.setOnMenuItemClickListener(item -> {
			// Download and Update both rerun downloadArticle at the same position.
			if (item.getTitle().equals(getString(R.string.download))
				|| item.getTitle().equals(getString(R.string.update))) {
				downloadArticle(index);
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("ui_action")
						.setAction("button_press")
						.setLabel("[mag] " + item.getTitle() + ": " + article.alternativeTitle)
						.build());
			}

			if (item.getTitle().equals(getString(R.string.remove_local_copy))) {
				// Only the downloaded flag is cleared, in the database and on the shown row, and
				// no file is touched in this method. The reload can then remove the row while
				// offline.
				article.downloaded = 0;
				getDb().updateArticle(article);
				articleAdapter.articles.get(index).downloaded = 0;
				articleAdapter.notifyFooterItemChanged(0);
				this.updateList();

				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("ui_action")
						.setAction("button_press")
						.setLabel("[mag] Remove local copy: " + article.alternativeTitle)
						.build());
			}

			// Read changes update the row in place without reloading, so under a Read or Unread
			// filter the row stays visible until the next reload.
			if (item.getTitle().equals(getString(R.string.as_unread))) {
				article.read = 0;
				getDb().updateArticle(article);
				articleAdapter.articles.get(index).read = 0;
				articleAdapter.notifyItemChanged(index);

				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("ui_action")
						.setAction("button_press")
						.setLabel("[mag] Mark as unread: " + article.alternativeTitle)
						.build());
			}

			if (item.getTitle().equals(getString(R.string.as_read))) {
				article.read = 1;
				getDb().updateArticle(article);
				articleAdapter.articles.get(index).read = 1;
				articleAdapter.notifyItemChanged(index);

				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("ui_action")
						.setAction("button_press")
						.setLabel("[mag] Mark as read: " + article.alternativeTitle)
						.build());
			}

			return false;
		});
		popup.show();
	}

	public void downloadArticle(final int index) {
		if (!this.hasPermission()) {
			articleToDownload = index;
			// With the asked flag set, an explanatory dialog comes first and its Next button requests
			// the system prompt. Otherwise the system prompt is requested directly.
			if (getSharedPref().isPermissionAsked()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.grant_access_prompt_desc)).setTitle(getString(R.string.grant_access_prompt_title))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.next),
								(dialog, id) -> {
									getSharedPref().setPermissionAsked(true);
									ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
								});

				AlertDialog alert = builder.create();
				alert.show();
			} else {
				ActivityCompat.requestPermissions(
						this,
						PERMISSIONS_STORAGE,
						REQUEST_EXTERNAL_STORAGE
				);
			}

			return;
		}

		// Looked up in articles, which holds the same list as the adapter after updateListFilter,
		// so the adapter's positions are valid here.
		Article article = articles.get(index);

		// The target folder sits under the app's external files directory and is keyed by the
		// article id.
		String epubFolder = Objects.requireNonNull(getExternalFilesDir(null)).toString() + Constants.kFilePath
				+ String.format(Locale.US, "%s/", article.articleId)
				+ "/assets";

		// The downloader is given the article before the row and footer are redrawn, so they
		// redraw with it set.
		MagazineDownloader.getInstance().article = article;
		articleAdapter.notifyItemChanged(index);
		articleAdapter.notifyFooterItemChanged(0);

		// The listener is replaced on every call. onComplete marks the row downloaded, copies
		// currentUpdatedAt into updatedAt and advances any bulk queue.
		MagazineDownloader.getInstance().setListener(new MagazineDownloader.MagazineDownloaderListener() {
			@Override
			public void onComplete() {
				articleAdapter.articles.get(index).downloaded = 1;
				articleAdapter.articles.get(index).updatedAt = articleAdapter.articles.get(index).currentUpdatedAt;
				articleAdapter.notifyItemChanged(index);

				if (articlesToDownload != null && articlesToDownload.size() > 0) {
					articlesToDownload.remove(0);
					checkBulkDownload();
				}

				articleAdapter.notifyFooterItemChanged(0);
			}

			@Override
			public void onError() {
				articleAdapter.notifyItemChanged(index);
				articleAdapter.notifyFooterItemChanged(0);

				// A failed file download drops the whole bulk queue, so the remaining articles are
				// not attempted.
				articlesToDownload = null;
				showError(getString(R.string.error), getString(R.string.download_failed));
			}
		});

		ArticleApi articleApi = new ArticleApi(this);
		// The download runs in two stages: ArticleApi loads the article, and articleLoaded then
		// starts the file download into epubFolder. If the API fails, the downloader's article is
		// cleared and the bulk queue is dropped.
		articleApi.setMagazineApiListener(new ArticleApi.MagazineApiListener() {
			@Override
			public void onError(String errorMessage) {
				MagazineDownloader.getInstance().article = null;
				articleAdapter.notifyItemChanged(index);
				articleAdapter.notifyFooterItemChanged(0);
				articlesToDownload = null;
				showError(getString(R.string.error), getString(R.string.download_failed));
			}

			@Override
			public void articleLoaded(Article article) {
				MagazineDownloader.getInstance().downloadFiles(epubFolder, article);
				articleAdapter.notifyItemChanged(index);
				articleAdapter.notifyFooterItemChanged(0);
			}
		});

		articleApi.getArticle(article.articleId, true);
	}
}
