package unnamed;

import com.meldevo.topup.R;

/**
 * The app's drawable resource ids, one public static int field for each name that the code uses, each
 * set from the generated R.
 */
public abstract class r12
{

  public r12()
  {
  }

  public static int badge_paid = R.drawable.badge_paid;
  public static int badge_unpaid = R.drawable.badge_unpaid;
  public static int bg_btn_red = R.drawable.bg_btn_red;
  public static int ic_circle_checked = R.drawable.ic_circle_checked;
  public static int ic_circle_outline = R.drawable.ic_circle_outline;
  public static int ic_eye = R.drawable.ic_eye;
  public static int ic_eye_off = R.drawable.ic_eye_off;
}
