/*
 * Asks the backend for the SMS invitation template of a kind (1: inviting a contact) for the
 * member's mobile; on success the data is an SMSTemplateData. imDomain and confDomain are the IM
 * and conference servers' domains, which the IM account takes: the host sets them.
 */
package unnamed;

import android.content.Context;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.data.SMSTemplateData;

import org.json.JSONObject;

public class SmsTemplateRequest extends ServiceBase {

    public static final String SERVICE_NAME = "sms";

    public static String imDomain = "";
    public static String confDomain = "";

    public SmsTemplateRequest(Context context) {
        super(context);
    }

    public ApiResult querySmsTemplate(String mobile, int type) {
        ApiResult res = new ApiResult();
        try {
            final String TYPE = "query_sms_template";
            JSONObject obj = createRequest("1.0", TYPE);
            obj.put("mobile", mobile);
            obj.put("templateType", type);
            res = request(SERVICE_NAME, TYPE, "1.0", obj);
            if (res.isSuccess()) {
                JSONObject reply = (JSONObject) res.getData();
                SMSTemplateData data = new SMSTemplateData();
                data.text = reply.optString("text");
                data.href = reply.optString("href");
                res.setData(data);
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return res;
    }
}
