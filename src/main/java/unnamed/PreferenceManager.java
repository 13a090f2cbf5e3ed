/*
 * Stores app settings, cached refresh times and login state in SharedPreferences, mostly through
 * getter and setter pairs. The store comes from an inner helper opened on file onloc.pref at
 * version 1. Global keys are fixed strings. Per-user keys are rebuilt on every call from the
 * current UserSession account, through getUserKeyPrefix or buildUserKey, so the same method reads
 * a different entry once the account changes. Identity and roles live in a second preference file
 * with KeyHasher-hashed names and TextCipher-encrypted values. The location rule is stored as JSON
 * and adjusted against today's date each time it is read. Most writes commit; a few use apply.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.onloc.receiver.LocationRule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * saveMyRoles writes its refresh time through MyApplication.getInstance().preferenceManager, not
 * through this, so that timestamp lands in the store held by that instance. Every other accessor
 * works only on this object's prefs or on the second file opened from context.
 */
public class PreferenceManager {
    /**
     * Assigned once in the constructor from helper.getPreferences(). Every accessor reads and
     * writes through it, except the identity and role methods, which open their own file. The
     * field is public and not final, so outside code can swap the store that all later calls use.
     */
    public SharedPreferences prefs = null;
    /**
     * Owns the versioned onloc.pref store. It must exist before prefs, which is fetched from it.
     */
    public PreferencesHelper helper;
    /**
     * Used only by the identity and role methods, to open the separate preference file with
     * getSharedPreferences.
     */
    public Context context;
    /**
     * Handed to VersionedPreferences by PreferencesHelper's one-argument constructor. The helper's
     * onUpgrade ignores the old and new numbers it receives.
     */
    public static final int prefVersion = 1;
    /**
     * File name that PreferencesHelper's one-argument constructor passes on as the store name.
     */
    public static final String prefFileName = "onloc.pref";
    /**
     * The value begins with a space, and that exact string, with no user prefix, is the key used
     * by isArcSoftFaceRegistered and setArcSoftFaceRegistered. The flag is therefore one entry for
     * every account using this store.
     */
    public String arcSoftFaceKey = " RegisterArcSoftFaceSDK";
    /**
     * Same pattern as arcSoftFaceKey: a leading space is part of the key, and no user prefix is
     * added. isFaceRegistered and setFaceRegistered share one entry across accounts.
     */
    public String faceRegisteredKey = " IsRegisterFace";

    /**
     * Builds helper first because prefs is taken from it; swapping the two lines would read a null
     * helper. Nothing here touches UserSession, so an instance can be built before login. The
     * account is looked up later, on each per-user call.
     */
    public PreferenceManager(Context context) {
        this.context = context;
        this.helper = new PreferencesHelper(context);
        this.prefs = this.helper.getPreferences();
    }

    /**
     * prefName and prefKey both return KeyHasher.hash of their argument. Call sites keep them
     * apart: prefName gives the file name passed to getSharedPreferences, and prefKey gives the
     * entry key inside that file.
     */
    private String prefName(String name) {
        return KeyHasher.hash(name);
    }

    private String prefKey(String key) {
        return KeyHasher.hash(key);
    }

    /**
     * Builds the per-user part of most keys on every call. The account goes through
     * PhoneUtils.normalize. When AppConfig.hashUserKey is on, that whole string is replaced by
     * HashUtils.encode of its bytes. Callers then append a suffix: account A gives
     * 'A:LoginLiveTime', or 'E:LoginLiveTime' where E is the encoded form of A. getBytes() uses
     * the platform default charset.
     */
    public static String getUserKeyPrefix() {
        String userKey = PhoneUtils.normalize(UserSession.getInstance().getAccount());
        if (AppConfig.hashUserKey) {
            userKey = HashUtils.encode(userKey.getBytes());
        }
        return userKey;
    }

    /**
     * setUserSafetyAuth and setValidateEPwd store through this, with AppConfig.cryptKey. Their
     * getters read back through decryptValue with the same key.
     */
    public static String encryptValue(String v) {
        return CryptoUtils.encryptText(v, AppConfig.cryptKey);
    }

    /**
     * Counterpart of encryptValue. Its getters call it only after checking that the stored text is
     * non-empty, so an unset entry never reaches CryptoUtils.decryptText.
     */
    public static String decryptValue(String v) {
        return CryptoUtils.decryptText(v, AppConfig.cryptKey);
    }

    /**
     * Unlike getUserKeyPrefix, this joins the suffix before hashing. With hashUserKey on, the
     * whole 'account:k' string is encoded and no readable suffix remains; with it off, the key is
     * 'A:k'. The two builders give different keys for the same name when hashing is on, so a value
     * must be read with the builder that wrote it.
     */
    public static String buildUserKey(String k) {
        String userKey = PhoneUtils.normalize(UserSession.getInstance().getAccount()) + ":" + k;
        if (AppConfig.hashUserKey) {
            userKey = HashUtils.encode(userKey.getBytes());
        }
        return userKey;
    }

    /**
     * Stored as a raw long with commit, which writes synchronously and returns only once the write
     * is done. getLoginLiveTime falls back to 43200 when this account has no entry.
     */
    public void setLoginLiveTime(long t) {
        Editor editor = this.prefs.edit();
        editor.putLong(getUserKeyPrefix() + ":LoginLiveTime", t);
        editor.commit();
    }

    public long getLoginLiveTime() {
        return this.prefs.getLong(getUserKeyPrefix() + ":LoginLiveTime", 43200);
    }

    /**
     * Only Date.getTime(), the epoch milliseconds, is kept. A null Date throws
     * NullPointerException before anything is committed.
     */
    public void setFreshLoginLiveTime(Date d) {
        Editor editor = this.prefs.edit();
        editor.putLong(getUserKeyPrefix() + ":FreshLoginLiveTime", d.getTime());
        editor.commit();
    }

    /**
     * Returns 0 when unset, which is below every real epoch-millisecond time, so comparisons
     * against it treat unset as oldest.
     */
    public long getFreshLoginLiveTime() {
        return this.prefs.getLong(getUserKeyPrefix() + ":FreshLoginLiveTime", 0);
    }

    public void setFreshUserFriendTime(Date d) {
        Editor editor = this.prefs.edit();
        editor.putLong(getUserKeyPrefix() + ":FreshUserFriendTime", d.getTime());
        editor.commit();
    }

    public long getFreshUserFriendTime() {
        return this.prefs.getLong(getUserKeyPrefix() + ":FreshUserFriendTime", 0);
    }

    /**
     * The fresh*Time string entries store whatever text the caller passes, with no format check.
     * Each getter returns '' when the current account has no entry.
     */
    public void setFreshAllServiceTime(String v) {
        Editor editor = this.prefs.edit();
        editor.putString(getUserKeyPrefix() + ":freshAllServiceTime", v);
        editor.commit();
    }

    public String getFreshAllServiceTime() {
        return this.prefs.getString(getUserKeyPrefix() + ":freshAllServiceTime", "");
    }

    public void setFreshServiceTime(String v) {
        Editor editor = this.prefs.edit();
        editor.putString(getUserKeyPrefix() + ":freshServiceTime", v);
        editor.commit();
    }

    public String getFreshServiceTime() {
        return this.prefs.getString(getUserKeyPrefix() + ":freshServiceTime", "");
    }

    public void setFreshMainRecommendServiceTime(String v) {
        Editor editor = this.prefs.edit();
        editor.putString(getUserKeyPrefix() + ":freshMainRecommendServiceTime", v);
        editor.commit();
    }

    public String getFreshMainRecommendServiceTime() {
        return this.prefs.getString(getUserKeyPrefix() + ":freshMainRecommendServiceTime", "");
    }

    public void setFreshMyInfoTime(String v) {
        Editor editor = this.prefs.edit();
        editor.putString(getUserKeyPrefix() + ":freshMyInfoTime", v);
        editor.commit();
    }

    public String getFreshMyInfoTime() {
        return this.prefs.getString(getUserKeyPrefix() + ":freshMyInfoTime", "");
    }

    public void setFreshUserSafetyAuthTime(String v) {
        Editor editor = this.prefs.edit();
        editor.putString(getUserKeyPrefix() + ":freshUserSafetyAuthTime", v);
        editor.commit();
    }

    public String getFreshUserSafetyAuthTime() {
        return this.prefs.getString(getUserKeyPrefix() + ":freshUserSafetyAuthTime", "");
    }

    public void setFreshPublicAccountTime(String v) {
        Editor editor = this.prefs.edit();
        editor.putString(getUserKeyPrefix() + ":freshPublicAccountTime", v);
        editor.commit();
    }

    public String getFreshPublicAccountTime() {
        return this.prefs.getString(getUserKeyPrefix() + ":freshPublicAccountTime", "");
    }

    public String getFreshMyProfileTime() {
        return this.prefs.getString(getUserKeyPrefix() + ":freshMyProfileTime", "");
    }

    public void setFreshMyProfileTime(String v) {
        Editor editor = this.prefs.edit();
        editor.putString(getUserKeyPrefix() + ":freshMyProfileTime", v);
        editor.commit();
    }

    public String getFreshRoleListTime() {
        return this.prefs.getString(getUserKeyPrefix() + ":freshRoleListTime", "");
    }

    public void setFreshRoleListTime(String v) {
        Editor editor = this.prefs.edit();
        editor.putString(getUserKeyPrefix() + ":freshRoleListTime", v);
        editor.commit();
    }

    /**
     * Unlike the string fresh*Time entries, this one is a long in epoch milliseconds from
     * Date.getTime, with 0 as the default.
     */
    public void setFreshBusiCardTime(Date d) {
        Editor editor = this.prefs.edit();
        editor.putLong(getUserKeyPrefix() + ":FreshBusiCardTime", d.getTime());
        editor.commit();
    }

    public long getFreshBusiCardTime() {
        return this.prefs.getLong(getUserKeyPrefix() + ":FreshBusiCardTime", 0);
    }

    /**
     * type sits between the prefix and the suffix, joined with '_', so each type has its own
     * entry: prefix A and type t give 'A_t:freshPersonAppTime'. A null type is joined as the text
     * 'null' by string concatenation.
     */
    public String getFreshPersonAppTime(String type) {
        return this.prefs.getString(getUserKeyPrefix() + "_" + type + ":freshPersonAppTime", "");
    }

    public void setFreshPersonAppTime(String type, String v) {
        Editor editor = this.prefs.edit();
        editor.putString(getUserKeyPrefix() + "_" + type + ":freshPersonAppTime", v);
        editor.commit();
    }

    /**
     * flagName is used as the raw key, with no user prefix, so flags apply device-wide. Any flag
     * never set reads as enabled because the default is true.
     */
    public boolean isFlagEnabled(String flagName) {
        return this.prefs.getBoolean(flagName, true);
    }

    public void setFlagEnabled(String flagName, boolean enabled) {
        Editor editor = this.prefs.edit();
        editor.putBoolean(flagName, enabled);
        editor.commit();
    }

    /**
     * Stored as text rather than a boolean. getIsShowHomepageTab returns '0' for an account with
     * no entry.
     */
    public void setIsShowHomepageTab(String v) {
        Editor editor = this.prefs.edit();
        editor.putString(getUserKeyPrefix() + ":isShowHomepageTab", v);
        editor.commit();
    }

    public String getIsShowHomepageTab() {
        return this.prefs.getString(getUserKeyPrefix() + ":isShowHomepageTab", "0");
    }

    public String getShowHomepageTabTime() {
        return this.prefs.getString(getUserKeyPrefix() + ":showHomepageTabTime", "");
    }

    public void setShowHomepageTabTime(String v) {
        Editor editor = this.prefs.edit();
        editor.putString(getUserKeyPrefix() + ":showHomepageTabTime", v);
        editor.commit();
    }

    /**
     * Same layout as the person-app key, 'A_t:freshWebAppTime', so web-app times for different
     * types never overwrite one another.
     */
    public void setFreshWebAppTime(String type, String v) {
        Editor editor = this.prefs.edit();
        editor.putString(getUserKeyPrefix() + "_" + type + ":freshWebAppTime", v);
        editor.commit();
    }

    public String getFreshWebAppTime(String type) {
        return this.prefs.getString(getUserKeyPrefix() + "_" + type + ":freshWebAppTime", "");
    }

    public void setAppOrderRight(String type, boolean b) {
        Editor editor = this.prefs.edit();
        editor.putBoolean(getUserKeyPrefix() + "_" + type + ":AppOrderRight", b);
        editor.commit();
    }

    public boolean isAppOrderRight(String type) {
        return this.prefs.getBoolean(getUserKeyPrefix() + "_" + type + ":AppOrderRight", false);
    }

    /**
     * Per-type key ending in ':freshAppTimeV2'. Entries stored under any other suffix are not seen
     * by this pair.
     */
    public void setFreshAppTime(String type, String v) {
        Editor editor = this.prefs.edit();
        editor.putString(getUserKeyPrefix() + "_" + type + ":freshAppTimeV2", v);
        editor.commit();
    }

    public String getFreshAppTime(String type) {
        return this.prefs.getString(getUserKeyPrefix() + "_" + type + ":freshAppTimeV2", "");
    }

    /**
     * Uses ':' before type, not the '_' of the app-time keys: prefix A and type t give
     * 'A:t:liveRight'. A right that was never stored reads as '1'.
     */
    public String getLiveRight(String type) {
        return this.prefs.getString(getUserKeyPrefix() + ":" + type + ":liveRight", "1");
    }

    public void setLiveRight(String type, String right) {
        Editor editor = this.prefs.edit();
        editor.putString(getUserKeyPrefix() + ":" + type + ":liveRight", right);
        editor.commit();
    }

    /**
     * Keyed per account and appId as 'A_id:AppAdRotationInterval'. The value is stored as given,
     * with no range check, and reads 0 when unset.
     */
    public void setAppAdRotationInterval(String appId, long second) {
        Editor editor = this.prefs.edit();
        editor.putLong(getUserKeyPrefix() + "_" + appId + ":AppAdRotationInterval", second);
        editor.commit();
    }

    public long getAppAdRotationInterval(String appId) {
        return this.prefs.getLong(getUserKeyPrefix() + "_" + appId + ":AppAdRotationInterval", 0);
    }

    public void setBeTopTime(long time) {
        Editor editor = this.prefs.edit();
        editor.putLong(getUserKeyPrefix() + ":BeTopTime", time);
        editor.commit();
    }

    public long getBeTopTime() {
        return this.prefs.getLong(getUserKeyPrefix() + ":BeTopTime", 0);
    }

    /**
     * Takes a boxed Long; longValue() throws NullPointerException on null before the commit.
     */
    public void setMailInviteTemplateTime(Long v) {
        Editor editor = this.prefs.edit();
        editor.putLong(getUserKeyPrefix() + ":mailInviteTemplateTime", v.longValue());
        editor.commit();
    }

    /**
     * Long.valueOf always yields a non-null Long here, 0 when this account has no entry.
     */
    public Long getMailInviteTemplateTime() {
        return Long.valueOf(this.prefs.getLong(getUserKeyPrefix() + ":mailInviteTemplateTime", 0));
    }

    public void setMailInviteTemplate(String v) {
        Editor editor = this.prefs.edit();
        editor.putString(getUserKeyPrefix() + ":mailInviteTemplate", v);
        editor.commit();
    }

    public String getMailInviteTemplate() {
        return this.prefs.getString(getUserKeyPrefix() + ":mailInviteTemplate", "");
    }

    /**
     * Switch kept as text. It reads '0' when unset.
     */
    public void setMsgRecordSwitch(String v) {
        Editor editor = this.prefs.edit();
        editor.putString(getUserKeyPrefix() + ":msg_record_switch", v);
        editor.commit();
    }

    public String getMsgRecordSwitch() {
        return this.prefs.getString(getUserKeyPrefix() + ":msg_record_switch", "0");
    }

    /**
     * Per-account employee id, '' when unset. It is separate from the AttentionTime keys, which
     * take an empId argument without any prefix.
     */
    public void setEmpId(String empId) {
        Editor editor = this.prefs.edit();
        editor.putString(getUserKeyPrefix() + ":emp_id", empId);
        editor.commit();
    }

    public String getEmpId() {
        return this.prefs.getString(getUserKeyPrefix() + ":emp_id", "");
    }

    /**
     * The key embeds the current enterprise code from getEnterCode, so the flag is kept per
     * account and per enterprise: prefix A with code 9999 gives 'A:9999:isEnterCallOpen'. After
     * setEnterCode switches codes, this reads a different entry, which is false until set.
     */
    public void setEnterCallOpen(boolean b) {
        Editor editor = this.prefs.edit();
        editor.putBoolean(getUserKeyPrefix() + ":" + getEnterCode() + ":isEnterCallOpen", b);
        editor.commit();
    }

    public boolean isEnterCallOpen() {
        return this.prefs.getBoolean(getUserKeyPrefix() + ":" + getEnterCode() + ":isEnterCallOpen", false);
    }

    /**
     * Same per-enterprise layout as isEnterCallOpen, ending in ':isEnterOpen'. Each enterprise
     * code starts out false.
     */
    public void setEnterOpen(boolean b) {
        Editor editor = this.prefs.edit();
        editor.putBoolean(getUserKeyPrefix() + ":" + getEnterCode() + ":isEnterOpen", b);
        editor.commit();
    }

    public boolean isEnterOpen() {
        return this.prefs.getBoolean(getUserKeyPrefix() + ":" + getEnterCode() + ":isEnterOpen", false);
    }

    /**
     * Reads the same key as getEnterCode but defaults to ''. Callers can use it to tell an unset
     * code from a stored '9999'.
     */
    public String getEnterCodeValue() {
        return this.prefs.getString(getUserKeyPrefix() + ":enter_code", "");
    }

    /**
     * Compares against getEnterCode, whose default is '9999'. Passing '9999' while nothing is
     * stored therefore writes nothing, skips the EnterpriseManager callback and sends no
     * broadcast. A repeat of the current code is also a no-op.
     */
    public void setEnterCode(String enterCode) {
        if (!getEnterCode().equals(enterCode)) {
            // Switching to '9999' clears hasShowEnterReg for this account before the new code is
            // written.
            if ("9999".equals(enterCode)) {
                setHasShowEnterReg(false);
            }
            // The code is committed before EnterpriseManager hears of it and before the broadcast
            // goes out. Any reaction that calls getEnterCode, or the enter-keyed flags above, then
            // resolves against the new code.
            Editor editor = this.prefs.edit();
            editor.putString(getUserKeyPrefix() + ":enter_code", enterCode);
            editor.commit();
            EnterpriseManager.onEnterCodeChanged(enterCode);
            // The intent carries only the action ONCON_MYENTER_CHANGEED and no extras. Receivers
            // get no code from it and would have to read preferences.
            Intent intent = new Intent();
            intent.setAction("ONCON_MYENTER_CHANGEED");
            BroadcastUtils.send(intent);
        }
    }

    public String getEnterCode() {
        return this.prefs.getString(getUserKeyPrefix() + ":enter_code", "9999");
    }

    /**
     * Per-account name, stored independently of the code. setEnterCode does not change it.
     */
    public void setEnterName(String enterName) {
        Editor editor = this.prefs.edit();
        editor.putString(getUserKeyPrefix() + ":enter_name", enterName);
        editor.commit();
    }

    public String getEnterName() {
        return this.prefs.getString(getUserKeyPrefix() + ":enter_name", "");
    }

    /**
     * 'logined' has no user prefix, so it is one device-wide value, and it reads true until
     * something stores false.
     */
    public Boolean isLogined() {
        return Boolean.valueOf(this.prefs.getBoolean("logined", true));
    }

    public void setLogined(Boolean isLogined) {
        Editor editor = this.prefs.edit();
        editor.putBoolean("logined", isLogined.booleanValue());
        editor.commit();
    }

    /**
     * The 'urge_tip', 'unread_tip', 'my_team_tip' and 'create_group' keys are device-wide and each
     * reads true until set.
     */
    public Boolean isUrgeTip() {
        return Boolean.valueOf(this.prefs.getBoolean("urge_tip", true));
    }

    /**
     * Writes with apply, which updates memory at once and saves in the background, unlike the many
     * setters here that commit.
     */
    public void clearUrgeTip() {
        Editor editor = this.prefs.edit();
        editor.putBoolean("urge_tip", false);
        editor.apply();
    }

    public Boolean isUnreadTip() {
        return Boolean.valueOf(this.prefs.getBoolean("unread_tip", true));
    }

    public void clearUnreadTip() {
        Editor editor = this.prefs.edit();
        editor.putBoolean("unread_tip", false);
        editor.apply();
    }

    public Boolean getMyTeamTip() {
        return Boolean.valueOf(this.prefs.getBoolean("my_team_tip", true));
    }

    public void setMyTeamTip(Boolean myTeamTip) {
        Editor editor = this.prefs.edit();
        editor.putBoolean("my_team_tip", myTeamTip.booleanValue());
        editor.commit();
    }

    public Boolean getCreateGroup() {
        return Boolean.valueOf(this.prefs.getBoolean("create_group", true));
    }

    /**
     * Also uses apply rather than commit, like the two tip-clearing methods.
     */
    public void setCreateGroup(Boolean myCreateGroup) {
        Editor editor = this.prefs.edit();
        editor.putBoolean("create_group", myCreateGroup.booleanValue());
        editor.apply();
    }

    /**
     * Per-account long, 0 when unset.
     */
    public long getShowEnterRegPwTime() {
        return this.prefs.getLong(getUserKeyPrefix() + ":ShowEnterRegPWTime", 0);
    }

    public void setShowEnterRegPwTime(long t) {
        Editor editor = this.prefs.edit();
        editor.putLong(getUserKeyPrefix() + ":ShowEnterRegPWTime", t);
        editor.commit();
    }

    /**
     * Also called from setEnterCode with false when the code becomes '9999'.
     */
    public void setHasShowEnterReg(boolean hasShowEnterReg) {
        Editor editor = this.prefs.edit();
        editor.putBoolean(getUserKeyPrefix() + ":hasShowEnterReg", hasShowEnterReg);
        editor.commit();
    }

    public boolean isHasShowEnterReg() {
        return this.prefs.getBoolean(getUserKeyPrefix() + ":hasShowEnterReg", false);
    }

    public void setHasShowCreateGroupPw(boolean hasShowCreateGroupPw) {
        Editor editor = this.prefs.edit();
        editor.putBoolean(getUserKeyPrefix() + ":HasShowCreateGroupPW", hasShowCreateGroupPw);
        editor.commit();
    }

    public boolean isHasShowCreateGroupPw() {
        return this.prefs.getBoolean(getUserKeyPrefix() + ":HasShowCreateGroupPW", false);
    }

    /**
     * 'HasShowRightNoti' and 'HasUnzipWeexZip' are device-wide and default to false.
     */
    public void setHasShowRightNoti(boolean hasShowRightNoti) {
        Editor editor = this.prefs.edit();
        editor.putBoolean("HasShowRightNoti", hasShowRightNoti);
        editor.commit();
    }

    public boolean isHasShowRightNoti() {
        return this.prefs.getBoolean("HasShowRightNoti", false);
    }

    public void setHasUnzipWeexZip(boolean hasUnzip) {
        Editor editor = this.prefs.edit();
        editor.putBoolean("HasUnzipWeexZip", hasUnzip);
        editor.commit();
    }

    public boolean isHasUnzipWeexZip() {
        return this.prefs.getBoolean("HasUnzipWeexZip", false);
    }

    /**
     * Writes under the key held in faceRegisteredKey. Changing that field at runtime redirects
     * both this setter and isFaceRegistered.
     */
    public void setFaceRegistered(boolean registered) {
        Editor editor = this.prefs.edit();
        editor.putBoolean(this.faceRegisteredKey, registered);
        editor.commit();
    }

    public boolean isFaceRegistered() {
        return this.prefs.getBoolean(this.faceRegisteredKey, false);
    }

    public boolean isArcSoftFaceRegistered() {
        return this.prefs.getBoolean(this.arcSoftFaceKey, false);
    }

    public void setArcSoftFaceRegistered(boolean registered) {
        Editor editor = this.prefs.edit();
        editor.putBoolean(this.arcSoftFaceKey, registered);
        editor.commit();
    }

    /**
     * Writes to the second preference file, not to prefs. Both the file name and the entry key
     * pass through KeyHasher.hash, and the value passes through TextCipher.encrypt. The key uses
     * the raw account plus '_MyIdentity', without PhoneUtils.normalize, so it may differ from the
     * account form used by getUserKeyPrefix. Mode 0 is Context.MODE_PRIVATE. Any Throwable is
     * logged and the write is dropped.
     */
    public void saveMyIdentity(String identity) {
        try {
            Editor editor = this.context.getSharedPreferences(prefName("individuationMyInfo"), 0).edit();
            editor.putString(prefKey(UserSession.getInstance().getAccount() + "_MyIdentity"), TextCipher.encrypt(identity));
            editor.commit();
        } catch (Throwable e) {
            Log.logError(e);
        }
    }

    /**
     * Rebuilds the same hashed file name and key as saveMyIdentity to find the entry. Returns ''
     * when nothing is stored, when decryption yields empty, or when anything throws. Every path
     * yields a non-null string.
     */
    public String getMyIdentity() {
        try {
            String s = this.context.getSharedPreferences(prefName("individuationMyInfo"), 0).getString(prefKey(UserSession.getInstance().getAccount() + "_MyIdentity"), "");
            if (TextUtils.isEmpty(s)) {
                return "";
            }
            s = TextCipher.decrypt(s);
            if (TextUtils.isEmpty(s)) {
                return "";
            }
            return s;
        } catch (Throwable e) {
            Log.logError(e);
            return "";
        }
    }

    /**
     * The role-list refresh time is written first, outside the try, through MyApplication's
     * instance, so it advances even if encoding or storage below fails. Each Role.toJson goes into
     * one JSONArray. The array text is encrypted as a whole and stored under the hashed '_MyRoles'
     * key, in the same file as the identity.
     */
    public void saveMyRoles(List<Role> rolelist) {
        MyApplication.getInstance().preferenceManager.setFreshRoleListTime(DateUtils.formatNow("-", ":"));
        try {
            JSONArray jsonArray = new JSONArray();
            // A null list, or a toJson that throws, lands in the catch before the commit. In that
            // case the previously stored roles stay as they were.
            for (Role role : rolelist) {
                jsonArray.put(role.toJson());
            }
            Editor editor = this.context.getSharedPreferences(prefName("individuationMyInfo"), 0).edit();
            editor.putString(prefKey(UserSession.getInstance().getAccount() + "_MyRoles"), TextCipher.encrypt(jsonArray.toString()));
            editor.commit();
        } catch (Throwable e) {
            Log.logError(e);
        }
    }

    /**
     * Returns an empty list, never null, when nothing is stored, when decryption yields empty, or
     * when the first element already fails to parse.
     */
    public List<Role> getMyRoles() {
        List<Role> roles = new ArrayList<>();
        try {
            String s = this.context.getSharedPreferences(prefName("individuationMyInfo"), 0).getString(prefKey(UserSession.getInstance().getAccount() + "_MyRoles"), "");
            if (TextUtils.isEmpty(s)) {
                return roles;
            }
            s = TextCipher.decrypt(s);
            if (TextUtils.isEmpty(s)) {
                return roles;
            }
            JSONArray jsonArray = new JSONArray(s);
            // Each element becomes a concrete role according to the field it has. 'mobile' wins
            // over 'communityList' when both are present, and an element with neither is skipped.
            // Example: three objects holding 'mobile', 'communityList' and neither give a
            // MobileRole followed by a CommunityRole.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.getJSONObject(i);
                if (jo.has("mobile")) {
                    MobileRole mobileRole = new MobileRole();
                    mobileRole.parse(jo);
                    roles.add(mobileRole);
                } else if (jo.has("communityList")) {
                    CommunityRole communityRole = new CommunityRole();
                    communityRole.parse(jo);
                    roles.add(communityRole);
                }
            }
            return roles;
        } catch (Throwable e) {
            Log.logError(e);
        }
        // The catch falls through to here, returning the same list, so roles parsed before a
        // mid-array failure are kept.
        return roles;
    }

    /**
     * Device-wide flag, true until setAccountAndSafeNew stores otherwise.
     */
    public Boolean getAccountAndSafeNew() {
        return Boolean.valueOf(this.prefs.getBoolean("account_and_safe_new", true));
    }

    public void setAccountAndSafeNew(Boolean b) {
        Editor editor = this.prefs.edit();
        editor.putBoolean("account_and_safe_new", b.booleanValue());
        editor.commit();
    }

    /**
     * Returns null rather than '' when unset. 'wechat_id', 'weibo_tecent_id' and 'weibo_sina_id'
     * follow the same device-wide, null-default pattern.
     */
    public String getQqId() {
        return this.prefs.getString("qq_id", null);
    }

    public void setQqId(String qqId) {
        Editor editor = this.prefs.edit();
        editor.putString("qq_id", qqId);
        editor.commit();
    }

    public String getWechatId() {
        return this.prefs.getString("wechat_id", null);
    }

    public void setWechatId(String wechatId) {
        Editor editor = this.prefs.edit();
        editor.putString("wechat_id", wechatId);
        editor.commit();
    }

    /**
     * The sina and tencent *Ated entries are per account and default to ''.
     */
    public String getSinaAted() {
        return this.prefs.getString(getUserKeyPrefix() + ":sina_ated", "");
    }

    public void setSinaAted(String ated) {
        Editor editor = this.prefs.edit();
        editor.putString(getUserKeyPrefix() + ":sina_ated", ated);
        editor.commit();
    }

    public String getTencentAted() {
        return this.prefs.getString(getUserKeyPrefix() + ":tencent_ated", "");
    }

    public void setTencentAted(String ated) {
        Editor editor = this.prefs.edit();
        editor.putString(getUserKeyPrefix() + ":tencent_ated", ated);
        editor.commit();
    }

    public String getTencentRealAted() {
        return this.prefs.getString(getUserKeyPrefix() + ":tencent_real_ated", "");
    }

    public void setTencentRealAted(String ated) {
        Editor editor = this.prefs.edit();
        editor.putString(getUserKeyPrefix() + ":tencent_real_ated", ated);
        editor.commit();
    }

    /**
     * Falls back to AppConfig.rotateAble until a value is stored for this account. After that,
     * changes to that config value no longer show through.
     */
    public boolean isRotateAble() {
        return this.prefs.getBoolean(getUserKeyPrefix() + ":RotateAble", AppConfig.rotateAble);
    }

    public void setRotateAble(boolean canRotate) {
        Editor editor = this.prefs.edit();
        editor.putBoolean(getUserKeyPrefix() + ":RotateAble", canRotate);
        editor.commit();
    }

    /**
     * Returns the constant 1. No entry is read, and no setter in this class affects the result.
     */
    public int getRotate() {
        return 1;
    }

    /**
     * Per-account int, 0 when unset.
     */
    public void setWorkbenchPos(int position) {
        Editor editor = this.prefs.edit();
        editor.putInt(getUserKeyPrefix() + ":WorkbenchPos", position);
        editor.commit();
    }

    public int getWorkbenchPos() {
        return this.prefs.getInt(getUserKeyPrefix() + ":WorkbenchPos", 0);
    }

    /**
     * Per-account long, 0 when unset, so any real time compares as newer.
     */
    public void setMsgMoreFuncUpdTime(long date) {
        Editor editor = this.prefs.edit();
        editor.putLong(getUserKeyPrefix() + ":MsgMoreFuncUpdTime", date);
        editor.commit();
    }

    public long getMsgMoreFuncUpdTime() {
        return this.prefs.getLong(getUserKeyPrefix() + ":MsgMoreFuncUpdTime", 0);
    }

    /**
     * Per-account template text and its time are stored under separate keys, and nothing here
     * updates them together.
     */
    public String getWeiboInviteTemplate() {
        return this.prefs.getString(getUserKeyPrefix() + ":weiboInviteTemplate", "");
    }

    public void setWeiboInviteTemplate(String template) {
        Editor editor = this.prefs.edit();
        editor.putString(getUserKeyPrefix() + ":weiboInviteTemplate", template);
        editor.commit();
    }

    /**
     * Always a non-null Long, 0 when unset.
     */
    public Long getWeiboInviteTemplateTime() {
        return Long.valueOf(this.prefs.getLong(getUserKeyPrefix() + ":weiboInviteTemplateTime", 0));
    }

    public void setWeiboInviteTemplateTime(Long t) {
        Editor editor = this.prefs.edit();
        editor.putLong(getUserKeyPrefix() + ":weiboInviteTemplateTime", t.longValue());
        editor.commit();
    }

    public String getWeiboTecentId() {
        return this.prefs.getString("weibo_tecent_id", null);
    }

    public void setWeiboTecentId(String id) {
        Editor editor = this.prefs.edit();
        editor.putString("weibo_tecent_id", id);
        editor.commit();
    }

    public String getWeiboSinaId() {
        return this.prefs.getString("weibo_sina_id", null);
    }

    public void setWeiboSinaId(String id) {
        Editor editor = this.prefs.edit();
        editor.putString("weibo_sina_id", id);
        editor.commit();
    }

    /**
     * 'jxWorkName' and 'jumpUrl' are device-wide and default to ''.
     */
    public void setJxWorkName(String name) {
        Editor editor = this.prefs.edit();
        editor.putString("jxWorkName", name);
        editor.commit();
    }

    public String getJxWorkName() {
        return this.prefs.getString("jxWorkName", "");
    }

    public void setJumpUrl(String url) {
        Editor editor = this.prefs.edit();
        editor.putString("jumpUrl", url);
        editor.commit();
    }

    public String getJumpUrl() {
        return this.prefs.getString("jumpUrl", "");
    }

    /**
     * Per-account text, '' when unset.
     */
    public String getStorage() {
        return this.prefs.getString(getUserKeyPrefix() + ":storage", "");
    }

    public void setStorage(String v) {
        Editor editor = this.prefs.edit();
        editor.putString(getUserKeyPrefix() + ":storage", v);
        editor.commit();
    }

    /**
     * Key '3g' is device-wide and reads true until set.
     */
    public void set3g(boolean threeG) {
        Editor editor = this.prefs.edit();
        editor.putBoolean("3g", threeG);
        editor.commit();
    }

    public boolean is3g() {
        return this.prefs.getBoolean("3g", true);
    }

    /**
     * Device-wide and false until set, unlike 'logined', which defaults to true.
     */
    public boolean isAutoLogin() {
        return this.prefs.getBoolean("autoLogin", false);
    }

    public void setAutoLogin(boolean autoLogin) {
        Editor editor = this.prefs.edit();
        editor.putBoolean("autoLogin", autoLogin);
        editor.commit();
    }

    /**
     * Guide flags are per account and start false, so each new account reads them as not yet
     * shown.
     */
    public boolean isTraceQryGuide() {
        return this.prefs.getBoolean(getUserKeyPrefix() + ":traceQryGuide", false);
    }

    public void setTraceQryGuide(boolean b) {
        Editor editor = this.prefs.edit();
        editor.putBoolean(getUserKeyPrefix() + ":traceQryGuide", b);
        editor.commit();
    }

    public boolean isLocQryGuide() {
        return this.prefs.getBoolean(getUserKeyPrefix() + ":locQryGuide", false);
    }

    public void setLocQryGuide(boolean b) {
        Editor editor = this.prefs.edit();
        editor.putBoolean(getUserKeyPrefix() + ":locQryGuide", b);
        editor.commit();
    }

    /**
     * Stored as a single string exactly as given. No splitting or validation happens here.
     */
    public String getLocQryMobiles() {
        return this.prefs.getString(getUserKeyPrefix() + ":locQryMobiles", "");
    }

    public void setLocQryMobiles(String mobiles) {
        Editor editor = this.prefs.edit();
        editor.putString(getUserKeyPrefix() + ":locQryMobiles", mobiles);
        editor.commit();
    }

    public boolean isImmersive() {
        return this.prefs.getBoolean(getUserKeyPrefix() + ":Immersive", false);
    }

    public void setImmersive(boolean b) {
        Editor editor = this.prefs.edit();
        editor.putBoolean(getUserKeyPrefix() + ":Immersive", b);
        editor.commit();
    }

    /**
     * Several device-wide keys here ('showFindPwd', 'isManageTeam', 'showReg', and
     * 'canChangeMobile' further down) fall back to AppConfig fields. Once a value is stored, the
     * config default is no longer consulted.
     */
    public boolean isShowFindPwd() {
        return this.prefs.getBoolean("showFindPwd", AppConfig.showFindPwd);
    }

    public void setShowFindPwd(boolean b) {
        Editor editor = this.prefs.edit();
        editor.putBoolean("showFindPwd", b);
        editor.commit();
    }

    public boolean isManageTeam() {
        return this.prefs.getBoolean("isManageTeam", AppConfig.manageTeam);
    }

    public void setManageTeam(boolean manageTeam) {
        Editor editor = this.prefs.edit();
        editor.putBoolean("isManageTeam", manageTeam);
        editor.commit();
    }

    /**
     * Device-wide and true until set.
     */
    public boolean isShowUpdate() {
        return this.prefs.getBoolean("isshowupdate", true);
    }

    public void setShowUpdate(boolean showUpdate) {
        Editor editor = this.prefs.edit();
        editor.putBoolean("isshowupdate", showUpdate);
        editor.commit();
    }

    public boolean isShowReg() {
        return this.prefs.getBoolean("showReg", AppConfig.showReg);
    }

    public void setShowReg(boolean b) {
        Editor editor = this.prefs.edit();
        editor.putBoolean("showReg", b);
        editor.commit();
    }

    /**
     * Per-account flag, false until set.
     */
    public boolean isField360ShowAppStore() {
        return this.prefs.getBoolean(getUserKeyPrefix() + ":field360ShowAPPstore", false);
    }

    public void setField360ShowAppStore(boolean f) {
        Editor editor = this.prefs.edit();
        editor.putBoolean(getUserKeyPrefix() + ":field360ShowAPPstore", f);
        editor.commit();
    }

    /**
     * 'isLockShow' defaults to false and 'isNeedLock' to true; both are device-wide.
     */
    public boolean isLockShow() {
        return this.prefs.getBoolean("isLockShow", false);
    }

    public void setLockShow(boolean b) {
        Editor editor = this.prefs.edit();
        editor.putBoolean("isLockShow", b);
        editor.commit();
    }

    public boolean isNeedLock() {
        return this.prefs.getBoolean("isNeedLock", true);
    }

    public void setNeedLock(boolean b) {
        Editor editor = this.prefs.edit();
        editor.putBoolean("isNeedLock", b);
        editor.commit();
    }

    /**
     * The fallback depends on LanguageConfig.mode at read time: 'en-US' in ENGLISH_ONLY mode,
     * 'Default' otherwise. A stored value wins in both modes.
     */
    public String getDefaultLanguage() {
        if (LanguageConfig.mode.equals(LanguageConfig.Mode.ENGLISH_ONLY)) {
            return this.prefs.getString("defaultLanguage", "en-US");
        }
        return this.prefs.getString("defaultLanguage", "Default");
    }

    public void setDefaultLanguage(String language) {
        Editor editor = this.prefs.edit();
        editor.putString("defaultLanguage", language);
        editor.commit();
    }

    /**
     * Device-wide text, '' until setSystemLanguage stores a value.
     */
    public String getSystemLanguage() {
        return this.prefs.getString("systemLanguage", "");
    }

    public void setSystemLanguage(String language) {
        Editor editor = this.prefs.edit();
        editor.putString("systemLanguage", language);
        editor.commit();
    }

    /**
     * Per-account switches with the key layout 'A:Name'.
     */
    public boolean isHideVoiceMember() {
        return this.prefs.getBoolean(getUserKeyPrefix() + ":HideVoiceMember", false);
    }

    public void setHideVoiceMember(boolean b) {
        Editor editor = this.prefs.edit();
        editor.putBoolean(getUserKeyPrefix() + ":HideVoiceMember", b);
        editor.commit();
    }

    /**
     * Per-account, false until set.
     */
    public boolean isConfMicOpen() {
        return this.prefs.getBoolean(getUserKeyPrefix() + ":ConfMicOpen", false);
    }

    public void setConfMicOpen(boolean b) {
        Editor editor = this.prefs.edit();
        editor.putBoolean(getUserKeyPrefix() + ":ConfMicOpen", b);
        editor.commit();
    }

    public boolean isConfCameraOpen() {
        return this.prefs.getBoolean(getUserKeyPrefix() + ":ConfCameraOpen", false);
    }

    public void setConfCameraOpen(boolean b) {
        Editor editor = this.prefs.edit();
        editor.putBoolean(getUserKeyPrefix() + ":ConfCameraOpen", b);
        editor.commit();
    }

    /**
     * Unlike the microphone and camera switches, this one defaults to true.
     */
    public boolean isConfSipOpen() {
        return this.prefs.getBoolean(getUserKeyPrefix() + ":ConfSipOpen", true);
    }

    public void setConfSipOpen(boolean b) {
        Editor editor = this.prefs.edit();
        editor.putBoolean(getUserKeyPrefix() + ":ConfSipOpen", b);
        editor.commit();
    }

    public int getConfFilterType() {
        return this.prefs.getInt(getUserKeyPrefix() + ":ConfFilterType", 0);
    }

    /**
     * Writes with apply, while its neighbours commit.
     */
    public void setConfFilterType(int type) {
        Editor editor = prefs.edit();
        editor.putInt(getUserKeyPrefix() + ":ConfFilterType", type);
        editor.apply();
    }

    /**
     * Falls back to AppConfig.confSipCodec until this account stores a codec.
     */
    public int getConfSipCodec() {
        return this.prefs.getInt(getUserKeyPrefix() + ":ConfSipCodec", AppConfig.confSipCodec);
    }

    public void setConfSipCodec(int codec) {
        Editor editor = this.prefs.edit();
        editor.putInt(getUserKeyPrefix() + ":ConfSipCodec", codec);
        editor.commit();
    }

    /**
     * Per-account and true until set.
     */
    public boolean isAutoPlayVideo() {
        return this.prefs.getBoolean(getUserKeyPrefix() + ":autoPlayVideo", true);
    }

    public void setAutoPlayVideo(boolean b) {
        Editor editor = this.prefs.edit();
        editor.putBoolean(getUserKeyPrefix() + ":autoPlayVideo", b);
        editor.commit();
    }

    public boolean isNoRtpTransmit() {
        return this.prefs.getBoolean(getUserKeyPrefix() + ":NoRtpTransmit", false);
    }

    public void setNoRtpTransmit(boolean b) {
        Editor editor = this.prefs.edit();
        editor.putBoolean(getUserKeyPrefix() + ":NoRtpTransmit", b);
        editor.commit();
    }

    /**
     * Per-account and true until set.
     */
    public boolean isMainSearchMsgResultAsThread() {
        return this.prefs.getBoolean(getUserKeyPrefix() + ":MainSearchMsgResultAsThread", true);
    }

    public void setMainSearchMsgResultAsThread(boolean b) {
        Editor editor = this.prefs.edit();
        editor.putBoolean(getUserKeyPrefix() + ":MainSearchMsgResultAsThread", b);
        editor.commit();
    }

    public boolean isMemberInOutToast() {
        return this.prefs.getBoolean(getUserKeyPrefix() + ":MemberInOutToast", false);
    }

    public void setMemberInOutToast(boolean b) {
        Editor editor = this.prefs.edit();
        editor.putBoolean(getUserKeyPrefix() + ":MemberInOutToast", b);
        editor.commit();
    }

    /**
     * Stores an int ordinal. The default is the ordinal of AppConfig.PlayOrder.Porder, so
     * reordering that enum changes what both unset and stored values mean.
     */
    public int getPlayMode() {
        return this.prefs.getInt(getUserKeyPrefix() + ":playmode", AppConfig.PlayOrder.Porder.ordinal());
    }

    public void setPlayMode(int order) {
        Editor editor = this.prefs.edit();
        editor.putInt(getUserKeyPrefix() + ":playmode", order);
        editor.commit();
    }

    public void setCurrentSongIdx(int index) {
        Editor editor = this.prefs.edit();
        editor.putInt(getUserKeyPrefix() + ":currentSongIdx", index);
        editor.commit();
    }

    /**
     * Returns -1 when unset, which lies below every valid list index.
     */
    public int getCurrentSongIdx() {
        return this.prefs.getInt(getUserKeyPrefix() + ":currentSongIdx", -1);
    }

    /**
     * Start and end are device-wide strings stored as given. Nothing here compares them or checks
     * their order.
     */
    public void setDisturbStartTime(String disturbStartTime) {
        Editor editor = this.prefs.edit();
        editor.putString("disturbStartTime", disturbStartTime);
        editor.commit();
    }

    public String getDisturbStartTime() {
        return this.prefs.getString("disturbStartTime", "");
    }

    public void setDisturbEndTime(String disturbEndTime) {
        Editor editor = this.prefs.edit();
        editor.putString("disturbEndTime", disturbEndTime);
        editor.commit();
    }

    public String getDisturbEndTime() {
        return this.prefs.getString("disturbEndTime", "");
    }

    /**
     * Per-account and true until set.
     */
    public boolean isNoNewMsgNotiSoundInConf() {
        return this.prefs.getBoolean(getUserKeyPrefix() + ":NoNewMsgNotiSoundInConf", true);
    }

    /**
     * Writes with apply rather than commit.
     */
    public void setNoNewMsgNotiSoundInConf(boolean newMsgSound) {
        Editor editor = this.prefs.edit();
        editor.putBoolean(getUserKeyPrefix() + ":NoNewMsgNotiSoundInConf", newMsgSound);
        editor.apply();
    }

    /**
     * Device-wide, false until set.
     */
    public boolean isOpenDisturbModel() {
        return this.prefs.getBoolean("isOpenDisturbModel", false);
    }

    public void setOpenDisturbModel(boolean isOpenDisturbModel) {
        Editor editor = this.prefs.edit();
        editor.putBoolean("isOpenDisturbModel", isOpenDisturbModel);
        editor.commit();
    }

    public String getSmsInviteTemplate() {
        return this.prefs.getString(getUserKeyPrefix() + ":smsInviteTemplate", "");
    }

    public void setSmsInviteTemplate(String template) {
        Editor editor = this.prefs.edit();
        editor.putString(getUserKeyPrefix() + ":smsInviteTemplate", template);
        editor.commit();
    }

    /**
     * Always a non-null Long, 0 when unset.
     */
    public Long getSmsInviteTemplateTime() {
        return Long.valueOf(this.prefs.getLong(getUserKeyPrefix() + ":smsInviteTemplateTime", 0));
    }

    public void setSmsInviteTemplateTime(Long t) {
        Editor editor = this.prefs.edit();
        editor.putLong(getUserKeyPrefix() + ":smsInviteTemplateTime", t.longValue());
        editor.commit();
    }

    /**
     * Device-wide long under 'GetExpression', 0 when unset.
     */
    public long getGetExpression() {
        return this.prefs.getLong("GetExpression", 0);
    }

    public void setGetExpression(long getexpressioTime) {
        Editor editor = this.prefs.edit();
        editor.putLong("GetExpression", getexpressioTime);
        editor.commit();
    }

    public String getTime() {
        return this.prefs.getString("time", "");
    }

    public void setTime(String time) {
        Editor editor = this.prefs.edit();
        editor.putString("time", time);
        editor.commit();
    }

    /**
     * Stored as text. It reads '0' when unset, while 'time' above reads ''.
     */
    public String getTakeTime() {
        return this.prefs.getString("takeTime", "0");
    }

    public void setTakeTime(String time) {
        Editor editor = this.prefs.edit();
        editor.putString("takeTime", time);
        editor.commit();
    }

    /**
     * With nothing saved, the default is computed on each call, so every read before
     * saveAppStartupTime returns the current formatted time.
     */
    public String getAppStartupTime() {
        return this.prefs.getString("appStartupTime", DateUtils.formatNow("-", ":"));
    }

    /**
     * Writes with apply, so an immediate getAppStartupTime from this process already sees the new
     * value.
     */
    public void saveAppStartupTime() {
        Editor editor = this.prefs.edit();
        editor.putString("appStartupTime", DateUtils.formatNow("-", ":"));
        editor.apply();
    }

    public String getLocationDelayTime() {
        return this.prefs.getString("locationDelayTime", "");
    }

    /**
     * Formats the time once, then both stores and returns that same string, so the caller holds
     * exactly what was written.
     */
    public String saveLocationDelayTime() {
        String temp = DateUtils.formatNow("-", ":");
        Editor editor = this.prefs.edit();
        editor.putString("locationDelayTime", temp);
        editor.commit();
        return temp;
    }

    /**
     * Background file name and URL are stored under separate device-wide keys, each '' when unset.
     */
    public String getBgFileName() {
        return this.prefs.getString("bgFileName", "");
    }

    public void setBgFileName(String v) {
        Editor editor = this.prefs.edit();
        editor.putString("bgFileName", v);
        editor.commit();
    }

    public String getBgFileUrl() {
        return this.prefs.getString("bgFileUrl", "");
    }

    public void setBgFileUrl(String v) {
        Editor editor = this.prefs.edit();
        editor.putString("bgFileUrl", v);
        editor.commit();
    }

    /**
     * Device-wide int, 0 when unset.
     */
    public void setHandLockType(int type) {
        Editor editor = this.prefs.edit();
        editor.putInt("handLockType", type);
        editor.commit();
    }

    public int getHandLockType() {
        return this.prefs.getInt("handLockType", 0);
    }

    /**
     * Device-wide, false until set.
     */
    public void setOpenHandLockModel(boolean isOpenHandLockModel) {
        Editor editor = this.prefs.edit();
        editor.putBoolean("isOpenHandLockModel", isOpenHandLockModel);
        editor.commit();
    }

    public boolean isOpenHandLockModel() {
        return this.prefs.getBoolean("isOpenHandLockModel", false);
    }

    /**
     * Device-wide long, 0 when unset.
     */
    public long getSyncOnconMeAppTime() {
        return this.prefs.getLong("SyncOnconMeAppTime", 0);
    }

    public void setSyncOnconMeAppTime(long syncOnconMeAppTime) {
        Editor editor = this.prefs.edit();
        editor.putLong("SyncOnconMeAppTime", syncOnconMeAppTime);
        editor.commit();
    }

    public void setFcType(int type) {
        Editor editor = this.prefs.edit();
        editor.putInt("fcType", type);
        editor.commit();
    }

    /**
     * Skin and skin time are per account and default to ''.
     */
    public void setSkin(String skin) {
        Editor editor = this.prefs.edit();
        editor.putString(getUserKeyPrefix() + ":skin", skin);
        editor.commit();
    }

    public String getSkin() {
        return this.prefs.getString(getUserKeyPrefix() + ":skin", "");
    }

    public void setSkinTime(String skinTime) {
        Editor editor = this.prefs.edit();
        editor.putString(getUserKeyPrefix() + ":skinTime", skinTime);
        editor.commit();
    }

    public String getSkinTime() {
        return this.prefs.getString(getUserKeyPrefix() + ":skinTime", "");
    }

    /**
     * Device-wide flags, false until set.
     */
    public boolean isSupportedHwmdm() {
        return this.prefs.getBoolean("SupportedHWMDM", false);
    }

    public void setSupportedHwmdm(boolean supported) {
        Editor editor = this.prefs.edit();
        editor.putBoolean("SupportedHWMDM", supported);
        editor.commit();
    }

    public boolean isHwmdmResult() {
        return this.prefs.getBoolean("HWMDMResult", false);
    }

    public void setHwmdmResult(boolean result) {
        Editor editor = this.prefs.edit();
        editor.putBoolean("HWMDMResult", result);
        editor.commit();
    }

    /**
     * Device-wide, false until set. isHasReadPrivacy below keeps separate entries keyed by its
     * argument.
     */
    public boolean isReadPrivacy() {
        return this.prefs.getBoolean("ReadPrivacy", false);
    }

    public void setReadPrivacy(boolean readPrivacy) {
        Editor editor = this.prefs.edit();
        editor.putBoolean("ReadPrivacy", readPrivacy);
        editor.commit();
    }

    /**
     * The key embeds AppConfig.versionName as well as the account, so a new app version reads
     * false again. Account A at version v uses 'A:v:hasCheckNotiPermission'.
     */
    public boolean isHasCheckNotiPermission() {
        String key = ":" + AppConfig.versionName + ":hasCheckNotiPermission";
        return this.prefs.getBoolean(getUserKeyPrefix() + key, false);
    }

    public void setHasCheckNotiPermission(boolean hasChecked) {
        String key = ":" + AppConfig.versionName + ":hasCheckNotiPermission";
        Editor editor = this.prefs.edit();
        editor.putBoolean(getUserKeyPrefix() + key, hasChecked);
        editor.commit();
    }

    /**
     * value forms the whole key prefix, and no user prefix is added, so callers choose the scope:
     * 'x' gives 'x:HasReadPrivacy'.
     */
    public boolean isHasReadPrivacy(String value) {
        return this.prefs.getBoolean(value + ":HasReadPrivacy", false);
    }

    public void setHasReadPrivacy(String value, boolean isRead) {
        Editor editor = this.prefs.edit();
        editor.putBoolean(value + ":HasReadPrivacy", isRead);
        editor.commit();
    }

    /**
     * Device-wide long, 0 when unset.
     */
    public long getBgLastTime() {
        return this.prefs.getLong("bgLastTime", 0);
    }

    public void setBgLastTime(long time) {
        Editor editor = this.prefs.edit();
        editor.putLong("bgLastTime", time);
        editor.commit();
    }

    /**
     * Returns 0 when no height has been recorded.
     */
    public int getKeyboardHeight() {
        return this.prefs.getInt("keyboardHeight", 0);
    }

    /**
     * Zero and negative heights are ignored, so this setter only ever stores positive values.
     */
    public void setKeyboardHeight(int keyboardHeight) {
        if (keyboardHeight <= 0) {
            return;
        }
        Editor editor = this.prefs.edit();
        editor.putInt("keyboardHeight", keyboardHeight);
        editor.commit();
    }

    /**
     * The key is HashUtils.encode of HashUtils.digest over 'prefix:alipayUserId', unlike other
     * per-user keys, so the entry cannot be found by a plain prefix lookup. Empty or null ids skip
     * encryption and are stored as given.
     */
    public void setAlipayUserId(String alipayUserId) {
        String key = HashUtils.encode(HashUtils.digest((getUserKeyPrefix() + ":alipayUserId").getBytes()));
        if (!TextUtils.isEmpty(alipayUserId)) {
            alipayUserId = CryptoUtils.encrypt(alipayUserId, AppConfig.cryptKey);
        }
        Editor editor = this.prefs.edit();
        editor.putString(key, alipayUserId);
        editor.commit();
    }

    /**
     * Rebuilds the same digested key. Only a non-empty value is decrypted, so an unset or empty
     * entry comes back as ''.
     */
    public String getAlipayUserId() {
        String key = HashUtils.encode(HashUtils.digest((getUserKeyPrefix() + ":alipayUserId").getBytes()));
        String v = this.prefs.getString(key, "");
        if (!TextUtils.isEmpty(v)) {
            v = CryptoUtils.decrypt(v, AppConfig.cryptKey);
        }
        return v;
    }

    /**
     * Per-account text, '' when unset.
     */
    public String getContactsUpdateVersion() {
        return this.prefs.getString(getUserKeyPrefix() + ":ContactsUpdateVersion", "");
    }

    /**
     * Writes with apply rather than commit.
     */
    public void setContactsUpdateVersion(String contactsUpdateVersion) {
        Editor editor = this.prefs.edit();
        editor.putString(getUserKeyPrefix() + ":ContactsUpdateVersion", contactsUpdateVersion);
        editor.apply();
    }

    /**
     * The default depends on the running version: VersionUtils.isAtLeast(AppConfig.versionName,
     * '5.3.6') picks '3.0', otherwise '2.0'. A stored value wins regardless of version.
     */
    public String getM1ContactNicknameQueryVersion() {
        String defaultValue = "2.0";
        if (VersionUtils.isAtLeast(AppConfig.versionName, "5.3.6")) {
            defaultValue = "3.0";
        }
        return this.prefs.getString(getUserKeyPrefix() + ":M1_contact_nickname_queryVersion", defaultValue);
    }

    public void setM1ContactNicknameQueryVersion(String version) {
        Editor editor = this.prefs.edit();
        editor.putString(getUserKeyPrefix() + ":M1_contact_nickname_queryVersion", version);
        editor.commit();
    }

    /**
     * Same version-dependent default as the contact nickname query version, under its own key.
     */
    public String getChatroomMemberNicknameVersion() {
        String defaultValue = "2.0";
        if (VersionUtils.isAtLeast(AppConfig.versionName, "5.3.6")) {
            defaultValue = "3.0";
        }
        return this.prefs.getString(getUserKeyPrefix() + ":Query_chatroom_member_nicknameVersion", defaultValue);
    }

    public void setChatroomMemberNicknameVersion(String version) {
        Editor editor = this.prefs.edit();
        editor.putString(getUserKeyPrefix() + ":Query_chatroom_member_nicknameVersion", version);
        editor.commit();
    }

    /**
     * Per-account text times, '' when unset.
     */
    public String getFreshEpAdTime() {
        return this.prefs.getString(getUserKeyPrefix() + ":freshEpAdTime", "");
    }

    public void setFreshEpAdTime(String v) {
        Editor editor = this.prefs.edit();
        editor.putString(getUserKeyPrefix() + ":freshEpAdTime", v);
        editor.commit();
    }

    public String getFreshEpTopicTime() {
        return this.prefs.getString(getUserKeyPrefix() + ":freshEpTopicTime", "");
    }

    public void setFreshEpTopicTime(String v) {
        Editor editor = this.prefs.edit();
        editor.putString(getUserKeyPrefix() + ":freshEpTopicTime", v);
        editor.commit();
    }

    /**
     * The value is stored through TextCipher.encrypt, and every read passes through
     * TextCipher.decrypt, including the '' default.
     */
    public String getLockPattern() {
        return TextCipher.decrypt(this.prefs.getString(getUserKeyPrefix() + ":LockPattern", ""));
    }

    public void setLockPattern(String lockPattern) {
        Editor editor = this.prefs.edit();
        editor.putString(getUserKeyPrefix() + ":LockPattern", TextCipher.encrypt(lockPattern));
        editor.commit();
    }

    /**
     * Returns null when no rule string is stored. A parsed rule is adjusted only when today lies
     * inside its start-to-end range and no exception entry matches today; then the weekday
     * schedule is applied. A rule outside its range comes back exactly as parsed.
     */
    public LocationRule getLocationRule() {
        LocationRule lr = null;
        String ruleStr = this.prefs.getString("locationRule", "");
        if (!"".equals(ruleStr)) {
            lr = new LocationRule();
            lr.parseFromJsonStr(ruleStr);
        }
        // Short-circuit order matters. isInRuleTimeRange runs before applyExceptionRule, so
        // exception rewrites happen only inside the range. applyWeekPurchaseRule runs only when no
        // exception matched. Example: in range, with today's exception of type '2', the exception
        // check returns true, the weekday step is skipped, and the times stay as parsed.
        if (!(lr == null || !isInRuleTimeRange(lr) || applyExceptionRule(lr))) {
            applyWeekPurchaseRule(lr);
        }
        return lr;
    }

    // Applies today's weekday schedule to the rule; returns true if one matched.
    private boolean applyWeekPurchaseRule(LocationRule rule) {
        // Compares today's weekday string exactly against each entry's trimmed 'weekday'. The
        // first matching entry wins, and later entries for the same day are ignored.
        String weekday = DateUtils.getWeekday();
        List weekPurchase = rule.getWeekPurchase();
        boolean matched = false;
        if (weekPurchase != null) {
            for (int i = 0; i < weekPurchase.size(); i++) {
                Map map = (Map) weekPurchase.get(i);
                if (map != null && weekday.compareTo(map.get("weekday").toString().trim()) == 0) {
                    rule.setDayStartTime((String) map.get("dayStartTime"));
                    rule.setDayEndTime((String) map.get("dayEndTime"));
                    rule.setInteval((String) map.get("interval"));
                    return true;
                }
            }
            return matched;
        }
        return matched;
    }

    // Returns true if today has an exception entry; type "1" overrides the schedule.
    private boolean applyExceptionRule(LocationRule rule) {
        // Matches today against each entry's trimmed 'exceptionTime'. For type '1', that entry's
        // day times and interval are copied into the rule; any other type leaves the rule as it
        // is. Either way, a match returns true, which stops getLocationRule from applying the
        // weekday schedule.
        String today = DateUtils.formatToday("-");
        List exceptionRule = rule.getExceptionRule();
        boolean matched = false;
        if (exceptionRule != null) {
            for (int i = 0; i < exceptionRule.size(); i++) {
                Map map = (Map) exceptionRule.get(i);
                if (map != null && today.compareTo(map.get("exceptionTime").toString().trim()) == 0) {
                    if ("1".equals(map.get("exceptionType").toString().trim())) {
                        rule.setDayStartTime((String) map.get("dayStartTime"));
                        rule.setDayEndTime((String) map.get("dayEndTime"));
                        rule.setInteval((String) map.get("interval"));
                    }
                    return true;
                }
            }
            return matched;
        }
        return matched;
    }

    /**
     * Both bounds are inclusive and compared as strings, so the test follows calendar order only
     * while today and the bounds share the same zero-padded layout. Today equal to either bound
     * counts as inside.
     */
    private boolean isInRuleTimeRange(LocationRule rule) {
        String today = DateUtils.formatToday("-");
        return today.compareTo(rule.getRuleStartTime()) >= 0 && today.compareTo(rule.getRuleEndTime()) <= 0;
    }

    public void clearLocationRule() {
        Editor editor = this.prefs.edit();
        editor.remove("locationRule");
        editor.commit();
    }

    /**
     * A null rule stores '' instead of removing the key. getLocationRule treats '' as no rule, so
     * after this, as after clearLocationRule, it returns null. A non-null rule's JSON is logged
     * under AppConfig.logTag before it is committed.
     */
    public void setLocationRule(LocationRule locationRule) {
        Editor editor = this.prefs.edit();
        if (locationRule == null) {
            editor.putString("locationRule", "").commit();
            return;
        }
        String strcontent = locationRule.toJsonString();
        Log.log(AppConfig.logTag, "LocationRule:" + strcontent);
        editor.putString("locationRule", strcontent).commit();
    }

    /**
     * 'locationRuleStr' is a separate key from 'locationRule', and nothing in this class keeps the
     * two in step.
     */
    public String getLocationRuleStr() {
        return this.prefs.getString("locationRuleStr", "");
    }

    public void setLocationRuleStr(String locationRuleStr) {
        Editor editor = this.prefs.edit();
        editor.putString("locationRuleStr", locationRuleStr);
        editor.commit();
    }

    public boolean canChangeMobile() {
        return this.prefs.getBoolean("canChangeMobile", AppConfig.canChangeMobile);
    }

    public void setCanChangeMobile(boolean canChangeMobile) {
        Editor editor = this.prefs.edit();
        editor.putBoolean("canChangeMobile", canChangeMobile);
        editor.commit();
    }

    /**
     * Device-wide, true until set.
     */
    public boolean isAutoUpdate() {
        return this.prefs.getBoolean("autoUpdate", true);
    }

    public void setAutoUpdate(boolean autoUpdate) {
        Editor editor = this.prefs.edit();
        editor.putBoolean("autoUpdate", autoUpdate);
        editor.commit();
    }

    /**
     * Per-account route text, '' when unset.
     */
    public String getSipServerRoute() {
        return this.prefs.getString(getUserKeyPrefix() + ":SipServerRoute", "");
    }

    /**
     * Logs the route at error level, then writes with apply, as the refresh-time setter below
     * does.
     */
    public void setSipServerRoute(String sipServerRoute) {
        Log.e("PreferencesMan", "setSipServerRoute:" + sipServerRoute);
        Editor editor = this.prefs.edit();
        editor.putString(getUserKeyPrefix() + ":SipServerRoute", sipServerRoute);
        editor.apply();
    }

    /**
     * Per-account long, 0 when unset, so a route never refreshed looks older than any real time.
     */
    public long getSipServerRouteRefreshTime() {
        return this.prefs.getLong(getUserKeyPrefix() + ":RefreshSipServerRouteTime", 0);
    }

    public void setSipServerRouteRefreshTime(long time) {
        Editor editor = this.prefs.edit();
        editor.putLong(getUserKeyPrefix() + ":RefreshSipServerRouteTime", time);
        editor.apply();
    }

    /**
     * Device-wide text, '' when unset.
     */
    public void setQueryPlatformConfigTime(String v) {
        Editor editor = this.prefs.edit();
        editor.putString("QueryPlatformConfigTime", v);
        editor.commit();
    }

    public String getQueryPlatformConfigTime() {
        return this.prefs.getString("QueryPlatformConfigTime", "");
    }

    /**
     * Builds the key with buildUserKey, not getUserKeyPrefix, so the 'UserSafetyAuth' suffix is
     * hidden when hashUserKey is on. The value is stored encrypted through encryptValue.
     */
    public void setUserSafetyAuth(String v) {
        Editor editor = this.prefs.edit();
        editor.putString(buildUserKey("UserSafetyAuth"), encryptValue(v));
        editor.commit();
    }

    /**
     * Skips decryption for a missing or empty entry and returns ''.
     */
    public String getUserSafetyAuth() {
        String v = this.prefs.getString(buildUserKey("UserSafetyAuth"), "");
        if (TextUtils.isEmpty(v)) {
            return "";
        }
        return decryptValue(v);
    }

    /**
     * Per-account int. It reads 1, not 0, when unset.
     */
    public void setLoginActionType(int loginActionType) {
        Editor editor = this.prefs.edit();
        editor.putInt(getUserKeyPrefix() + ":LoginActionType", loginActionType);
        editor.commit();
    }

    public int getLoginActionType() {
        return this.prefs.getInt(getUserKeyPrefix() + ":LoginActionType", 1);
    }

    /**
     * Also keyed through buildUserKey, so it must be read with getNextChangePwdPromptTime and not
     * through a prefix-built key.
     */
    public void setNextChangePwdPromptTime(long t) {
        Editor editor = this.prefs.edit();
        editor.putLong(buildUserKey("NextChangePwdPromptTime"), t);
        editor.commit();
    }

    public long getNextChangePwdPromptTime() {
        return this.prefs.getLong(buildUserKey("NextChangePwdPromptTime"), 0);
    }

    /**
     * Keyed by empId alone, with no user prefix: 'AttentionTime_' plus the id.
     */
    public void setAttentionTime(String empId, String time) {
        Editor editor = this.prefs.edit();
        editor.putString("AttentionTime_" + empId, time);
        editor.commit();
    }

    public String getAttentionTime(String empId) {
        return this.prefs.getString("AttentionTime_" + empId, "");
    }

    /**
     * The value comes first and id second in this setter family. Keys join the fixed name and the
     * id with no separator, and no account is added: id 7 gives 'key_ValidateEArea7'.
     */
    public void setValidateEArea(String area, String id) {
        Editor editor = this.prefs.edit();
        editor.putString("key_ValidateEArea" + id, area);
        editor.commit();
    }

    /**
     * Area and type default to '0'; licence, name and password default to ''.
     */
    public String getValidateEArea(String id) {
        return this.prefs.getString("key_ValidateEArea" + id, "0");
    }

    public void setValidateELicence(String licence, String id) {
        Editor editor = this.prefs.edit();
        editor.putString("key_ValidateELicence" + id, licence);
        editor.commit();
    }

    public String getValidateELicence(String id) {
        return this.prefs.getString("key_ValidateELicence" + id, "");
    }

    public void setValidateEName(String name, String id) {
        Editor editor = this.prefs.edit();
        editor.putString("key_ValidateEName" + id, name);
        editor.commit();
    }

    public String getValidateEName(String id) {
        return this.prefs.getString("key_ValidateEName" + id, "");
    }

    /**
     * The password is stored through encryptValue, and its getter decrypts only non-empty entries.
     */
    public void setValidateEPwd(String pwd, String id) {
        Editor editor = this.prefs.edit();
        editor.putString("key_ValidateEPwd" + id, encryptValue(pwd));
        editor.commit();
    }

    public String getValidateEPwd(String id) {
        String v = this.prefs.getString("key_ValidateEPwd" + id, "");
        return TextUtils.isEmpty(v) ? "" : decryptValue(v);
    }

    public void setValidateEType(String type, String id) {
        Editor editor = this.prefs.edit();
        editor.putString("key_ValidateEType" + id, type);
        editor.commit();
    }

    public String getValidateEType(String id) {
        return this.prefs.getString("key_ValidateEType" + id, "0");
    }

    /**
     * The prefix and the name are joined with no ':', unlike most per-user keys: prefix A gives
     * 'AsynContactsLastTime'.
     */
    public long getSynContactsLastTime() {
        return this.prefs.getLong(getUserKeyPrefix() + "synContactsLastTime", 0);
    }

    public void setSynContactsLastTime(long time) {
        Editor editor = this.prefs.edit();
        editor.putLong(getUserKeyPrefix() + "synContactsLastTime", time);
        editor.commit();
    }

    /**
     * Same colon-less layout as the contacts time: 'AsynCompanyLastTime'.
     */
    public long getSynCompanyLastTime() {
        return this.prefs.getLong(getUserKeyPrefix() + "synCompanyLastTime", 0);
    }

    public void setSynCompanyLastTime(long time) {
        Editor editor = this.prefs.edit();
        editor.putLong(getUserKeyPrefix() + "synCompanyLastTime", time);
        editor.commit();
    }

    /**
     * Device-wide, false until set.
     */
    public boolean isNetUrlGetSuccess() {
        return this.prefs.getBoolean("isNetUrlGetSuccess", false);
    }

    public void setNetUrlGetSuccess(boolean netUrlSuccess) {
        Editor editor = this.prefs.edit();
        editor.putBoolean("isNetUrlGetSuccess", netUrlSuccess);
        editor.commit();
    }

    /**
     * Device-wide long, 0 when unset.
     */
    public void setQueryClientMenuTime(long time) {
        Editor editor = this.prefs.edit();
        editor.putLong("QueryClientMenuTime", time);
        editor.commit();
    }

    public long getQueryClientMenuTime() {
        return this.prefs.getLong("QueryClientMenuTime", 0);
    }

    public String getCwtData() {
        return this.prefs.getString("CwtData", "");
    }

    public void setCwtData(String data) {
        Editor editor = this.prefs.edit();
        editor.remove(data);
        editor.putString("CwtData", data);
        editor.commit();
    }

    //获取更新应用的文件大小
    public long getInstallApkFileSize(String key) {
        // The key is 'installApkFileSize_' plus the caller's key, with no account part, and the
        // size reads 0 when unknown.
        return this.prefs.getLong("installApkFileSize_" + key, 0);
    }

    //设置更新应用的文件大小
    public void setInstallApkFileSize(String key, long fileSize) {
        Editor editor = this.prefs.edit();
        editor.putLong("installApkFileSize_" + key, fileSize);
        editor.commit();
    }

    //是否是第一次注册
    public boolean isFirstReg() {
        // Per-account flag, false until setFirstReg stores true.
        return this.prefs.getBoolean(getUserKeyPrefix() + ":isFirstReg", false);
    }

    //是否是第一次注册
    public void setFirstReg(boolean isFirstReg) {
        Editor editor = this.prefs.edit();
        editor.putBoolean(getUserKeyPrefix() + ":isFirstReg", isFirstReg);
        editor.commit();
    }

    /**
     * Opens prefFileName at prefVersion.
     */
    public class PreferencesHelper extends VersionedPreferences {
        /**
         * Delegates with the outer class's prefFileName and prefVersion.
         */
        public PreferencesHelper(Context context) {
            this(context, PreferenceManager.prefFileName, PreferenceManager.prefVersion);
        }

        /**
         * Lets callers supply another store name and version, which are passed to
         * VersionedPreferences unchanged.
         */
        public PreferencesHelper(Context context, String dbName, int version) {
            super(context, dbName, version);
        }

        /**
         * Ignores both version numbers and reruns onCreate, so the only write on upgrade is the
         * installation marker.
         */
        @Override
        public void onUpgrade(SharedPreferences prefs, int oldVersion, int newVersion) {
            onCreate(prefs);
        }

        @Override
        public void onCreate(SharedPreferences prefs) {
            // Commits 'installation' as true directly on the prefs passed in, not through the
            // outer class's field.
            prefs.edit().putBoolean("installation", true).commit();
        }
    }
}
