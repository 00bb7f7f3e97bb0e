/*
 * Builds and drives a side-drawer list of the reading activity's table-of-contents entries.
 * createSidebarList inflates one row per entry in the activity's tocItems and tags each row with
 * its document id. Tapping a row queues a JavaScript scroll to that id, closes the drawer and
 * sends an analytics event. selectItem recolours the rows and scrolls the list so the current row
 * sits in the middle. The list, drawer, tracker and script queue all belong to the hosting
 * activity, which each method reads.
 */
package com.wellarix.epubreader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellarix.epubreader.ArticleReaderActivity;
import com.wellarix.epubreader.R;
import com.wellarix.epubreader.model.MagazineTOCItem;
import com.google.android.gms.analytics.HitBuilders;

import java.util.Locale;
import java.util.Objects;

/**
 * Must be inflated inside an ArticleReaderActivity, because init casts its context to that class;
 * any other host throws ClassCastException.
 */
public class ArticleTableOfContent extends LinearLayout implements View.OnClickListener{
    ArticleReaderActivity activity;
    LinearLayout sidebarMenu;
    ScrollView sidebarMenuScroll;
    View view;

    public ArticleTableOfContent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ArticleTableOfContent(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context);
    }

    private void init(Context context) {
        activity = (ArticleReaderActivity) getContext();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        if( inflater != null ) {
            // The layout is attached to this LinearLayout as root; if no inflater is returned,
            // every view field stays null.
            view = inflater.inflate(R.layout.article_table_of_content, this, true);
            sidebarMenu = view.findViewById(R.id.main_drawer_view);
            sidebarMenuScroll = view.findViewById(R.id.main_drawer_scroll);
        }
    }

    @Override
    public void onClick(View v) {
        String docId = v.getTag().toString();
        // The id goes inside single quotes, e.g. id ch3 queues javascript:scrollToView('ch3'); for
        // the activity to run.
        activity.addToQueue(String.format(Locale.US, "javascript:scrollToView('%s'); ", docId));
        activity.saveTranscriptPosition();

        // close the drawer after a chapter is selected
        activity.drawer.closeDrawer(Gravity.START);

        // This search only supplies the analytics label; the scroll is already queued whether or
        // not an entry matches, and the loop stops at the first entry with that id.
        for (int i = 0; i < activity.tocItems.size(); i++) {
            MagazineTOCItem item = activity.tocItems.get(i);

            if (item.documentId.equals(docId)) {

                // track the side panel selection
                activity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("button_press")
                        .setLabel(String.format(Locale.US, "[mag] Side Panel: %s", item.title))
                        .build());

                break;
            }
        }
    }

    public void selectItem(String itemId) {

        // Every row found by tag is reset to black, then only the row whose id equals itemId is
        // coloured and scrolled to; rows not yet built by createSidebarList are skipped, and a
        // null itemId leaves all rows black.
        for (int i = 0; i < activity.tocItems.size(); i++) {
            MagazineTOCItem item = activity.tocItems.get(i);
            View v = sidebarMenu.findViewWithTag(item.documentId);

            if (v != null) {
                TextView title = v.findViewById(R.id.sidebar_title);
                TextView subtitle = v.findViewById(R.id.sidebar_sub_title);
                TextView subsubtitle = v.findViewById(R.id.sidebar_sub_sub_title);

                title.setTextColor(activity.getResources().getColor(R.color.black));
                subtitle.setTextColor(activity.getResources().getColor(R.color.black));
                subsubtitle.setTextColor(activity.getResources().getColor(R.color.black));

                if (Objects.equals(item.documentId, itemId)) {
                    // Subtracting half the scroll view's height puts the row's top at mid-view,
                    // e.g. a row at y 900 in a 600-pixel view scrolls to 600, so the row shows 300
                    // pixels down.
                    Float scrollPosition = v.getY() - sidebarMenuScroll.getHeight() / 2;
                    sidebarMenuScroll.scrollTo(0, scrollPosition.intValue());

                    title.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                    subtitle.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                    subsubtitle.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                }
            }
        }
    }

    public void createSidebarList() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        for (int i = 0; i < activity.tocItems.size(); i++) {
            MagazineTOCItem item = activity.tocItems.get(i);

            //1. create the view for this section
            View sidebarView = inflater.inflate( R.layout.sidebar_menu_item, null );

            //2. set the item properties
            //story icon
            sidebarView.findViewById(R.id.story_icon).setVisibility(View.GONE);

            //audio icon
            sidebarView.findViewById(R.id.audi_icon).setVisibility(View.GONE);


            TextView title = sidebarView.findViewById(R.id.sidebar_title);
            TextView subTitle = sidebarView.findViewById(R.id.sidebar_sub_title);
            TextView subSubTitle = sidebarView.findViewById(R.id.sidebar_sub_sub_title);

            // All three lines get the same title and start hidden; the level check below reveals
            // just one, and a level outside 0 to 2 leaves the row with no visible text.
            title.setText(item.title);
            subTitle.setText(item.title);
            subSubTitle.setText(item.title);

            title.setVisibility(View.GONE);
            subTitle.setVisibility(View.GONE);
            subSubTitle.setVisibility(View.GONE);

            //3. add the view to the sidebar list
            sidebarMenu.addView(sidebarView);
            sidebarView.setTag(item.documentId);
            sidebarView.setOnClickListener(this);

            if (item.level == 0) {
                title.setVisibility(View.VISIBLE);
            } else if (item.level == 1) {
                subTitle.setVisibility(View.VISIBLE);
            } else if (item.level == 2) {
                subSubTitle.setVisibility(View.VISIBLE);
            }
        }
    }
}
