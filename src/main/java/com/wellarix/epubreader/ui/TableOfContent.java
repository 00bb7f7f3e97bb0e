/*
 * Builds and drives the reader's side-panel table of contents as a custom view, from the book's
 * TOC tree and the audio XML item list. createSidebarList inflates one row per TOC entry (up to
 * three levels), merges audio metadata into SideBarItem objects, and in story mode keeps only
 * story-tagged rows while collecting the pages that make up the story pager. Each shown row is
 * tagged "fragmentId;;resourceId"; onClick parses that tag to start audio, set the title and jump
 * the pager, and checkSideBarAudioIconStatus and selectItem find rows again by the same tag. The
 * two mode buttons flip the saved story-mode preference and have the activity rebuild its adapter.
 */
package com.wellarix.epubreader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellarix.epubreader.EpubReaderActivity;
import com.wellarix.epubreader.R;
import com.wellarix.epubreader.model.AudioItem;
import com.wellarix.epubreader.model.SideBarItem;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.TOCReference;

public class TableOfContent extends LinearLayout implements View.OnClickListener {
    /**
     * Pages of the story pager, indexed by pager position; rebuilt by createSidebarList and read
     * by onClick when the activity is in story mode.
     */
    public List<Resource> storyResources = new ArrayList<>();
    /**
     * One entry per row actually added to the menu, in display order, so every entry has a view
     * findable by its "fragmentId;;resourceId" tag.
     */
    public List<SideBarItem> sideBarItemList = new ArrayList<>();
    /**
     * In story mode, items flagged story or skip, including skip-only items whose rows are not
     * shown.
     */
    public List<SideBarItem> storySideBarItemList = new ArrayList<>();
    /**
     * Set by onClick just before the pager jumps and cleared by ViewpagerAdapter.getItem when it
     * next creates a page.
     */
    public boolean sidePanelItemClicked2 = false;
    public boolean sidePanelItemClicked = false;
    public boolean storyModeAvailable = false;
    /**
     * Row last chosen in the panel; selectItem highlights rows whose id matches it and does
     * nothing while it is null.
     */
    public SideBarItem selectedSideBarItem = null;
    EpubReaderActivity activity;
    LinearLayout sidebarMenu, storyMenu;
    TextView storyNormalMode, storyOnlyMode;
    ScrollView sidebarMenuScroll;
    View view;

    public TableOfContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TableOfContent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The hosting context must be an EpubReaderActivity, otherwise this cast throws while the
        // view is being inflated.
        activity = (EpubReaderActivity) getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // Attaches the inflated layout to this LinearLayout, so the child lookups below search
            // inside this view.
            view = inflater.inflate(R.layout.table_of_content, this, true);
            sidebarMenu = view.findViewById(R.id.main_drawer_view);
            sidebarMenuScroll = view.findViewById(R.id.main_drawer_scroll);
            storyMenu = view.findViewById(R.id.story_mode_menu);
            storyNormalMode = view.findViewById(R.id.normal_mode);
            storyOnlyMode = view.findViewById(R.id.story_only_mode);
            storyNormalMode.setOnClickListener(this);
            storyOnlyMode.setOnClickListener(this);
        }
    }

    /**
     * Handles three kinds of clicks by tag: the two mode buttons, which return early, and menu
     * rows, whose tag carries the fragment and resource ids.
     */
    @Override
    public void onClick(View v) {
        // The indicator lives in the activity layout, not in this view, so it is looked up there
        // on each click.
        RelativeLayout storyModeIndicator = activity.findViewById(R.id.story_mode_indicator);
        activity.isViewPagerDragged = false;
        if (v.getTag().toString().equals("normal_mode")) {
            // Switching to normal mode is a no-op when the saved preference already says normal
            // mode.
            if (!activity.sharedPreferenceHelper.getStoryMode())
                return;
            storyNormalMode.setBackground(getResources().getDrawable(R.drawable.story_mode_button_bg));
            storyOnlyMode.setBackground(null);
            storyModeIndicator.setVisibility(View.GONE);
            storyModeIndicator.setVisibility(GONE);
            storyOnlyMode.setBackground(null);
            storyNormalMode.setBackground(getResources().getDrawable(R.drawable.story_mode_button_bg));
            // The transcript position is saved before the preference flips, so it is stored under
            // the mode being left; resetSettings and createAdaptor then rebuild the pager for the
            // new mode.
            activity.saveTranscriptPosition();
            activity.sharedPreferenceHelper.setStoryMode(false);
            activity.resetSettings();
            activity.createAdaptor();
            activity.mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("ui_action")
                    .setAction("button_press")
                    .setLabel("Story Mode Off").build());
            return;
        } else if (v.getTag().toString().equals("story_only_mode")) {
            // Mirror of the normal-mode branch: returns when story mode is already saved,
            // otherwise ends with story_only_mode highlighted and the indicator visible.
            if (activity.sharedPreferenceHelper.getStoryMode())
                return;
            storyNormalMode.setBackground(getResources().getDrawable(R.drawable.story_mode_button_bg));
            storyOnlyMode.setBackground(null);
            storyModeIndicator.setVisibility(View.GONE);
            storyModeIndicator.setVisibility(VISIBLE);
            storyOnlyMode.setBackground(getResources().getDrawable(R.drawable.story_mode_button_bg));
            storyNormalMode.setBackground(null);
            activity.saveTranscriptPosition();
            activity.sharedPreferenceHelper.setStoryMode(true);
            activity.resetSettings();
            activity.createAdaptor();
            activity.mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("ui_action")
                    .setAction("button_press")
                    .setLabel("Story Mode On").build());
            return;
        }
        // Row tags are built in createSidebarList as "fragmentId;;resourceId", e.g. "ch-4;;item7"
        // gives idref "ch-4" and href "item7".
        String tagData[] = (v.getTag().toString()).split(";;");
        String idref = tagData[0];
        String href = tagData[1];
        // Audio items for the current mode; a matching row's fragment-id number is compared with
        // each item's id to pick what to play.
        ArrayList<AudioItem> audioItems = activity.audioXmlHelper.getItemsList(activity.storyMode());
        // The labeled block lets a successful playAudio call leave both nested loops at once.
        end:
        {
            for (SideBarItem sideBarItem : sideBarItemList) {
                // Only the first row whose fragment id equals idref and that has audio or is
                // marked skip is considered; the break below ends the search even if no audio item
                // matches.
                if ((sideBarItem.hasAudio || sideBarItem.skip) && sideBarItem.tocReference.getFragmentId().equals(idref)) {
                    int i = 0;
                    int itemId;
                    boolean playAudio;
                    for (AudioItem audioItem : audioItems) {
                        i++;
                        // Fragment ids must hold an integer after the first hyphen, e.g. "ch-12"
                        // gives 12, or the split or parseInt throws.
                        String id = sideBarItem.tocReference.getFragmentId().split("-")[1];
                        itemId = Integer.parseInt(id);
                        if (audioItem.getId() == itemId) {
                            // playAudio is true when there is no player instance or it is not
                            // currently playing.
                            playAudio = !(activity.player.mPlayer != null && activity.player.mPlayer.isPlaying());
                            if (sideBarItem.skip && i <= audioItems.size()) {
                                // i counts matched positions from 1, so get(i) is the item after
                                // the match, e.g. a match at index 2 gives i = 3 and plays item 3;
                                // a skipped last item plays nothing.
                                if (audioItems.size() > i) {
                                    // skipped items play the audio item that follows them
                                    AudioItem skippedClickedItem = audioItems.get(i);
                                    activity.player.playAudio(skippedClickedItem, playAudio);
                                }
                            } else {
                                activity.player.playAudio(audioItem, playAudio);
                            }
                            break end;
                        }
                    }
                    break;
                }
            }
        }
        // Second pass over the rows, independent of audio, to set the selection, the title bar and
        // the analytics event for the clicked entry.
        for (SideBarItem item : sideBarItemList) {
            if (item.tocReference.getFragmentId().equals(idref)) {
                // Assigned through the activity's tableOfContent reference, then read back below
                // through this view's own field.
                activity.tableOfContent.selectedSideBarItem = item;
                String title;

                if (activity.storyMode()) {
                    title = selectedSideBarItem.storyTitle;
                } else {
                    title = selectedSideBarItem.normalTitle;
                }
                // The title is only pushed when it differs from the label's current text.
                if (!activity.titleLabel.getText().equals(title))
                    activity.setTitle(title);

                activity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("button_press")
                        .setLabel(
                                String.format(Locale.US, "Side Panel: %s", item.tocReference.getTitle())
                        )
                        .build());
                break;
            }
        }
        activity.drawer.closeDrawer(Gravity.START);
        // Story mode pages come from storyResources, normal mode pages from the spine, and the
        // count comes from the matching static page total.
        int pgLength = activity.storyMode() ? EpubReaderActivity.STORY_NUM_PAGES : EpubReaderActivity.NUM_PAGES;
        // Finds the first pager page whose resource id equals the row's href; if none matches, the
        // drawer is closed but the pager stays where it was.
        for (int i = 0; i < pgLength; i++) {
            Resource resource = activity.storyMode() ? storyResources.get(i) : activity.spine.getResource(i);
            if (resource.getId().equals(href)) {

                // Both flags are raised before setCurrentItem so code reacting to the page change
                // can tell the move came from the side panel.
                sidePanelItemClicked = true;
                sidePanelItemClicked2 = true;
                activity.mPager.setCurrentItem(i);

                // The adapter's array holds a fragment only once getItem has created it for this
                // position; when it is null no script is queued.
                ScreenSlidePageFragment fragment = activity.mPagerAdapter.list[i];
                if (fragment != null && !activity.storyMode()) {
                    // Normal mode scrolls the page to the clicked entry's anchor; story mode pages
                    // start from the top instead.
                    fragment.addToQueue(String.format(Locale.US, "javascript:scrollIntoView('%s'); ", idref));
                }

                if (fragment != null && activity.storyMode()) {
                    fragment.addToQueue("javascript:window.scrollTo(0,0);");
                }

                break;
            }
        }
    }

    /**
     * Rebuilds the whole menu and its item lists; it returns without changes until the activity
     * and its audio helper exist, and also fills in each audio item's page position and sets the
     * story-mode UI state.
     */
    public void createSidebarList() {
        if (activity == null || activity.audioXmlHelper == null)
            return;
        // Counts story-tagged items in the list fetched with true; one or more makes the
        // story-mode switch visible at the end.
        ArrayList<AudioItem> audioItemList = activity.audioXmlHelper.getItemsList(true);
        ArrayList<AudioItem> audioItems;
        int storyTaggedItems = 0;
        for (int i = 0; i < audioItemList.size(); i++) {
            if (audioItemList.get(i).storyMode)
                storyTaggedItems++;
        }

        storyModeAvailable = (storyTaggedItems > 0);
        audioItems = activity.audioXmlHelper.getItemsList(activity.storyMode());
        // The three lists are replaced with new instances rather than cleared, so callers holding
        // an earlier list keep its old contents.
        sidebarMenu.removeAllViews();
        sideBarItemList = new ArrayList<>();
        storyResources = new ArrayList<>();
        storySideBarItemList = new ArrayList<>();

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Starts at 1 and advances only when a row is shown, so wrapper tags run "sideBarItem1",
        // "sideBarItem2"… without gaps; a hidden row's story-icon tag carries the number the next
        // shown row will get.
        int sideBarIndex = 1;
        for (TOCReference tocReference : activity.book.getTableOfContents().getTocReferences()) {
            // Rows are inflated detached and only added to sidebarMenu when shown.
            View menuView = inflater.inflate(R.layout.sidebar_menu_item, null);
            ImageView storyModeIcon = menuView.findViewById(R.id.story_icon);
            storyModeIcon.setVisibility(GONE);

            TextView tv = menuView.findViewById(R.id.sidebar_title);
            tv.setText(tocReference.getTitle());

            TextView tvsub = menuView.findViewById(R.id.sidebar_sub_title);
            tvsub.setVisibility(GONE);

            TextView tvsubsub = menuView.findViewById(R.id.sidebar_sub_sub_title);
            tvsubsub.setVisibility(GONE);

            ImageView ic = menuView.findViewById(R.id.audi_icon);
            ic.setTag("audio-icon" + tocReference.getTitle());
            storyModeIcon.setTag("story-icon"+sideBarIndex);
            String itemId = tocReference.getFragmentId();
            // Same numeric id rule as in onClick, e.g. fragment id "ch-3" gives id 3.
            String ch = itemId.split("-")[1];
            int id = Integer.parseInt(ch);
            SideBarItem sideBarItem = new SideBarItem(tocReference, id);
            // Only the first audio item with the same id is applied; the loop breaks after it even
            // when its audio name is null.
            for (AudioItem audioItem : audioItems) {
                if (audioItem.getId() != id)
                    continue;
                if (audioItem.getAudioName() != null) {
                    // An audio name without ".mp3" (any case) hides the row's audio icon and
                    // clears hasAudio.
                    if (!audioItem.getAudioName().toLowerCase().contains(".mp3")) {
                        ImageView img = menuView.findViewById(R.id.audi_icon);
                        img.setVisibility(GONE);
                        sideBarItem.hasAudio = false;
                    }
                    sideBarItem.skip = audioItem.skip;
                    sideBarItem.story = audioItem.storyMode;
                    // Both titles default to the TOC title; non-empty audio XML titles override them
                    sideBarItem.normalTitle = sideBarItem.tocReference.getTitle();
                    sideBarItem.storyTitle = sideBarItem.tocReference.getTitle();
                    // A non-empty normal-mode title replaces the row text; a story-mode title then
                    // overrides it on screen only while the activity is in story mode.
                    if (!audioItem.getNormalModeTitle().equals("")) {
                        sideBarItem.normalTitle = audioItem.getNormalModeTitle();
                        tv.setText(audioItem.getNormalModeTitle());
                    }
                    if (audioItem.getStoryModeTitle().length()>0) {
                        sideBarItem.storyTitle = audioItem.getStoryModeTitle();
                        if (activity.storyMode())
                            tv.setText(audioItem.getStoryModeTitle());
                    }
                    // In story mode, a story-tagged item adds its entry's resource once, so the
                    // story pager keeps TOC order without duplicates.
                    if (activity.storyMode())
                        if(audioItem.storyMode)
                            if (!storyResources.contains(tocReference.getResource()))
                                storyResources.add(tocReference.getResource());
                }
                break;
            }
            // In normal mode every entry is shown; in story mode only story-tagged entries are.
            boolean show = true;
            if (activity.storyMode())
                if (!sideBarItem.story)
                    show = false;
            if (show) {
                sidebarMenu.addView(menuView);
                // The tag is set only on shown rows, which keeps sideBarItemList and the taggable
                // views in one-to-one correspondence for the lookups elsewhere.
                menuView.setTag((String.format("%s;;%s", tocReference.getFragmentId(), tocReference.getResourceId())));
                menuView.setOnClickListener(this);
                sideBarItemList.add(sideBarItem);
                LinearLayout wrapper = menuView.findViewById(R.id.sidebar_menu_item_wrapper);
                wrapper.setTag("sideBarItem" + sideBarIndex);
                sideBarIndex++;
            }
            if (sideBarItem.story)
                storyModeIcon.setVisibility(VISIBLE);
            // Skip items enter storySideBarItemList even though they are hidden when not also
            // story-tagged.
            if (activity.storyMode() && (sideBarItem.story || sideBarItem.skip)) {
                storySideBarItemList.add(sideBarItem);
                storyModeIcon.setVisibility(VISIBLE);
            }
            // Second level: same steps as the top level, but the text goes in the sub-title view
            // and the title view is hidden.
            for (TOCReference tocSubReference : tocReference.getChildren()) {
                View menuSubView = inflater.inflate(R.layout.sidebar_menu_item, null);
                ImageView storyModeSubIcon = menuSubView.findViewById(R.id.story_icon);
                storyModeSubIcon.setVisibility(View.GONE);
                storyModeSubIcon.setTag("story-icon"+sideBarIndex);
                TextView subtv = menuSubView.findViewById(R.id.sidebar_sub_title);
                subtv.setText(tocSubReference.getTitle());

                tv = menuSubView.findViewById(R.id.sidebar_title);
                tv.setVisibility(GONE);

                tvsubsub = menuSubView.findViewById(R.id.sidebar_sub_sub_title);
                tvsubsub.setVisibility(GONE);

                ImageView ico = menuSubView.findViewById(R.id.audi_icon);
                ico.setTag("audio-icon" + tocSubReference.getTitle());
                String sublId = tocSubReference.getFragmentId();
                String subch = sublId.split("-")[1];
                // Same hyphen-and-integer rule as for the parent, e.g. "sec-15" gives 15.
                int subId = Integer.parseInt(subch);
                SideBarItem sideBarSubItem = new SideBarItem(tocSubReference, subId);

                for (AudioItem audioItem : audioItems) {
                    if (audioItem.getId() != subId) {
                        continue;
                    }
                    if (audioItem.getAudioName() != null) {
                        if (!audioItem.getAudioName().toLowerCase().contains(".mp3")) {
                            ImageView img = menuSubView.findViewById(R.id.audi_icon);
                            img.setVisibility(GONE);
                            sideBarSubItem.hasAudio = false;
                        }
                        sideBarSubItem.skip = audioItem.skip;
                        sideBarSubItem.story = audioItem.storyMode;
                        // Both titles default to the TOC title; non-empty audio XML titles override them
                        sideBarSubItem.normalTitle = sideBarSubItem.tocReference.getTitle();
                        sideBarSubItem.storyTitle = sideBarSubItem.tocReference.getTitle();
                        if (!audioItem.getNormalModeTitle().equals("")) {
                            sideBarSubItem.normalTitle = audioItem.getNormalModeTitle();
                            subtv.setText(audioItem.getNormalModeTitle());
                        }
                        if (audioItem.getStoryModeTitle().length()>0) {
                            sideBarSubItem.storyTitle = audioItem.getStoryModeTitle();
                            if (activity.storyMode())
                                subtv.setText(audioItem.getStoryModeTitle());
                        }
                        // Story-tagged children add the top-level entry's resource, not their own,
                        // so a chapter's children share its story page.
                        if (activity.storyMode())
                            if(audioItem.storyMode)
                                if (!storyResources.contains(tocReference.getResource()))
                                    storyResources.add(tocReference.getResource());
                    }
                    break;
                }
                show = true;
                if (activity.storyMode())
                    if (!sideBarSubItem.story)
                        show = false;
                if (show) {
                    sidebarMenu.addView(menuSubView);
                    menuSubView.setTag((String.format("%s;;%s", tocSubReference.getFragmentId(), tocSubReference.getResourceId())));
                    menuSubView.setOnClickListener(this);
                    sideBarItemList.add(sideBarSubItem);
                    LinearLayout subWrapper = menuSubView.findViewById(R.id.sidebar_menu_item_wrapper);
                    subWrapper.setTag("sideBarItem" + sideBarIndex);
                    sideBarIndex++;
                }
                if (sideBarSubItem.story) {
                    storyModeSubIcon.setVisibility(VISIBLE);
                    // When the story icon is shown, the sub-title loses its left padding; top,
                    // right and bottom padding are kept.
                    subtv.setPadding(0, subtv.getPaddingTop(), subtv.getPaddingRight(), subtv.getPaddingBottom());
                }
                if (activity.storyMode() && (sideBarSubItem.story || sideBarSubItem.skip)){
                    storySideBarItemList.add(sideBarSubItem);
                    storyModeSubIcon.setVisibility(VISIBLE);
                    subtv.setPadding(0, subtv.getPaddingTop(), subtv.getPaddingRight(), subtv.getPaddingBottom());
                }
                // Third level repeats the same steps using the sub-sub-title view.
                for (TOCReference tocSubSubReference : tocSubReference.getChildren()) {
                    View menuSubSub = inflater.inflate(R.layout.sidebar_menu_item, null);
                    ImageView storyModeSubSubIcon = menuSubSub.findViewById(R.id.story_icon);
                    storyModeSubSubIcon.setVisibility(GONE);
                    storyModeSubSubIcon.setTag("story-icon"+sideBarIndex);
                    TextView subsubtv = menuSubSub.findViewById(R.id.sidebar_sub_sub_title);
                    subsubtv.setText(tocSubSubReference.getTitle());
                    menuSubSub.findViewById(R.id.audi_icon).setTag("audio-icon" + tocSubSubReference.getTitle());

                    TextView tv3 = menuSubSub.findViewById(R.id.sidebar_title);
                    tv3.setVisibility(GONE);

                    TextView tvsub2 = menuSubSub.findViewById(R.id.sidebar_sub_title);
                    tvsub2.setVisibility(GONE);

                    String sublId2 = tocSubSubReference.getFragmentId();
                    String subch2 = sublId2.split("-")[1];
                    int subsubId = Integer.parseInt(subch2);
                    SideBarItem sideBarSubSubItem = new SideBarItem(tocSubSubReference, subsubId);

                    for (AudioItem audioItem : audioItems) {
                        if (audioItem.getId() != subsubId) {
                            continue;
                        }
                        if (audioItem.getAudioName() != null) {
                            if (!audioItem.getAudioName().toLowerCase().contains(".mp3")) {
                                ImageView img = menuSubSub.findViewById(R.id.audi_icon);
                                img.setVisibility(GONE);
                                sideBarSubSubItem.hasAudio = false;
                            }
                            sideBarSubSubItem.skip = audioItem.skip;
                            sideBarSubSubItem.story = audioItem.storyMode;
                            // Both titles default to the TOC title; non-empty audio XML titles override them
                            sideBarSubSubItem.normalTitle = sideBarSubSubItem.tocReference.getTitle();
                            sideBarSubSubItem.storyTitle = sideBarSubSubItem.tocReference.getTitle();
                            if (!audioItem.getNormalModeTitle().equals("")) {
                                sideBarSubSubItem.normalTitle = audioItem.getNormalModeTitle();
                                subsubtv.setText(audioItem.getNormalModeTitle());
                            }
                            if (audioItem.getStoryModeTitle().length()>0) {
                                sideBarSubSubItem.storyTitle = audioItem.getStoryModeTitle();
                                if (activity.storyMode())
                                    subsubtv.setText(audioItem.getStoryModeTitle());
                            }
                            // Like the second level, this adds the top-level entry's resource to
                            // storyResources.
                            if (activity.storyMode())
                                if(audioItem.storyMode)
                                    if (!storyResources.contains(tocReference.getResource()))
                                        storyResources.add(tocReference.getResource());
                        }
                        break;
                    }
                    show = true;
                    if (activity.storyMode())
                        if (!sideBarSubSubItem.story)
                            show = false;
                    if (show){
                        sidebarMenu.addView(menuSubSub);
                        menuSubSub.setTag((String.format("%s;;%s", tocSubSubReference.getFragmentId(), tocSubSubReference.getResourceId())));
                        menuSubSub.setOnClickListener(this);
                        sideBarItemList.add(sideBarSubSubItem);
                        LinearLayout subSubwrapper = menuSubSub.findViewById(R.id.sidebar_menu_item_wrapper);
                        subSubwrapper.setTag("sideBarItem" + sideBarIndex);
                        sideBarIndex++;
                    }
                    if (sideBarSubSubItem.story){
                        storyModeSubSubIcon.setVisibility(VISIBLE);
                    }
                    if (activity.storyMode() && (sideBarSubSubItem.story || sideBarSubSubItem.skip)){
                        storySideBarItemList.add(sideBarSubSubItem);
                        storyModeSubSubIcon.setVisibility(VISIBLE);
                    }
                }
            }
        }
        //adding story mode
        if(activity.storyMode())
            EpubReaderActivity.STORY_NUM_PAGES = storyResources.size();

        int pgLength = activity.storyMode() ? EpubReaderActivity.STORY_NUM_PAGES : EpubReaderActivity.NUM_PAGES;
        // For every shown item and every audio item with its id, records the fragment id, resource
        // id and the pager position of the page holding that resource, e.g. a resource at spine
        // index 5 sets fragmentPosition 5.
        for (SideBarItem sideBarItemLoop : sideBarItemList) {
            for (int j = 0; j < audioItems.size(); j++) {
                AudioItem audioItem = audioItems.get(j);
                if (audioItem.id == sideBarItemLoop.id) {
                    // In story mode the position indexes storyResources, so it only matches pages
                    // that were collected above.
                    for (int i = 0; i < pgLength; i++) {
                        Resource resource = activity.storyMode() ? storyResources.get(i) : activity.spine.getResource(i);
                        if (resource.getId().equals(sideBarItemLoop.tocReference.getResourceId())) {
                            audioItem.fragmentId = sideBarItemLoop.tocReference.getFragmentId();
                            audioItem.href = sideBarItemLoop.tocReference.getResourceId();
                            audioItem.fragmentPosition = i;
                            break;
                        }
                    }
                }
            }
        }
        activity.player.setPath(activity.basePath);

        //START SIDEBAR MENU STORY MODE UI INITIALIZATION
        RelativeLayout storyModeIndicator = activity.findViewById(R.id.story_mode_indicator);
        // Both controls start hidden; the switch appears only when story-tagged items exist, and
        // the indicator and highlighted button follow the saved preference.
        storyMenu.setVisibility(GONE);
        storyModeIndicator.setVisibility(GONE);
        if (storyModeAvailable) {
            storyMenu.setVisibility(View.VISIBLE);
            storyNormalMode.setBackground(getResources().getDrawable(R.drawable.story_mode_button_bg));
            storyOnlyMode.setBackground(null);
            if (activity.sharedPreferenceHelper.getStoryMode()) {
                storyModeIndicator.setVisibility(VISIBLE);
                storyNormalMode.setBackground(null);
                storyOnlyMode.setBackground(getResources().getDrawable(R.drawable.story_mode_button_bg));
            }
        }
        //END SIDEBAR MENU STORY MODE UI INITIALIZATION
    }

    /**
     * Resets every row's audio icon to available, then marks rows whose id equals the given id as
     * playing; each list item must still have its tagged row in sidebarMenu.
     */
    public void checkSideBarAudioIconStatus(int selectedSideBarItemId) {
        for (SideBarItem sideBarItemLoop : sideBarItemList) {
            View v = sidebarMenu.findViewWithTag(sideBarItemLoop.tocReference.getFragmentId() + ";;" + sideBarItemLoop.tocReference.getResourceId());
            ImageView img = v.findViewById(R.id.audi_icon);
            img.setImageResource(R.drawable.audio_available);
            if (sideBarItemLoop.id == selectedSideBarItemId) {
                Float itemPosition = v.getY() - (sidebarMenuScroll.getHeight() / 2);
                img = v.findViewById(R.id.audi_icon);
                img.setImageResource(R.drawable.audio_playing);
            }
        }
    }

    /**
     * Resets all three labels of every row to black, then highlights rows matching the selected id
     * and scrolls so that row's top sits at mid-height, e.g. y 900 and height 600 scroll to 600.
     */
    public void selectItem() {
        if (selectedSideBarItem == null)
            return;
        for (SideBarItem sideBarItemLoop : sideBarItemList) {
            View v = sidebarMenu.findViewWithTag(sideBarItemLoop.tocReference.getFragmentId() + ";;" + sideBarItemLoop.tocReference.getResourceId());
            TextView tv = v.findViewById(R.id.sidebar_title);
            TextView tv2 = v.findViewById(R.id.sidebar_sub_title);
            TextView tv3 = v.findViewById(R.id.sidebar_sub_sub_title);
            tv.setTextColor(activity.getResources().getColor(R.color.black));
            tv2.setTextColor(activity.getResources().getColor(R.color.black));
            tv3.setTextColor(activity.getResources().getColor(R.color.black));
            if (selectedSideBarItem != null){
                if(sideBarItemLoop.id == selectedSideBarItem.id){
                    Float y = v.getY();
                    Float itemPosition = y - (sidebarMenuScroll.getHeight() / 2);
                    // getY is relative to the row's parent, and the half-height uses integer
                    // division before the subtraction.
                    sidebarMenuScroll.scrollTo(0, itemPosition.intValue());
                    tv.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                    tv2.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                    tv3.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                }
            }
        }
    }
}
