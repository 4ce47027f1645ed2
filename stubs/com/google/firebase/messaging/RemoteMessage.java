package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stand-in for a Firebase Cloud Messaging message (firebase-messaging): the data map and the notification part it
 * was made with. Nothing delivers messages here; whoever makes one (a test) passes both parts in.
 */
public class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data;
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    /** The notification part of a message: its title and body text. */
    public static class Notification {

        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
