/*
 * Shows a user's promo codes, referral-reward history and reseller status, and lets them copy
 * codes, open the withdraw screen or send a reseller application through WhatsApp. onCreateView
 * only binds views. onViewCreated creates the helper, requests "getInviteDetails" with the
 * fragment itself as callback, and loads the history with a separate anonymous callback; onResume
 * repeats both requests. The fragment's onSuccess fills the code fields, switches between the
 * normal and reseller sections, and stores the user details and WhatsApp number that the apply
 * button later reads. Each response handler checks isAdded first, so a reply that arrives after
 * detachment is dropped.
 */
package com.meldevo.topup.ui.home.fragments;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aynal.UniversalButton;
import com.meldevo.topup.ui.home.WithdrawActivity;
import com.meldevo.topup.ui.mywallet.adapters.RecentActivityAdapter;
import com.meldevo.topup.ui.mywallet.model.RecentTransaction;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.e22;
import unnamed.g32;
import unnamed.w4;
import unnamed.x22;

/**
 * Serves as the NetworkService callback for the invite-details request only; the referral-history
 * request passes its own anonymous callback, so the two replies are handled separately.
 */
public class InviteFragment extends Fragment implements w4.NetworkService {

    private TextView myPromoCodeTv, refererPromoCodeTv;
    private ImageView copyMyCodeBtn, copyRefererCodeBtn;
    private UniversalButton btnApply;
    private LinearLayout normalUserSection, resellerDashboardSection;
    private TextView tvTotalCommission, tvActiveReferrals;
    private RecyclerView referralHistoryRecycler;
    private w4 helper;
    private UniversalButton btnWithdrawCommission;
    private ProgressBar referralProgressBar;
    private TextView tvNoReferralData;
    private RecentActivityAdapter referralAdapter;
    /**
     * Final, so the list object handed to the adapter in onViewCreated stays the same; the history
     * callback clears and refills it in place and then notifies the adapter.
     */
    private final List<RecentTransaction> referralList = new ArrayList<>();

    // ⬇️ রিয়েল ইউজার ডাটা সেভ করার জন্য ভেরিয়েবল
    private String currentUserId = "N/A";
    private String userName = "N/A";
    private String userPhone = "N/A";
    private String userCountry = "N/A";
    /**
     * The apply button uses this value until an invite-details reply replaces it with
     * whatsapp_number or that call's own default.
     */
    private String dynamicWhatsappNumber = "+880170000000";

    public InviteFragment() {}

    /**
     * Shows the spinner and hides both result views before each request, so a repeat call from
     * onResume never leaves old rows or the empty message showing while it waits. Does nothing
     * while helper is null.
     */
    private void fetchReferralHistory() {
        if (referralProgressBar != null) referralProgressBar.setVisibility(View.VISIBLE);
        if (tvNoReferralData != null) tvNoReferralData.setVisibility(View.GONE);
        if (referralHistoryRecycler != null) referralHistoryRecycler.setVisibility(View.GONE);

        if (helper != null && getContext() != null) {
            helper.StoreInventoryCore("/api/user/referral-history", new w4.NetworkService() {
                @Override
                public void onSuccess(JSONObject response) {
                    // getString and the view updates below need an attached fragment.
                    if (!isAdded()) return;
                    if (referralProgressBar != null) referralProgressBar.setVisibility(View.GONE);
                    // Clearing before parsing makes each reply replace the whole list; if parsing
                    // throws partway, the rows added so far are still shown.
                    referralList.clear();
                    try {
                        JSONArray array = response.optJSONArray("data");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.optJSONObject(i);
                                if (obj != null) {
                                    String type = obj.optString("type", "credit");
                                    String category = obj.optString("category", getString(g32.referral_bonus));
                                    String accountNum = obj.optString("account_number", "-");
                                    String providerName = obj.optString("provider_name", "Referral Reward");
                                    String transactionId = obj.optString("id", "-");
                                    String createdAt = obj.optString("created_at", "-");
                                    // Each amount tries a second key and then 0.0; for example
                                    // {"amount_sar": 50} gives paymentAmount 50.0, and a row with
                                    // neither key gives 0.0.
                                    double paymentAmount = obj.optDouble("payment_amount", obj.optDouble("amount_sar", 0.0));
                                    double amountBdt = obj.optDouble("amount", obj.optDouble("amount_bdt", 0.0));
                                    double commissionFee = obj.optDouble("commission_fee", 0.0);
                                    String status = obj.optString("status", "Completed");
                                    // Takes the currency from the first of five keys present, in
                                    // this order, with "SAR" when none is present.
                                    String currencyCode = obj.optString("payment_currency", obj.optString("source_currency_code", obj.optString("currency", obj.optString("currency_code", obj.optString("to_currency", "SAR")))));

                                    RecentTransaction tx = new RecentTransaction(type, category, accountNum, createdAt, status, paymentAmount, amountBdt, commissionFee, providerName, transactionId, currencyCode);
                                    tx.setTypeTag("referral_bonus");
                                    referralList.add(tx);
                                }
                            }
                        }
                    } catch (Exception e) { e.printStackTrace(); }

                    // An empty result shows the no-data text and hides the list without notifying
                    // the adapter; the same TextView carries the failure message set in onError.
                    if (referralList.isEmpty()) {
                        if (tvNoReferralData != null) { tvNoReferralData.setText(g32.no_referral_data); tvNoReferralData.setVisibility(View.VISIBLE); }
                        if (referralHistoryRecycler != null) referralHistoryRecycler.setVisibility(View.GONE);
                    } else {
                        if (tvNoReferralData != null) tvNoReferralData.setVisibility(View.GONE);
                        if (referralHistoryRecycler != null) referralHistoryRecycler.setVisibility(View.VISIBLE);
                        if (referralAdapter != null) referralAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(String endpoint, int statusCode, String errorBody) {
                    if (!isAdded()) return;
                    if (referralProgressBar != null) referralProgressBar.setVisibility(View.GONE);
                    // On failure referralList keeps its previous rows; only the spinner is swapped
                    // for a message and the list is hidden.
                    if (tvNoReferralData != null) { tvNoReferralData.setText("রেফারেল তথ্য লোড করা যায়নি"); tvNoReferralData.setVisibility(View.VISIBLE); }
                    if (referralHistoryRecycler != null) referralHistoryRecycler.setVisibility(View.GONE);
                }
            });
        }
    }

    // ⬇️ WhatsApp অ্যাপে (না থাকলে ব্রাউজারে) নম্বর ও মেসেজসহ চ্যাট খোলা
    private void openWhatsApp(String phoneNumber, String message) {
        try {
            if (getContext() == null) return;
            // Strips every non-digit, so "+880 1700-000000" becomes "8801700000000" for the wa.me
            // link; the message is URL-encoded so newlines and non-ASCII text survive in the
            // query.
            String cleanNumber = phoneNumber.replaceAll("[^0-9]", "");
            String encodedMessage = URLEncoder.encode(message, "UTF-8");
            String url = "https://wa.me/" + cleanNumber + "?text=" + encodedMessage;

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // Pinning the package opens the chat straight in WhatsApp; if no activity matches,
            // startActivity throws and the fallback reopens the same link without a package, so a
            // browser or another handler can take it.
            intent.setPackage("com.whatsapp");
            try { startActivity(intent); } catch (Exception e) { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))); }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "WhatsApp ইনস্টল করা নেই", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates and finds views; the listeners, the adapter and the requests are set up in
        // onViewCreated, which runs after this returns.
        View view = inflater.inflate(x22.fragment_invite, container, false);

        myPromoCodeTv = view.findViewById(e22.myPromoCodeTv);
        refererPromoCodeTv = view.findViewById(e22.refererPromoCodeTv);
        copyMyCodeBtn = view.findViewById(e22.myPromoCopyBtn);
        copyRefererCodeBtn = view.findViewById(e22.refererPromoCopyBtn);
        btnApply = view.findViewById(e22.btnApply);
        btnWithdrawCommission = view.findViewById(e22.btnWithdrawCommission);

        normalUserSection = view.findViewById(e22.normalUserSection);
        resellerDashboardSection = view.findViewById(e22.resellerDashboardSection);
        tvTotalCommission = view.findViewById(e22.tvTotalCommission);
        tvActiveReferrals = view.findViewById(e22.tvActiveReferrals);

        referralHistoryRecycler = view.findViewById(e22.referralHistoryRecycler);
        referralProgressBar = view.findViewById(e22.referralProgressBar);
        tvNoReferralData = view.findViewById(e22.tvNoReferralData);

        return view;
    }

    /**
     * Failures of the invite-details request are only logged; the screen keeps whatever it last
     * showed.
     */
    @Override public void onError(String endpoint, int statusCode, String errorBody) {
        Log.d("@@@", "InviteFragment -> onError -> " + endpoint + " | statusCode=" + statusCode + " | errorBody=" + errorBody);
    }

    @Override
    public void onResume() {
        super.onResume();
        // helper is created in onViewCreated, so it is null here only if that had no context;
        // otherwise both requests are sent again on every resume, refreshing codes, reseller state
        // and history.
        if (helper != null) {
            helper.StoreInventoryCore("getInviteDetails", this);
            fetchReferralHistory();
        }
    }

    @Override
    public void onSuccess(JSONObject response) {
        // The context is also needed by the copy listener and the toast set up below.
        if (!isAdded() || getContext() == null) return;
        try {
            JSONObject info = response.optJSONObject("info");
            // A reply without an "info" object leaves every field and view unchanged.
            if (info == null) return;

            String myPromoCode = info.optString("custom_promo_code", "");
            String generatedPromoCode = info.optString("promo_code", "N/A");
            String referrerPromoCode = info.optString("referred_by_promo", "");
            // isNull is true for both a missing key and a JSON null, so either case shows "N/A".
            String referrerCode = info.isNull("referred_by_code") ? "N/A" : info.optString("referred_by_code", "N/A");
            boolean isReseller = info.optBoolean("is_reseller", false);
            double totalCommission = info.optDouble("total_commission", 0.0);
            int activeReferrals = info.optInt("active_referrals", 0);

            // ⬇️ ইউজারের তথ্য পার্স করা হচ্ছে
            currentUserId = info.optString("user_id", "N/A");
            userName = info.optString("name", "N/A");
            userPhone = info.optString("phone", "N/A");
            userCountry = info.optString("country", "N/A");
            boolean isResellerMapped = info.optBoolean("is_reseller_mapped", false);
            String activePromo = info.optString("active_promo_code", "");

            // ⬇️ ডাইনামিক WhatsApp নম্বর পার্স করা হচ্ছে (কি না থাকলে ডিফল্ট ব্যবহার হবে)
            dynamicWhatsappNumber = info.optString("whatsapp_number", "+8801000000000");

            // Prefers the custom code; an empty value or the literal text "null" falls back to
            // promo_code, which shows "N/A" when absent.
            if (myPromoCode != null && !myPromoCode.isEmpty() && !myPromoCode.equalsIgnoreCase("null")) {
                myPromoCodeTv.setText(myPromoCode);
            } else {
                myPromoCodeTv.setText(generatedPromoCode);
            }

            if (referrerPromoCode != null && !referrerPromoCode.isEmpty() && !referrerPromoCode.equalsIgnoreCase("null")) {
                refererPromoCodeTv.setText(referrerPromoCode);
                // A user who already has a referrer promo gets a dimmed, disabled copy button; the
                // listener is removed because an earlier reply may have set one before onResume
                // sent the request again.
                copyRefererCodeBtn.setEnabled(false); copyRefererCodeBtn.setAlpha(0.5f); copyRefererCodeBtn.setOnClickListener(null);
            } else {
                refererPromoCodeTv.setText(referrerCode);
                copyRefererCodeBtn.setEnabled(true); copyRefererCodeBtn.setAlpha(1.0f);
                // Reads the TextView when clicked, so it copies whatever code the latest reply put
                // there.
                copyRefererCodeBtn.setOnClickListener(v -> {
                    if (getContext() != null) {
                        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Promo Code", refererPromoCodeTv.getText().toString());
                        if (clipboard != null) { clipboard.setPrimaryClip(clip); Toast.makeText(getContext(), "কোড কপি করা হয়েছে!", Toast.LENGTH_SHORT).show(); }
                    }
                });
            }

            if (isReseller) {
                normalUserSection.setVisibility(View.GONE); resellerDashboardSection.setVisibility(View.VISIBLE);
                // Formats with the device's default locale; for example a commission of 1234.5 and
                // 3 referrals give "৳ 1234.50 BDT" and 3 followed by the unit text.
                tvTotalCommission.setText(String.format("৳ %.2f BDT", totalCommission)); tvActiveReferrals.setText(String.format("%d জন", activeReferrals));
            } else {
                normalUserSection.setVisibility(View.VISIBLE); resellerDashboardSection.setVisibility(View.GONE);
                // Only this branch changes btnApply's visibility.
                btnApply.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) { e.printStackTrace(); }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getContext() != null) {
            // Built here rather than in onCreateView, and reused by onResume and
            // fetchReferralHistory.
            helper = new w4(getContext());
            helper.StoreInventoryCore("getInviteDetails", this);
        }

        if (getContext() != null) {
            referralHistoryRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            // The click callback is empty, so tapping a history row does nothing.
            referralAdapter = new RecentActivityAdapter(getContext(), referralList, transaction -> {});
            referralHistoryRecycler.setAdapter(referralAdapter);
            // Runs after the adapter is attached, so the reply's notifyDataSetChanged reaches an
            // adapter that holds referralList.
            fetchReferralHistory();
        }

        // Copies the own code shown when clicked, whether it came from custom_promo_code or
        // promo_code.
        copyMyCodeBtn.setOnClickListener(v -> {
            if (getContext() != null) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Promo Code", myPromoCodeTv.getText().toString());
                if (clipboard != null) { clipboard.setPrimaryClip(clip); Toast.makeText(getContext(), "রেফার কোড কপি করা হয়েছে!", Toast.LENGTH_SHORT).show(); }
            }
        });

        btnWithdrawCommission.setOnClickListener(v -> {
            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), WithdrawActivity.class);
                startActivity(intent);
            }
        });

        // 🔥 বাটনে ক্লিক করলে ইউজারের তথ্যসহ রিসেলার আবেদনের মেসেজ WhatsApp-এ যাবে
        btnApply.setOnClickListener(v -> {
            // The message is built when clicked from the fields that the latest invite-details
            // reply stored; before any reply, it uses the "N/A" defaults and the default WhatsApp
            // number.
            if (getContext() == null) return;
            try {
                String fullDynamicMessage = "আসসালামু আলাইকুম অ্যাডমিন,\n\n" +
                        "আমি একজন রিসেলার পার্টনার হিসেবে যুক্ত হতে আবেদন করতে চাই। অনুগ্রহ করে আমার বিবরণ নিচে দেখুন:\n\n" +
                        "👤 নাম: " + userName + "\n" +
                        "📞 ফোন নম্বর: " + userPhone + "\n" +
                        "🌍 দেশ: " + userCountry + "\n" +
                        "ইউজার আইডিঃ " + currentUserId + "\n\n" +
                        "আমি পরবর্তী পদক্ষেপ সম্পন্ন করতে প্রস্তুত। ধন্যবাদ!";

                openWhatsApp(dynamicWhatsappNumber, fullDynamicMessage);
            } catch (Exception e) { e.printStackTrace(); }
        });
    }
}
