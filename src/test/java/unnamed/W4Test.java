/*
 * Runs w4.StoreInventoryCore against a TestServer, or against a port with nothing listening, and
 * checks which NetworkService callback fires and with what arguments. A 500 reply gives the
 * endpoint, 500 and the raw body, and a 200 reply that is not JSON gives 200 and that body. No
 * server gives status 0 with a non-empty body, and ExchangeRatesCore is expected to return null
 * for a file URI that does not exist.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meldevo.topup.TestServer;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The client's error paths: each failure reaches onError with the endpoint, status and body. */
@RunWith(RobolectricTestRunner.class)
public class W4Test {

    private TestServer server;

    @After
    public void stopServer() {
        if (server != null) server.close();
    }

    /** Calls the endpoint and returns {endpoint, status, body} from onError, or the JSON from onSuccess. */
    private Object[] call(String endpoint) {
        // A one-slot array, because the anonymous callback can only write through a final local;
        // it holds {response} on success or {name, status, body} on error, and call() polls until
        // it is set.
        Object[][] outcome = new Object[1][];
        new w4(RuntimeEnvironment.getApplication()).StoreInventoryCore(endpoint, new w4.NetworkService() {
            @Override
            public void onSuccess(JSONObject response) {
                outcome[0] = new Object[] {response};
            }

            @Override
            public void onError(String name, int statusCode, String body) {
                outcome[0] = new Object[] {name, statusCode, body};
            }
        });
        TestServer.await(() -> outcome[0] != null);
        return outcome[0];
    }

    @Test
    public void nonSuccessStatusGoesToOnErrorWithItsBody() throws Exception {
        server = new TestServer().reply("getMyLoans", 500, "{\"success\":false}");

        Object[] outcome = call("getMyLoans");

        assertEquals("getMyLoans", outcome[0]);
        assertEquals(500, outcome[1]);
        assertEquals("{\"success\":false}", outcome[2]);
    }

    @Test
    public void bodyThatIsNotJsonGoesToOnError() throws Exception {
        server = new TestServer().reply("getMyLoans", "<html>oops</html>");

        Object[] outcome = call("getMyLoans");

        assertEquals(200, outcome[1]);
        assertEquals("<html>oops</html>", outcome[2]);
    }

    @Test
    public void noServerGivesStatusZero() throws Exception {
        int port;
        // Port 0 asks the system for a free port; closing the socket right away leaves it with no
        // listener, so the request cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        w4.BASE_URL = "http://localhost:" + port + "/api/";

        Object[] outcome = call("getMyLoans");

        assertEquals(0, outcome[1]);
        assertTrue(((String) outcome[2]).length() > 0);
    }

    @Test
    public void unreadableUriGivesNoFile() {
        w4 helper = new w4(RuntimeEnvironment.getApplication());
        assertNull(helper.ExchangeRatesCore(android.net.Uri.parse("file:///no/such/file.jpg"), "a.jpg", "image/jpeg"));
    }
}
