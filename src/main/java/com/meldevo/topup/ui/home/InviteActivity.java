/*
 * Drives the invite and referral screen. It shows the user's own promo code and their referrer's
 * code, each with a copy-to-clipboard button, and switches between a normal-user section with an
 * apply button and a reseller section with commission totals. Two requests go through the shared
 * w4 helper. The "getInviteDetails" reply reaches this activity's own onSuccess and onError, while
 * the referral-history reply goes to an anonymous listener that fills referralList for the
 * RecyclerView adapter. onCreate wires the views and starts both requests, and onResume sends both
 * again.
 */
package com.meldevo.topup.ui.home;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.aynal.UniversalButton;
import com.meldevo.topup.ui.mywallet.adapters.RecentActivityAdapter;
import com.meldevo.topup.ui.mywallet.model.RecentTransaction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.e22;
import unnamed.e60;
import unnamed.g32;
import unnamed.l2;
import unnamed.o23;
import unnamed.pw0;
import unnamed.r63;
import unnamed.w4;
import unnamed.x22;

/**
 * Implements w4.NetworkService so the activity itself can be handed to the helper as the listener
 * for the invite-details request.
 */
public class InviteActivity extends l2 implements w4.NetworkService {

    private w4 helper;
    private TextView myPromoCodeTv, refererPromoCodeTv;
    private ImageView copyMyCodeBtn, copyRefererCodeBtn;
    private UniversalButton btnApply, btnWithdrawCommission;

    private LinearLayout normalUserSection, resellerDashboardSection;
    private TextView tvTotalCommission, tvActiveReferrals;

    private androidx.recyclerview.widget.RecyclerView referralHistoryRecycler;
    private ProgressBar referralProgressBar;
    private TextView tvNoReferralData;
    private RecentActivityAdapter referralAdapter;
    /**
     * This one list instance is given to the adapter in onCreate, then cleared and refilled in
     * place on each history reply, never reassigned.
     */
    private final List<RecentTransaction> referralList = new ArrayList<>();

    /**
     * Overwritten by "whatsapp_number" on every invite-details reply. The apply button reads it
     * when clicked, so the latest reply's number is the one used.
     */
    private String dynamicWhatsappNumber = "+8800000000000";

    private void openWhatsApp(String number, String message) {
        try {
            // Keeps digits only, so "+966 50-123 4567" becomes "966501234567" before it goes into
            // the wa.me path.
            String cleanNumber = number.replaceAll("[^0-9]", "");
            // Encoding lets newlines, spaces, emoji and Bengali text survive as query parameters.
            // The checked encoding exception lands in the outer catch.
            String encodedMessage = java.net.URLEncoder.encode(message, "UTF-8");
            String url = "https://wa.me/" + cleanNumber + "?text=" + encodedMessage;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(android.net.Uri.parse(url));
            // Pins the intent to the com.whatsapp package. If no such app can handle it,
            // startActivity throws, and the inner catch reopens the same URL without a package so
            // any other handler can take it.
            i.setPackage("com.whatsapp");
            try {
                startActivity(i);
            } catch (Exception e) {
                startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)));
            }
        } catch (Exception e) {
            // Reached when encoding fails or when the unpinned fallback intent also cannot start.
            // The error is logged and a short toast is shown.
            e.printStackTrace();
            Toast.makeText(this, "WhatsApp ইনস্টল করা নেই", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        e60.TransferSecure(this);
        setContentView(x22.activity_invite);
        // Pads the root content view with the four values taken from the window insets and returns
        // the insets unchanged.
        o23.FirebaseCore(findViewById(android.R.id.content), (v, insets) -> {
            pw0 systemBars = insets.TransactionSecure(r63.NotificationService.CurrencySync());
            v.setPadding(systemBars.AceMoneyCore_4, systemBars.TransferSecure, systemBars.RemitHandler, systemBars.CurrencySync);
            return insets;
        });

        Toolbar toolbar = findViewById(e22.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().SubAdminHandler(true);
            getSupportActionBar().NotificationService(false);
        }
        // The toolbar's navigation icon simply closes this screen.
        toolbar.setNavigationOnClickListener(v -> finish());

        // The helper must exist before fetchReferralHistory runs, because that method only sends
        // its request when helper is non-null.
        helper = new w4(this);

        myPromoCodeTv = findViewById(e22.myPromoCodeTv);
        refererPromoCodeTv = findViewById(e22.refererPromoCodeTv);
        copyMyCodeBtn = findViewById(e22.myPromoCopyBtn);
        copyRefererCodeBtn = findViewById(e22.refererPromoCopyBtn);
        btnApply = findViewById(e22.btnApply);
        btnWithdrawCommission = findViewById(e22.btnWithdrawCommission);

        normalUserSection = findViewById(e22.normalUserSection);
        resellerDashboardSection = findViewById(e22.resellerDashboardSection);
        tvTotalCommission = findViewById(e22.tvTotalCommission);
        tvActiveReferrals = findViewById(e22.tvActiveReferrals);

        referralHistoryRecycler = findViewById(e22.referralHistoryRecycler);
        referralProgressBar = findViewById(e22.referralProgressBar);
        tvNoReferralData = findViewById(e22.tvNoReferralData);

        referralHistoryRecycler.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(this));
        // The adapter receives referralList, the same list the history listener rewrites. The
        // click callback is left empty on purpose.
        referralAdapter = new RecentActivityAdapter(this, referralList, item -> {
            // Read-only history: item clicks do nothing
        });
        referralHistoryRecycler.setAdapter(referralAdapter);

        fetchReferralHistory();

        // Copies whatever text the view holds at click time. onSuccess later replaces this
        // listener with an equivalent one.
        copyMyCodeBtn.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Promo Code", myPromoCodeTv.getText().toString());
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
                Toast.makeText(this, "রেফার কোড কপি করা হয়েছে!", Toast.LENGTH_SHORT).show();
            }
        });

        copyRefererCodeBtn.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Promo Code", refererPromoCodeTv.getText().toString());
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
                Toast.makeText(this, "কোড কপি করা হয়েছে!", Toast.LENGTH_SHORT).show();
            }
        });

        btnWithdrawCommission.setOnClickListener(v -> startActivity(new Intent(InviteActivity.this, WithdrawActivity.class)));

        // Passes this activity as the listener, so the invite-details reply is delivered to the
        // onSuccess and onError methods further down.
        helper.StoreInventoryCore("getInviteDetails", this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Android calls onResume right after onCreate and again on every return to this screen,
        // for example after WithdrawActivity. Both requests are therefore resent each time, and
        // the null check covers the case where helper was never set.
        if (helper != null) {
            helper.StoreInventoryCore("getInviteDetails", this);
            fetchReferralHistory();
        }
    }

    /**
     * Shows the spinner and hides both the list and the empty-state text until a reply arrives.
     * The reply then decides which of the two to show.
     */
    private void fetchReferralHistory() {
        if (referralProgressBar != null) referralProgressBar.setVisibility(View.VISIBLE);
        if (tvNoReferralData != null) tvNoReferralData.setVisibility(View.GONE);
        if (referralHistoryRecycler != null) referralHistoryRecycler.setVisibility(View.GONE);

        if (helper != null) {
            helper.StoreInventoryCore("/api/user/referral-history", new w4.NetworkService() {
                @Override
                public void onSuccess(JSONObject response) {
                    // A reply can arrive after the user has left. In that case nothing is touched,
                    // so a closing or destroyed activity never has its views updated.
                    if (isFinishing() || isDestroyed()) return;
                    if (referralProgressBar != null) referralProgressBar.setVisibility(View.GONE);

                    // Clearing first makes a refresh replace the rows instead of appending to
                    // them. If parsing throws partway, the rows added before the failure are kept.
                    referralList.clear();
                    try {
                        org.json.JSONArray data = response.optJSONArray("data");
                        // A missing or empty "data" array leaves the list empty, which leads to
                        // the empty-state branch below.
                        if (data != null && data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject item = data.optJSONObject(i);
                                // Array entries that are not JSON objects are skipped silently.
                                if (item != null) {
                                    String type = item.optString("type", "credit");
                                    String category = item.optString("category", getString(g32.referral_bonus));
                                    String accountNumber = item.optString("account_number", "-");
                                    String providerName = item.optString("provider_name", "Referral Reward");
                                    String transactionId = item.optString("id", "-");
                                    String timestamp = item.optString("created_at", "-");

                                    // Each amount tries its first key, then a second key, then
                                    // 0.0. For example, {"amount_sar": 25} with no
                                    // "payment_amount" gives amountSar = 25.0, and amountBdt falls
                                    // from "amount" to "amount_bdt".
                                    double amountSar = item.optDouble("payment_amount", item.optDouble("amount_sar", 0.0));
                                    double amountBdt = item.optDouble("amount", item.optDouble("amount_bdt", 0.0));
                                    double deductedSar = item.optDouble("commission_fee", 0.0);

                                    String status = item.optString("status", "Completed");
                                    // Takes the first key present in the order payment_currency,
                                    // source_currency_code, currency, currency_code, to_currency,
                                    // and otherwise "SAR". For example, {"currency": "BDT"} yields
                                    // "BDT".
                                    String paymentCurrency = item.optString("payment_currency",
                                            item.optString("source_currency_code", item.optString("currency",
                                                    item.optString("currency_code", item.optString("to_currency", "SAR")))));

                                    RecentTransaction recentTransaction = new RecentTransaction(
                                            type,
                                            category,
                                            accountNumber,
                                            timestamp,
                                            status,
                                            amountSar,
                                            amountBdt,
                                            deductedSar,
                                            providerName,
                                            transactionId,
                                            paymentCurrency
                                    );
                                    // Every row gets this same tag whatever its "type" field says.
                                    recentTransaction.setTypeTag("referral_bonus");
                                    referralList.add(recentTransaction);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // An empty list shows the no-data message and keeps the RecyclerView hidden.
                    if (referralList.isEmpty()) {
                        if (tvNoReferralData != null) {
                            tvNoReferralData.setText(g32.no_referral_data);
                            tvNoReferralData.setVisibility(View.VISIBLE);
                        }
                        if (referralHistoryRecycler != null) referralHistoryRecycler.setVisibility(View.GONE);
                    } else {
                        if (tvNoReferralData != null) tvNoReferralData.setVisibility(View.GONE);
                        if (referralHistoryRecycler != null) referralHistoryRecycler.setVisibility(View.VISIBLE);
                        // The adapter is notified only after the list is fully rebuilt.
                        if (referralAdapter != null) referralAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(String apiEndPoint, int error, String errorBody) {
                    // Same lifecycle guard as onSuccess. On failure a load-error message replaces
                    // the list, and any rows from an earlier load stay in referralList but hidden.
                    if (isFinishing() || isDestroyed()) return;
                    if (referralProgressBar != null) referralProgressBar.setVisibility(View.GONE);
                    if (tvNoReferralData != null) {
                        tvNoReferralData.setText("রেফারেল তথ্য লোড করা যায়নি");
                        tvNoReferralData.setVisibility(View.VISIBLE);
                    }
                    if (referralHistoryRecycler != null) referralHistoryRecycler.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Handles the invite-details reply. Everything is read from the "info" object; if it is absent
     * the screen keeps its current values. Any exception is logged and the remaining updates are
     * skipped.
     */
    @Override
    public void onSuccess(JSONObject responseBody) {
        try {
            JSONObject info = responseBody.optJSONObject("info");
            if (info != null) {
                String customPromoCode = info.optString("custom_promo_code", "");
                String promoCode = info.optString("promo_code", "N/A");
                // org.json's optString turns a JSON null into the text "null", so an explicit null
                // is mapped to "N/A" first.
                String referredByCode = info.isNull("referred_by_code") ? "N/A" : info.optString("referred_by_code", "N/A");
                boolean isReseller = info.optBoolean("is_reseller", false);
                double totalCommission = info.optDouble("total_commission", 0.0);
                int activeReferrals = info.optInt("active_referrals", 0);

                String userId = info.optString("user_id", "N/A");
                String name = info.optString("name", "N/A");
                String phone = info.optString("phone", "N/A");
                String country = info.optString("country", "N/A");
                boolean isResellerMapped = info.optBoolean("is_reseller_mapped", false);
                String activePromoCode = info.optString("active_promo_code", "");

                // A reply without "whatsapp_number" resets the number to the default.
                dynamicWhatsappNumber = info.optString("whatsapp_number", "+8800000000000");

                // 1. Keep own promo code (custom overrides default) copyable always
                if (!customPromoCode.isEmpty() && !customPromoCode.equalsIgnoreCase("null")) {
                    myPromoCodeTv.setText(customPromoCode);
                    copyMyCodeBtn.setEnabled(true);
                    copyMyCodeBtn.setAlpha(1.0f);
                    // Each reply re-installs the copy listener and re-enables the button. Both
                    // branches behave the same, and only the text placed in the view differs.
                    copyMyCodeBtn.setOnClickListener(v -> {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Promo Code", myPromoCodeTv.getText().toString());
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(InviteActivity.this, "রেফার কোড কপি করা হয়েছে!", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    myPromoCodeTv.setText(promoCode);
                    copyMyCodeBtn.setEnabled(true);
                    copyMyCodeBtn.setAlpha(1.0f);
                    copyMyCodeBtn.setOnClickListener(v -> {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Promo Code", myPromoCodeTv.getText().toString());
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(InviteActivity.this, "রেফার কোড কপি করা হয়েছে!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                // 2. Dynamically lock/unlock referral code fields
                if (isResellerMapped && !activePromoCode.isEmpty() && !activePromoCode.equalsIgnoreCase("null")) {
                    // For a mapped reseller with a non-empty active code, that code is shown and
                    // copying is disabled and dimmed. For example, is_reseller_mapped true with
                    // active_promo_code "" falls through to the else branch and shows
                    // referredByCode with copying enabled.
                    refererPromoCodeTv.setText(activePromoCode);
                    copyRefererCodeBtn.setEnabled(false);
                    copyRefererCodeBtn.setAlpha(0.5f);
                    copyRefererCodeBtn.setOnClickListener(null);
                } else {
                    refererPromoCodeTv.setText(referredByCode);
                    copyRefererCodeBtn.setEnabled(true);
                    copyRefererCodeBtn.setAlpha(1.0f);
                    copyRefererCodeBtn.setOnClickListener(v -> {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Promo Code", refererPromoCodeTv.getText().toString());
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(InviteActivity.this, "কোড কপি করা হয়েছে!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                // The flag picks which of the two sections is visible. Only the reseller branch
                // fills the commission and referral counters.
                if (isReseller) {
                    normalUserSection.setVisibility(View.GONE);
                    resellerDashboardSection.setVisibility(View.VISIBLE);
                    // A totalCommission of 1234.5 is shown as "৳ 1234.50 BDT", and activeReferrals
                    // is shown as an integer count.
                    tvTotalCommission.setText(String.format("৳ %.2f BDT", totalCommission));
                    tvActiveReferrals.setText(String.format("%d জন", activeReferrals));
                } else {
                    normalUserSection.setVisibility(View.VISIBLE);
                    resellerDashboardSection.setVisibility(View.GONE);

                    btnApply.setVisibility(View.VISIBLE);
                    // The lambda captures name, phone, country and userId from this reply. A later
                    // reply installs a new lambda with fresh values.
                    btnApply.setOnClickListener(v -> {
                        try {
                            String universalMessage = "আসসালামু আলাইকুম অ্যাডমিন,\n\n" +
                                    "আমি একজন রিসেলার পার্টনার হিসেবে যুক্ত হতে আবেদন করতে চাই। অনুগ্রহ করে আমার বিবরণ নিচে দেখুন:\n\n" +
                                    "👤 নাম: " + name + "\n" +
                                    "📞 ফোন নম্বর: " + phone + "\n" +
                                    "🌍 দেশ: " + country + "\n" +
                                    "ইউজার আইডিঃ " + userId + "\n\n" +
                                    "আমি পরবর্তী পদক্ষেপ সম্পন্ন করতে প্রস্তুত। ধন্যবাদ!";
                            // The number is read from the field at click time, not captured when
                            // the listener is built.
                            openWhatsApp(dynamicWhatsappNumber, universalMessage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String ApiName, int errorCode, String errorMessage) {
        // Failures are only logged, so the promo codes and sections keep whatever an earlier reply
        // or the layout set.
        Log.d("@@@", "InviteActivity -> onError -> " + ApiName + " | statusCode=" + errorCode + " | errorBody=" + errorMessage);
    }
}
