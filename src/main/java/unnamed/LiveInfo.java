/*
 * Holds the settings for opening a live video session and can be saved as a Serializable. fromJson
 * fills it from a JSON object, and each key is optional with its own default. The ItemModel
 * methods expose plain index strings used for sorting or search.
 */
package unnamed;

import com.ralreno.core.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class LiveInfo implements ItemModel, Serializable{
	public String liveUrl;   //视频直播的地址
	public int recType;      //录像类型
	public int liveOption;   //直播打开方式
	public String liveUserEnter;  //成员进入直播平台的标识
	public int recOption;    //录像参考信息
	public int liveUserRole; //成员角色
	public String micState;  //打开直播时的麦克风状态
	public String cameraState; //打开直播时的摄像头状态
	public int screenMode;   //大屏模式
	public String liveUserId;
	public int screenNo = 1;

	/**
	 * These defaults match the ones fromJson uses for missing keys. liveUrl, micState, cameraState
	 * and liveUserId stay null until fromJson runs, and screenMode keeps the int default of 0.
	 */
	public LiveInfo() {
		this.pinyinIndexBy = "";
		this.indexBy = "";
		this.screenNo = 1;
		this.recType = 0;
		this.liveOption = 1;
		this.liveUserEnter = "";
		this.recOption = 0;
		this.liveUserRole = 0;
	}

	/**
	 * Each key is read only if it is present, for example a missing "screen_no" leaves screenNo at
	 * 1. A value that can't be read as the requested type throws, and the catch only logs it.
	 * Fields assigned before the failing key keep their new values, while every later field keeps
	 * its old one.
	 */
	public void fromJson(JSONObject object) {
		try {
			this.screenNo = object.has("screen_no") ? object
					.getInt("screen_no") : 1;
			this.recType = object.has("rec_type") ? object.getInt("rec_type")
					: 0;
			this.liveOption = object.has("live_opt") ? object
					.getInt("live_opt") : 1;
			this.liveUrl = object.has("live_url") ? object
					.getString("live_url") : "";
			this.liveUserEnter = object.has("live_user_enter") ? object
					.getString("live_user_enter") : "";
			this.recOption = object.has("rec_opt") ? object.getInt("rec_opt")
					: 0;
			// These two keys are camelCase, unlike the other snake_case keys, and must match
			// exactly or the defaults apply.
			this.micState = object.has("micState") ? object
					.getString("micState") : LiveConstants.DEFAULT_MIC_STATE;
			this.screenMode = object.has("screen_mode") ? object
					.getInt("screen_mode") : 0;
			this.liveUserId = object.has("live_user_id") ? object
					.getString("live_user_id") : "";
			this.liveUserRole = object.has("live_user_role") ? object
					.getInt("live_user_role") : 0;
			this.cameraState = object.has("cameraState") ? object
					.getString("cameraState") : LiveConstants.DEFAULT_CAMERA_STATE;
		} catch (Throwable t) {
			Log.error(t);
		}
	}

	@Override
	public String getFieldIndexBy() {
		return this.indexBy;
	}

	@Override
	public void setFieldIndexBy(String indexBy) {
		this.indexBy = indexBy;
	}

	@Override
	public void setFieldPinyinIndexBy(String pinyinIndexBy) {
		this.pinyinIndexBy = pinyinIndexBy;
	}

	/**
	 * There is no second index field, so this always returns null.
	 */
	@Override
	public String getFieldIndexBy2() {
		return null;
	}

	public String pinyinIndexBy = "";
	public String indexBy = "";
}
