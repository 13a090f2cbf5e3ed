/*
 * The group data items of the member's groups: queryAllGroups fetches them from the backend, keeps
 * them (the "group_data" store) and hands them to ImDataManager.updateGroupData; getGroupDataList
 * gives the items kept.
 */
package unnamed;

import android.content.Context;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.app.im.data.ImDataManager;
import com.ralreno.oncon.app.im.group.GroupDataItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GroupDataManager extends ServiceBase {

    public GroupDataManager(Context context) {
        super(context);
    }

    /**
     * Runs synchronously. It stores the items first and then hands them on, because
     * updateGroupData gets its list by reading the store back. Failures are only logged.
     */
    public void queryAllGroups() {
        try {
            JSONObject obj = createRequest("1.0", "query_group_data");
            obj.put("account", AccountInfo.getInstance().getAccount());
            ApiResult res = request("group", "query_group_data", "1.0", obj);
            if (res.isSuccess()) {
                JSONArray datas = ((JSONObject) res.getData()).optJSONArray("datas");
                // A reply without "datas" stores "[]", which clears the items kept before.
                // Otherwise the new array replaces them whole.
                context.getSharedPreferences("group_data", Context.MODE_PRIVATE).edit()
                        .putString("items", datas == null ? "[]" : datas.toString()).apply();
                // The stored items are pushed only when ImDataManager already exists. Otherwise
                // they wait until something calls getGroupDataList.
                if (ImDataManager.hasInstance()) {
                    ImDataManager.getInstance().updateGroupData(getGroupDataList());
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }
    }

    public List<GroupDataItem> getGroupDataList() {
        List<GroupDataItem> list = new ArrayList<GroupDataItem>();
        try {
            // Before the first fetch the default "[]" gives an empty list.
            JSONArray items = new JSONArray(context.getSharedPreferences("group_data", Context.MODE_PRIVATE).getString("items", "[]"));
            for (int i = 0; i < items.length(); i++) {
                GroupDataItem item = new GroupDataItem();
                // Only groupId is filled. An entry without it throws, and the list keeps the items
                // read before that entry.
                item.groupId = items.getJSONObject(i).getString("groupId");
                list.add(item);
            }
        } catch (JSONException e) {
            Log.error(e);
        }
        return list;
    }
}
