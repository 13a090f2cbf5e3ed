/*
 * The app's requests to its backend. createRequest starts the JSON object with its version and
 * type; sendRequest posts it to the service's path under AppConstants.serverUrl and returns the
 * reply's text, or null when the backend can't be reached; request reads a reply into an
 * ApiResult: its status ("1" when there is no reply, it is no JSON or it lacks a status), its desc
 * and, as data, the whole reply object, which the client classes narrow to their own data.
 */
package unnamed;

import android.content.Context;

import com.ralreno.core.util.AppConstants;
import com.ralreno.core.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ServiceBase {

    protected final Context context;

    public ServiceBase(Context context) {
        this.context = context;
    }

    public JSONObject createRequest(String version, String type) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("type", type);
        obj.put("version", version);
        return obj;
    }

    public String sendRequest(String service, String type, String version, JSONObject obj, int timeout) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(AppConstants.serverUrl + service).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(obj.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } catch (IOException e) {
            Log.error(service + " " + type + " " + version, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public ApiResult request(String service, String type, String version, JSONObject obj) {
        ApiResult res = new ApiResult();
        res.setStatus("1");
        String json = sendRequest(service, type, version, obj, 10000);
        if (json == null) {
            return res;
        }
        try {
            JSONObject reply = new JSONObject(json);
            if (!reply.isNull("status")) {
                res.setStatus(reply.getString("status"));
                res.setDesc(reply.optString("desc"));
                res.setData(reply);
            }
        } catch (JSONException e) {
            Log.error(e);
        }
        return res;
    }
}
