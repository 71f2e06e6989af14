/*
 * Drives HomeActivity's inbox tab. Tests register getNotifications replies, and openInbox clicks
 * the tab and waits until a new notifications request has been answered. The tests then read the
 * rows of notificationRecycle and the toasts. The activity is built with no dashboard reply, so
 * its dashboard call gets the server's 404 default.
 */
package com.meldevo.topup.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldevo.topup.R;
import com.meldevo.topup.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The inbox tab: notifications from getNotifications. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    /**
     * A notification with every field filled. The second row used below carries only id, title,
     * body and time.
     */
    private static final String NOTE = "{\"id\":1,\"user_id\":9,\"title\":\"Offer\",\"body\":\"10% bonus today\","
            + "\"image_url\":null,\"type\":\"PROMOTION\",\"is_read\":false,\"is_pinned\":true,\"sent_at\":\"2026-08-01 10:00\"}";
    private static final String LOAD_FAILED =
            "\u09a8\u09cb\u099f\u09bf\u09ab\u09bf\u0995\u09c7\u09b6\u09a8 \u09b2\u09cb\u09a1 \u0995\u09b0\u09be \u09af\u09be\u09df\u09a8\u09bf";

    private TestServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        // The server starts first, so w4.BASE_URL points at it before the activity calls.
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Opens the inbox tab and waits until its notifications request has been answered. */
    private ViewGroup openInbox() {
        // Counted first because each tab click must send a new request, and await then waits for
        // that one.
        int before = server.requestsTo("getNotifications").size();
        activity.findViewById(R.id.tabInbox).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second openInbox in the same test also waits for a new request, so this relies on a
        // click on the already open tab fetching again.
        TestServer.await(() -> server.requestsTo("getNotifications").size() > before);
        // Lets the reply's callbacks run, so the list is filled before it is read.
        server.settle();
        return activity.findViewById(R.id.notificationRecycle);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void inboxListsNotifications() {
        server.reply("getNotifications", "{\"success\":true,\"data\":[" + NOTE + ","
                + "{\"id\":2,\"title\":\"Rate\",\"body\":\"SAR up\",\"sent_at\":\"2026-08-02 09:30\"}]}");

        ViewGroup list = openInbox();

        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("Offer", text(first, R.id.tvTitle));
        assertEquals("10% bonus today", text(first, R.id.tvBody));
        assertEquals("2026-08-01 10:00", text(first, R.id.tvSentAt));
        assertEquals("Rate", text(list.getChildAt(1), R.id.tvTitle));
    }

    @Test
    public void failedCallShowsToastAndUnsuccessfulReplyShowsNothing() {
        server.reply("getNotifications", 500, "{\"success\":false}");
        // A 500 leaves the list empty and shows the load-failure toast.
        assertEquals(0, openInbox().getChildCount());
        assertEquals(LOAD_FAILED, ShadowToast.getTextOfLatestToast());

        server.reply("getNotifications", "{\"success\":false,\"data\":[" + NOTE + "]}");
        assertEquals(0, openInbox().getChildCount());
        // An unsuccessful reply that carries data still shows no rows and adds no toast, so the
        // count stays at the first one.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
