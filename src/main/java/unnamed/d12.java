package unnamed;

import com.meldevo.topup.R;

/**
 * The app's colour resource ids, one public static int field for each name that the code uses, each
 * set from the generated R.
 */
public abstract class d12
{

  public d12()
  {
  }

  public static int colorPrimary = R.color.colorPrimary;
  public static int text_black = R.color.text_black;
}
