/*
 * Entry for a list of recent items, holding display text, an image reference, a timestamp, a
 * NotificationStatus and the source object. Only the status can change, through setWasOpened,
 * which maps the flag to REVIEWED or NEW. The natural order puts the newest items first.
 */
package com.ralrito.data;

public class RecentItem implements Comparable<RecentItem> {
    private final String title;
    private final String description;
    private final String image;
    private final long time;
    private NotificationStatus status;
    private final Object rawObject;


    public RecentItem(String title, String description, String image, long time, NotificationStatus status, Object rawObject) {
        this.title = title;
        this.description = description;
        this.image = image;
        this.time = time;
        this.status = status;
        this.rawObject = rawObject;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public long getTime() {
        return time;
    }

    /**
     * Any status other than REVIEWED, null included, reads as not opened.
     */
    public boolean wasOpened() {
        return status == NotificationStatus.REVIEWED;
    }

    public void setWasOpened(boolean wasOpened) {
        this.status = wasOpened ? NotificationStatus.REVIEWED : NotificationStatus.NEW;
    }

    public NotificationStatus getStatus() {
        return status;
    }

    public Object getRawObject() {
        return rawObject;
    }

    @Override
    public int compareTo(RecentItem another) {
        // Arguments are swapped to give descending time, so an item at time 200 sorts before one
        // at 100.
        return Long.valueOf(another.time).compareTo(time);
    }
}
