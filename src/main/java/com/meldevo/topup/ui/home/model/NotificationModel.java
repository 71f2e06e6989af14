package com.meldevo.topup.ui.home.model;

/**
 * One inbox notification. The constructor takes every field of the server's notification; only
 * the title, body and sending time are kept, as they are all the inbox row shows.
 */
public class NotificationModel {

    private final String title;
    private final String body;
    private final String sentAt;

    public NotificationModel(int id, int userId, String title, String body, String imageUrl,
                             String type, boolean isRead, boolean isPinned, String sentAt) {
        this.title = title;
        this.body = body;
        this.sentAt = sentAt;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getSentAt() {
        return sentAt;
    }
}
