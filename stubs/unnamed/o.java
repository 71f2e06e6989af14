/*
 * Stand-in for androidx's StartActivityForResult contract, as the app's obfuscated build names
 * it: starts an Intent for a result; the result holds the result code and the data Intent.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

public class o extends l2.Contract<Intent, o.Result> {

    @Override
    protected void launch(Activity activity, int requestCode, Intent input) {
        activity.startActivityForResult(input, requestCode);
    }

    @Override
    protected Result parseActivityResult(int resultCode, Intent data) {
        return new Result(resultCode, data);
    }

    public static final class Result {

        private final int resultCode;
        private final Intent data;

        Result(int resultCode, Intent data) {
            this.resultCode = resultCode;
            this.data = data;
        }

        /** The result code. */
        public int TransferSecure() {
            return resultCode;
        }

        /** The data Intent, or null. */
        public Intent AceMoneyCore() {
            return data;
        }
    }
}
