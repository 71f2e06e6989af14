package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's client for its REST server. Every endpoint resolves against BASE_URL, requests run off
 * the main thread, and each answer reaches its callback on the main thread: a 2xx reply whose body
 * is a JSON object goes to onSuccess, anything else to onError (status 0 when no reply came).
 */
public class w4 {

    /** Base URL of the server; "getMyLoans" resolves to /api/getMyLoans, "/api/kyc/status" stays. */
    public static String BASE_URL = "http://localhost:8080/api/";

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final int TIMEOUT_MS = 15000;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public w4(Context context) {
        this.context = context;
    }

    /** Receives one request's outcome on the main thread. */
    public interface NetworkService {
        void onSuccess(JSONObject response);

        void onError(String endpoint, int statusCode, String body);
    }

    /** A file to upload: its bytes, file name and content type. */
    public static final class TransactionSecure {
        final byte[] bytes;
        final String fileName;
        final String mimeType;

        TransactionSecure(byte[] bytes, String fileName, String mimeType) {
            this.bytes = bytes;
            this.fileName = fileName;
            this.mimeType = mimeType;
        }
    }

    /** GET request. */
    public void StoreInventoryCore(String endpoint, NetworkService callback) {
        send("GET", endpoint, null, null, callback);
    }

    /** POST request with a JSON body. */
    public void SplashInitializer(String endpoint, JSONObject body, NetworkService callback) {
        send("POST", endpoint, "application/json; charset=utf-8",
                body.toString().getBytes(StandardCharsets.UTF_8), callback);
    }

    /** POST request with a multipart/form-data body: params as fields, files as parts under their keys. */
    public void LanguageSelector(String endpoint, Map<String, String> params, Map<String, TransactionSecure> files,
                                 NetworkService callback) {
        String boundary = "----topup" + UUID.randomUUID().toString().replace("-", "");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> field : params.entrySet()) {
                writeText(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n");
                body.write(field.getValue().getBytes(StandardCharsets.UTF_8));
                writeText(body, "\r\n");
            }
            for (Map.Entry<String, TransactionSecure> file : files.entrySet()) {
                TransactionSecure part = file.getValue();
                writeText(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                        + "\"; filename=\"" + part.fileName + "\"\r\nContent-Type: " + part.mimeType + "\r\n\r\n");
                body.write(part.bytes);
                writeText(body, "\r\n");
            }
            writeText(body, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        send("POST", endpoint, "multipart/form-data; boundary=" + boundary, body.toByteArray(), callback);
    }

    /** Reads the Uri's bytes through the ContentResolver, or returns null when it can't be read. */
    public TransactionSecure ExchangeRatesCore(Uri uri, String fileName, String mimeType) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) return null;
            return new TransactionSecure(readAll(in), fileName, mimeType);
        } catch (Exception e) {
            return null;
        }
    }

    private void send(String method, String endpoint, String contentType, byte[] body, NetworkService callback) {
        EXECUTOR.execute(() -> {
            int status = 0;
            String text;
            try {
                URL url = URI.create(BASE_URL).resolve(endpoint).toURL();
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod(method);
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setRequestProperty("Accept", "application/json");
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", contentType);
                    connection.setFixedLengthStreamingMode(body.length);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                }
                status = connection.getResponseCode();
                InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                text = in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
                connection.disconnect();
            } catch (Exception e) {
                deliverError(callback, endpoint, status, String.valueOf(e));
                return;
            }
            if (status >= 200 && status < 300) {
                try {
                    JSONObject json = new JSONObject(text);
                    mainHandler.post(() -> callback.onSuccess(json));
                    return;
                } catch (JSONException e) {
                    // Not a JSON object: reported as an error with the raw body.
                }
            }
            deliverError(callback, endpoint, status, text);
        });
    }

    private void deliverError(NetworkService callback, String endpoint, int status, String body) {
        mainHandler.post(() -> callback.onError(endpoint, status, body));
    }

    private static void writeText(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
