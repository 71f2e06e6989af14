/*
 * Robolectric tests of LoanActivity run against a TestServer whose canned reply for each endpoint
 * can be replaced mid-test, so each later open() sees the new replies. Every test starts with the
 * loan settings and two exchange rates, and each test adds the getMyLoans and other replies its
 * state needs. open() returns only after routing has set the toolbar title, and assertState then
 * checks that exactly one of four state layouts is visible. form() and activeLoan() also wait for
 * asynchronous content, so the assertions after them never race the network.
 */
package com.meldevo.topup.ui.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meldevo.topup.R;
import com.meldevo.topup.TestServer;
import com.meldevo.topup.ui.home.HomeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Loan routing, the application form and the active-loan dashboard. */
@RunWith(RobolectricTestRunner.class)
public class LoanActivityTest {

    /**
     * Loan terms used throughout: 300000 BDT over 12 months at 25000 BDT a month, with a 34000 BDT
     * security charge. The maintenance test turns the system off by replacing the exact
     * loan_system_status:true text, so that fragment must stay as written.
     */
    private static final String SETTINGS = "{\"success\":true,\"data\":{\"loan_system_status\":true,"
            + "\"total_loan_amount\":300000,\"security_charge_bdt\":34000,\"duration_months\":12,"
            + "\"monthly_installment_bdt\":25000}}";
    /** Rates away from the app's fallback of 32, so a rate that is not read shows. */
    private static final String RATES = "{\"success\":true,\"data\":[{\"base\":\"SAR\",\"rates\":{\"BDT\":40}},"
            + "{\"base\":\"AED\",\"rates\":{\"BDT\":34}}]}";
    /**
     * Format string whose %s is the wallet balance; the AE country with AED currency makes the app
     * convert at the AED rate of 34. It serves as both the loan screen's dashboard reply and the
     * home screen's getDashboard reply.
     */
    private static final String AED_DASHBOARD = "{\"success\":true,\"info\":{\"balance\":\"%s\","
            + "\"country\":[{\"code\":\"AE\",\"currency_code\":\"AED\"}]}}";
    /**
     * Its id 7 is what the installment request and the repay body are expected to carry.
     */
    private static final String ACTIVE = "{\"id\":7,\"status_tag\":\"Active\",\"loan_name\":\"Migrant Loan\",\"paid_status\":\"1/12\"}";
    private static final String PENDING = "{\"id\":3,\"status_tag\":\"Pending\"}";
    /** One paid and two unpaid installments: 55000 BDT outstanding. */
    private static final String INSTALLMENTS = "{\"success\":true,\"data\":["
            + "{\"due_date\":\"2025-01-05\",\"amount\":25000,\"status\":\"Paid\"},"
            + "{\"due_date\":\"2025-02-05\",\"amount\":25000,\"status\":\"Due\"},"
            + "{\"due_date\":\"2025-03-05\",\"amount\":30000,\"status\":\"upcoming\"}]}";
    private static final String FORM_TITLE = "Fast Money Wallet loan";

    private TestServer server;

    @Before
    public void startServer() throws Exception {
        server = new TestServer().reply("loanSettings", SETTINGS).reply("currencyList", RATES);
    }

    @After
    public void stopServer() {
        server.close();
    }

    private static String loans(String... items) {
        return "{\"success\":true,\"data\":[" + String.join(",", items) + "]}";
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Starts the screen and waits until routing has replaced the layout's title "Loan". */
    private LoanActivity open() {
        LoanActivity a = Robolectric.buildActivity(LoanActivity.class).setup().get();
        TestServer.await(() -> !text(a, R.id.tvToolbarTitle).equals("Loan"));
        return a;
    }

    private static void assertState(Activity a, int visible, String title) {
        for (int id : new int[] {R.id.layoutApplicationState, R.id.layoutPendingState,
                R.id.layoutDashboardState, R.id.layoutMaintenanceState}) {
            // The resource entry name is the assertion message, so a failure names the layout;
            // checking all four means the visible one must be the only one.
            assertEquals(a.getResources().getResourceEntryName(id), id == visible, shown(a, id));
        }
        assertEquals(title, text(a, R.id.tvToolbarTitle));
    }

    /** The application form for an AED user (rate 34, so the 34000 BDT charge is 1,000.00 AED). */
    private LoanActivity form(String balance) {
        server.reply("getMyLoans", loans()).reply("dashboard", String.format(AED_DASHBOARD, balance));
        LoanActivity a = open();
        // 34000 BDT / 34 = 1,000.00 AED, so waiting for this exact text means the settings, the
        // AED rate and the dashboard currency have all been applied.
        TestServer.await(() -> text(a, R.id.tvSummaryDeducted).equals("Deducted from balance: 1,000.00 AED"));
        return a;
    }

    private LoanActivity activeLoan() {
        server.reply("getMyLoans", loans(ACTIVE)).reply("getInstallments?loan_id=7", INSTALLMENTS);
        LoanActivity a = open();
        // Three rows for the three INSTALLMENTS entries; the RecyclerView used in these tests adds
        // one child view per adapter item, so the child count equals the item count and row() can
        // index children by position.
        TestServer.await(() -> ((ViewGroup) a.findViewById(R.id.rvInstallments)).getChildCount() == 3);
        return a;
    }

    private static View row(Activity a, int position, int id) {
        return ((ViewGroup) a.findViewById(R.id.rvInstallments)).getChildAt(position).findViewById(id);
    }

    private static String rowText(Activity a, int position, int id) {
        return ((TextView) row(a, position, id)).getText().toString();
    }

    @Test
    public void routesToMaintenancePendingDashboardOrFormByFirstLoan() {
        // With the loan system off the screen goes to maintenance, and after server.settle() an
        // empty getMyLoans log shows the loans list was never requested.
        server.reply("loanSettings", SETTINGS.replace("\"loan_system_status\":true", "\"loan_system_status\":false"));
        assertState(open(), R.id.layoutMaintenanceState, "Under Maintenance");
        server.settle();
        assertTrue(server.requestsTo("getMyLoans").isEmpty());

        // Only the first loan decides: the same two loans route to pending or to the dashboard
        // depending on which comes first.
        server.reply("loanSettings", SETTINGS).reply("getMyLoans", loans(PENDING, ACTIVE));
        assertState(open(), R.id.layoutPendingState, "Application Pending");
        server.reply("getMyLoans", loans(ACTIVE, PENDING));
        assertState(open(), R.id.layoutDashboardState, "Active Loan Dashboard");
        server.reply("getMyLoans", loans());
        assertState(open(), R.id.layoutApplicationState, FORM_TITLE);
    }

    @Test
    public void loanWithoutStatusTagCountsAsPending() {
        server.reply("getMyLoans", loans("{\"id\":3}"));
        assertState(open(), R.id.layoutPendingState, "Application Pending");
    }

    @Test
    public void failedLoansOrSettingsCallFallsBackToTheForm() {
        // A 500 reply, and a success:false reply even with an active loan in its data, both route
        // to the form.
        server.reply("getMyLoans", 500, "{}");
        assertState(open(), R.id.layoutApplicationState, FORM_TITLE);
        server.reply("getMyLoans", "{\"success\":false,\"data\":[" + ACTIVE + "]}");
        assertState(open(), R.id.layoutApplicationState, FORM_TITLE);

        // Settings fail: routing still goes on, and the form uses the default 34000 BDT charge
        // (no dashboard reply either, so the session's fallback SAR at rate 40).
        server.reply("loanSettings", 500, "{}").reply("getMyLoans", loans());
        LoanActivity a = open();
        assertState(a, R.id.layoutApplicationState, FORM_TITLE);
        // 34000 BDT / 40 = 850.00 SAR.
        TestServer.await(() -> text(a, R.id.tvSummaryDeducted).equals("Deducted from balance: 850.00 SAR"));
    }

    @Test
    public void formShowsConvertedPricesAndApplyPostsTheApplication() throws Exception {
        // The balance string is shown unchanged, and the monthly 25000 BDT / 34 = 735.294, shown
        // as 735.29 AED.
        LoanActivity a = form("1,250.50");
        assertEquals("Balance: 1,250.50 AED", text(a, R.id.tvDetailsWalletBalance));
        assertEquals("Kisti per month (est.): 25,000.00 BDT (735.29 AED)", text(a, R.id.tvDetailsKisti));
        Button apply = a.findViewById(R.id.btnApplyLoan);
        // The deduction card stays hidden and Apply stays disabled until the check toggle is
        // clicked.
        assertFalse(shown(a, R.id.cardDeductionDetails));
        assertFalse(apply.isEnabled());

        a.findViewById(R.id.btnToggleCheck).performClick();
        assertTrue(shown(a, R.id.cardDeductionDetails));
        assertTrue(apply.isEnabled());

        server.reply("applyLoan", "{\"success\":true}").reply("getMyLoans", loans(PENDING));
        apply.performClick();
        TestServer.await(() -> shown(a, R.id.layoutPendingState));
        // Two loan lists: one from the first routing and one from routing again after the
        // successful application, which now returns the pending loan.
        assertEquals(2, server.requestsTo("getMyLoans").size());
        TestServer.Request sent = server.requestsTo("applyLoan").get(0);
        assertEquals("POST", sent.method);
        JSONObject body = new JSONObject(sent.text());
        // Every field is sent as a string, with amount and rate in double form (300000.0, 34.0);
        // the rate is the AED rate used for the conversion.
        assertEquals(6, body.length());
        assertEquals("300000.0", body.get("amount"));
        assertEquals("0", body.get("interest"));
        assertEquals("12", body.get("month"));
        assertEquals("12 মাসের জন্য 3 লক্ষ টাকার প্রবাসী ঋণ", body.get("purpose"));
        assertEquals("Applied via Mobile app", body.get("notes"));
        assertEquals("34.0", body.get("rate"));
    }

    @Test
    public void balanceBelowTheSecurityChargeIsRefusedBeforeAnyRequest() {
        // 999.99 AED is below the 1,000.00 AED charge, so Apply only shows a toast.
        LoanActivity a = form("999.99");
        a.findViewById(R.id.btnToggleCheck).performClick();
        a.findViewById(R.id.btnApplyLoan).performClick();

        assertEquals("Insufficient balance to cover security charge.", ShadowToast.getTextOfLatestToast());
        server.settle();
        // The empty applyLoan log after server.settle() shows the refusal happens before any
        // request is made.
        assertTrue(server.requestsTo("applyLoan").isEmpty());
    }

    @Test
    public void failedApplicationRestoresTheForm() {
        LoanActivity a = form("5000");
        Button apply = a.findViewById(R.id.btnApplyLoan);
        a.findViewById(R.id.btnToggleCheck).performClick();

        server.reply("applyLoan", "{\"success\":false,\"message\":\"Limit reached\"}");
        apply.performClick();
        // While the request runs, Apply is disabled and reads Submitting...; waiting for it to be
        // enabled again is how the test knows the reply has been handled.
        assertFalse(apply.isEnabled());
        assertEquals("Submitting...", apply.getText().toString());
        TestServer.await(apply::isEnabled);
        // A success:false reply shows the server's message, while an HTTP 500 below shows a fixed
        // one.
        assertEquals("Limit reached", ShadowToast.getTextOfLatestToast());
        assertEquals("Apply for loan", apply.getText().toString());
        assertTrue(a.findViewById(R.id.btnToggleCheck).isEnabled());

        server.reply("applyLoan", 500, "{}");
        apply.performClick();
        TestServer.await(apply::isEnabled);
        assertEquals("Error submitting loan application.", ShadowToast.getTextOfLatestToast());
        assertEquals("Apply for loan", apply.getText().toString());
        // Neither failure routes again: the only loan list request is the one from the first
        // routing.
        assertEquals(1, server.requestsTo("getMyLoans").size());
    }

    @Test
    public void activeLoanListsInstallmentsAndRepaysAnUnpaidOne() {
        LoanActivity a = activeLoan();
        assertEquals(1, server.requestsTo("getInstallments?loan_id=7").size());
        // No dashboard reply is set, so the session's fallback SAR at 40 applies: the 55000 BDT
        // outstanding / 40 = 1,375.00 and the 25000 BDT installment / 40 = 625.00.
        assertEquals("SAR 1,375.00", text(a, R.id.tvDashboardBalance));
        assertEquals("Migrant Loan", text(a, R.id.tvDashboardPackageName));
        assertEquals("Paid: 1/12 installments", text(a, R.id.tvDashboardPaidStatus));
        assertEquals("Installment #2", rowText(a, 1, R.id.tvInstallmentTitle));
        assertEquals("SAR 625.00", rowText(a, 1, R.id.tvInstallmentAmount));

        row(a, 1, R.id.layoutItem).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to repay 625.00 SAR (25000 BDT) from your wallet balance to settle this installment?",
                ((TextView) sheet.findViewById(R.id.tvRepayMsg)).getText().toString());

        server.reply("repayLoan", "{\"success\":true,\"message\":\"Installment paid\"}");
        sheet.findViewById(R.id.btnConfirmRepay).performClick();
        // Confirming closes the sheet at once; the repay then triggers a full reload, seen as a
        // second installments, loanSettings and getMyLoans request each.
        assertFalse(sheet.isShowing());
        TestServer.await(() -> server.requestsTo("getInstallments?loan_id=7").size() == 2);
        assertEquals("{\"loan_id\":7}", server.requestsTo("repayLoan").get(0).text());
        assertEquals(2, server.requestsTo("loanSettings").size());
        assertEquals(2, server.requestsTo("getMyLoans").size());
        assertEquals("Installment paid", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidRowsSayPaidAndOpenNoSheet() {
        LoanActivity a = activeLoan();
        assertEquals("Paid", rowText(a, 0, R.id.tvStatusBadge));
        // The unpaid row 2, whose status is the lowercase upcoming, offers Pay Now.
        assertEquals("Pay Now", rowText(a, 2, R.id.tvStatusBadge));

        row(a, 0, R.id.layoutItem).performClick();
        // Robolectric resets its shadow state between tests, so a null latest dialog means this
        // click opened none.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void currencySavedOnTheHomeScreenIsUsedOnTheLoanDashboard() {
        // The home screen reads getDashboard, while the loan screen's own request is dashboard;
        // the empty dashboard log at the end shows the loan screen took AED from what the home
        // screen stored.
        server.reply("getDashboard", String.format(AED_DASHBOARD, "10.00"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestServer.await(() -> text(home, R.id.tvCurrencySymbol).equals("AED"));

        LoanActivity a = activeLoan();
        // 55000 / 34 = 1,617.65 AED and 25000 / 34 = 735.29 AED.
        assertEquals("AED 1,617.65", text(a, R.id.tvDashboardBalance));
        assertEquals("AED 735.29", rowText(a, 1, R.id.tvInstallmentAmount));
        assertTrue(server.requestsTo("dashboard").isEmpty());
    }
}
