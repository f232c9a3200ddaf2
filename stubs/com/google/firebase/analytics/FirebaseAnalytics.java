/*
 * Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics, reached by name
 * from R2Firebase): one instance per app that keeps the events it is given.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    /** The logged events in order, as {name, params}. */
    public final List<Object[]> events = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        synchronized (events) {
            events.add(new Object[] { name, params });
        }
    }
}
