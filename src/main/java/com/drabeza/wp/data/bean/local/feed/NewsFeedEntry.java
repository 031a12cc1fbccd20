/*
 * One news feed item: an ActionType with its Action payload, plus the time it arrived and the time
 * it was read, in epoch milliseconds. Gson writes the annotated fields under snake_case keys.
 */
package com.drabeza.wp.data.bean.local.feed;

import com.google.gson.annotations.SerializedName;

public class NewsFeedEntry {

    /**
     * Null until setId assigns it.
     */
    private Long id;
    /**
     * Fixed when the object is constructed; no method here changes it.
     */
    @SerializedName("received_time")
    private final Long receivedTime = System.currentTimeMillis();
    @SerializedName("read_time")
    private Long readTime = 0L;
    @SerializedName("action_type")
    private ActionType actionType;
    private Action action;

    public NewsFeedEntry(final ActionType actionType, final Action action) {
        this.actionType = actionType;
        this.action = action;
    }

    public Long getId() {
        return id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    /**
     * Overwrites readTime with the current time on each call, so a second call moves the read time
     * forward.
     */
    public void markAsRead() {
        readTime = System.currentTimeMillis();
    }

    /**
     *
     * When the news comes to this client
     */
    public Long getReceivedTime() {
        return receivedTime;
    }

    /**
     *
     * when the client READ this news
     *
     * 0 or null, not read
     */
    public Long getReadTime() {
        return readTime;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public Action getAction() {
        return action;
    }

    @Override
    public String toString() {
        return "NewsFeedEntry{"
                + "action=" + action
                + ", actionType=" + actionType
                + ", id=" + id
                + ", readTime=" + readTime
                + ", receivedTime=" + receivedTime
                + '}';
    }
}
