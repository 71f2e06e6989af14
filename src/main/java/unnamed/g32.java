package unnamed;

import com.meldevo.topup.R;

/**
 * The app's string resource ids, one public static int field for each name that the code uses, each
 * set from the generated R.
 */
public abstract class g32
{

  public g32()
  {
  }

  public static int account_number = R.string.account_number;
  public static int greeting_afternoon = R.string.greeting_afternoon;
  public static int greeting_evening = R.string.greeting_evening;
  public static int greeting_morning = R.string.greeting_morning;
  public static int no_referral_data = R.string.no_referral_data;
  public static int referral_bonus = R.string.referral_bonus;
}
