package com.wellarix.epubreader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.wellarix.epubreader.LibraryActivity;
import com.wellarix.epubreader.R;

/**
 * Overlay for the library guides, added on the activity's decor view. A hand points at a row's
 * cover and a message box under the hand holds the text. Any tap removes the overlay.
 */
public class LibraryOnboardingView extends RelativeLayout {
    ImageView hand;
    RelativeLayout messageBox;
    TextView label;
    LibraryActivity activity;

    public LibraryOnboardingView(Context context, AttributeSet attr) {
        super(context, attr);
        // The context is cast to LibraryActivity, which removes the overlay on a tap.
        activity = (LibraryActivity) context;
        LayoutInflater.from(context).inflate(R.layout.mybooks_onboarding, this, true);
        hand = findViewById(R.id.hand);
        messageBox = findViewById(R.id.messageBox);
        label = findViewById(R.id.ob_text);
        // The hand and message box wait 500 px above the top until addOnboarding places them.
        ViewHelper.setTranslationY(hand, -500);
        ViewHelper.setTranslationY(messageBox, -500);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.removeOnboarding();
            }
        });
    }

    /**
     * x and y are the screen position of the cover, width its width. The hand is placed under
     * the centre of a width-sized square at x, y, and the message box under the hand.
     */
    public void addOnboarding(int x, int y, int width, String text, final LabelPosition position) {
        label.setText(text);
        final int finalX = x;
        final int finalY = y;
        final int finalWidth = width;
        // Posted so the hand and message box have been measured.
        hand.post(new Runnable() {
            @Override
            public void run() {
                ViewHelper.setTranslationX(hand, finalX + (finalWidth / 2) - (hand.getMeasuredWidth() / 2));
                ViewHelper.setTranslationY(hand, finalY + finalWidth);
                switch (position) {
                    case LEFT:
                        ViewHelper.setTranslationX(messageBox, finalX + 30);
                        break;
                    case RIGHT:
                    case RIGHT_CENTER:
                        ViewHelper.setTranslationX(messageBox, finalX - messageBox.getMeasuredWidth() + finalWidth - 30);
                        break;
                    case CENTER:
                        ViewHelper.setTranslationX(messageBox, finalX + (finalWidth / 2) - (messageBox.getMeasuredWidth() / 2));
                        break;
                }
                // Subtracting 10 makes the box overlap the bottom of the hand by 10 px.
                ViewHelper.setTranslationY(messageBox, finalY + finalWidth + hand.getMeasuredHeight() - 10);
            }
        });
    }

    public enum LabelPosition {
        LEFT, RIGHT, CENTER, RIGHT_CENTER
    }
}
