/*
 * Drives HomeActivity's home tab under Robolectric against a fresh TestServer in each test. start
 * registers the getDashboard reply before building the activity and waits for the user's name to
 * appear. Tests then click views and check text, dialogs, toasts and started intents. Time-based
 * masking is stepped with idleFor on the paused main looper, while network waits go through
 * TestServer.await and settle. The wallet sheet tests also register a currencyList reply, which
 * the hero card click fetches.
 */
package com.meldevo.topup.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldevo.topup.R;
import com.meldevo.topup.TestServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The home tab: dashboard, balance reveal, wallet sheet and tiles. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * The account line while hidden, with every digit group replaced by bullets.
     */
    private static final String MASKED_ACCOUNT = "A/C: •••• •••• ••••";
    /**
     * Two rate entries. For a SAR user only the SAR one applies: 1 SAR = 32.5 BDT.
     */
    private static final String RATES = "{\"success\":true,\"data\":["
            + "{\"base\":\"USD\",\"rates\":{\"BDT\":110}},{\"base\":\"SAR\",\"rates\":{\"BDT\":32.5}}]}";

    private TestServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Built before any activity, so w4.BASE_URL already points here when the app makes its
        // first call.
        server = new TestServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static String dashboard(String currency, String promotions) {
        // A fixed user whose username is shown as the account number and whose balance is the
        // string 1250.00. The country's currency switches the sheet between SAR and BDT behaviour,
        // and promotions are spliced in raw.
        return "{\"success\":true,\"info\":{\"id\":42,\"admin_id\":7,\"name\":\"Rahim Uddin\","
                + "\"username\":\"01712345678\",\"balance\":\"1250.00\","
                + "\"country\":[{\"code\":\"SA\",\"currency_code\":\"" + currency + "\"}]},"
                + "\"promotions\":[" + promotions + "]}";
    }

    /** Starts the app with this dashboard reply and waits until it is on screen. */
    private void start(String dashboard) {
        // Must come before buildActivity, or the first dashboard request gets the server's 404
        // default.
        server.reply("getDashboard", dashboard);
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The name appears only once the dashboard reply has been handled, so later assertions see
        // filled views.
        TestServer.await(() -> text(R.id.tvName).equals("Rahim Uddin"));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void idleFor(long millis) {
        // Advances Robolectric's clock and runs the tasks due in that span, without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Dialog openWalletSheet() {
        activity.findViewById(R.id.heroCardLay).performClick();
        // The sheet opens only after the rate call returns, so its dialog appears asynchronously.
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void dashboardFillsTheHeader() {
        // Port 1 on loopback has no server. Only the number of slides is checked, not whether the
        // images load.
        String banner = "http://localhost:1/banner";
        start(dashboard("SAR", "{\"banner\":\"" + banner + "1.png\"},{\"banner\":\"" + banner + "2.png\"}"));

        assertFalse(text(R.id.tvGreeting).isEmpty());
        // Initials come from the first letters of the name's two words.
        assertEquals("RU", text(R.id.tvInitials));
        // The balance starts hidden as seven bullets, whatever its length.
        assertEquals("•••••••", text(R.id.tvBalance));
        assertEquals(MASKED_ACCOUNT, text(R.id.tvAccount));
        assertEquals("SAR", text(R.id.tvCurrencySymbol));
        assertTrue(text(R.id.ccp).contains("SA"));
        // The slider's first child holds one view per promotion banner.
        ViewGroup slides = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.image_slider)).getChildAt(0);
        assertEquals(2, slides.getChildCount());
        // No log message may contain the username or the balance verbatim.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("01712345678") || item.msg.contains("1250.00"));
        }
    }

    @Test
    public void eyeRevealsBalanceAndAccountThenMasksAfterThreeAndAHalfSeconds() {
        start(dashboard("SAR", ""));

        activity.findViewById(R.id.blcToggleBtn).performClick();
        assertEquals("1250.00", text(R.id.tvBalance));
        // Revealing groups the 11-digit username as 4, 4 and 3 digits.
        assertEquals("A/C: 0171 2345 678", text(R.id.tvAccount));

        // 3400 ms is just short of the 3500 ms hide delay, so the values still show; the next 100
        // ms reaches the delay.
        idleFor(3400);
        assertEquals("1250.00", text(R.id.tvBalance));
        idleFor(100);
        assertEquals("•••••••", text(R.id.tvBalance));
        assertEquals(MASKED_ACCOUNT, text(R.id.tvAccount));
    }

    @Test
    public void secondTapHidesAtOnceAndDropsTheOldTimer() {
        start(dashboard("SAR", ""));
        View eye = activity.findViewById(R.id.blcToggleBtn);

        // Timeline: the first reveal at t=0 schedules a hide at t=3500.
        eye.performClick();
        idleFor(2000);
        // At t=2000 the second tap hides the values at once.
        eye.performClick();
        assertEquals("•••••••", text(R.id.tvBalance));
        assertEquals(MASKED_ACCOUNT, text(R.id.tvAccount));

        eye.performClick(); // the first timer would fire 1.5 s from now
        // At t=5000 the values still show, so the old timer for t=3500 did not fire. The new one,
        // set at t=2000, fires at t=5500.
        idleFor(3000);
        assertEquals("1250.00", text(R.id.tvBalance));
        idleFor(500);
        assertEquals("•••••••", text(R.id.tvBalance));
    }

    @Test
    public void heroCardOpensWalletSheetWithBdtEquivalent() {
        start(dashboard("SAR", ""));
        server.reply("currencyList", RATES);

        Dialog sheet = openWalletSheet();

        // Exactly one rate request is made for the opening.
        assertEquals(1, server.requestsTo("currencyList").size());
        assertTrue(sheet.isShowing());
        assertEquals("Rahim Uddin", text(sheet, R.id.tvSheetName));
        assertEquals("0171 2345 678", text(sheet, R.id.tvSheetAccount));
        // The balance is formatted with the currency code and a thousands separator.
        assertEquals("SAR 1,250.00", text(sheet, R.id.tvSheetBalance));
        // 1250 × 32.5 = 40625, shown with grouping and two decimals.
        assertEquals("BDT 40,625.00", text(sheet, R.id.tvBdtEquivalent));
        // The rate comes from the SAR entry; the USD rate of 110 is not used.
        assertEquals("Using company rate: SAR 1.00 = BDT 32.50", text(sheet, R.id.tvCompanyRate));
        assertTrue(text(sheet, R.id.ccp).contains("SA"));
    }

    /**
     * The bn qualifier switches the app's resources to Bengali, so the label is Bengali and the
     * rate line's numbers use Bengali digits.
     */
    @Test
    @Config(qualifiers = "bn")
    public void bengaliAppLanguageGetsBengaliRateLine() {
        start(dashboard("SAR", ""));
        server.reply("currencyList", RATES);

        Dialog sheet = openWalletSheet();

        TextView equivalent = sheet.findViewById(R.id.tvBdtEquivalent);
        // The label is the first child of the row that holds the equivalent amount.
        TextView label = (TextView) ((ViewGroup) equivalent.getParent()).getChildAt(0);
        assertEquals("বাংলাদেশের টাকার সমতুল্য", label.getText().toString());
        assertEquals("এক্সেচেঞ্জ রেট: SAR ১.০০ = BDT ৩২.৫০", text(sheet, R.id.tvCompanyRate));
    }

    @Test
    public void bdtUserGetsNoEquivalentCard() {
        // With BDT as the account currency, the equivalent card is hidden even though rates are
        // still served.
        start(dashboard("BDT", ""));
        server.reply("currencyList", RATES);

        Dialog sheet = openWalletSheet();

        assertEquals("BDT 1,250.00", text(sheet, R.id.tvSheetBalance));
        assertEquals(View.GONE, sheet.findViewById(R.id.cardEquivalent).getVisibility());
    }

    @Test
    public void failedRateCallShowsToastAndNoSheet() {
        start(dashboard("SAR", ""));
        // A 500 with an unsuccessful body makes the rate call fail, so the sheet never opens.
        server.reply("currencyList", 500, "{\"success\":false}");

        activity.findViewById(R.id.heroCardLay).performClick();
        // The toast is shown from the failure callback, so it is awaited rather than checked at
        // once.
        TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("\u0995\u09be\u09b0\u09c7\u09a8\u09cd\u09b8\u09bf \u098f\u0995\u09cd\u09b8\u099a\u09c7\u099e\u09cd\u099c \u09b0\u09c7\u099f \u09b2\u09cb\u09a1 \u0995\u09b0\u09be \u09af\u09be\u09df\u09a8\u09bf",
                ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // The failure lands after the user has left the Home tab: no toast and no crash.
        ShadowToast.reset();
        // Answered so the inbox tab's own request succeeds and raises no failure toast of its own.
        server.reply("getNotifications", "{\"success\":true,\"data\":[]}");
        activity.findViewById(R.id.heroCardLay).performClick();
        // The tab switch happens right after the click that starts the still-failing rate call,
        // before its reply arrives.
        activity.findViewById(R.id.tabInbox).performClick();
        // Waits until no request is in flight, so the late failure has been handled before the
        // toast check.
        server.settle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tilesAndQuickAddOpenTheirScreens() {
        start(dashboard("SAR", ""));
        // Each row pairs a tile id with the activity class under com.meldevo.topup.ui that it must
        // open. Support and quick add reuse screens that other tiles open.
        Object[][] tiles = {
                {R.id.walletLay, "mywallet.MyWalletActivity"},
                {R.id.mBankingLay, "mobileBanking.MobileBankingActivity"},
                {R.id.layBank, "banking.BankingActivity"},
                {R.id.layRecharge, "recharge.RechargeActivity"},
                {R.id.laySpecialOffer, "offers.SpecialOffersActivity"},
                {R.id.layLoan, "loan.LoanActivity"},
                {R.id.layCustomerCare, "customer_care.CustomerCareActivity"},
                {R.id.layTutorial, "tutorial.TutorialListActivity"},
                {R.id.layGroupChat, "group_chat.GroupChatActivity"},
                {R.id.layReview, "review.ReviewActivity"},
                {R.id.layRemittance, "remittance.RemittanceRequestActivity"},
                {R.id.layAbout, "about.AboutUsActivity"},
                {R.id.supportLay, "customer_care.CustomerCareActivity"},
                {R.id.btnQuickAdd, "mywallet.MyWalletActivity"},
        };
        for (Object[] tile : tiles) {
            activity.findViewById((Integer) tile[0]).performClick();
            // Pops the intent that this click just started. A tile that started nothing leaves
            // null and fails on getComponent.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.meldevo.topup.ui." + tile[1], started.getComponent().getClassName());
        }
    }
}
