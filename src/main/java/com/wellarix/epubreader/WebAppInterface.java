/*
 * Receives calls from JavaScript running in a page's WebView and turns them into reader state:
 * heading offsets stored on table-of-contents items, load notices passed to the page fragment, and
 * on each scroll the sidebar item, window title and jump-to-chapter button matching the scroll
 * position. JavaScript interface methods run off the UI thread, so every view change is posted
 * with runOnUiThread. getTopOffset fills the scrollTop values that onScroll later compares
 * against, so the offsets must be reported before scroll events can select anything.
 */
package com.wellarix.epubreader;

import android.webkit.JavascriptInterface;

import com.wellarix.epubreader.model.SideBarItem;
import com.wellarix.epubreader.ui.ScreenSlidePageFragment;

public class WebAppInterface {

    EpubReaderActivity activity;
    ScreenSlidePageFragment fragment;

    public WebAppInterface(EpubReaderActivity activity, ScreenSlidePageFragment fragment){
        this.activity = activity;
        this.fragment = fragment;
    }

    @JavascriptInterface
    public void getCurrentPosition(int scrollTop){
        if(activity != null){
            activity.runOnUiThread(()->{
                fragment.initFirstAudioFile();
            });
        }
    }

    @JavascriptInterface
    public void getTopOffset(int offsetTop, int offsetTopOriginal, String id){
        if (activity == null){
            return;
        }
        // Only the first item whose fragment id equals id gets the offsets; if no item matches,
        // nothing changes.
        for (SideBarItem item: activity.tableOfContent.sideBarItemList){
            if(item.tocReference.getFragmentId().equals(id)){
                item.scrollTop = offsetTop;
                item.scrollTopOriginal = offsetTopOriginal;
                return;
            }
        }
    }

    @JavascriptInterface
    public void hideFragmentsDone(){
        // Hands the page-ready notice to the fragment on the UI thread.
        activity.runOnUiThread(()->{
            fragment.webViewDidLoadHandler();
        });
    }

    //When user scrolled the webview
    @JavascriptInterface
    public void onScroll(int top, int height){
        // startIndex trails the loop index so targetItem is the item before the loop item in
        // normal mode (-1 gives null on the first pass) and the loop item itself in story mode
        // (0). With offsets 100, 500, 900 and top 300, normal mode selects item 0 and story mode
        // selects item 1; with top 50, normal mode falls back to the book title.
        int startIndex = activity.storyMode() ? 0 : -1;
        SideBarItem targetItem = null;

        // Unselect selected Item
        activity.tableOfContent.selectedSideBarItem = null;

        activity.runOnUiThread(()->{
            // The scroll position is kept only when this fragment shows the activity's current
            // chapter.
            if ((activity != null)
                    && activity.currentChapter == fragment.currentPosition) {
                activity.scrollHeight = height;
                activity.scrollTop = top;
            }
        });

        // Without headings there is nothing to select, so the title reverts to the book title.
        if(fragment.tempList.size() == 0){
            activity.runOnUiThread(()->{
                if (activity == null) {
                    return;
                }
                activity.setTitle(activity.bookTitle);
            });
            return;
        }

        for(SideBarItem item: fragment.tempList){
            if (startIndex != -1) {
                targetItem = fragment.tempList.get(startIndex);
            }

            // The first heading still below the scroll position ends the search; break ensures one
            // UI update per scroll event.
            if(top < item.scrollTop){
                SideBarItem finalTargetItem = targetItem;
                activity.runOnUiThread(()->{
                    if (activity == null) {
                        return;
                    }
                    if( finalTargetItem != null ){
                        activity.tableOfContent.selectedSideBarItem = finalTargetItem;
                        String title = activity.storyMode() ? finalTargetItem.storyTitle : finalTargetItem.normalTitle;

                        // The audio and button work runs only when the title actually changes, so
                        // repeated scrolls within one section do nothing.
                        if(!activity.titleLabel.getText().equals(title)){
                            activity.setTitle(title);
                            if ((activity.player != null) && (activity.player.item != null)) {
                                // The fragment id must hold an integer after its first "-"; for
                                // example "a-42" gives audio id 42, and the parse throws
                                // otherwise.
                                int newArticleAudioId = Integer.parseInt(finalTargetItem.tocReference.getFragmentId().split("-")[1]);
                                // The button is dimmed and disabled when the player already holds
                                // this section's article.
                                if( activity.player.item.getId() == newArticleAudioId){
                                    activity.jumpToChapterHolder.setAlpha(0.5f);
                                    activity.jumpToChapterButton.setEnabled(false);
                                } else {
                                    activity.jumpToChapterHolder.setAlpha(1.0f);
                                    activity.jumpToChapterButton.setEnabled(true);
                                }
                                // The arrow points down when the playing item's id is higher than
                                // the section's, up when lower, and is left as it was when equal.
                                if(activity.player.item.id > finalTargetItem.id){
                                    activity.jumpToChapterButton.setImageResource(R.drawable.jump_to_chapter_down);
                                } else if( activity.player.item.id < finalTargetItem.id ){
                                    activity.jumpToChapterButton.setImageResource(R.drawable.jump_to_chapter_up);
                                }
                            }
                        }
                    } else {
                        activity.setTitle(activity.bookTitle);
                    }
                });
                break;
            } else if (top >= fragment.tempList.get(fragment.tempList.size() -1).scrollTop){
                targetItem = fragment.tempList.get(fragment.tempList.size() -1);
                SideBarItem finalTargetItem = targetItem;
                activity.runOnUiThread(()->{
                    if (activity == null) {
                        return;
                    }
                    activity.tableOfContent.selectedSideBarItem = finalTargetItem;
                    String title = activity.storyMode() ? finalTargetItem.storyTitle : finalTargetItem.normalTitle;
                    if(!activity.titleLabel.getText().equals(title)){
                        activity.setTitle(title);
                        if ((activity.player != null) && (activity.player.item != null)) {
                            int newArticleAudioId = Integer.parseInt(finalTargetItem.tocReference.getFragmentId().split("-")[1]);
                            if( activity.player.item.getId() == newArticleAudioId){
                                activity.jumpToChapterHolder.setAlpha(0.5f);
                                activity.jumpToChapterButton.setEnabled(false);
                            } else {
                                activity.jumpToChapterHolder.setAlpha(1.0f);
                                activity.jumpToChapterButton.setEnabled(true);
                            }
                            if(activity.player.item.id > finalTargetItem.id){
                                activity.jumpToChapterButton.setImageResource(R.drawable.jump_to_chapter_down);
                            } else if( activity.player.item.id < finalTargetItem.id ){
                                activity.jumpToChapterButton.setImageResource(R.drawable.jump_to_chapter_up);
                            }
                        }
                    }
                });
                break;
            }
            startIndex++;
        }
    }
}
