/*
 * Drives a loan screen that shows one of four panels: maintenance, application form, pending
 * notice or active-loan dashboard. After resolving the user's currency and binding views, it
 * chains asynchronous requests. Loan settings load first, then the user's loans. That result leads
 * either to the application path (dashboard balance, then exchange rate, then price rendering) or
 * to the dashboard path (exchange rate, then installment list). Amounts held in the BDT fields are
 * divided by liveBdtRate to show local-currency values, so each later step reads fields that
 * earlier callbacks set. Applying or repaying sends a payload and, on success, reruns the whole
 * status check to reroute the screen.
 */
package com.meldevo.topup.ui.loan;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aynal.UniversalButton;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.e22;
import unnamed.e60;
import unnamed.l2;
import unnamed.o23;
import unnamed.pw0;
import unnamed.r12;
import unnamed.r63;
import unnamed.uf2;
import unnamed.w4;
import unnamed.x22;

/**
 * Screen state lives in the fields below and is mutated by network callbacks, so the order in
 * which those callbacks chain matters more than the order of method declarations.
 */
public class LoanActivity extends l2 {

    private static final String TAG = "LoanActivity";

    private TextView tvToolbarTitle;
    private View layoutApplicationState, layoutPendingState, layoutDashboardState, layoutMaintenanceState;

    private ImageView ivCheckbox;
    private View btnToggleCheck, cardDeductionDetails;
    private UniversalButton btnApplyLoan;

    private TextView tvSummaryDeducted, tvDetailsLoanAmount, tvDetailsKisti, tvDetailsSecurityCharge, tvDetailsDeducted, tvDetailsWalletBalance;
    private TextView tvSummaryLoanAmount, tvSummaryKisti, tvSummarySecurityCharge;
    private TextView tvPackageTitle, tvPackageDesc;
    private TextView tvDashboardBalance, tvDashboardPackageName, tvDashboardPaidStatus;
    private RecyclerView rvInstallments;
    private InstallmentsAdapter installmentsAdapter;

    private w4 appHelper;
    private uf2 sessionManager;

    /**
     * Defaults used until loanSettings answers; they also remain in effect when that request fails
     * or its data object is missing.
     */
    private double loanAmountBdt = 300000.00;
    private double kistiAmountBdt = 25000.00;
    private double securityChargeBdt = 34000.00;
    private int durationMonths = 12;
    /**
     * Stays true unless the settings response explicitly sets loan_system_status to false, which
     * routes the screen to the maintenance panel.
     */
    private boolean loanSystemStatus = true;

    /**
     * Mirrors the agreement toggle; it enables the apply button and is checked again in
     * submitLoanApplication.
     */
    private boolean isChecked = false;
    /**
     * Divisor that turns BDT amounts into local currency, e.g. a 34000 BDT security charge at
     * 32.00 shows as 1,062.50 local. It is set to 1.0 for BDT and otherwise keeps 32.00 until a
     * matching currencyList entry supplies a rate.
     */
    private double liveBdtRate = 32.00;

    /**
     * Filled from the dashboard endpoint's balance and compared against the converted security
     * charge before an application is sent.
     */
    private double userBalanceLocal = 0.00;
    /**
     * Resolved from the session in onCreate, but the application path can overwrite it with the
     * currency_code returned by the dashboard endpoint.
     */
    private String localCurrency = "SAR";

    // Store active loan ID
    private int activeLoanId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        e60.TransferSecure(this);
        setContentView(x22.activity_loan);

        // Applies the four inset values as padding on the root view and returns the insets
        // unchanged.
        o23.FirebaseCore(findViewById(e22.main), (v, insets) -> {
            pw0 systemBars = insets.TransactionSecure(r63.NotificationService.CurrencySync());
            v.setPadding(systemBars.AceMoneyCore_4, systemBars.TransferSecure, systemBars.RemitHandler, systemBars.CurrencySync);
            return insets;
        });

        appHelper = new w4(this);
        sessionManager = new uf2(this);

        // Check RemitHandler() first, fall back to SecurityHandler()
        localCurrency = sessionManager.RemitHandler();
        // A stored value of "USD", in any case, is treated like an empty one, so the second
        // session value is tried instead.
        if (localCurrency == null || localCurrency.trim().isEmpty() || "USD".equalsIgnoreCase(localCurrency)) {
            localCurrency = sessionManager.SecurityHandler();
        }

        // Reached when neither session value is usable, so later string comparisons never see
        // null.
        if (localCurrency == null || localCurrency.trim().isEmpty()) {
            localCurrency = "SAR"; // Fallback
        }

        // Initialize exchange rate to 1.0 if local currency is BDT
        if ("BDT".equalsIgnoreCase(localCurrency)) {
            // With a rate of 1.0 every division below leaves the BDT amount unchanged.
            liveBdtRate = 1.0;
        }

        // Bind Views
        ImageView btnBack = findViewById(e22.btnBack);
        tvToolbarTitle = findViewById(e22.tvToolbarTitle);

        // Each binding below is null-guarded where used, so a layout lacking a view does not crash
        // here.
        if (btnBack != null) {
            btnBack.setOnClickListener(v -> finish());
        }

        layoutApplicationState = findViewById(e22.layoutApplicationState);
        layoutPendingState = findViewById(e22.layoutPendingState);
        layoutDashboardState = findViewById(e22.layoutDashboardState);
        layoutMaintenanceState = findViewById(e22.layoutMaintenanceState);

        ivCheckbox = findViewById(e22.ivCheckbox);
        btnToggleCheck = findViewById(e22.btnToggleCheck);
        cardDeductionDetails = findViewById(e22.cardDeductionDetails);
        btnApplyLoan = findViewById(e22.btnApplyLoan);

        tvSummaryDeducted = findViewById(e22.tvSummaryDeducted);
        tvDetailsLoanAmount = findViewById(e22.tvDetailsLoanAmount);
        tvDetailsKisti = findViewById(e22.tvDetailsKisti);
        tvDetailsSecurityCharge = findViewById(e22.tvDetailsSecurityCharge);
        tvDetailsDeducted = findViewById(e22.tvDetailsDeducted);
        tvDetailsWalletBalance = findViewById(e22.tvDetailsWalletBalance);

        tvSummaryLoanAmount = findViewById(e22.tvSummaryLoanAmount);
        tvSummaryKisti = findViewById(e22.tvSummaryKisti);
        tvSummarySecurityCharge = findViewById(e22.tvSummarySecurityCharge);
        tvPackageTitle = findViewById(e22.tvPackageTitle);
        tvPackageDesc = findViewById(e22.tvPackageDesc);

        // Dashboard Bindings
        tvDashboardBalance = findViewById(e22.tvDashboardBalance);
        tvDashboardPackageName = findViewById(e22.tvDashboardPackageName);
        tvDashboardPaidStatus = findViewById(e22.tvDashboardPaidStatus);
        rvInstallments = findViewById(e22.rvInstallments);

        if (rvInstallments != null) {
            // The layout manager is attached now; the adapter is set only after installments load.
            rvInstallments.setLayoutManager(new LinearLayoutManager(this));
        }

        // Must run after the views above are bound; it starts with the deduction card hidden and
        // the apply button disabled.
        updateToggleState(false);

        if (btnToggleCheck != null) {
            // Each tap flips the current state rather than setting a fixed one.
            btnToggleCheck.setOnClickListener(v -> updateToggleState(!isChecked));
        }

        if (btnApplyLoan != null) {
            btnApplyLoan.setOnClickListener(v -> submitLoanApplication());
        }

        // Fetch user settings, status, and route
        checkLoanStatusAndLoadUI();
    }

    /**
     * The deduction card and apply button are changed only when the checkbox image exists, so all
     * three stay in step.
     */
    private void updateToggleState(boolean checked) {
        isChecked = checked;
        if (ivCheckbox != null) {
            if (isChecked) {
                ivCheckbox.setImageResource(r12.ic_circle_checked);
                cardDeductionDetails.setVisibility(View.VISIBLE);
                btnApplyLoan.setEnabled(true);
            } else {
                ivCheckbox.setImageResource(r12.ic_circle_outline);
                cardDeductionDetails.setVisibility(View.GONE);
                btnApplyLoan.setEnabled(false);
            }
        }
    }

    /**
     * Entry point for routing, used on creation and again after a successful application or
     * repayment. Settings always complete before the loans query, so loanSystemStatus is current
     * when it is tested.
     */
    private void checkLoanStatusAndLoadUI() {
        loadLoanSettings(() -> {
            // First Check System Status
            if (!loanSystemStatus) {
                // Maintenance short-circuits routing; no loans request is made.
                showMaintenanceStateUI();
                return;
            }

            // Then check if the loan is already Pending or In Progress
            appHelper.StoreInventoryCore("getMyLoans", new w4.NetworkService() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        if (response.optBoolean("success", false)) {
                            JSONArray data = response.optJSONArray("data");
                            if (data != null && data.length() > 0) {
                                // Only the first loan in the list is considered; an empty or
                                // missing array falls through to the application form.
                                JSONObject loanObj = data.getJSONObject(0);
                                // A missing status_tag counts as Pending; any other value, e.g.
                                // "Approved", opens the dashboard with that loan object.
                                String status = loanObj.optString("status_tag", "Pending");

                                if (status.equalsIgnoreCase("Pending")) {
                                    showPendingStateUI();
                                } else {
                                    showDashboardStateUI(loanObj);
                                }
                                return;
                            }
                        }
                        // Reached when success is false or no loans were returned.
                        showApplicationStateUI();
                    } catch (Exception e) {
                        Log.e(TAG, "Error parsing active loans", e);
                        // A parse failure is treated the same as having no loan.
                        showApplicationStateUI();
                    }
                }

                @Override
                public void onError(String message, int code, String body) {
                    Log.e(TAG, "Failed loading getMyLoans status: " + message);
                    showApplicationStateUI();
                }
            });
        });
    }

    /**
     * The callback runs after success, after a parse error and after a network error, so routing
     * always continues, possibly with default values.
     */
    private void loadLoanSettings(LoanSettingsCallback callback) {
        appHelper.StoreInventoryCore("loanSettings", new w4.NetworkService() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (response.optBoolean("success", false)) {
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            // Missing keys fall back to these literals rather than to the values
                            // from a previous load.
                            loanSystemStatus = data.optBoolean("loan_system_status", true);
                            loanAmountBdt = data.optDouble("total_loan_amount", 300000.00);
                            securityChargeBdt = data.optDouble("security_charge_bdt", 34000.00);
                            durationMonths = data.optInt("duration_months", 12);
                            kistiAmountBdt = data.optDouble("monthly_installment_bdt", 25000.00);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error parsing loan settings", e);
                }
                callback.onComplete();
            }

            @Override
            public void onError(String message, int code, String body) {
                Log.e(TAG, "Failed loading loan settings: " + message);
                callback.onComplete();
            }
        });
    }

    private void showApplicationStateUI() {
        layoutPendingState.setVisibility(View.GONE);
        layoutDashboardState.setVisibility(View.GONE);
        layoutApplicationState.setVisibility(View.VISIBLE);
        // The maintenance panel is not touched here, so its visibility stays as it was.
        tvToolbarTitle.setText("Fast Money Wallet loan");

        // Fetch user balance and currency from dashboard endpoint
        appHelper.StoreInventoryCore("dashboard", new w4.NetworkService() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (response.optBoolean("success", false)) {
                        JSONObject info = response.optJSONObject("info");
                        if (info != null) {
                            String balanceStr = info.optString("balance", "0.00");
                            // Thousands separators are stripped before parsing, so "1,250.50"
                            // becomes 1250.5. A value that still fails to parse lands in the
                            // catch, and prices are rendered with the last balance.
                            userBalanceLocal = Double.parseDouble(balanceStr.replace(",", ""));

                            // Update local currency from API info
                            JSONArray countryArray = info.optJSONArray("country");
                            // The first country's currency_code replaces the session currency; a
                            // missing key yields "SAR". The rate lookup that follows uses this
                            // updated value.
                            if (countryArray != null && countryArray.length() > 0) {
                                JSONObject countryInfo = countryArray.getJSONObject(0);
                                localCurrency = countryInfo.optString("currency_code", "SAR");
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error loading dash values", e);
                }
                // Called after success and after a parse failure alike, so the chain never stops
                // here.
                fetchExchangeRatesForApplication();
            }

            @Override
            public void onError(String message, int code, String body) {
                fetchExchangeRatesForApplication();
            }
        });
    }

    /**
     * For BDT, no request is made and the rate is 1.0. Otherwise the first currencyList entry
     * whose base matches localCurrency, ignoring case, supplies its BDT rate. A matching entry
     * without a BDT rate gives 32.00, and no match leaves liveBdtRate unchanged.
     */
    private void fetchExchangeRatesForApplication() {
        if ("BDT".equalsIgnoreCase(localCurrency)) {
            liveBdtRate = 1.0;
            updateApplicationDynamicPrices();
            return;
        }

        appHelper.StoreInventoryCore("currencyList", new w4.NetworkService() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (response.optBoolean("success", false)) {
                        JSONArray dataArray = response.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject item = dataArray.getJSONObject(i);
                            // getString throws when an entry lacks base, which ends the scan in
                            // the catch block without checking the remaining entries.
                            if (item.getString("base").equalsIgnoreCase(localCurrency)) {
                                JSONObject rates = item.getJSONObject("rates");
                                liveBdtRate = rates.optDouble("BDT", 32.00);
                                break;
                            }
                        }
                    }
                    updateApplicationDynamicPrices();
                } catch (Exception e) {
                    updateApplicationDynamicPrices();
                }
            }

            @Override
            public void onError(String message, int code, String body) {
                updateApplicationDynamicPrices();
            }
        });
    }

    /**
     * String.format uses the device's default locale here, so grouping and decimal separators
     * follow that locale.
     */
    @SuppressLint("DefaultLocale")
    private void updateApplicationDynamicPrices() {
        // With the defaults and a 32.00 rate: 25000 / 32 = 781.25 per installment and 34000 / 32 =
        // 1062.50 security charge.
        double kistiLocal = kistiAmountBdt / liveBdtRate;
        double securityLocal = securityChargeBdt / liveBdtRate;

        if (tvPackageTitle != null) {
            // With the defaults this embeds 12 and the lakh form "3 লক্ষ" produced by
            // formatBDTString.
            tvPackageTitle.setText(String.format("%d মাসের জন্য %s টাকার প্রবাসী ঋণ", durationMonths, formatBDTString(loanAmountBdt)));
        }
        if (tvPackageDesc != null) {
            // Unlike the title, the description shows the full grouped amount, e.g. 300,000.00.
            tvPackageDesc.setText(String.format("আমি একজন প্রবাসী হিসেবে %d মাসের জন্য %,.2f টাকার একটি ঋণ গ্রহণ করতে আগ্রহী। এই ঋণটি আমার পারিবারিক/ব্যবসায়িক প্রয়োজন মেটাতে ব্যবহার করা হবে। নির্ধারিত সময়ের মধ্যে মাসিক কিস্তির মাধ্যমে সম্পূর্ণ ঋণ পরিশোধ করা হবে।",
                    durationMonths, loanAmountBdt));
        }
        if (tvSummaryLoanAmount != null) {
            tvSummaryLoanAmount.setText(String.format("Loan amount: %,.2f BDT", loanAmountBdt));
        }
        if (tvSummaryKisti != null) {
            tvSummaryKisti.setText(String.format("Kisti per month (est.): %,.2f BDT", kistiAmountBdt));
        }
        if (tvSummarySecurityCharge != null) {
            tvSummarySecurityCharge.setText(String.format("Fixed: BDT %,.2f", securityChargeBdt));
        }
        if (tvSummaryDeducted != null) {
            if ("BDT".equalsIgnoreCase(localCurrency)) {
                // In the BDT branch the rate was just set to 1.0, so securityLocal equals
                // securityChargeBdt.
                tvSummaryDeducted.setText(String.format("Deducted from balance: ৳ %,.2f BDT", securityLocal));
            } else {
                tvSummaryDeducted.setText(String.format("Deducted from balance: %,.2f %s", securityLocal, localCurrency));
            }
        }

        if (tvDetailsLoanAmount != null) {
            tvDetailsLoanAmount.setText(String.format("৳ %,.2f", loanAmountBdt));
        }
        if (tvDetailsKisti != null) {
            if ("BDT".equalsIgnoreCase(localCurrency)) {
                tvDetailsKisti.setText(String.format("Kisti per month (est.): %,.2f BDT", kistiAmountBdt));
            } else {
                // Shows both amounts, e.g. "25,000.00 BDT (781.25 SAR)" at a 32.00 rate.
                tvDetailsKisti.setText(String.format("Kisti per month (est.): %,.2f BDT (%,.2f %s)", kistiAmountBdt, kistiLocal, localCurrency));
            }
        }
        if (tvDetailsSecurityCharge != null) {
            tvDetailsSecurityCharge.setText(String.format("৳ %,.2f", securityChargeBdt));
        }
        if (tvDetailsDeducted != null) {
            if ("BDT".equalsIgnoreCase(localCurrency)) {
                tvDetailsDeducted.setText(String.format("Deducted from balance: ৳ %,.2f BDT", securityLocal));
            } else {
                tvDetailsDeducted.setText(String.format("Deducted from balance: %,.2f %s", securityLocal, localCurrency));
            }
        }
        if (tvDetailsWalletBalance != null) {
            if ("BDT".equalsIgnoreCase(localCurrency)) {
                // The balance is shown as received, in local currency, with no conversion.
                tvDetailsWalletBalance.setText(String.format("Balance: ৳ %,.2f BDT", userBalanceLocal));
            } else {
                tvDetailsWalletBalance.setText(String.format("Balance: %,.2f %s", userBalanceLocal, localCurrency));
            }
        }
    }

    /**
     * Amounts of 100000 or more are expressed in lakh units (amount / 100000). 300000 gives "3
     * লক্ষ" and 250000 gives "2.5 লক্ষ"; smaller amounts such as 95000 give "95,000".
     */
    private String formatBDTString(double amount) {
        if (amount >= 100000) {
            double lakh = amount / 100000.0;
            // Whole lakh counts print without decimals; others are rounded to one decimal, e.g.
            // 123456 gives "1.2 লক্ষ".
            if (lakh == (long) lakh) {
                return String.format("%d লক্ষ", (long) lakh);
            }
            return String.format("%.1f লক্ষ", lakh);
        }
        return String.format("%,.0f", amount);
    }

    /**
     * The pending panel makes no further requests, so the screen stays there until it is reopened
     * or rerouted.
     */
    private void showPendingStateUI() {
        layoutApplicationState.setVisibility(View.GONE);
        layoutDashboardState.setVisibility(View.GONE);
        layoutPendingState.setVisibility(View.VISIBLE);
        tvToolbarTitle.setText("Application Pending");
    }

    /**
     * A paid/total counter and the loan name come straight from the loan object; the balance and
     * rows need the exchange rate first, so the installment list is loaded only after the rate
     * step.
     */
    private void showDashboardStateUI(JSONObject activeLoan) {
        layoutApplicationState.setVisibility(View.GONE);
        layoutPendingState.setVisibility(View.GONE);
        layoutDashboardState.setVisibility(View.VISIBLE);
        tvToolbarTitle.setText("Active Loan Dashboard");

        // A missing id leaves -1, which makes both loadInstallmentsList and
        // executeInstallmentPayment return without a request.
        activeLoanId = activeLoan.optInt("id", -1);

        String loanName = activeLoan.optString("loan_name", "Migrant Loan for 1 Year");
        // paid_status is shown verbatim, so its format depends entirely on the server; the default
        // is "0/12".
        String paidStatus = activeLoan.optString("paid_status", "0/12");

        tvDashboardPackageName.setText(loanName);
        tvDashboardPaidStatus.setText("Paid: " + paidStatus + " installments");

        // Fetch current local currency rate to convert BDT installments appropriately
        if ("BDT".equalsIgnoreCase(localCurrency)) {
            liveBdtRate = 1.0;
            loadInstallmentsList();
        } else {
            // Same rate lookup as fetchExchangeRatesForApplication, but each outcome continues to
            // loadInstallmentsList instead of rendering prices.
            appHelper.StoreInventoryCore("currencyList", new w4.NetworkService() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        if (response.optBoolean("success", false)) {
                            JSONArray dataArray = response.getJSONArray("data");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject item = dataArray.getJSONObject(i);
                                if (item.getString("base").equalsIgnoreCase(localCurrency)) {
                                    JSONObject rates = item.getJSONObject("rates");
                                    liveBdtRate = rates.optDouble("BDT", 32.00);
                                    break;
                                }
                            }
                        }
                        loadInstallmentsList();
                    } catch (Exception e) {
                        loadInstallmentsList();
                    }
                }

                @Override
                public void onError(String message, int code, String body) {
                    loadInstallmentsList();
                }
            });
        }
    }

    /**
     * Unlike the other panel switches, every view here is null-guarded.
     */
    private void showMaintenanceStateUI() {
        if (layoutApplicationState != null) layoutApplicationState.setVisibility(View.GONE);
        if (layoutDashboardState != null) layoutDashboardState.setVisibility(View.GONE);
        if (layoutPendingState != null) layoutPendingState.setVisibility(View.GONE);
        if (layoutMaintenanceState != null) layoutMaintenanceState.setVisibility(View.VISIBLE);
        if (tvToolbarTitle != null) tvToolbarTitle.setText("Under Maintenance");
    }

    /**
     * Computes the outstanding BDT total from the rows, converts it for the dashboard balance, and
     * replaces the adapter with the new rows.
     */
    private void loadInstallmentsList() {
        if (activeLoanId == -1) return;

        // The loan id is appended to the endpoint name as a query parameter, e.g.
        // "getInstallments?loan_id=42".
        appHelper.StoreInventoryCore("getInstallments?loan_id=" + activeLoanId, new w4.NetworkService() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (response.optBoolean("success", false)) {
                        JSONArray dataArray = response.optJSONArray("data");
                        if (dataArray != null) {
                            // Calculate outstanding balance payable (Unpaid installments)
                            double totalUnpaidBdt = 0.0;
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject item = dataArray.getJSONObject(i);
                                String status = item.optString("status", "upcoming");
                                // Any status other than "Paid", including a missing one, counts as
                                // unpaid, and a missing amount counts as 25000. With twelve 25000
                                // rows and three paid, 225000 BDT remains, which shows as 7,031.25
                                // at a 32.00 rate.
                                if (!status.equalsIgnoreCase("Paid")) {
                                    totalUnpaidBdt += item.optDouble("amount", 25000.00);
                                }
                            }

                            // Update dashboard balance in local currency
                            double balLocal = totalUnpaidBdt / liveBdtRate;
                            if ("BDT".equalsIgnoreCase(localCurrency)) {
                                // In the BDT case the rate is 1.0, so balLocal equals the BDT
                                // total.
                                tvDashboardBalance.setText(String.format("৳ %,.2f BDT", balLocal));
                            } else {
                                tvDashboardBalance.setText(String.format("%s %,.2f", localCurrency, balLocal));
                            }

                            // A new adapter replaces any previous one on each load; it reads
                            // liveBdtRate and localCurrency when rows bind rather than copying
                            // them.
                            installmentsAdapter = new InstallmentsAdapter(dataArray);
                            rvInstallments.setAdapter(installmentsAdapter);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error binding installments recycler", e);
                }
            }

            @Override
            public void onError(String message, int code, String body) {
                // On failure only a toast appears, and the balance text and list keep their
                // previous contents.
                Toast.makeText(LoanActivity.this, "Failed to load installment details.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The amounts are used only in the message; the repayment request itself carries just the loan
     * id.
     */
    private void showRepaymentConfirmationSheet(double amountLocal, double amountBdt) {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View layout = LayoutInflater.from(this).inflate(x22.dialog_repayment_confirm, null);
        dialog.setContentView(layout);

        TextView tvRepayTitle = layout.findViewById(e22.tvRepayTitle);
        TextView tvRepayMsg = layout.findViewById(e22.tvRepayMsg);
        UniversalButton btnConfirmRepay = layout.findViewById(e22.btnConfirmRepay);
        UniversalButton btnCancelRepay = layout.findViewById(e22.btnCancelRepay);

        // Format amount based on currency
        String formattedAmount;
        if ("BDT".equalsIgnoreCase(localCurrency)) {
            formattedAmount = String.format("৳ %,.2f BDT", amountLocal);
        } else {
            formattedAmount = String.format("%,.2f %s", amountLocal, localCurrency);
        }

        tvRepayTitle.setText("Confirm Repayment");

        if ("BDT".equalsIgnoreCase(localCurrency)) {
            tvRepayMsg.setText("Are you sure you want to repay " + formattedAmount + " from your wallet balance to settle this installment?");
        } else {
            // The cast drops the fraction, so 25000.75 BDT appears as 25000.
            tvRepayMsg.setText("Are you sure you want to repay " + formattedAmount + " (" + (int) amountBdt + " BDT) from your wallet balance to settle this installment?");
        }

        btnCancelRepay.setOnClickListener(v -> dialog.dismiss());
        btnConfirmRepay.setOnClickListener(v -> {
            // The sheet closes before the request is sent, so a second tap cannot reach the
            // confirm button.
            dialog.dismiss();
            executeInstallmentPayment();
        });

        dialog.show();
    }

    /**
     * Sends only loan_id; the request does not name which installment to settle, so the row that
     * was tapped is not sent.
     */
    private void executeInstallmentPayment() {
        if (activeLoanId == -1) return;

        JSONObject payload = new JSONObject();
        try {
            payload.put("loan_id", activeLoanId);
        } catch (JSONException e) {
            // A put failure is only logged, and the request is still sent with whatever the
            // payload holds.
            Log.e(TAG, "JSON build error", e);
        }

        appHelper.SplashInitializer("repayLoan", payload, new w4.NetworkService() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response.optBoolean("success", false)) {
                    // The server's message is preferred over the fixed text in both branches.
                    String msg = response.optString("message", "Repayment successful!");
                    Toast.makeText(LoanActivity.this, msg, Toast.LENGTH_LONG).show();
                    // Reload loan state
                    checkLoanStatusAndLoadUI();
                } else {
                    // On failure the screen is not reloaded, so the installment list keeps its
                    // current state.
                    String msg = response.optString("message", "Repayment failed.");
                    Toast.makeText(LoanActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(String message, int code, String body) {
                Toast.makeText(LoanActivity.this, "Network error during repayment.", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void submitLoanApplication() {
        // The agreement check comes first, so a balance message never appears before the agreement
        // is accepted.
        if (!isChecked) {
            Toast.makeText(this, "Please check the loan agreement to apply.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Same conversion as the displayed charge: with a 1,000 SAR balance and 34000 / 32 =
        // 1,062.50 due, the request is blocked here.
        double securityLocal = securityChargeBdt / liveBdtRate;
        if (userBalanceLocal < securityLocal) {
            Toast.makeText(this, "Insufficient balance to cover security charge.", Toast.LENGTH_LONG).show();
            return;
        }

        // Both controls are disabled for the duration of the request to prevent a second
        // submission. resetApplyButton restores them on failure; on success they stay disabled
        // while the screen reroutes.
        btnApplyLoan.setEnabled(false);
        btnApplyLoan.setText("Submitting...");
        btnToggleCheck.setEnabled(false);

        JSONObject payload = new JSONObject();
        try {
            // Numbers are sent as strings in Java's double form, e.g. "300000.0".
            payload.put("amount", String.valueOf(loanAmountBdt));
            payload.put("interest", "0");
            payload.put("month", String.valueOf(durationMonths));
            // Reuses the package-title text so the stated purpose matches what the user saw.
            payload.put("purpose", String.format("%d মাসের জন্য %s টাকার প্রবাসী ঋণ", durationMonths, formatBDTString(loanAmountBdt)));
            payload.put("notes", "Applied via Mobile app");
            // The rate in effect at submission is sent along, e.g. "32.0", or "1.0" for BDT.
            payload.put("rate", String.valueOf(liveBdtRate));
        } catch (JSONException e) {
            Log.e(TAG, "JSON build error", e);
        }

        appHelper.SplashInitializer("applyLoan", payload, new w4.NetworkService() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response.optBoolean("success", false)) {
                    Toast.makeText(LoanActivity.this, "Application submitted successfully.", Toast.LENGTH_SHORT).show();
                    // Rerunning the status check lets the screen follow whatever loan state the
                    // server now reports.
                    checkLoanStatusAndLoadUI();
                } else {
                    String errorMsg = response.optString("message", "Application failed.");
                    Toast.makeText(LoanActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                    resetApplyButton();
                }
            }

            @Override
            public void onError(String message, int code, String body) {
                Toast.makeText(LoanActivity.this, "Error submitting loan application.", Toast.LENGTH_LONG).show();
                resetApplyButton();
            }
        });
    }

    /**
     * Restores the controls disabled in submitLoanApplication; the label is set to a fixed text
     * rather than to the text it had before.
     */
    private void resetApplyButton() {
        btnApplyLoan.setEnabled(true);
        btnApplyLoan.setText("Apply for loan");
        btnToggleCheck.setEnabled(true);
    }

    /**
     * Lets loadLoanSettings signal completion so routing starts only after the settings fields are
     * updated.
     */
    public interface LoanSettingsCallback {
        void onComplete();
    }

    /**
     * Rows are read from the JSONArray at bind time; nothing is parsed into separate objects in
     * advance.
     */
    public class InstallmentsAdapter extends RecyclerView.Adapter<InstallmentsAdapter.ViewHolder> {

        private final JSONArray installments;

        public InstallmentsAdapter(JSONArray installments) {
            this.installments = installments;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(x22.item_loan_installment, parent, false);
            return new ViewHolder(v);
        }

        @Override
        @SuppressLint("DefaultLocale")
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                JSONObject item = installments.getJSONObject(position);

                String dueDate = item.optString("due_date", "N/A");
                // Same defaults as loadInstallmentsList's total, so the row amounts and the
                // dashboard balance agree when fields are missing.
                double amountBdt = item.optDouble("amount", 25000.00);
                String status = item.optString("status", "upcoming");

                // Convert installment amount to local currency dynamically
                double amountLocal = amountBdt / liveBdtRate;

                // Numbering follows array position, so Installment #1 is the first element the
                // server returned.
                holder.tvInstallmentTitle.setText("Installment #" + (position + 1));
                holder.tvDueDate.setText("Due: " + dueDate);

                if ("BDT".equalsIgnoreCase(localCurrency)) {
                    holder.tvInstallmentAmount.setText(String.format("৳ %,.2f BDT", amountLocal));
                } else {
                    holder.tvInstallmentAmount.setText(String.format("%s %,.2f", localCurrency, amountLocal));
                }

                // Clearing the listener matters because a recycled row may still hold the click
                // handler of a previously bound unpaid row.
                if (status.equalsIgnoreCase("Paid")) {
                    holder.tvStatusBadge.setText("Paid");
                    holder.tvStatusBadge.setBackgroundResource(r12.badge_paid);
                    holder.layoutItem.setOnClickListener(null);
                } else {
                    holder.tvStatusBadge.setText("Pay Now");
                    holder.tvStatusBadge.setBackgroundResource(r12.badge_unpaid);
                    
                    // The lambda captures this row's own local and BDT amounts for the
                    // confirmation sheet.
                    holder.layoutItem.setOnClickListener(v -> {
                        showRepaymentConfirmationSheet(amountLocal, amountBdt);
                    });
                }

            } catch (JSONException e) {
                // When the item cannot be read, the row keeps whatever a recycled view last
                // displayed.
                Log.e(TAG, "Error binding item at position: " + position, e);
            }
        }

        @Override
        public int getItemCount() {
            return installments.length();
        }

        /**
         * Looks up the row's views once per inflated row so binding does not search the view tree
         * again.
         */
        public class ViewHolder extends RecyclerView.BypassHandler {
            View layoutItem;
            TextView tvInstallmentTitle, tvDueDate, tvInstallmentAmount, tvStatusBadge;

            public ViewHolder(View itemView) {
                super(itemView);
                layoutItem = itemView.findViewById(e22.layoutItem);
                tvInstallmentTitle = itemView.findViewById(e22.tvInstallmentTitle);
                tvDueDate = itemView.findViewById(e22.tvDueDate);
                tvInstallmentAmount = itemView.findViewById(e22.tvInstallmentAmount);
                tvStatusBadge = itemView.findViewById(e22.tvStatusBadge);
            }
        }
    }
}
