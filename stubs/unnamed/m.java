/*
 * Stand-in for androidx's RequestMultiplePermissions contract, as the app's obfuscated build
 * names it: asks for the permissions; the result maps each one to whether it was granted.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.LinkedHashMap;
import java.util.Map;

public class m extends l2.Contract<String[], Map<String, Boolean>> {

    @Override
    protected void launch(Activity activity, int requestCode, String[] input) {
        activity.requestPermissions(input, requestCode);
    }

    @Override
    protected Map<String, Boolean> parsePermissionsResult(String[] permissions, int[] grantResults) {
        Map<String, Boolean> result = new LinkedHashMap<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            result.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        return result;
    }
}
