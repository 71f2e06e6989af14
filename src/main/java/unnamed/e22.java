/*
 * Maps view ids to static ints, each copied from R.id when the class is first loaded. HomeActivity
 * and the two list adapters pass these values to findViewById and to a fragment transaction, so a
 * view renamed or dropped from the layouts fails to compile here instead of at the call. The
 * fields are not final, so none is a compile-time constant and none can serve as a switch case
 * label.
 */
package unnamed;

import com.meldevo.topup.R;

/**
 * The app's view resource ids, one public static int field for each name that the code uses, each
 * set from the generated R.
 */
public abstract class e22
{

  /**
   * Does nothing; every field is static, so an instance would carry no state.
   */
  public e22()
  {
  }

  /**
   * Fields stay sorted by name in code-point order, capitals before lower case, which is why
   * mBankingLay comes before main; keep new ids in that order.
   */
  public static int blcToggleBtn = R.id.blcToggleBtn;
  public static int btnApply = R.id.btnApply;
  public static int btnApplyLoan = R.id.btnApplyLoan;
  public static int btnBack = R.id.btnBack;
  public static int btnCancelRepay = R.id.btnCancelRepay;
  public static int btnCapturePassport = R.id.btnCapturePassport;
  public static int btnCaptureSelfie = R.id.btnCaptureSelfie;
  public static int btnClose = R.id.btnClose;
  public static int btnConfirmRepay = R.id.btnConfirmRepay;
  public static int btnHelp = R.id.btnHelp;
  public static int btnNextSelfie = R.id.btnNextSelfie;
  public static int btnQuickAdd = R.id.btnQuickAdd;
  public static int btnRetakePassport = R.id.btnRetakePassport;
  public static int btnRetakeSelfie = R.id.btnRetakeSelfie;
  public static int btnSelectManual = R.id.btnSelectManual;
  public static int btnSubmitKyc = R.id.btnSubmitKyc;
  public static int btnToggleCheck = R.id.btnToggleCheck;
  public static int btnUnderstoodSelfie = R.id.btnUnderstoodSelfie;
  public static int btnWhatsappInterview = R.id.btnWhatsappInterview;
  public static int btnWithdrawCommission = R.id.btnWithdrawCommission;
  public static int cardDeductionDetails = R.id.cardDeductionDetails;
  public static int cardEquivalent = R.id.cardEquivalent;
  public static int ccp = R.id.ccp;
  /**
   * HomeActivity's show() replaces whatever fragment sits in the view with this id, so
   * activity_home must contain it; a fragment manager given a container id it cannot find throws
   * when the transaction runs.
   */
  public static int fragmentContainer = R.id.fragmentContainer;
  public static int heroCardLay = R.id.heroCardLay;
  public static int image_slider = R.id.image_slider;
  public static int ivCheckbox = R.id.ivCheckbox;
  public static int ivPassportPreview = R.id.ivPassportPreview;
  public static int ivSelfiePreview = R.id.ivSelfiePreview;
  public static int ivWalletIllustration = R.id.ivWalletIllustration;
  public static int layAbout = R.id.layAbout;
  public static int layBank = R.id.layBank;
  public static int layCancel = R.id.layCancel;
  public static int layChooseGallery = R.id.layChooseGallery;
  public static int layCustomerCare = R.id.layCustomerCare;
  public static int layGroupChat = R.id.layGroupChat;
  public static int layLoan = R.id.layLoan;
  public static int layRecharge = R.id.layRecharge;
  public static int layRemittance = R.id.layRemittance;
  public static int layReview = R.id.layReview;
  public static int laySpecialOffer = R.id.laySpecialOffer;
  public static int layTakePhoto = R.id.layTakePhoto;
  public static int layTutorial = R.id.layTutorial;
  public static int layoutApplicationState = R.id.layoutApplicationState;
  public static int layoutDashboardState = R.id.layoutDashboardState;
  public static int layoutItem = R.id.layoutItem;
  public static int layoutMaintenanceState = R.id.layoutMaintenanceState;
  public static int layoutPendingState = R.id.layoutPendingState;
  public static int layoutStep1 = R.id.layoutStep1;
  public static int layoutStepHowToSelfie = R.id.layoutStepHowToSelfie;
  public static int layoutStepPassport = R.id.layoutStepPassport;
  public static int layoutStepPending = R.id.layoutStepPending;
  public static int layoutStepSelfie = R.id.layoutStepSelfie;
  public static int mBankingLay = R.id.mBankingLay;
  public static int main = R.id.main;
  public static int mainKycWizard = R.id.mainKycWizard;
  public static int myPromoCodeTv = R.id.myPromoCodeTv;
  public static int myPromoCopyBtn = R.id.myPromoCopyBtn;
  public static int normalUserSection = R.id.normalUserSection;
  public static int notificationRecycle = R.id.notificationRecycle;
  public static int refererPromoCodeTv = R.id.refererPromoCodeTv;
  public static int refererPromoCopyBtn = R.id.refererPromoCopyBtn;
  public static int referralHistoryRecycler = R.id.referralHistoryRecycler;
  public static int referralProgressBar = R.id.referralProgressBar;
  public static int resellerDashboardSection = R.id.resellerDashboardSection;
  public static int rvInstallments = R.id.rvInstallments;
  public static int supportLay = R.id.supportLay;
  /**
   * HomeActivity finds this view in activity_home and sets a click listener that shows a new
   * HomeFragment; if the layout lacked it, findViewById would return null and onCreate would
   * throw.
   */
  public static int tabHome = R.id.tabHome;
  /**
   * The inbox tab; its listener in HomeActivity shows a new InboxFragment on each tap, so the
   * previous instance's fields do not carry over.
   */
  public static int tabInbox = R.id.tabInbox;
  /**
   * The invite tab; a tap replaces the current fragment with a new InviteFragment.
   */
  public static int tabInvite = R.id.tabInvite;
  public static int toolbar = R.id.toolbar;
  public static int tvAccount = R.id.tvAccount;
  public static int tvActiveReferrals = R.id.tvActiveReferrals;
  /**
   * RecentActivityAdapter writes the currency code and the amount here, formatted with Locale.US,
   * so 1250.0 with code SAR reads "SAR 1,250.00".
   */
  public static int tvAmount = R.id.tvAmount;
  public static int tvBalance = R.id.tvBalance;
  public static int tvBdtEquivalent = R.id.tvBdtEquivalent;
  /**
   * NotificationAdapter's ViewHolder finds this in each item_notification row and binds the
   * notification body to it.
   */
  public static int tvBody = R.id.tvBody;
  /**
   * RecentActivityAdapter's ViewHolder looks this up in each item_recent_activity row for the
   * transaction's category.
   */
  public static int tvCategory = R.id.tvCategory;
  public static int tvCompanyRate = R.id.tvCompanyRate;
  public static int tvCurrencySymbol = R.id.tvCurrencySymbol;
  public static int tvDashboardBalance = R.id.tvDashboardBalance;
  public static int tvDashboardPackageName = R.id.tvDashboardPackageName;
  public static int tvDashboardPaidStatus = R.id.tvDashboardPaidStatus;
  /**
   * Shows the transaction's createdAt string as received; the adapter does no date parsing.
   */
  public static int tvDate = R.id.tvDate;
  public static int tvDetailsDeducted = R.id.tvDetailsDeducted;
  public static int tvDetailsKisti = R.id.tvDetailsKisti;
  public static int tvDetailsLoanAmount = R.id.tvDetailsLoanAmount;
  public static int tvDetailsSecurityCharge = R.id.tvDetailsSecurityCharge;
  public static int tvDetailsWalletBalance = R.id.tvDetailsWalletBalance;
  public static int tvDialogTitle = R.id.tvDialogTitle;
  public static int tvDueDate = R.id.tvDueDate;
  public static int tvGreeting = R.id.tvGreeting;
  public static int tvInitials = R.id.tvInitials;
  public static int tvInstallmentAmount = R.id.tvInstallmentAmount;
  public static int tvInstallmentTitle = R.id.tvInstallmentTitle;
  public static int tvName = R.id.tvName;
  public static int tvNoReferralData = R.id.tvNoReferralData;
  public static int tvPackageDesc = R.id.tvPackageDesc;
  public static int tvPackageTitle = R.id.tvPackageTitle;
  /**
   * Holds the transaction's provider name in each recent-activity row.
   */
  public static int tvProvider = R.id.tvProvider;
  public static int tvRepayMsg = R.id.tvRepayMsg;
  public static int tvRepayTitle = R.id.tvRepayTitle;
  /**
   * Receives the notification's sentAt string unchanged, so the inbox shows the time in whatever
   * form the model holds.
   */
  public static int tvSentAt = R.id.tvSentAt;
  public static int tvSheetAccount = R.id.tvSheetAccount;
  public static int tvSheetBalance = R.id.tvSheetBalance;
  public static int tvSheetName = R.id.tvSheetName;
  /**
   * Shows the transaction status text as given by the model.
   */
  public static int tvStatus = R.id.tvStatus;
  public static int tvStatusBadge = R.id.tvStatusBadge;
  public static int tvSummaryDeducted = R.id.tvSummaryDeducted;
  public static int tvSummaryKisti = R.id.tvSummaryKisti;
  public static int tvSummaryLoanAmount = R.id.tvSummaryLoanAmount;
  public static int tvSummarySecurityCharge = R.id.tvSummarySecurityCharge;
  /**
   * R.id values are app-wide, so one id can appear in several layouts; NotificationAdapter calls
   * findViewById on a row view, which searches only that row, so the match is that row's own
   * title.
   */
  public static int tvTitle = R.id.tvTitle;
  public static int tvToolbarTitle = R.id.tvToolbarTitle;
  public static int tvTotalCommission = R.id.tvTotalCommission;
  public static int walletLay = R.id.walletLay;
}
