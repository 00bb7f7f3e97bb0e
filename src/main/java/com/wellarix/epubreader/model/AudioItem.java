/*
 * Mutable audio metadata for one content item, with separate file names and time ranges for
 * normal, slow and street playback. Time strings in "mm:ss" or "hh:mm:ss" form are kept as given
 * and also cached as milliseconds by the setters. Setting a slow or street start time switches on
 * `speedEnabled`. `getAudioDuration` uses that flag to pick which range to measure, and records
 * the chosen range's start in `currentAudioStart`.
 */
package com.wellarix.epubreader.model;

public class AudioItem {

    public int id;
    public String title;
    public boolean hasAudio = false;
    public String audioName = "";
    public String slowAudioName = "";
    public String streetAudioName = "";
    public String storyModeTitle = "";
    public String normalModeTitle = "";
    public String normalAudioName = "";
    /**
     * The six time strings stay null until their setters run, and `getAudioDuration` checks the
     * matching end string for null before measuring.
     */
    public String startTime = null;
    public String endTime = null;
    public String streetStartTime = null;
    public String streetEndTime = null;
    public String slowStartTime = null;
    public String slowEndTime = null;
    /**
     * Millisecond copies of the time strings, computed by `timeFromString` in each setter and 0
     * until then.
     */
    public int startTimeInt = 0;
    public int endTimeInt = 0;
    public int streetStartTimeInt = 0;
    public int streetEndTimeInt = 0;
    public int slowStartTimeInt = 0;
    public int slowEndTimeInt = 0;
    /**
     * Becomes true as soon as either `setStreetStartTime` or `setSlowStartTime` is called, and
     * nothing here resets it.
     */
    public boolean speedEnabled = false;
    public boolean storyMode = false;
    public boolean skip = false;
    /**
     * Start offset in milliseconds of the range last measured by `getAudioDuration`, so
     * `getCurrentAudioStart` reflects the most recent call.
     */
    public int currentAudioStart;
    public String alternativeTitle;
    public String href;
    public String fragmentId;
    public int fragmentPosition;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public String getAlternativeTitle() {
        return alternativeTitle;
    }

    public void setAlternativeTitle(String alternativeTitle) {
        this.alternativeTitle = alternativeTitle;
    }

    /**
     * Stores the raw string and its millisecond value; "01:30" gives `startTimeInt` 90000.
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
        this.startTimeInt = timeFromString(startTime);
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
        this.endTimeInt = timeFromString(endTime);
    }

    public String getSlowAudioName() {
        return slowAudioName;
    }

    public void setSlowAudioName(String slowAudioName) {
        this.slowAudioName = slowAudioName;
    }

    public String getStreetAudioName() {
        return streetAudioName;
    }

    public void setStreetAudioName(String streetAudioName) {
        this.streetAudioName = streetAudioName;
    }

    /**
     * Besides storing the time, this marks the item as having per-speed ranges, which makes
     * `getAudioDuration` honour its `speed` argument.
     */
    public void setStreetStartTime(String streetStartTime) {
        this.streetStartTime = streetStartTime;
        this.speedEnabled = true;
        this.streetStartTimeInt = timeFromString(streetStartTime);
    }

    public void setStreetEndTime(String streetEndTime) {
        this.streetEndTime = streetEndTime;
        this.streetEndTimeInt = timeFromString(streetEndTime);
    }

    /**
     * Like the street start setter, this also enables speed-specific ranges.
     */
    public void setSlowStartTime(String slowStartTime) {
        this.slowStartTime = slowStartTime;
        this.speedEnabled = true;
        this.slowStartTimeInt = timeFromString(slowStartTime);
    }

    public void setSlowEndTime(String slowEndTime) {
        this.slowEndTime = slowEndTime;
        this.slowEndTimeInt = timeFromString(slowEndTime);
    }

    public String getNormalAudioName() {
        return normalAudioName;
    }

    public void setNormalAudioName(String normalAudioName) {
        this.normalAudioName = normalAudioName;
    }

    public String getStoryModeTitle() {
        return storyModeTitle;
    }

    public void setStoryModeTitle(String storyModeTitle) {
        this.storyModeTitle = storyModeTitle;
    }

    public String getNormalModeTitle() {
        return normalModeTitle;
    }

    public void setNormalModeTitle(String normalModeTitle) {
        this.normalModeTitle = normalModeTitle;
    }

    public int getCurrentAudioStart() {
        return currentAudioStart;
    }

    /**
     * Returns the length in milliseconds of the range for `speed` ("slow", "street" or "normal")
     * when `speedEnabled`, and otherwise the normal range whatever `speed` says. It returns 0 when
     * the chosen end time is null. Start "01:30" and end "02:15" give 90000 and 135000 ms, so
     * 45000 is returned and `currentAudioStart` becomes 90000.
     */
    public int getAudioDuration(String speed) {
        String[] startTimeTokens = null;
        String[] endTimeTokens = null;
        if (this.speedEnabled) {
            if (speed.equals("slow")) {
                if (this.slowEndTime == null)
                    return 0;
                startTimeTokens = this.slowStartTime.split(":");
                endTimeTokens = this.slowEndTime.split(":");
            } else if (speed.equals("street")) {
                if (this.streetEndTime == null)
                    return 0;
                startTimeTokens = this.streetStartTime.split(":");
                endTimeTokens = this.streetEndTime.split(":");
            } else if (speed.equals("normal")) {
                if (this.endTime == null)
                    return 0;
                startTimeTokens = this.startTime.split(":");
                endTimeTokens = this.endTime.split(":");

            }
        } else {
            if (this.endTime == null)
                return 0;
            startTimeTokens = this.startTime.split(":");
            endTimeTokens = this.endTime.split(":");
        }
        int totalStartSecond = 0;
        int totalEndSecond = 0;
        // Two tokens are read as minutes:seconds and three as hours:minutes:seconds; any other
        // token count adds nothing, so "45" counts as 0.
        if (startTimeTokens.length == 2) {
            totalStartSecond += Integer.parseInt(startTimeTokens[1]);
            totalStartSecond += Integer.parseInt(startTimeTokens[0]) * 60;
        } else if (startTimeTokens.length == 3) {
            totalStartSecond += Integer.parseInt(startTimeTokens[2]);
            totalStartSecond += Integer.parseInt(startTimeTokens[1]) * 60;
            totalStartSecond += Integer.parseInt(startTimeTokens[0]) * 60 * 60;
        }
        if (endTimeTokens.length == 2) {
            totalEndSecond += Integer.parseInt(endTimeTokens[1]);
            totalEndSecond += Integer.parseInt(endTimeTokens[0]) * 60;
        } else if (endTimeTokens.length == 3) {
            totalEndSecond += Integer.parseInt(endTimeTokens[2]);
            totalEndSecond += Integer.parseInt(endTimeTokens[1]) * 60;
            totalEndSecond += Integer.parseInt(endTimeTokens[0]) * 60 * 60;
        }
        // Seconds become milliseconds only after both sums are complete, so the tokens are added
        // as plain seconds first.
        totalStartSecond *= 1000;
        totalEndSecond *= 1000;
        // The start is stored as a side effect before the duration is returned, so callers can
        // read the offset to seek to.
        this.currentAudioStart = totalStartSecond;
        return totalEndSecond - totalStartSecond;
    }

    /**
     * Same parsing as `getAudioDuration`, returning milliseconds, with an empty string giving 0.
     * "1:02:03" gives 3723 seconds, so 3723000.
     */
    public static int timeFromString(String timeString) {
        if (timeString.equals(""))
            return 0;
        String[] timeTokens = timeString.split(":");
        int totalSecond = 0;
        if (timeTokens.length == 2) {
            totalSecond += Integer.parseInt(timeTokens[1]);
            totalSecond += Integer.parseInt(timeTokens[0]) * 60;
        } else if (timeTokens.length == 3) {
            totalSecond += Integer.parseInt(timeTokens[2]);
            totalSecond += Integer.parseInt(timeTokens[1]) * 60;
            totalSecond += Integer.parseInt(timeTokens[0]) * 60 * 60;
        }
        totalSecond *= 1000;
        return totalSecond;
    }
}
