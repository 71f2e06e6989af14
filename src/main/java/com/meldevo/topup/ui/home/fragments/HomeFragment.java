/*
 * Drives the home dashboard screen: onViewCreated binds the views, starts a looping float on the
 * wallet image, shows a greeting, requests the dashboard with this fragment as callback, and wires
 * tile clicks to activities. onSuccess fills the shared fields (name, account, balance, currency,
 * country) and the promo slider. The eye toggle masks and reveals those fields. The hero-card
 * sheet requests exchange rates and converts the balance to BDT. Until the dashboard reply arrives
 * the fields hold their defaults, so the sheet and toggle show placeholder values. onDestroyView
 * cancels the animator and any pending auto-hide.
 */
package com.meldevo.topup.ui.home.fragments;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.aynal.ccp.CountryCodePicker;
import com.denzcoskun.imageslider.ImageSlider;
import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.meldevo.topup.ui.about.AboutUsActivity;
import com.meldevo.topup.ui.banking.BankingActivity;
import com.meldevo.topup.ui.customer_care.CustomerCareActivity;
import com.meldevo.topup.ui.group_chat.GroupChatActivity;
import com.meldevo.topup.ui.loan.LoanActivity;
import com.meldevo.topup.ui.mobileBanking.MobileBankingActivity;
import com.meldevo.topup.ui.mywallet.MyWalletActivity;
import com.meldevo.topup.ui.offers.SpecialOffersActivity;
import com.meldevo.topup.ui.recharge.RechargeActivity;
import com.meldevo.topup.ui.remittance.RemittanceRequestActivity;
import com.meldevo.topup.ui.review.ReviewActivity;
import com.meldevo.topup.ui.tutorial.TutorialListActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.w4;
import unnamed.GreetingHelper;
import unnamed.LocaleHelper;
import unnamed.PrefsHelper;
import unnamed.SlideModel;
import unnamed.e22;
import unnamed.g32;
import unnamed.r12;
import unnamed.x22;

public class HomeFragment extends Fragment implements w4.NetworkService {

    /**
     * Static, so the last value read from admin_id is shared by every instance and outlives the
     * fragment; it stays 0 until a dashboard reply carries it.
     */
    public static int adminId =0;

    private TextView tvGreeting, tvName, tvAccount, tvBalance,tvInitials,tvCurrencySymbol;
    private CountryCodePicker ccp;
    private ImageView blcToggleBtn;
    private ImageSlider imageSlider;
    private ArrayList<SlideModel> slideList;
    private w4 appHelper;
    private Context appCtx;

    /**
     * Defaults shown until onSuccess overwrites them; the hero sheet and eye toggle read these
     * fields, so before the reply they show 0.00, -, BDT and BD.
     */
    private String currentBalance = "0.00";
    private String userName = "-";
    private String userAccountNo = "-";
    private String userCurrencyCode = "BDT";
    private String userCountryIso = "BD";

    /**
     * Starts false, so balance and account number are masked on first load.
     */
    private boolean isBalanceVisible = false;
    /**
     * The pending auto-hide task, kept so the toggle and onDestroyView can cancel it; replaced
     * each time the balance is revealed.
     */
    private Runnable balanceRunnable;
    /**
     * Bound to the main looper so the auto-hide task runs on the UI thread, where the views may be
     * touched.
     */
    private final Handler balanceHandler = new Handler(Looper.getMainLooper());

    private View heroCardLay;  // Clickable hero card
    private ObjectAnimator walletAnimator;
    private ImageView ivWalletIllustration;


    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Inflates without attaching; the fragment manager adds the returned view to the container
        // itself.
        return inflater.inflate(x22.fragment_home, container, false);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The application context is kept for w4 and PrefsHelper because it is not tied to this
        // fragment's host.
        appCtx = requireContext().getApplicationContext();
        appHelper = new w4(appCtx);

        imageSlider = view.findViewById(e22.image_slider);
        tvGreeting  = view.findViewById(e22.tvGreeting);
        tvName      = view.findViewById(e22.tvName);
        ccp         = view.findViewById(e22.ccp);
        tvAccount   = view.findViewById(e22.tvAccount);
        tvCurrencySymbol = view.findViewById(e22.tvCurrencySymbol);
        tvBalance   = view.findViewById(e22.tvBalance);
        blcToggleBtn= view.findViewById(e22.blcToggleBtn);
        heroCardLay = view.findViewById(e22.heroCardLay);
        tvInitials = view.findViewById(e22.tvInitials);
        ivWalletIllustration = view.findViewById(e22.ivWalletIllustration);

        startWalletFloatingAnimation();

        String greeting = GreetingHelper.getGreeting(getContext());
        tvGreeting.setText(greeting);

        // Created before loadDashboard because onSuccess clears and refills it; a null list there
        // would throw and be swallowed by its catch.
        slideList = new ArrayList<>();
        loadDashboard();
        clickViews(view);
    }

    private void clickViews(@NonNull View view) {
        if (heroCardLay != null) {
            // Tapping the hero card does not open a screen; it requests exchange rates and shows
            // the wallet sheet.
            heroCardLay.setOnClickListener(v -> fetchExchangeRatesAndShowSheet());
        }

         // Each tile starts its activity from getActivity(); both walletLay and btnQuickAdd open
         // the wallet, and both layCustomerCare and supportLay open customer care.
         view.findViewById(e22.walletLay).setOnClickListener(v-> startActivity(new Intent(getActivity(), MyWalletActivity.class)));
         view.findViewById(e22.mBankingLay).setOnClickListener(v-> startActivity(new Intent(getActivity(), MobileBankingActivity.class)));
         view.findViewById(e22.layBank).setOnClickListener(v-> startActivity(new Intent(getActivity(), BankingActivity.class)));
         view.findViewById(e22.layRecharge).setOnClickListener(v-> startActivity(new Intent(getActivity(), RechargeActivity.class)));
         view.findViewById(e22.laySpecialOffer).setOnClickListener(v-> startActivity(new Intent(getActivity(), SpecialOffersActivity.class)));
         view.findViewById(e22.layLoan).setOnClickListener(v-> startActivity(new Intent(getActivity(), LoanActivity.class)));
         view.findViewById(e22.layCustomerCare).setOnClickListener(v-> startActivity(new Intent(getActivity(), CustomerCareActivity.class)));
         view.findViewById(e22.layTutorial).setOnClickListener(v-> startActivity(new Intent(getActivity(), TutorialListActivity.class)));
         view.findViewById(e22.layGroupChat).setOnClickListener(v-> startActivity(new Intent(getActivity(), GroupChatActivity.class)));
         view.findViewById(e22.layReview).setOnClickListener(v-> startActivity(new Intent(getActivity(), ReviewActivity.class)));
         view.findViewById(e22.layRemittance).setOnClickListener(v-> startActivity(new Intent(getActivity(), RemittanceRequestActivity.class)));
         view.findViewById(e22.layAbout).setOnClickListener(v-> startActivity(new Intent(getActivity(), AboutUsActivity.class)));
         view.findViewById(e22.supportLay).setOnClickListener(v-> startActivity(new Intent(getActivity(), CustomerCareActivity.class)));

         // Quick-add is null-checked, so layouts without that button still work.
         View btnAdd =  view.findViewById(e22.btnQuickAdd);
         if (btnAdd!= null) {
             btnAdd.setOnClickListener(v-> startActivity(new Intent(getActivity(), MyWalletActivity.class)));
         }

        blcToggleBtn.setOnClickListener(v -> {
            // Cancel any pending auto-hide before flipping, otherwise a timer from an earlier
            // reveal could mask too early: reveal at 0 s, hide at 1 s, reveal at 2 s would be
            // re-masked at 3.5 s instead of 5.5 s.
            if (balanceRunnable != null) {
                balanceHandler.removeCallbacks(balanceRunnable);
            }
            isBalanceVisible = !isBalanceVisible;
            updateBalanceAndAccountVisibility();
        });
    }

    @SuppressLint("SetTextI18n")
    private void fetchExchangeRatesAndShowSheet() {
        // Each tap sends a fresh currencyList request, and the sheet is built only inside the
        // success callback, so nothing appears until the reply arrives.
        appHelper.StoreInventoryCore("currencyList", new w4.NetworkService() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // If success is false or absent, nothing is shown and no message is given.
                    if (response.optBoolean("success", false)) {
                        JSONArray dataArray = response.getJSONArray("data");
                        // Stays 0.0 when no entry's base matches the user's currency or the entry
                        // has no BDT rate, so the converted amount then shows BDT 0.00.
                        double rateToBDT = 0.0;

                        // Find the BDT rate for the user's currency
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject item = dataArray.getJSONObject(i);
                            // Matching is case-insensitive and stops at the first matching entry.
                            if (item.getString("base").equalsIgnoreCase(userCurrencyCode)) {
                                JSONObject rates = item.getJSONObject("rates");
                                rateToBDT = rates.optDouble("BDT", 0.0);
                                break;
                            }
                        }

                        // Calculation using the rate provided by the server
                        double balance = Double.parseDouble(currentBalance.replace(",", ""));
                        // Commas are stripped before parsing: balance 1,250.50 at rate 110.0 gives
                        // 1250.5 × 110 = 137555.0, shown as BDT 137,555.00. A non-numeric balance
                        // throws and is caught below, so no sheet opens.
                        double bdtBalance = balance * rateToBDT;

                        BottomSheetDialog dialog = new BottomSheetDialog(requireContext());
                        View sheetView = LayoutInflater.from(getContext()).inflate(x22.dialog_wallet_details, null);
                        dialog.setContentView(sheetView);

                        // Initializing UI elements
                        TextView nameText = sheetView.findViewById(e22.tvSheetName);
                        TextView accountText = sheetView.findViewById(e22.tvSheetAccount);
                        TextView balanceText = sheetView.findViewById(e22.tvSheetBalance);
                        TextView bdtText = sheetView.findViewById(e22.tvBdtEquivalent);
                        TextView rateText = sheetView.findViewById(e22.tvCompanyRate);
                        View equivalentCard = sheetView.findViewById(e22.cardEquivalent);
                        CountryCodePicker sheetCcp = sheetView.findViewById(e22.ccp);
                        // Takes the first child of the BDT amount's parent as its label, so the
                        // layout must keep that TextView first in the same group; any other child
                        // type makes the cast throw, which the catch below logs.
                        TextView labelTv = (TextView) ((ViewGroup) bdtText.getParent()).getChildAt(0);

                        // Handling UI logic and Bengali Localization
                        if ("BDT".equalsIgnoreCase(userCurrencyCode)) {
                            // For a BDT user the conversion card is hidden, since it would only
                            // repeat the balance.
                            if (equivalentCard != null) equivalentCard.setVisibility(View.GONE);
                        } else {
                            if (equivalentCard != null) equivalentCard.setVisibility(View.VISIBLE);

                            String currentLang = LocaleHelper.getLanguage(getContext());
                            // Only language code bn gets the escaped-Unicode texts; every other
                            // language gets the English ones.
                            if ("bn".equals(currentLang)) {
                                labelTv.setText("\u09ac\u09be\u0982\u09b2\u09be\u09a6\u09c7\u09b6\u09c7\u09b0 \u099f\u09be\u0995\u09be\u09b0 \u09b8\u09ae\u09a4\u09c1\u09b2\u09cd\u09af");
                                rateText.setText(String.format("\u098f\u0995\u09cd\u09b8\u09c7\u099a\u09c7\u099e\u09cd\u099c \u09b0\u09c7\u099f: %s \u09e7.\u09e6\u09e6 = BDT %.2f", userCurrencyCode, rateToBDT));
                            } else {
                                labelTv.setText("Equivalent in BDT");
                                rateText.setText(String.format("Using company rate: %s 1.00 = BDT %.2f", userCurrencyCode, rateToBDT));
                            }
                        }

                        // Populating data
                        nameText.setText(userName);
                        // Groups the account number in fours, so 017123456789 becomes 0171 2345
                        // 6789; the sheet shows it unmasked whatever the eye toggle state.
                        accountText.setText(userAccountNo.replaceAll("(.{4})(?=.)", "$1 "));
                        // %,.2f adds thousands grouping and two decimals, e.g. USD 1,250.50.
                        balanceText.setText(String.format("%s %,.2f", userCurrencyCode, balance));
                        bdtText.setText(String.format("BDT %,.2f", bdtBalance));

                        if (sheetCcp != null) {
                            sheetCcp.setCountryForNameCode(userCountryIso);
                        }

                        dialog.show();
                    }
                } catch (Exception e) {
                    // Any JSON, parsing or view error lands here and the sheet is simply not
                    // shown.
                    Log.e("@@@WalletSheetError", "Error parsing conversion", e);
                }
            }

            @Override
            public void onError(String errorMessage, int statusCode, String errorBody) {
                // Returns early once the fragment is detached, since Toast needs a context; the
                // message is a fixed escaped-Unicode string whatever the app language.
                if (getContext() == null) return;
                // Localized Toast Message
                String toastMsg = "\u0995\u09be\u09b0\u09c7\u09a8\u09cd\u09b8\u09bf \u098f\u0995\u09cd\u09b8\u099a\u09c7\u099e\u09cd\u099c \u09b0\u09c7\u099f \u09b2\u09cb\u09a1 \u0995\u09b0\u09be \u09af\u09be\u09df\u09a8\u09bf";
                Toast.makeText(getContext(), toastMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Prefixes the localized account label. When shown, a real number is grouped in fours, while
     * null or - is appended as is. When hidden, a fixed twelve-bullet mask is used whatever the
     * number's length.
     */
    private String getFormattedAccountNo(String raw, boolean show) {
        String label = getString(g32.account_number);
        if (show) {
            if (raw == null || raw.equals("-")) {
                return label + " " + raw;
            }
            return label + " " + raw.replaceAll("(.{4})(?=.)", "$1 ");
        } else {
            return label + " •••• •••• ••••";
        }
    }

    /**
     * Masks with one bullet per character, so 1,250.50 gives eight bullets; null, empty or 0.00
     * gives a fixed four.
     */
    private String getMaskedBalance(String balance) {
        if (balance == null || balance.isEmpty() || balance.equals("0.00")) {
            return "••••";
        }
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < balance.length(); i++) {
            masked.append("•");
        }
        return masked.toString();
    }

    private void loadDashboard() {
        // Passes this fragment as the callback, so the reply is handled by the onSuccess and
        // onError below.
        appHelper.StoreInventoryCore("getDashboard", this);
    }

    @Override
    public void onSuccess(JSONObject response) {
        // Logs only whether the call succeeded: the response holds name, account number and balance.
        Log.e("@@@DashboardResponse", "success=" + response.optBoolean("success", false));
        try {
            if (response.optBoolean("success", false)) {
                JSONObject info = response.optJSONObject("info");
                if (info != null) {
                    userName = info.optString("name", "-");
                    userAccountNo = info.optString("username", "-");
                    currentBalance = info.optString("balance", "0.00");
                    // Writes the static adminId from admin_id, while the next line stores the
                    // separate id field through PrefsHelper; both default to 0 when missing.
                    adminId = info.optInt("admin_id", 0);

                    new PrefsHelper(appCtx).saveAdminId(info.optInt("id", 0));


                    // Follows the current toggle state, so a reply arriving while the balance is
                    // revealed shows the real figure.
                    if (isBalanceVisible) {
                        tvBalance.setText(currentBalance);
                    } else {
                        tvBalance.setText(getMaskedBalance(currentBalance));
                    }

                    JSONArray countryArray = info.optJSONArray("country");
                    // Only the first country entry is used; an absent or empty array leaves the
                    // earlier currency and country, which are BDT and BD on first load.
                    if (countryArray != null && countryArray.length() > 0) {
                        try {
                            JSONObject countryObj = countryArray.getJSONObject(0);
                            userCountryIso = countryObj.optString("code", "BD");
                            userCurrencyCode = countryObj.optString("currency_code", "BDT");

                            if (ccp != null) {
                                ccp.setCountryForNameCode(userCountryIso);
                            }

                            tvCurrencySymbol.setText(userCurrencyCode);

                            // Persist the currency code in preferences
                            new PrefsHelper(appCtx).saveCurrencyCode(userCurrencyCode);
                        } catch (JSONException e) {
                            // A malformed first entry is logged and the rest of the dashboard
                            // still loads.
                            Log.e("@@@HomeFragment", "Country parsing error", e);
                        }
                    }

                    tvAccount.setText(getFormattedAccountNo(userAccountNo, isBalanceVisible));
                    tvName.setText(userName);
                    // For multi-word names the initials come from the first and last words, so ab
                    // cd ef gives AE. A single word gives its first two letters, so alex gives AL
                    // and x gives X. Trim plus the whitespace split rule out empty parts.
                    if (tvInitials != null && userName != null && !userName.trim().isEmpty()) {
                        String[] nameParts = userName.trim().split("\\s+");
                        if (nameParts.length > 0) {
                            String initials;
                            if (nameParts.length >= 2) {
                                String firstInitial = nameParts[0].substring(0,1);
                                String lastInitial = nameParts[nameParts.length - 1].substring(0,1);
                                initials = (firstInitial + lastInitial).toUpperCase();
                            } else {
                                String singleName = nameParts[0];
                                initials = singleName.substring(0, Math.min(2, singleName.length())).toUpperCase();
                            }
                            tvInitials.setText(initials);
                        }
                    }

                    // Clear and refresh slider
                    slideList.clear();
                    // The list is cleared first so repeated replies do not stack banners, but the
                    // slider is reset only when promotions is present. A promo without banner
                    // throws, skipping the slider update after name and balance were already set.
                    JSONArray promotions = response.optJSONArray("promotions");
                    if (promotions != null) {
                        for (int i = 0; i < promotions.length(); i++) {
                            JSONObject promo = promotions.getJSONObject(i);
                            String banner = promo.getString("banner");
                            slideList.add(new SlideModel(banner, null, ScaleTypes.FIT));
                        }
                        imageSlider.setImageList(slideList, ScaleTypes.FIT);
                    }
                }
            }
        } catch (Exception e) {
            // Catches everything, so a malformed reply leaves whichever fields were set before the
            // failure.
            Log.e("@@@DashboardError", "Parsing error", e);
        }
    }

    /**
     * Only logs; the screen keeps its defaults and there is no retry.
     */
    @Override
    public void onError(String errorMessage, int statusCode, String errorBody) {
        // Log the error to identify if the API call failed
        Log.e("@@@DashboardError", "Error: " + errorMessage + ", Status Code: " + statusCode + ", Error Body: " + errorBody);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The animator repeats forever, so it must be cancelled here or it keeps driving the
        // destroyed view.
        if (walletAnimator != null) {
            walletAnimator.cancel();
        }
        // Don't forget to remove any pending balance timeout
        if (balanceRunnable != null) {
            // Dropping the pending auto-hide stops it from setting text on views that no longer
            // belong to the screen.
            balanceHandler.removeCallbacks(balanceRunnable);
        }
    }

    private void startWalletFloatingAnimation() {
        // Skipped when the layout has no wallet illustration.
        if (ivWalletIllustration == null) return;

        // 8dp upward float
        final float maxTranslationY = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());

        // Converts 8 dp to pixels for the screen (16 px at density 2.0) and moves between 0 and
        // minus that value, i.e. upward.
        walletAnimator = ObjectAnimator.ofFloat(ivWalletIllustration, "translationY", 0f, -maxTranslationY);
        walletAnimator.setDuration(1200);  // Smooth 1.2s cycle
        walletAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        walletAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        // With REVERSE each 1200 ms pass runs one way, so a full up-and-back float takes 2.4 s.
        walletAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        walletAnimator.start();
    }
    /**
     * Shows or masks the balance and account together and swaps the eye icon. Revealing also
     * schedules a one-shot 3500 ms task that masks both again and resets isBalanceVisible, so the
     * next tap reveals rather than hides.
     */
    private void updateBalanceAndAccountVisibility() {
        if (isBalanceVisible) {
            tvBalance.setText(currentBalance);
            tvAccount.setText(getFormattedAccountNo(userAccountNo, true));
            blcToggleBtn.setImageResource(r12.ic_eye);

            // Auto-hide after 3.5 seconds
            balanceRunnable = () -> {
                isBalanceVisible = false;
                tvBalance.setText(getMaskedBalance(currentBalance));
                tvAccount.setText(getFormattedAccountNo(userAccountNo, false));
                blcToggleBtn.setImageResource(r12.ic_eye_off);
            };
            balanceHandler.postDelayed(balanceRunnable, 3500);
        } else {
            tvBalance.setText(getMaskedBalance(currentBalance));
            tvAccount.setText(getFormattedAccountNo(userAccountNo, false));
            blcToggleBtn.setImageResource(r12.ic_eye_off);
        }
    }



}
