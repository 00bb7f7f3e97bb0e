/*
 * Shows a step-by-step coach-mark overlay on the reader screen: a hole cut around one of the host
 * activity's buttons, a pointing hand and a text box beside it. The step on screen is picked by
 * the onboarding counter kept in the activity's sharedPreferenceHelper, which is used directly as
 * an index into a six-entry step list. startOnboarding reads the target button's screen position
 * after layout and passes it to addOnboarding, which sets the text, cuts the hole, places the hand
 * and box and makes the view visible. A tap on the overlay stores the next index, performs the
 * highlighted button's action and asks the activity to remove the overlay.
 */
package com.wellarix.epubreader.ui;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellarix.epubreader.EpubReaderActivity;
import com.wellarix.epubreader.R;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Must be created with an EpubReaderActivity as its context, because init casts getContext() to
 * it; that activity supplies the counter, the target buttons and removeOnboarding.
 */
public class OnboardingView extends RelativeLayout {
    RelativeLayout onboardingView;
    View view;
    ImageView hand;
    RelativeLayout messageBox;
    TextView label;
    EpubReaderActivity activity;
    /**
     * The position of each entry must equal the counter value for its step, so entries must stay
     * in SETTINGS to LIBRARY order, giving indexes 0 to 5.
     */
    List<OnboardingValues> list = new ArrayList<>();


    public OnboardingView(Context context, AttributeSet attr) {
        super(context, attr, 0);
        init(context);
    }

    public OnboardingView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init(context);
    }

    private void init(Context context) {
        activity = (EpubReaderActivity) getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // Counter 5 is the LIBRARY step, the last one, so it gets the layout with a dismiss
            // button; every other step uses the plain layout.
            if (activity.sharedPreferenceHelper.getOnboardingCounter() == 5) {
                view = inflater.inflate(R.layout.onboarding_with_button, this, true);
                Button gotit = findViewById(R.id.gotit);
                gotit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.removeOnboarding();
                        // Raises the counter from 5 to 6, past the last list index, so
                        // addOnboarding returns early from then on.
                        activity.sharedPreferenceHelper.setOnboardingCounter(activity.sharedPreferenceHelper.getOnboardingCounter() + 1);
                    }
                });
            } else {
                view = inflater.inflate(R.layout.onboarding, this, true);
            }

            // Kept hidden until addOnboarding has placed everything; hand and box start 500 px
            // above their layout position, away from any target, until their first placement.
            setVisibility(View.INVISIBLE);
            hand = findViewById(R.id.hand);
            messageBox = findViewById(R.id.messageBox);
            label = findViewById(R.id.ob_text);
            onboardingView = findViewById(R.id.onboarding_view);
            ViewHelper.setTranslationY(hand, -500);
            ViewHelper.setTranslationY(messageBox, -500);
            onboardingView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The counter still points at the step on screen; each case first stores the
                    // index of the following step, then performs the action of the button that
                    // step highlights.
                    OnboardingValues values = list.get(activity.sharedPreferenceHelper.getOnboardingCounter());
                    switch (values.name) {
                        case SETTINGS:
                            activity.sharedPreferenceHelper.setOnboardingCounter(1);
                            activity.addSettingsView(activity.settingsButton);
                            break;

                        case HIDE_TRANSLATION:
                            activity.sharedPreferenceHelper.setOnboardingCounter(2);
                            activity.hideStoryButton.callOnClick();
                            break;

                        case PANEL:
                            activity.sharedPreferenceHelper.setOnboardingCounter(3);
                            activity.sidebarButton.callOnClick();
                            break;

                        case SPEED:
                            activity.sharedPreferenceHelper.setOnboardingCounter(4);
                            activity.player.speedButton.callOnClick();
                            break;

                        case JUMP:
                            activity.sharedPreferenceHelper.setOnboardingCounter(5);
                            activity.jumpToChapterButton.callOnClick();
                            break;

                        case LIBRARY:
                            // Used on the last step: 5 becomes 6, which ends the tour without
                            // firing any button.
                            activity.sharedPreferenceHelper.setOnboardingCounter(activity.sharedPreferenceHelper.getOnboardingCounter() + 1);
                            break;
                        default:
                            break;
                    }
                    // Runs for every step, including unknown names that fall to the default
                    // branch, so any tap on the overlay closes it.
                    activity.removeOnboarding();
                }
            });

        }

        // Steps are indexed by the stored onboarding counter
        list.add(new OnboardingValues(OnboardingValue.SETTINGS, "Want to change font size, hide the story translations or more?\nTap here", 0, LabelPosition.RIGHT));
        list.add(new OnboardingValues(OnboardingValue.HIDE_TRANSLATION, "Want to hide/show the story translations? \nTap here", 0, LabelPosition.RIGHT));
        list.add(new OnboardingValues(OnboardingValue.PANEL, "Want to jump to another chapter? Tap here for the Table of Contents", 0, LabelPosition.LEFT));
        list.add(new OnboardingValues(OnboardingValue.SPEED, "Tap here to change audio speed when listening to the Story chapters, \nwhen available", 180, LabelPosition.RIGHT_CENTER));
        list.add(new OnboardingValues(OnboardingValue.JUMP, "Lost in the transcript? Use this button to jump to the beginning of the currently playing section", 180, LabelPosition.RIGHT));
        list.add(new OnboardingValues(OnboardingValue.LIBRARY, "When you are done, you can tap here to go back to your list of French Today audiobooks.", 0, LabelPosition.LEFT));
    }

    /**
     * The step is looked up when this is called, but the on-screen lookup is done later in the
     * posted runnable.
     */
    public void startOnboarding() {
        final OnboardingValues values = list.get(activity.sharedPreferenceHelper.getOnboardingCounter());
        // Posting defers the position and size reads to a later turn of the message queue, after
        // pending layout, so measured sizes and screen locations are filled in.
        hand.post(new Runnable() {
            @Override
            public void run() {
                int[] location;
                int x;
                int y;
                int radius;
                switch (values.name) {
                    case SETTINGS:
                        location = new int[2];
                        activity.settingsButton.getLocationOnScreen(location);
                        x = location[0];
                        y = location[1];
                        // The button's height minus its width, halved, is the vertical offset that
                        // centres a circle of the button's width inside a taller button; for a 96
                        // x 120 button at screen y 120 with a 48 px status bar, the offset is 12
                        // and y is passed as 120 - 48 + 12 = 84.
                        radius = (activity.settingsButton.getMeasuredHeight() - activity.settingsButton.getMeasuredWidth()) / 2;
                        addOnboarding(x, y - getStatusBarHeight() + radius, activity.settingsButton.getMeasuredWidth() / 2);
                        break;
                    case HIDE_TRANSLATION:
                        location = new int[2];
                        activity.hideStoryButton.getLocationOnScreen(location);
                        x = location[0];
                        y = location[1];
                        radius = (activity.hideStoryButton.getMeasuredHeight() - activity.hideStoryButton.getMeasuredWidth()) / 2;
                        addOnboarding(x, y - getStatusBarHeight() + radius, activity.hideStoryButton.getMeasuredWidth() / 2);
                        break;
                    case PANEL:
                        location = new int[2];
                        activity.sidebarButton.getLocationOnScreen(location);
                        x = location[0];
                        y = location[1];
                        radius = (activity.sidebarButton.getMeasuredHeight() - activity.sidebarButton.getMeasuredWidth()) / 2;
                        addOnboarding(x, y - getStatusBarHeight() + radius, activity.sidebarButton.getMeasuredWidth() / 2);
                        break;
                    case SPEED:
                        // Made visible before it is measured, since this step points at it and
                        // needs a real location and size.
                        activity.player.speedButton.setVisibility(VISIBLE);
                        location = new int[2];
                        activity.player.speedButton.getLocationOnScreen(location);
                        x = location[0];
                        y = location[1];
                        radius = (activity.player.speedButton.getMeasuredHeight() - activity.player.speedButton.getMeasuredWidth()) / 2;
                        // No half-height offset here, because for this step addOnboarding builds a
                        // rectangle covering the full button height rather than a circle.
                        addOnboarding(x, y - getStatusBarHeight(), activity.player.speedButton.getMeasuredWidth() / 2);
                        break;
                    case JUMP:
                        location = new int[2];
                        activity.jumpToChapterButton.getLocationOnScreen(location);
                        x = location[0];
                        y = location[1];
                        radius = (activity.jumpToChapterButton.getMeasuredHeight() - activity.jumpToChapterButton.getMeasuredWidth()) / 2;
                        addOnboarding(x, y - getStatusBarHeight() + radius, activity.jumpToChapterButton.getMeasuredWidth() / 2);
                        break;
                    case LIBRARY:
                        location = new int[2];
                        activity.libButton.getLocationOnScreen(location);
                        x = location[0];
                        y = location[1];
                        radius = (activity.libButton.getMeasuredHeight() - activity.libButton.getMeasuredWidth()) / 2;
                        addOnboarding(x, y - getStatusBarHeight() + radius, activity.libButton.getMeasuredWidth() / 2);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * x and y are the top-left of the highlight with y already reduced by the status bar height,
     * and radius is half the target width; the status bar height is added back to y wherever
     * screen coordinates are needed.
     */
    public void addOnboarding(int x, int y, int radius) {
        // A counter above 5 means every step has been shown; the check also keeps list.get inside
        // the six entries.
        if (activity.sharedPreferenceHelper.getOnboardingCounter() > 5) {
            return;
        }
        final OnboardingValues values = list.get(activity.sharedPreferenceHelper.getOnboardingCounter());
        label.setText(values.content);

        OverlayWithHoleImageView overlayWithHoleImageView = findViewById(R.id.hole);
        RectF rectF;

        if (values.name == OnboardingValue.SPEED) {
            // Hole as wide as the button and as tall as its measured height, with 0 passed as the
            // second argument instead of the radius.
            rectF = new RectF(x, y + getStatusBarHeight(), x + radius * 2, y + activity.player.speedButton.getMeasuredHeight() + getStatusBarHeight());
            overlayWithHoleImageView.setCircle(rectF, 0);
        } else {
            // Square of side 2 * radius; with x 900, y 84, radius 48 and a 48 px status bar it
            // spans 900 to 996 across and 132 to 228 down, centred on the button centre at y 180.
            rectF = new RectF(x, y + getStatusBarHeight(), x + radius * 2, y + radius * 2 + getStatusBarHeight());
            overlayWithHoleImageView.setCircle(rectF, radius);
        }
        // Rotation 0 puts the hand below the hole pointing up; the rotated case (180 for SPEED and
        // JUMP) puts it above, pointing down.
        if (values.rotation == 0) {
            final int finalX = x;
            final int finalY = y;
            final int finalRadius = radius;
            hand.post(new Runnable() {
                @Override
                public void run() {
                    // Centres the hand under the hole and puts its top at the hole's bottom edge;
                    // with the numbers above and a 100 px wide hand this gives 898 across and 228
                    // down.
                    ViewHelper.setTranslationX(hand, finalX + finalRadius - (hand.getMeasuredWidth() / 2));
                    ViewHelper.setTranslationY(hand, finalY + getStatusBarHeight() + (2 * finalRadius));
                    switch (values.direction) {
                        case LEFT:
                            // Box's left edge sits 30 px right of the hole's left edge.
                            ViewHelper.setTranslationX(messageBox, finalX + 30);
                            break;
                        case RIGHT:
                            // Box's right edge sits 30 px left of the hole's right edge.
                            ViewHelper.setTranslationX(messageBox, finalX - messageBox.getMeasuredWidth() + (2 * finalRadius) - 30);
                            break;
                        case CENTER:
                            ViewHelper.setTranslationX(messageBox, finalX + finalRadius - (messageBox.getMeasuredWidth() / 2));
                            break;
                        case RIGHT_CENTER:
                            // Horizontal position is left as it was for this combination.
                            break;
                    }
                    // Box goes under the hand, overlapping it by 10 px.
                    ViewHelper.setTranslationY(messageBox, finalY + getStatusBarHeight() + (2 * finalRadius) + hand.getMeasuredHeight() - 10);
                }
            });

        } else {
            // Set directly on the view, not through ViewHelper; the measured hand size used below
            // is unaffected by rotation.
            hand.setRotation(values.rotation);
            final int finalX = x;
            final int finalY = y;
            final int finalRadius = radius;
            hand.post(new Runnable() {
                @Override
                public void run() {
                    ViewHelper.setTranslationX(hand, finalX + finalRadius - (hand.getMeasuredWidth() / 2));
                    // Hand's bottom edge meets the hole's top edge.
                    ViewHelper.setTranslationY(hand, finalY + getStatusBarHeight() - hand.getMeasuredHeight());
                    switch (values.direction) {
                        case LEFT:
                            ViewHelper.setTranslationX(messageBox, finalX + 30);
                            break;
                        case RIGHT:
                            // Same right-aligned rule as below the hole but with a 40 px inset.
                            ViewHelper.setTranslationX(messageBox, finalX - messageBox.getMeasuredWidth() + (2 * finalRadius) - 40);
                            break;
                        case CENTER:
                            ViewHelper.setTranslationX(messageBox, finalX + finalRadius - (messageBox.getMeasuredWidth() / 2));
                            break;
                        case RIGHT_CENTER:
                            ViewHelper.setTranslationX(messageBox, finalX - messageBox.getMeasuredWidth() + (2 * finalRadius) - 30);
                            break;
                    }
                    // Box is stacked directly above the hand, with no overlap.
                    ViewHelper.setTranslationY(messageBox, finalY + getStatusBarHeight() - hand.getMeasuredHeight() - messageBox.getMeasuredHeight());
                }
            });

        }
        // The overlay appears right away; the posted runnables move hand and box once they run.
        setVisibility(VISIBLE);
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns it in pixels, or 0
     * when the resource is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getContext().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    public enum OnboardingValue {
        /**
         * Only the first six values have list entries and switch cases here; the other two would
         * reach the default branches.
         */
        SETTINGS, HIDE_TRANSLATION, PANEL, SPEED, JUMP, LIBRARY, FREE_BOOK_DOWNLOAD, FREE_BOOK_OPEN
    }

    /**
     * Horizontal alignment of the message box relative to the highlighted hole.
     */
    public enum LabelPosition {
        LEFT, RIGHT, CENTER, RIGHT_CENTER
    }

    class OnboardingValues {
        OnboardingValue name;
        String content;
        LabelPosition direction;
        int rotation;

        /**
         * Note the argument order: rotation comes before direction, unlike the field order.
         */
        OnboardingValues(OnboardingValue name, String content, int rotation, LabelPosition direction) {
            this.name = name;
            this.content = content;
            this.rotation = rotation;
            this.direction = direction;
        }
    }

}
