/*
 * Gives typed access to the content_article_reader layout, which combines two custom views,
 * ArticleAudioPlayer and ObservableWebView, with a RelativeLayout layer. bind looks up
 * article_audio_player, then article_webview, takes contentArticleReader from the root itself, and
 * then looks up setting_bg_layer. Any missing id aborts with a NullPointerException naming it.
 */
package com.wellarix.epubreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wellarix.epubreader.R;
import com.wellarix.epubreader.ui.ArticleAudioPlayer;
import com.wellarix.epubreader.ui.ObservableWebView;

public final class ContentArticleReaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Found by id and assigned to the project's own view class. The view under this id must be an
   * ArticleAudioPlayer, or the assignment fails with ClassCastException.
   */
  @NonNull
  public final ArticleAudioPlayer articleAudioPlayer;

  @NonNull
  public final ObservableWebView articleWebview;

  /**
   * The root itself, so contentArticleReader and getRoot() refer to one object.
   */
  @NonNull
  public final RelativeLayout contentArticleReader;

  @NonNull
  public final RelativeLayout settingBgLayer;

  private ContentArticleReaderBinding(@NonNull RelativeLayout rootView,
      @NonNull ArticleAudioPlayer articleAudioPlayer, @NonNull ObservableWebView articleWebview,
      @NonNull RelativeLayout contentArticleReader, @NonNull RelativeLayout settingBgLayer) {
    this.rootView = rootView;
    this.articleAudioPlayer = articleAudioPlayer;
    this.articleWebview = articleWebview;
    this.contentArticleReader = contentArticleReader;
    this.settingBgLayer = settingBgLayer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentArticleReaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent lends layout params to the new root. Attaching is a separate addView step, which
   * needs a non-null parent when attachToParent is true.
   */
  @NonNull
  public static ContentArticleReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_article_reader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentArticleReaderBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.article_audio_player;
      ArticleAudioPlayer articleAudioPlayer = ViewBindings.findChildViewById(rootView, id);
      if (articleAudioPlayer == null) {
        break missingId;
      }

      id = R.id.article_webview;
      ObservableWebView articleWebview = ViewBindings.findChildViewById(rootView, id);
      if (articleWebview == null) {
        break missingId;
      }

      // Taken by cast rather than by lookup because it is the root. This step cannot break out, so
      // placing it between lookups does not change which id an error names.
      RelativeLayout contentArticleReader = (RelativeLayout) rootView;

      id = R.id.setting_bg_layer;
      RelativeLayout settingBgLayer = ViewBindings.findChildViewById(rootView, id);
      if (settingBgLayer == null) {
        break missingId;
      }

      return new ContentArticleReaderBinding((RelativeLayout) rootView, articleAudioPlayer,
          articleWebview, contentArticleReader, settingBgLayer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
