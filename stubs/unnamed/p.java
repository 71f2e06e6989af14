/*
 * Stand-in for androidx's ActivityResultLauncher, as the app's obfuscated build names it: starts
 * its contract's request under the request code that l2 registered for it.
 */
package unnamed;

import android.app.Activity;

public final class p<I> {

    private final Activity activity;
    private final int requestCode;
    private final l2.Contract<I, ?> contract;

    p(Activity activity, int requestCode, l2.Contract<I, ?> contract) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.contract = contract;
    }

    /** Launches the request. */
    public void AceMoneyCore(I input) {
        contract.launch(activity, requestCode, input);
    }
}
