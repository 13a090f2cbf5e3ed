/*
 * Asks the backend for one person app by its id, for the member's enterprise. On success the
 * result's data is the list of apps the backend sent.
 */
package unnamed;

import android.content.Context;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.PersonAppData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class PersonRequest extends ServiceBase {

    public static final String SERVICE_NAME = "personapp";

    /**
     * Lets callers such as PersonQueryTask receive the result of query.
     */
    public interface RequestCallback {
        void finish(ApiResult result);
    }

    public PersonRequest(Context context) {
        super(context);
    }

    /**
     * Sends appId and the enterprise code from the app settings. It then replaces the data, which
     * request sets to the whole reply, with PersonAppData parsed from the reply's "datas" array; a
     * missing array gives an empty list. A failed result from request comes back unchanged. Any
     * exception is logged and the result as far as it got is returned. When parsing an entry
     * fails, the data is still the raw reply object.
     */
    public ApiResult query(String appId) {
        ApiResult res = new ApiResult();
        try {
            final String TYPE = "query_person_app";
            JSONObject obj = createRequest("1.0", TYPE);
            obj.put("appId", appId);
            obj.put("enterCode", MyApplication.getInstance().settings.getEnterCode());
            res = request(SERVICE_NAME, TYPE, "1.0", obj);
            if (res.isSuccess()) {
                JSONArray array = ((JSONObject) res.getData()).optJSONArray("datas");
                ArrayList<PersonAppData> list = new ArrayList<PersonAppData>();
                for (int i = 0; array != null && i < array.length(); i++) {
                    list.add(PersonAppData.parse(array.getJSONObject(i)));
                }
                res.setData(list);
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return res;
    }
}
