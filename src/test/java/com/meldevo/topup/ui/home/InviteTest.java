/*
 * Runs the same invite checks on two screens: the invite tab inside HomeActivity and
 * InviteActivity on its own. open builds either one and keeps its controller, and details builds
 * the getInviteDetails reply. reload settles pending calls, then pauses and resumes the activity
 * so onResume requests again under the replies now set. Tests wait with TestServer.await for the
 * screen to reflect a reply, then check text, visibility, clipboard contents and started intents.
 */
package com.meldevo.topup.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldevo.topup.R;
import com.meldevo.topup.TestServer;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The invite tab (InviteFragment in HomeActivity) and the invite screen (InviteActivity). */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    /**
     * Given with its leading slash, so reply and requestsTo use it as it is instead of adding
     * /api/.
     */
    private static final String HISTORY = "/api/user/referral-history";
    /**
     * Two referral rows, matching the two children that the history list must show.
     */
    private static final String TWO_BONUSES = "{\"data\":["
            + "{\"id\":11,\"category\":\"Referral Bonus\",\"payment_amount\":50,\"payment_currency\":\"SAR\",\"created_at\":\"2026-08-01\"},"
            + "{\"id\":12,\"category\":\"Referral Bonus\",\"payment_amount\":20,\"payment_currency\":\"SAR\",\"created_at\":\"2026-08-02\"}]}";

    private TestServer server;
    /**
     * Kept so reload can pause and resume the same activity.
     */
    private ActivityController<? extends Activity> controller;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** A getInviteDetails reply: a user with these extra info fields. */
    private static String details(String extra) {
        // The base user has promo code GEN123, referrer code REF777 and a WhatsApp number written
        // with spaces and a dash. extra is spliced in as further info fields, so it must be valid
        // JSON members without a leading comma.
        return "{\"info\":{\"promo_code\":\"GEN123\",\"referred_by_code\":\"REF777\",\"user_id\":\"55\","
                + "\"name\":\"Rahim Uddin\",\"phone\":\"+8801712345678\",\"country\":\"Saudi Arabia\","
                + "\"whatsapp_number\":\"+880 1711-000000\"," + extra + "}}";
    }

    /** Opens the invite tab of the home screen, or the invite screen itself. */
    private void open(boolean tab) {
        if (tab) {
            controller = Robolectric.buildActivity(HomeActivity.class).setup();
            controller.get().findViewById(R.id.tabInvite).performClick();
            // Runs the tab switch so the tab's views exist before tests wait on them.
            shadowOf(Looper.getMainLooper()).idle();
        } else {
            controller = Robolectric.buildActivity(InviteActivity.class).setup();
        }
        activity = controller.get();
    }

    /** Lets the first replies land, then has onResume ask again under the replies now set. */
    private void reload() {
        // Settling first means every request from the earlier load has been answered, so values
        // awaited afterwards come from the new replies.
        server.settle();
        controller.pause().resume();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private String copied(int button) {
        activity.findViewById(button).performClick();
        // Reads the first item of the primary clip, which the button's click has just set.
        ClipData clip = activity.getSystemService(ClipboardManager.class).getPrimaryClip();
        return clip.getItemAt(0).getText().toString();
    }

    /**
     * Declares Exception because URLEncoder.encode with a charset name throws the checked
     * UnsupportedEncodingException.
     */
    private void assertNormalUserFlow() throws Exception {
        // Waits for the referrer code, the hidden progress bar and both history rows together,
        // because details and history come from separate calls.
        TestServer.await(() -> text(R.id.refererPromoCodeTv).equals("REF777")
                && visibility(R.id.referralProgressBar) == View.GONE
                && ((ViewGroup) activity.findViewById(R.id.referralHistoryRecycler)).getChildCount() == 2);

        // When present, the custom code MYCODE is shown instead of the plain promo code GEN123.
        assertEquals("MYCODE", text(R.id.myPromoCodeTv));
        assertEquals("MYCODE", copied(R.id.myPromoCopyBtn));
        assertEquals("REF777", copied(R.id.refererPromoCopyBtn));
        assertEquals(View.VISIBLE, visibility(R.id.referralHistoryRecycler));
        assertEquals(View.GONE, visibility(R.id.tvNoReferralData));
        assertEquals(View.GONE, visibility(R.id.resellerDashboardSection));
        assertEquals(View.VISIBLE, visibility(R.id.btnApply));

        activity.findViewById(R.id.btnApply).performClick();
        Intent whatsApp = shadowOf(activity).getNextStartedActivity();
        String link = whatsApp.getDataString();
        assertEquals(Intent.ACTION_VIEW, whatsApp.getAction());
        // The number's plus sign, space and dash are dropped in the link.
        assertTrue("wa.me link", link.startsWith("https://wa.me/8801711000000?text="));
        for (String detail : new String[] {"Rahim Uddin", "+8801712345678", "Saudi Arabia"}) {
            // URLEncoder encodes spaces as plus signs, so the link's text must use the same form
            // encoding for these matches to hold.
            assertTrue(detail, link.contains(URLEncoder.encode(detail, "UTF-8")));
        }
    }

    private void replyNormalUser() {
        server.reply("getInviteDetails", details("\"custom_promo_code\":\"MYCODE\",\"is_reseller\":false"));
        server.reply(HISTORY, TWO_BONUSES);
    }

    @Test
    public void inviteTabShowsCodesHistoryAndAppliesOnWhatsApp() throws Exception {
        replyNormalUser();
        open(true);
        assertNormalUserFlow();
    }

    @Test
    public void inviteScreenShowsCodesHistoryAppliesOnWhatsAppAndGoesBack() throws Exception {
        replyNormalUser();
        open(false);
        assertNormalUserFlow();

        ArrayList<View> back = new ArrayList<>();
        // The toolbar's back control is found by its content description, Back.
        activity.findViewById(R.id.toolbar).findViewsWithText(back, "Back", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        back.get(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resellerGetsCommissionDashboardAndWithdraw() {
        server.reply("getInviteDetails", details("\"is_reseller\":true,\"total_commission\":1234.5,\"active_referrals\":5"));
        // Each pass builds a new activity, so both screens read the same reseller reply.
        for (boolean tab : new boolean[] {true, false}) {
            open(tab);
            TestServer.await(() -> visibility(R.id.resellerDashboardSection) == View.VISIBLE);

            assertEquals(View.GONE, visibility(R.id.normalUserSection));
            // 1234.5 is shown with two decimals, between the taka sign and BDT.
            assertEquals("৳ 1234.50 BDT", text(R.id.tvTotalCommission));
            // The referral count is followed by a Bengali word.
            assertEquals("5 জন", text(R.id.tvActiveReferrals));
            activity.findViewById(R.id.btnWithdrawCommission).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(WithdrawActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void nullOrEmptyCustomCodeFallsBackToPromoCode() {
        for (boolean tab : new boolean[] {true, false}) {
            // Registered inside the loop because the first pass changes the reply, and the second
            // pass must start from null again.
            server.reply("getInviteDetails", details("\"custom_promo_code\":null"));
            open(tab);
            TestServer.await(() -> text(R.id.myPromoCodeTv).equals("GEN123"));
            assertEquals("GEN123", copied(R.id.myPromoCopyBtn));

            // replace swaps the only GEN123 in the JSON. Seeing GEN456 therefore proves that the
            // reload happened and that an empty custom code also falls back.
            server.reply("getInviteDetails", details("\"custom_promo_code\":\"\"").replace("GEN123", "GEN456"));
            reload();
            TestServer.await(() -> text(R.id.myPromoCodeTv).equals("GEN456"));
        }
    }

    /** Waits for this referrer code, then checks its copy button is off and copies nothing. */
    private void assertReferrerLocked(String code) {
        TestServer.await(() -> text(R.id.refererPromoCodeTv).equals(code));
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // A sentinel clip, which a copy by the disabled button would replace.
        clipboard.setPrimaryClip(ClipData.newPlainText("x", "before"));
        View copy = activity.findViewById(R.id.refererPromoCopyBtn);
        assertFalse(copy.isEnabled());
        copy.performClick();
        assertEquals("before", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void referrerCodeIsLockedByEachScreensRule() {
        // The tab takes the referrer code from referred_by_promo and locks copying.
        server.reply("getInviteDetails", details("\"referred_by_promo\":\"PROMO88\""));
        open(true);
        assertReferrerLocked("PROMO88");

        server.reply("getInviteDetails", details("\"is_reseller_mapped\":false,\"active_promo_code\":\"ACT999\""));
        open(false);
        // On the invite screen, an unmapped user keeps the referrer code REF777 with copying on,
        // and active_promo_code is not shown.
        TestServer.await(() -> text(R.id.refererPromoCodeTv).equals("REF777"));
        assertTrue(activity.findViewById(R.id.refererPromoCopyBtn).isEnabled());

        server.reply("getInviteDetails", details("\"is_reseller_mapped\":true,\"active_promo_code\":\"ACT999\""));
        reload();
        // Once is_reseller_mapped is true, active_promo_code replaces the referrer code and
        // copying is locked.
        assertReferrerLocked("ACT999");
    }

    @Test
    public void referralHistoryShowsEmptyAndErrorStates() {
        for (boolean tab : new boolean[] {true, false}) {
            // No getInviteDetails reply is set here, so that call gets the 404 default and only
            // the history states are checked.
            server.reply(HISTORY, "{\"data\":[]}");
            open(tab);
            TestServer.await(() -> visibility(R.id.tvNoReferralData) == View.VISIBLE);
            assertEquals("No referral history yet", text(R.id.tvNoReferralData));
            assertEquals(View.GONE, visibility(R.id.referralHistoryRecycler));
            assertEquals(View.GONE, visibility(R.id.referralProgressBar));

            // A 500 on the history call turns the empty-state text into the load error, while the
            // list stays hidden.
            server.reply(HISTORY, 500, "{\"message\":\"down\"}");
            reload();
            TestServer.await(() -> text(R.id.tvNoReferralData).equals("রেফারেল তথ্য লোড করা যায়নি"));
            assertEquals(View.VISIBLE, visibility(R.id.tvNoReferralData));
            assertEquals(View.GONE, visibility(R.id.referralHistoryRecycler));
            assertEquals(View.GONE, visibility(R.id.referralProgressBar));
        }
    }
}
