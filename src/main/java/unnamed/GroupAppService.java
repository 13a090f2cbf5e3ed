/*
 * Issues group and room-type requests to SmsTemplateRequest.SERVICE_NAME, each built by
 * createRequest with version "1.0" and a type string plus method-specific fields. Some methods
 * call sendRequest and parse the raw JSON reply themselves, setting status "1" when the reply is
 * empty, unparsable or lacks a status. The others call request or requestWithTimeout and then
 * narrow res.getData() to a typed value. Every method catches all exceptions, logs them through
 * Log.error and returns whatever res held at that moment, so no method throws to its caller.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.core.util.AppConstants;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtil;
import com.ralreno.oncon.api.SIXmppAccout;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.app.im.group.RoomType;
import com.ralreno.oncon.app.im.group.RoomTypeComparator;
import com.ralreno.oncon.app.im.group.RoomTypeGroup;
import com.ralreno.oncon.app.im.group.RoomTypeGroupComparator;
import com.ralreno.oncon.data.BizFuncData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupAppService extends ServiceBase {
    public GroupAppService(Context context) {
        super(context);
    }

    /**
     * 获取群组订阅号
     */
    public ApiResult getAppListByGroupId(String groupId,String enterCode) {
        // If an exception occurs before the parse, the caller receives this fresh ApiResult with
        // nothing set by this method.
        ApiResult res = new ApiResult();
        try {
            final String TYPE = "get_applist_by_groupid";

            JSONObject obj = createRequest("1.0", TYPE);
            obj.put("groupId", groupId);
            // The platform field joins "android" and AppConstants.platformSuffix with "@", while
            // queryAppByAppIdRoomType sends plain "android".
            obj.put("platform", "android"+"@"+ AppConstants.platformSuffix);
            obj.put("appId", ServiceBase.getAppId());
            obj.put("enterCode", enterCode);
            obj.put("appVersion", AppConstants.appVersion);

            // The same 10000 argument is passed by every sendRequest and requestWithTimeout call
            // in this class.
            String json = sendRequest(SmsTemplateRequest.SERVICE_NAME, TYPE,
                    "1.0", obj, 10000);

            if (StringUtil.isEmpty(json)) {
                //失败
                res.setStatus("1");
            } else {
                JSONObject json_data = JsonHelper.parse(json);
                if (json_data != null) {
                    // org.json's isNull is true both for a missing key and for an explicit JSON
                    // null, and both count as failure "1".
                    if (json_data.isNull("status")) {
                        res.setStatus("1");
                    } else {
                        res.setStatus(json_data.getString("status"));
                        res.setDesc((json_data.has("desc")) ? json_data.getString("desc") : "");

                        //应用列表
                        JSONArray array = (json_data.has("datas")) ? json_data.getJSONArray("datas") : null;
                        List<BizFuncData> data = new ArrayList<BizFuncData>();
                        if (array != null && array.length() > 0) {
                            //获得有效数据
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject json_obj = array.getJSONObject(i);
                                BizFuncData temp = new BizFuncData();
                                // Each entry is stamped with the requested groupId. app_logo is
                                // overwritten by logo only when logo is non-empty; otherwise it
                                // keeps what parseFromJsonA set.
                                temp.groupId = groupId;
                                temp.parseFromJsonA(json_obj);
                                if(!TextUtils.isEmpty(temp.logo)){
                                    temp.app_logo=temp.logo;
                                }
                                data.add(temp);
                            }
                        }
                        res.setData(data);
                    }
                } else {
                    res.setStatus("1");
                }
            }
        } catch (Exception e) {
            // Status and desc are set before the loop and data only after it, so a malformed entry
            // leaves a result with a status but without the list.
            Log.error(e);
        }
        return res;
    }

    public ApiResult updateGroupSubject(String groupId,String subject){
        ApiResult res=new ApiResult();
        try{
            final String TYPE="m1_group_update";

            JSONObject obj=createRequest("1.0",TYPE);
            // The room is addressed as groupId@conferenceDomain rather than by the bare id used by
            // the other methods.
            obj.put("roomJID",groupId+"@"+ SIXmppAccout.conferenceDomain);
            obj.put("user", ConnectionManager.getInstance().getUsername());
            obj.put("subject",subject);

            // request replaces res entirely, so its status, desc and data are what the caller
            // sees.
            res=request(SmsTemplateRequest.SERVICE_NAME,TYPE,"1.0",obj);
        }catch(Exception e){
            Log.error(e);
        }
        return res;
    }

    /**
     * 查询app_info
     */
    public ApiResult queryAppByAppIdRoomType(String enterCode,String roomType) {
        ApiResult res = new ApiResult();
        try {
            final String TYPE = "query_app_by_appid_roomtype";

            JSONObject obj = createRequest("1.0", TYPE);
            obj.put("appId", ServiceBase.getAppId());
            // roomType is sent only when non-empty, so a null or empty value omits the field
            // instead of sending it blank.
            if(!TextUtils.isEmpty(roomType)) {
                obj.put("roomType", roomType);
            }
            obj.put("appVersion", AppConstants.appVersion);
            obj.put("enterCode", enterCode);
            obj.put("platform", "android");

            String json = sendRequest(SmsTemplateRequest.SERVICE_NAME, TYPE,
                    "1.0", obj, 10000);

            if (StringUtil.isEmpty(json)) {
                //失败
                res.setStatus("1");
            } else {
                JSONObject json_data = JsonHelper.parse(json);
                if (json_data != null) {
                    if (json_data.isNull("status")) {
                        res.setStatus("1");
                    } else {
                        res.setStatus(json_data.getString("status"));
                        res.setDesc((json_data.has("desc")) ? json_data.getString("desc") : "");

                        //应用列表
                        JSONArray array = (json_data.has("datas")) ? json_data.getJSONArray("datas") : null;
                        List<BizFuncData> data = new ArrayList<BizFuncData>();
                        if (array != null && array.length() > 0) {
                            //获得有效数据
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject json_obj = array.getJSONObject(i);
                                BizFuncData temp = new BizFuncData();
                                temp.parseFromJsonA(json_obj);
                                data.add(temp);
                            }
                        }
                        res.setData(data);
                    }
                } else {
                    res.setStatus("1");
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return res;
    }

    public ApiResult queryChatroomInRight(String groupId){
        ApiResult res=new ApiResult();
        try{
            final String TYPE="query_chatroom_inright";

            JSONObject obj=createRequest("1.0",TYPE);
            obj.put("groupId",groupId);

            res=request(SmsTemplateRequest.SERVICE_NAME,TYPE,"1.0",obj);
            // The cast expects request to leave a JSONObject as data. Any other type throws
            // ClassCastException, which is caught below while res keeps request's result.
            JSONObject json_obj=(JSONObject)res.getData();
            // When inRight is absent, data stays the raw JSONObject, so callers may get either an
            // Integer or a JSONObject.
            if(json_obj!=null&&json_obj.has("inRight")){
                res.setData(json_obj.getInt("inRight"));
            }
        }catch(Exception e){
            Log.error(e);
        }
        return res;
    }

    public ApiResult queryChatroomQrCode(String groupId){
        ApiResult res=new ApiResult();
        try{
            final String TYPE="query_chatroom_qrcode";

            JSONObject obj=createRequest("1.0",TYPE);
            obj.put("groupId",groupId);

            res=request(SmsTemplateRequest.SERVICE_NAME,TYPE,"1.0",obj);
            JSONObject json_obj=(JSONObject)res.getData();
            // A missing or JSON-null url leaves the raw JSONObject as data instead of a String.
            if(json_obj!=null&&json_obj.has("url")&&!json_obj.isNull("url")){
                res.setData(json_obj.getString("url"));
            }
        }catch(Exception e){
            Log.error(e);
        }
        return res;
    }

    public ApiResult queryRoomTypeDetail(RoomType roomType){
        ApiResult res=new ApiResult();
        try{
            final String TYPE="query_roomtype_detail";

            JSONObject obj=createRequest("1.0",TYPE);
            // A null roomType throws NullPointerException here, which is caught, so an empty
            // result is returned.
            obj.put("roomType",roomType.type);

            res=requestWithTimeout(SmsTemplateRequest.SERVICE_NAME,TYPE,"1.0",obj,10000);
            JSONObject json_obj=(JSONObject)res.getData();
            if(json_obj!=null&&json_obj.has("datas")&&!json_obj.isNull("datas")){
                JSONArray array=json_obj.getJSONArray("datas");
                if(array!=null&&array.length()>0) {
                    // parseDetails fills the caller's own RoomType, and that same object becomes
                    // the data, so the argument is changed in place.
                    roomType.parseDetails(array);
                    res.setData(roomType);
                }
            }
        }catch(Exception e){
            Log.error(e);
        }
        return res;
    }

    public ApiResult queryRoomTypeGroups(String bizType){
        ApiResult res=new ApiResult();
        try{
            final String TYPE="query_roomtype_group";

            JSONObject obj=createRequest("1.0",TYPE);
            obj.put("appId", ServiceBase.getAppId());
            obj.put("bizType",bizType);
            obj.put("platform","android");

            res=requestWithTimeout(SmsTemplateRequest.SERVICE_NAME,TYPE,"1.0",obj,10000);
            JSONObject json_obj=(JSONObject)res.getData();
            // Each entry carries both a group and a room type. groupsById keeps the first group seen
            // per id, and typesByKey keys "groupId,type", so a type appears once per group but may
            // appear under several groups. For entries (g1,A), (g1,B), (g2,A), (g1,A), the result is
            // g1:[A,B] and g2:[A].
            if(json_obj!=null&&json_obj.has("datas")&&!json_obj.isNull("datas")){
                JSONArray array=json_obj.getJSONArray("datas");
                if(array!=null&&array.length()>0) {
                    List<RoomTypeGroup> groups=new ArrayList<RoomTypeGroup>();
                    Map<String,RoomTypeGroup> groupsById=new HashMap<String,RoomTypeGroup>();
                    Map<String,RoomType> typesByKey=new HashMap<String,RoomType>();
                    for(int i=0;i<array.length();i++){
                        JSONObject item=array.getJSONObject(i);
                        RoomTypeGroup group=new RoomTypeGroup();
                        group.parse(item);
                        RoomType roomType=new RoomType();
                        roomType.parse(item);

                        if(!groupsById.containsKey(group.id)){
                            groups.add(group);
                            groupsById.put(group.id,group);
                        }

                        if(!typesByKey.containsKey((group.id+","+roomType.type))){
                            // The room type is added to the group stored in groupsById, not to
                            // group, because a repeated id creates a throwaway group whose other
                            // fields are discarded.
                            RoomTypeGroup storedGroup=groupsById.get(group.id);
                            storedGroup.roomTypes.add(roomType);
                            typesByKey.put((storedGroup.id+","+roomType.type),roomType);
                        }
                    }

                    // Room types are sorted inside each group before the groups themselves are
                    // sorted, both by their comparators.
                    for(RoomTypeGroup group:groups){
                        Collections.sort(group.roomTypes,new RoomTypeComparator());
                    }
                    Collections.sort(groups,new RoomTypeGroupComparator());

                    // When datas is absent or empty, data keeps whatever requestWithTimeout
                    // stored.
                    res.setData(groups);
                }
            }

        }catch(Exception e){
            Log.error(e);
        }
        return res;
    }

    public ApiResult queryRoomTypeList(){
        ApiResult res=new ApiResult();
        try{
            final String TYPE="query_roomtype_list";

            JSONObject obj=createRequest("1.0",TYPE);
            obj.put("appId", ServiceBase.getAppId());

            // Parsed the same way as getAppListByGroupId, but yields a flat RoomType list with no
            // grouping or deduplication.
            String json=sendRequest(SmsTemplateRequest.SERVICE_NAME,TYPE,"1.0",obj,10000);
            if(StringUtil.isEmpty(json)){
                res.setStatus("1");
            }else{
                JSONObject jsonObj=JsonHelper.parse(json);
                if(jsonObj!=null){
                    if(jsonObj.isNull("status")){
                        res.setStatus("1");
                    }else{
                        res.setStatus(jsonObj.getString("status"));
                        res.setDesc((jsonObj.has("desc"))?jsonObj.getString("desc"):"");
                        JSONArray datasArray=(jsonObj.has("datas"))?jsonObj.getJSONArray("datas"):null;
                        List<RoomType> list=new ArrayList<RoomType>();
                        if(datasArray!=null&&datasArray.length()>0){
                            for(int i=0;i<datasArray.length();i++){
                                JSONObject item=datasArray.getJSONObject(i);
                                RoomType roomType=new RoomType();
                                roomType.parse(item);
                                list.add(roomType);
                            }
                        }
                        res.setData(list);
                    }
                }else{
                    res.setStatus("1");
                }
            }

        }catch(Exception e){
            Log.error(e);
        }
        return res;
    }

    public ApiResult updateChatroomInRight(String groupId,int inRight){
        ApiResult res=new ApiResult();
        try{
            final String TYPE="update_chatroom_inright";

            JSONObject obj=createRequest("1.0",TYPE);

            obj.put("groupId",groupId);
            // inRight is sent as a string, and the operator comes from AccountInfo rather than
            // ConnectionManager as in updateGroupSubject.
            obj.put("inRight",String.valueOf(inRight));
            obj.put("operator", AccountInfo.getInstance().getUsername());

            res=request(SmsTemplateRequest.SERVICE_NAME,TYPE,"1.0",obj);
        }catch(Exception e){
            Log.error(e);
        }
        return res;
    }

}
