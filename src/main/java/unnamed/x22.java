package unnamed;

import com.meldevo.topup.R;

/**
 * The app's layout resource ids, one public static int field for each name that the code uses, each
 * set from the generated R.
 */
public abstract class x22
{

  public x22()
  {
  }

  public static int activity_home = R.layout.activity_home;
  public static int activity_invite = R.layout.activity_invite;
  public static int activity_kyc_wizard = R.layout.activity_kyc_wizard;
  public static int activity_loan = R.layout.activity_loan;
  public static int dialog_repayment_confirm = R.layout.dialog_repayment_confirm;
  public static int dialog_select_upload_source = R.layout.dialog_select_upload_source;
  public static int dialog_wallet_details = R.layout.dialog_wallet_details;
  public static int fragment_home = R.layout.fragment_home;
  public static int fragment_inbox = R.layout.fragment_inbox;
  public static int fragment_invite = R.layout.fragment_invite;
  public static int item_loan_installment = R.layout.item_loan_installment;
  public static int item_notification = R.layout.item_notification;
  public static int item_recent_activity = R.layout.item_recent_activity;
}
