/*
 * Binds a list of books to a RecyclerView as swipeable rows, with one version footer and no header
 * rows. onBindContentItemViewHolder fills each row with its title, cover, download or update
 * action and size. It checks the app's external files folder for leftover archives to decide
 * whether to show resume and allow swiping, wires the click and delete handlers, then calls
 * updateView to overlay the book's current download state. Clicks go to the fragment's
 * itemClickHandler unless canDownload is false. Deleting a book, or a book reaching EXTRACTED,
 * reloads the fragment's books, swaps them into this adapter and redraws the list.
 */
package com.wellarix.epubreader.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.wellarix.epubreader.Constants;
import com.wellarix.epubreader.R;
import com.wellarix.epubreader.business.DownloadState;
import com.wellarix.epubreader.helper.DatabaseHandler;
import com.wellarix.epubreader.model.Book;
import com.wellarix.epubreader.utils.EpubFileUtils;
import com.squareup.picasso.Picasso;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

public class ListAdaptor extends HeaderFooterRecyclerViewAdapter<ListAdaptor.ViewHolder, ListAdaptor.HeaderViewHolder, ListAdaptor.FooterViewHolder> {

  /**
   * Supplies the activity, the list view, the strings, reloading of books and click handling to
   * every row.
   */
  AudiobookFragment fragment;
  /**
   * Read inside the click listeners when a click happens, not when the row is bound, so changing
   * it takes effect on rows already on screen without rebinding.
   */
  public boolean canDownload = true;

  /**
   * Indexed directly by content position; replaced by fragment.books after a delete and after an
   * extraction finishes.
   */
  public List<Book> books;


  public ListAdaptor(AudiobookFragment fragment, List<Book> books) {
    super();
    this.books = books;
    this.fragment = fragment;
  }

  @Override
  protected ListAdaptor.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View itemView = inflater.inflate(R.layout.list_item,
        parent, false);

    return new ListAdaptor.ViewHolder(itemView);
  }

  @Override
  protected ListAdaptor.FooterViewHolder onCreateFooterItemViewHolder(ViewGroup viewGroup, int i) {
    LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
    View footerView = inflater.inflate(R.layout.list_footer,
        viewGroup, false);

    return new FooterViewHolder(footerView);
  }

  @Override
  protected void onBindFooterItemViewHolder(FooterViewHolder viewHolder, int i) {
    String version;
    try {
      // For example, a versionName of 2.1 gives Version 2.1; if the package lookup fails, the
      // footer shows an empty string instead.
      PackageInfo packageInfo = fragment.activity.getPackageManager().getPackageInfo(fragment.activity.getPackageName(), 0);
      version = String.format(Locale.US, "Version %s", packageInfo.versionName);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      version = "";
    }
    viewHolder.versionLabel.setText(version);
  }

  @Override
  protected int getHeaderItemCount() {
    return 0;
  }

  @Override
  protected int getFooterItemCount() {
    // Exactly one footer row follows the book rows.
    return 1;
  }

  @Override
  protected HeaderViewHolder onCreateHeaderItemViewHolder(ViewGroup viewGroup, int i) {
    // The header count is zero, so this returns no holder.
    return null;
  }

  @Override
  protected void onBindHeaderItemViewHolder(HeaderViewHolder headerViewHolder, int i) {

  }

  @Override
  protected int getContentItemCount() {
    // Positions passed to onBindContentItemViewHolder index straight into books, so the count must
    // match its size.
    return books.size();
  }

  @Override
  public void onBindContentItemViewHolder(ViewHolder holder, int position) {

    Book book = books.get(position);

    // Holders are recycled, so every visibility and text touched below is reset on each bind;
    // otherwise a view hidden for one book would stay hidden for the next.
    holder.mainHolder.setVisibility(View.VISIBLE);
    holder.titleField.setText(book.title);
    holder.descField.setText(book.description);
    holder.detailField.setText("Audio: " + book.audioDuration);

    holder.statusText.setText("");
    holder.downloadIcon.setVisibility(View.VISIBLE);
    holder.loadingView.setVisibility(View.GONE);

    // orderId must not be null here, since equals is called on it; a section header row shows only
    // the section holder.
    if (book.orderId.equals(AudiobookFragment.SECTION_HEADER)) {

      holder.sectionHolder.setVisibility(View.VISIBLE);
      holder.versionHolder.setVisibility(View.GONE);
      holder.itemHolder.setVisibility(View.GONE);

    } else {

      if (book.cover != null && !book.cover.isEmpty()) {

        String imageURL = book.cover.replace("www.staged", "www");

        Picasso.get()
            .load(imageURL)
            .placeholder(R.drawable.placeholder)
            .error(R.drawable.placeholder)
            .into(holder.imageView);

      } else {

        holder.imageView.setImageDrawable(ContextCompat.getDrawable(this.fragment.activity, R.drawable.placeholder));

      }
    }

    // set defaults
    holder.resumeHolder.setVisibility(View.GONE);
    holder.downloadView.setVisibility(View.VISIBLE);

    boolean showUpdate = book.canUpdate();
    boolean showTextUpdate = book.canUpdateText();

    // download is not complete yet
    holder.actionLabel.setText(this.fragment.activity.getString(R.string.download));
    holder.actionImage.setImageDrawable(ContextCompat.getDrawable(this.fragment.activity, R.drawable.download));

    // A null size becomes an empty label rather than the text null.
    String fileSize = book.fileSize != null ? book.fileSize : "";

    // hide the download button for downloaded books
    if (book.downloaded == 1) {
      holder.mainHolder.setVisibility(View.GONE);
      holder.downloadView.setVisibility(View.INVISIBLE);
    } else {
      holder.mainHolder.setVisibility(View.VISIBLE);
    }

    // is updatable ?
    if (book.downloaded == 1 && showUpdate) {

      holder.actionImage.setImageDrawable(ContextCompat.getDrawable(this.fragment.activity, R.drawable.update));

      // For example, a text timestamp of 200 against a book timestamp of 150 shows the text file's
      // size instead of the full size.
      if (book.textUpdatedAtIntValue() > book.updatedAtIntValue()) {
        fileSize = book.textFileSize != null ? book.textFileSize : "";
      }

      holder.actionLabel.setText(this.fragment.getString(R.string.update));
      holder.downloadView.setVisibility(View.VISIBLE);
    }

    // text is updatable ?
    if (book.currentTextUpdatedAtIntValue() > book.currentUpdatedAtIntValue() && book.downloaded == 1 && showTextUpdate) {
      holder.actionImage.setImageDrawable(ContextCompat.getDrawable(this.fragment.activity, R.drawable.update));

      // text
      if (book.currentTextUpdatedAtIntValue() > book.currentUpdatedAtIntValue()) {
        fileSize = book.textFileSize != null ? book.textFileSize : "";
      }

      holder.actionLabel.setText(this.fragment.getString(R.string.update));
      holder.downloadView.setVisibility(View.VISIBLE);
    }

    holder.sizeLabel.setText(fileSize);

    // store address
    String storeAddress = this.fragment.getActivity().getExternalFilesDir(null).toString();
    String urlText = book.textDownloadUrl;
    // getName keeps only the last path segment of the URL; a null URL gives a null name, which the
    // checks below skip.
    String fileText = FilenameUtils.getName(urlText);

    String urlString = book.downloadUrl;
    String fileName = FilenameUtils.getName(urlString);

    // Points at the text archive inside the book's numbered folder; if that file still exists, the
    // download was not yet unpacked, so resume is offered.
    String path = storeAddress + Constants.kFilePath + String.format(Locale.US, "%d/", book.bookId) + "/" + fileText;

    // check if text file has been partially downloaded and not unziped
    File partialText = new File(path);

    if (fileText != null && !fileText.equals("")) {
      if (partialText.exists()) {
        holder.resumeHolder.setVisibility(View.VISIBLE);
        holder.downloadView.setVisibility(View.VISIBLE);
      }
    }

    path = storeAddress + Constants.kFilePath + String.format(Locale.US, "%d/", book.bookId) + "/" + fileName;

    // check if audio file has been partially downloaded and not unziped
    File partial = new File(path);

    // Reset on every bind and stored on the Book itself, so it outlasts this holder; only a
    // leftover audio archive sets it, while the text archive only shows the resume area.
    books.get(position).canResume = false;

    if (fileName != null && !fileName.equals("")) {
      if (partial.exists()) {
        books.get(position).canResume = true;
        holder.resumeHolder.setVisibility(View.VISIBLE);
        holder.downloadView.setVisibility(View.VISIBLE);
      }
    }

    // set Swipe status
    boolean enabled = (book.downloaded == 1 || partial.exists() || partialText.exists());
    holder.swipeLayout.setSwipeEnabled(enabled);

    holder.itemHolder.setAlpha(1.0f);

    // Repeats the section check from above; this pass also sets the item and section holders, and
    // reloads the cover with noFade so rebinding does not flash it.
    if (book.orderId.equals(AudiobookFragment.SECTION_HEADER)) {

      holder.sectionHolder.setVisibility(View.VISIBLE);
      holder.itemHolder.setVisibility(View.GONE);
      holder.versionHolder.setVisibility(View.GONE);

    } else {

      holder.itemHolder.setVisibility(View.VISIBLE);
      holder.sectionHolder.setVisibility(View.GONE);
      holder.versionHolder.setVisibility(View.GONE);

      if (book.cover != null && !book.cover.isEmpty()) {

        String imageURL = book.cover.replace("www.staged", "www");

        Picasso.get()
            .load(imageURL)
            .noFade()
            .placeholder(R.drawable.placeholder)
            .error(R.drawable.placeholder)
            .into(holder.imageView);

      } else {

        holder.imageView.setImageDrawable(ContextCompat.getDrawable(this.fragment.activity, R.drawable.placeholder));

      }

      holder.titleField.setText(book.title);

      // The position is stored as a tag and read back when clicked, so the listener always uses
      // this holder's latest bind rather than a captured value.
      holder.imageView.setTag(position);
      holder.imageView.setOnClickListener(v -> {

        Log.d("FileDownloader", "imageView OnClick tag: " + v.getTag());

        if (!canDownload) {
          return;
        }

        fragment.itemClickHandler((int) v.getTag());

      });

      holder.downloadView.setTag(position);
      holder.downloadView.setOnClickListener(v -> {

        Log.d("FileDownloader", "imageView OnClick tag: " + v.getTag());

        if (!canDownload) {
          return;
        }

        fragment.itemClickHandler((int) v.getTag());

      });

      holder.deleteBtn.setTag(position);
      // Removes the whole book folder, marks the book not downloaded, saves it through
      // DatabaseHandler, then closes the swipe and reloads the list; inside the lambda this refers
      // to the adapter.
      holder.deleteBtn.setOnClickListener(v -> {

        String unzipLocation = fragment.activity.getExternalFilesDir(null).toString()
            + Constants.kFilePath + String.format(Locale.US, "%d/", book.bookId);

        // delete full path directory
        File contentDirectory = new File(unzipLocation);
        EpubFileUtils.deleteRecursive(contentDirectory);

        // The tag holds the position at the last bind, which indexes books before the list is
        // reloaded below.
        int index = (int) v.getTag();
        books.get(index).downloaded = 0;

        DatabaseHandler.getInstance().update(books.get(index));

        holder.swipeLayout.close();
        fragment.updateBooks();
        ListAdaptor.this.books = fragment.books;
        this.notifyDataSetChanged();
      });

      // Runs last so the download-state visuals override the defaults set above.
      this.updateView(holder, position);
    }
  }

  /**
   * Also callable from outside with a holder for a given position; a null holder does nothing.
   */
  public void updateView(ViewHolder holder, int position) {

    if (holder == null) {
      return;
    }

    Book book = books.get(position);

    // Each state sets the loading ring, status text and icon; books.get(position) must still match
    // the holder's row.
    switch (book.downloadState) {

      case STARTING:

        holder.loadingView.setVisibility(View.VISIBLE);
        holder.resumeHolder.setVisibility(View.GONE);
        holder.downloadIcon.setVisibility(View.GONE);
        holder.donutProgress.setProgress(0);
        holder.statusText.setText("starting");

        break;

      case DOWNLOADING:

        holder.resumeHolder.setVisibility(View.GONE);
        holder.loadingView.setVisibility(View.VISIBLE);
        holder.downloadIcon.setVisibility(View.GONE);
        holder.donutProgress.setProgress(book.progress);
        holder.statusText.setText(fragment.getString(R.string.loading));

        break;

      // Leaves the loading view and download icon as they were, so the ring stays up until a later
      // state replaces it.
      case CANCELLING:

        holder.resumeHolder.setVisibility(View.GONE);
        holder.donutProgress.setProgress(0);
        holder.statusText.setText("cancelling");

        break;

      case RESUMING:

        holder.resumeHolder.setVisibility(View.GONE);
        holder.loadingView.setVisibility(View.VISIBLE);
        holder.downloadIcon.setVisibility(View.GONE);
        holder.donutProgress.setProgress(0);
        holder.statusText.setText(fragment.getString(R.string.resuming));

        break;


      case EXTRACTING:

        holder.loadingView.setVisibility(View.VISIBLE);
        holder.resumeHolder.setVisibility(View.GONE);
        holder.downloadIcon.setVisibility(View.GONE);
        holder.donutProgress.setProgress(book.progress);
        holder.statusText.setText(fragment.getString(R.string.unzipping));

        break;

      // Marks the book downloaded in memory, then posts the reload so it runs after the current
      // bind pass, since RecyclerView does not accept data-set change notifications while it is
      // laying out. The posted step calls updateBooks and finishDownload, swaps in fragment.books
      // and redraws.
      case EXTRACTED:

        //update view
        holder.donutProgress.setProgress(0);
        holder.statusText.setText("");
        holder.loadingView.setVisibility(View.GONE);
        holder.resumeHolder.setVisibility(View.GONE);
        holder.downloadIcon.setVisibility(View.VISIBLE);
        books.get(position).downloaded = 1;

        fragment.listView.post(() -> {

          fragment.updateBooks();
          fragment.finishDownload();

          ListAdaptor.this.books = fragment.books;
          this.notifyDataSetChanged();

        });

        break;

      // CANCELLED falls through to NONE and gets the same idle row.
      case CANCELLED:

      case NONE:

        holder.donutProgress.setProgress(0);
        holder.statusText.setText("");
        holder.loadingView.setVisibility(View.GONE);
        holder.downloadIcon.setVisibility(View.VISIBLE);

        break;

      case FAILED:

        holder.donutProgress.setProgress(0);
        holder.statusText.setText("");
        holder.loadingView.setVisibility(View.GONE);
        holder.downloadIcon.setVisibility(View.VISIBLE);

        fragment.activity.showError(fragment.getString(R.string.error), fragment.getString(R.string.download_failed));
        // Shown once: the row looks the same as NONE, so later binds do not show the error again.
        book.downloadState = DownloadState.NONE;

        break;

      default:
        break;
    }
  }

  /**
   * Looks up every child view once per inflated row; findViewById returns null for any id missing
   * from the layout.
   */
  public static class ViewHolder extends RecyclerView.ViewHolder {

    public final TextView appVersion;
    public final ImageView imageView;
    public final TextView titleField;
    public final TextView descField;
    public final TextView detailField;
    public final TextView statusText;
    public final TextView downloadTextField;
    public final RelativeLayout loadingView;
    public final ImageView downloadIcon;
    public final RingProgressBar donutProgress;
    public final SwipeLayout swipeLayout;
    public final Button deleteBtn;
    public final LinearLayout deleteButtonHolder;
    public final RelativeLayout mainHolder;
    public final ImageView actionImage;
    public final TextView actionLabel;
    public final TextView sizeLabel;
    public final LinearLayout resumeHolder;
    public final LinearLayout downloadView;
    public final LinearLayout sectionHolder;
    public final LinearLayout versionHolder;
    public final LinearLayout itemHolder;

    public ViewHolder(View itemView) {
      super(itemView);

      swipeLayout = itemView.findViewById(R.id.swipe);
      deleteBtn = itemView.findViewById(R.id.delete);
      donutProgress = itemView.findViewById(R.id.donut_progress);
      loadingView = itemView.findViewById(R.id.loading_view);
      imageView = itemView.findViewById(R.id.imageView);
      titleField = itemView.findViewById(R.id.titleText);
      descField = itemView.findViewById(R.id.descText);
      detailField = itemView.findViewById(R.id.detailText);
      downloadIcon = itemView.findViewById(R.id.downloadIcon);
      statusText = itemView.findViewById(R.id.statusText);
      downloadTextField = itemView.findViewById(R.id.download_text);
      appVersion = itemView.findViewById(R.id.app_version);
      deleteButtonHolder = itemView.findViewById(R.id.delete_button_holder);
      mainHolder = itemView.findViewById(R.id.main_holder);
      actionImage = itemView.findViewById(R.id.action_image);
      actionLabel = itemView.findViewById(R.id.action_label);
      sizeLabel = itemView.findViewById(R.id.size_label);
      resumeHolder = itemView.findViewById(R.id.resume_holder);
      downloadView = itemView.findViewById(R.id.download_view);
      sectionHolder = itemView.findViewById(R.id.section_holder);
      versionHolder = itemView.findViewById(R.id.version_holder);
      itemHolder = itemView.findViewById(R.id.item_holder);
    }
  }

  /**
   * Holds only the version label from the footer layout, filled by onBindFooterItemViewHolder.
   */
  public static class FooterViewHolder extends RecyclerView.ViewHolder {

    public final TextView versionLabel;

    public FooterViewHolder(View itemView) {
      super(itemView);
      versionLabel = itemView.findViewById(R.id.app_version);
    }
  }

  /**
   * Holds no child views; it exists only to satisfy the adapter's header type.
   */
  public static class HeaderViewHolder extends RecyclerView.ViewHolder {
    public HeaderViewHolder(View itemView) {
      super(itemView);
    }
  }
}
