package com.meldevo.topup.ui.mywallet.model;

/**
 * One wallet transaction, such as a referral bonus. The constructor takes every field of the
 * server's record; only those a history row shows are kept.
 */
public class RecentTransaction {

    private final String category;
    private final String createdAt;
    private final String status;
    private final double paymentAmount;
    private final String providerName;
    private final String currencyCode;
    /** The app's own kind for this entry, e.g. "referral_bonus", whatever the record's type. */
    private String typeTag;

    public RecentTransaction(String type, String category, String accountNumber,
                             String createdAt, String status, double paymentAmount, double amountBdt,
                             double commissionFee, String providerName, String transactionId,
                             String currencyCode) {
        this.category = category;
        this.createdAt = createdAt;
        this.status = status;
        this.paymentAmount = paymentAmount;
        this.providerName = providerName;
        this.currencyCode = currencyCode;
    }

    public void setTypeTag(String typeTag) {
        this.typeTag = typeTag;
    }

    public String getCategory() {
        return category;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getStatus() {
        return status;
    }

    public double getPaymentAmount() {
        return paymentAmount;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
