/*
 * Stand-in for the app's activity base class from its obfuscated androidx build (AppCompatActivity
 * with the activity-result API), on the framework Activity: a toolbar as the action bar, and
 * launchers registered for activity and permission results, each result handed to its callback.
 */
package unnamed;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import androidx.appcompat.widget.Toolbar;

public class l2 extends Activity {

    private static final int FIRST_REQUEST_CODE = 0x4c32;
    private final SparseArray<Registration<?>> registrations = new SparseArray<>();

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public SupportActionBar getSupportActionBar() {
        ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new SupportActionBar(actionBar);
    }

    public <I, O> p<I> registerForActivityResult(Contract<I, O> contract, Callback<O> callback) {
        int requestCode = FIRST_REQUEST_CODE + registrations.size();
        registrations.put(requestCode, new Registration<>(contract, callback));
        return new p<>(this, requestCode, contract);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Registration<?> registration = registrations.get(requestCode);
        if (registration != null) registration.deliverActivityResult(resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Registration<?> registration = registrations.get(requestCode);
        if (registration != null) registration.deliverPermissionsResult(permissions, grantResults);
    }

    /** The action bar as the obfuscated build calls it. */
    public static final class SupportActionBar {

        private final ActionBar actionBar;

        SupportActionBar(ActionBar actionBar) {
            this.actionBar = actionBar;
        }

        /** Shows the up arrow. */
        public void SubAdminHandler(boolean showHomeAsUp) {
            actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }

        /** Shows the title. */
        public void NotificationService(boolean showTitle) {
            actionBar.setDisplayShowTitleEnabled(showTitle);
        }
    }

    /** Starts a request for input I and turns its answer into a result O. */
    public abstract static class Contract<I, O> {

        protected abstract void launch(Activity activity, int requestCode, I input);

        protected O parseActivityResult(int resultCode, Intent data) {
            throw new UnsupportedOperationException("No activity result expected");
        }

        protected O parsePermissionsResult(String[] permissions, int[] grantResults) {
            throw new UnsupportedOperationException("No permissions result expected");
        }
    }

    /** Receives a launcher's result. */
    public interface Callback<O> {
        void onActivityResult(O result);
    }

    private static final class Registration<O> {

        private final Contract<?, O> contract;
        private final Callback<O> callback;

        Registration(Contract<?, O> contract, Callback<O> callback) {
            this.contract = contract;
            this.callback = callback;
        }

        void deliverActivityResult(int resultCode, Intent data) {
            callback.onActivityResult(contract.parseActivityResult(resultCode, data));
        }

        void deliverPermissionsResult(String[] permissions, int[] grantResults) {
            callback.onActivityResult(contract.parsePermissionsResult(permissions, grantResults));
        }
    }
}
