/*
 * Wraps Android SharedPreferences so the app's screens can read and save user settings and account
 * data by name, each getter falling back to a fixed default when nothing has been saved. Settings
 * are split across two stores, the default shared preferences and a private file named
 * "Preferences", and each key is read and written through the same one of them. Writes use
 * apply(), so the in-memory values change at once and reach disk later. A few setters also push
 * the change into an open reader screen by casting the stored Context and queueing JavaScript
 * calls for its page content.
 */
package com.wellarix.epubreader.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.wellarix.epubreader.ArticleReaderActivity;
import com.wellarix.epubreader.EpubReaderActivity;
import com.wellarix.epubreader.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Holds only a Context and looks up the preference store anew on every call, so instances cache no
 * values and several can exist side by side without going stale.
 */
public class SharedPreferenceHelper {

    /**
     * The live-update setters check whether this is an EpubReaderActivity or an
     * ArticleReaderActivity; with any other Context, such as the application, they only store the
     * value.
     */
    private Context context;
    public SharedPreferenceHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns the stored refresh time, or the fixed default when none has been saved; canRefresh
     * and isSubscriptionActive both measure elapsed time from this value against the current clock
     * in milliseconds.
     */
    public long lastRefresh() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getLong("lastRefresh", 1481328000);
    }

    public boolean canRefresh() {
        Date date = new Date();
        Date date1 = new Date(lastRefresh());
        // Elapsed milliseconds, negative when the stored time lies ahead of the device clock; a
        // negative value makes canRefresh return false and isSubscriptionActive return true.
        long different = date.getTime() - date1.getTime();
        // toHours truncates, so 23 h 59 min gives 23 and returns false, while exactly 24 h gives
        // 24 and returns true.
        long hours = TimeUnit.MILLISECONDS.toHours(different);
        Log.d("refreshContent", "hours:  " + hours);
        return hours >= 24;
    }

    /**
     * Reads the same timestamp as canRefresh, so both answers move together whenever that value
     * changes.
     */
    public boolean isSubscriptionActive() {
        Date date = new Date();
        Date date1 = new Date(lastRefresh());
        long different = date.getTime() - date1.getTime();
        // toDays truncates, so the value here is in whole days: 30 days and 23 hours counts as 30
        // and passes, while 31 days fails.
        long hours = TimeUnit.MILLISECONDS.toDays(different);
        return hours <= 30;
    }

    /**
     * Returns null, not an empty set, when no ids have been saved, so callers must check before
     * iterating.
     */
    public Set<String> getUserBookIds() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        return sharedPreferences.getStringSet("userBookIds", null);
    }

    /**
     * Replaces the whole stored set under the key; nothing here merges with ids saved earlier.
     */
    public void setUserBookIds(Set<String> userBookIds) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet("userBookIds", userBookIds);
        editor.apply();
    }

    /**
     * A list position defaulting to 0, kept in the default preferences rather than the
     * "Preferences" file, so it must be read and written through these two methods only.
     */
    public int libraryFilter() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("libraryFilter", 0);
    }

    public void setLibraryFilter(int position) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("libraryFilter", position);
        editor.apply();
    }

    /**
     * Same store and default as libraryFilter, but under its own key, so the two lists remember
     * their filters independently.
     */
    public int magazineFilter() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("magazineFilter", 0);
    }

    public void setMagazineFilter(int position) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("magazineFilter", position);
        editor.apply();
    }

    /**
     * Defaults to true, so a fresh install starts in the magazine view until
     * setIsMagazineView(false) is called.
     */
    public boolean isMagazineView() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("isMagazineView", true);
    }

    public void setIsMagazineView(boolean isMagazineView) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isMagazineView", isMagazineView);
        editor.apply();
    }

    /**
     * Both guide flags default to false and live in the "Preferences" file; they stay false until
     * their setter is called with true.
     */
    public boolean isGuide1() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("guide1", false);
    }

    public void setGuide1(boolean shown) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("guide1", shown);
        editor.apply();
    }

    public boolean isGuide2() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("guide2", false);
    }

    public void setGuide2(boolean shown) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("guide2", shown);
        editor.apply();
    }

    /**
     * Kept in the default preferences, unlike the permission flags below, and defaults to false.
     */
    public boolean hasShownOfflineNotification() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("magazine_offline_notification", false);
    }

    public void setHasShownOfflineNotification(boolean hasShown) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("magazine_offline_notification", hasShown);
        editor.apply();
    }

    /**
     * Two separate flags, permissionAsked and permissionAskedFirstTime, each defaulting to false;
     * setting one never changes the other.
     */
    public boolean isPermissionAsked() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("permissionAsked", false);
    }

    public void setPermissionAsked(boolean permissionAsked) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("permissionAsked", permissionAsked);
        editor.apply();
    }

    public boolean isPermissionAskedFirstTime() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("permissionAskedFirstTime", false);
    }

    public void setPermissionAskedFirstTime(boolean permissionAskedFirstTime) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("permissionAskedFirstTime", permissionAskedFirstTime);
        editor.apply();
    }

    /**
     * Defaults to false; stored only, with no live update pushed to any screen.
     */
    public boolean getLoop() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("loop", false);
    }

    public void setLoop(boolean loop) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("loop", loop);
        editor.apply();
    }

    public boolean getHideTranslation() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("hidetranslation", false);
    }

    /**
     * Saves the flag, then applies it to the open reader so the change shows without reloading.
     */
    public void setHideTranslation(boolean hideTranslations) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("hidetranslation", hideTranslations);
        editor.apply();

        // Only an EpubReaderActivity or ArticleReaderActivity gets the live update; the branches
        // send differently named script functions to each.
        if(context instanceof EpubReaderActivity) {
            EpubReaderActivity epubReaderActivity = (EpubReaderActivity) context;
            // Each link from adapter to current page is checked for null because the pager or its
            // pages may not exist yet; getCurrentItem() is used directly as an index into list.
            if(epubReaderActivity.mPagerAdapter != null && epubReaderActivity.mPagerAdapter.list != null && epubReaderActivity.mPager != null &&
                    epubReaderActivity.mPagerAdapter.list[epubReaderActivity.mPager.getCurrentItem()] != null) {
                // Re-reads the flag instead of using the parameter; apply() has already updated
                // the in-memory value, so both are the same. Night mode goes along so the script
                // can style text for the current theme.
                epubReaderActivity.mPagerAdapter.list[epubReaderActivity.mPager.getCurrentItem()].addToQueue(String.format(Locale.US, "javascript: hideStoryTranslation2(%b, %b); ", getHideTranslation(), getNightMode()));
            }
        } else if(context instanceof ArticleReaderActivity) {
            ArticleReaderActivity articleReaderActivity = (ArticleReaderActivity) context;
            // Passes the parameter straight through, with the current night-mode value as the
            // second argument.
            articleReaderActivity.addToQueue(String.format(Locale.US, "javascript: hideStoryTranslation(%b, %b); ", hideTranslations, getNightMode()));
        }


    }

    /**
     * Defaults to 10 when unset; stored only, with no screen update.
     */
    public int getSkipTime() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("skiptime", 10);
    }

    public void setSkipTime(int skipTime) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("skiptime", skipTime);
        editor.apply();
    }

    /**
     * Defaults to 2; the value is passed unchanged as the argument of setFontSize in the page
     * script.
     */
    public int getCurrentFontSize() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("fontsize", 2);
    }

    public void setCurrentFontSize(int fontSize) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("fontsize", fontSize);
        editor.apply();

        if(context instanceof EpubReaderActivity) {
            EpubReaderActivity epubReaderActivity = (EpubReaderActivity) context;

            if(epubReaderActivity.mPagerAdapter != null && epubReaderActivity.mPagerAdapter.list != null && epubReaderActivity.mPager != null &&
                    epubReaderActivity.mPagerAdapter.list[epubReaderActivity.mPager.getCurrentItem()] != null) {
                // The script call goes first, then refreshList reloads the page's own list so its
                // items pick up the new size as well.
                epubReaderActivity.mPagerAdapter.list[epubReaderActivity.mPager.getCurrentItem()].addToQueue(String.format(Locale.US, "javascript: setFontSize(%d); ", fontSize));
                epubReaderActivity.mPagerAdapter.list[epubReaderActivity.mPager.getCurrentItem()].refreshList();
            }
        } else if(context instanceof ArticleReaderActivity) {
            ArticleReaderActivity articleReaderActivity = (ArticleReaderActivity) context;
            // The article screen only gets the script call; there is no list refresh on this path.
            articleReaderActivity.addToQueue(String.format(Locale.US, "javascript: setFontSize(%d); ", fontSize));
        }
    }

    public boolean getNightMode() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("nightmode", false);
    }

    /**
     * Saves the mode, recolours the reader's action bar, then updates the open page's content.
     */
    public void setNightMode(boolean nightmode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("nightmode", nightmode);
        editor.apply();

        if(context instanceof EpubReaderActivity) {

            EpubReaderActivity epubReaderActivity = (EpubReaderActivity) context;
            // Each branch passes a pair of colour resources: night uses action_bar_night_bg and
            // player_night_bg, day uses player_night_bg and player_normal_bg.
            if(nightmode) {
                epubReaderActivity.setActionBarColor(epubReaderActivity.getResources().getColor(R.color.action_bar_night_bg), epubReaderActivity.getResources().getColor(R.color.player_night_bg));
            } else {
                epubReaderActivity.setActionBarColor(epubReaderActivity.getResources().getColor(R.color.player_night_bg), epubReaderActivity.getResources().getColor(R.color.player_normal_bg));
            }

            if(epubReaderActivity.mPagerAdapter != null && epubReaderActivity.mPagerAdapter.list != null && epubReaderActivity.mPager != null &&
                    epubReaderActivity.mPagerAdapter.list[epubReaderActivity.mPager.getCurrentItem()] != null) {
                // nightMode is queued before hideStoryTranslation2, and the second call receives
                // the new mode, so translation styling is set after the theme switch.
                epubReaderActivity.mPagerAdapter.list[epubReaderActivity.mPager.getCurrentItem()].addToQueue(String.format(Locale.US, "javascript: nightMode(%b); ", nightmode));
                epubReaderActivity.mPagerAdapter.list[epubReaderActivity.mPager.getCurrentItem()].addToQueue(String.format(Locale.US, "javascript: hideStoryTranslation2(%b, %b); ", getHideTranslation(), nightmode));
            }
        } else if(context instanceof ArticleReaderActivity) {
            ArticleReaderActivity articleReaderActivity = (ArticleReaderActivity) context;
            // Repeats the epub branch's colours and script order on the article screen, which
            // queues scripts on the activity itself.
            if(nightmode) {
                articleReaderActivity.setActionBarColor(articleReaderActivity.getResources().getColor(R.color.action_bar_night_bg), articleReaderActivity.getResources().getColor(R.color.player_night_bg));
            } else {
                articleReaderActivity.setActionBarColor(articleReaderActivity.getResources().getColor(R.color.player_night_bg), articleReaderActivity.getResources().getColor(R.color.player_normal_bg));
            }
            articleReaderActivity.addToQueue(String.format(Locale.US, "javascript: nightMode(%b); ", nightmode));
            articleReaderActivity.addToQueue(String.format(Locale.US, "javascript: hideStoryTranslation2(%b, %b); ", getHideTranslation(), nightmode));
        }

    }

    public boolean getStoryMode() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("storymode", false);
    }

    /**
     * Only an EpubReaderActivity reacts beyond storing the value; the article screen has no
     * story-mode indicator here.
     */
    public void setStoryMode(boolean storymode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("storymode", storymode);
        editor.apply();

        if(context instanceof EpubReaderActivity) {
            EpubReaderActivity epubReaderActivity = (EpubReaderActivity) context;
            RelativeLayout storyModeIndicator = epubReaderActivity.findViewById(R.id.story_mode_indicator);

            // Hides the indicator first and shows it only for story mode, so every call leaves it
            // in a known state.
            storyModeIndicator.setVisibility(View.GONE);
            if(storymode) {
                storyModeIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Defaults to "roboto" when no font type has been saved.
     */
    public String getCurrentFontType() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        return sharedPreferences.getString("fonttype", "roboto");
    }

    /**
     * An integer counter defaulting to 0; the setter overwrites it, so any counting up is done by
     * the caller.
     */
    public int getOnboardingCounter() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("onboarding", 0);
    }

    public void setOnboardingCounter(int onboarding) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("onboarding", onboarding);
        editor.apply();
    }

    public void setCurrentFontType(String fontType) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("fonttype", fontType);
        editor.apply();
    }

    /**
     * Returns the stored audio types, or a built-in default set of three when none are saved.
     */
    public ArrayList<String> getAudioTypes() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

        // Each entry is a "code:label" pair; the code part matches what selectedAudioType stores
        // and returns.
        Set<String> audioTypes = new HashSet<>();
        audioTypes.add("normal:Normal");
        audioTypes.add("slow:Enunciated");
        audioTypes.add("street:Modern");

        // The result is a new list built from a set, so its order is not fixed and callers wanting
        // a stable order must sort it.
        return new ArrayList<>(sharedPreferences.getStringSet("audioTypes", audioTypes));
    }

    /**
     * The getter and setter share a name and differ only by parameter; the getter returns "" when
     * nothing is stored.
     */
    public String userEmail() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        return sharedPreferences.getString("email", "");
    }

    public void userEmail(String email) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("email", email);
        editor.apply();
    }

    /**
     * Same getter and setter pairing as userEmail, defaulting to "" when unset.
     */
    public String userPassword() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        return sharedPreferences.getString("password", "");
    }

    public void userPassword(String password) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("password", password);
        editor.apply();
    }

    /**
     * Returns -1 when no user id has been saved, which callers can test for before using it.
     */
    public int userId() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("userId", -1);
    }

    public void userId(int userId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("userId", userId);
        editor.apply();
    }

    /**
     * The post id itself is the key, so these entries share the "Preferences" file with every
     * other key stored there.
     */
    public String selectedAudioType(String postId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // Defaults to "normal", the code of the first built-in audio type, when no choice has been
        // saved for this post.
        return sharedPreferences.getString(postId, "normal");
    }

    /**
     * Stores one choice per post id; saving again for the same id replaces the earlier choice.
     */
    public void saveSelectedAudioType(String postId, String selectedAudio) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(postId, selectedAudio);
        editor.apply();
    }
}
