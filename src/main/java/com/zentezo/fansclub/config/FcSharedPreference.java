/*
 * Keeps the signed-in user's profile, session values, test counters, share texts and UI flags as
 * key-value pairs in the SharedPreferences that CryptSharedPreferences returns for the application
 * context. Every accessor fetches the store again through getSP, and every setter opens its own
 * editor and calls commit rather than apply. Each getter supplies its own fallback for a missing
 * key, mostly "", -1 or 0, so callers tell unset values apart by those defaults. saveUserInfo
 * writes the whole profile in one edit under the same keys the single-field getters read.
 * saveDataList and getDataList keep generic lists as Gson JSON text through setString and
 * getString.
 */
package com.zentezo.fansclub.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import rainbowbox.util.cypher.CryptSharedPreferences;

/**
 * All members are static and the class holds no fields, so every value lives only in the store and
 * no call order is needed beyond writing a key before expecting it back.
 */
public class FcSharedPreference {
	/**
	 * Every other method goes through here and looks the store up on each call; c must not be null
	 * because getApplicationContext is called on it.
	 */
	public static SharedPreferences getSP(Context c){
		return CryptSharedPreferences.getDefaultSharedPreferences(c.getApplicationContext());
	}
	
	/**
	 * The whole tag list is kept as one string under "taglist", so each call replaces the previous
	 * value.
	 */
	public static void setTag(Context c,String tag) {
		getSP(c).edit().putString("taglist", tag).commit();
	}

	public static String getTag(Context c) {
		return getSP(c).getString("taglist", "");
	}
	
	/**
	 * Defaults to -1 rather than 0, so a stored count of 0 can be told apart from a count never
	 * written.
	 */
	public static int getCount(Context c) {
		return getSP(c).getInt("count", -1);
	}

	public static void setCount(Context c, int count) {
		getSP(c).edit().putInt("count", count).commit();
	}
	
	/**
	 * Returns "" when no token is stored; after removeToken deletes the key, this falls back to ""
	 * again.
	 */
	public static String getToken(Context c) {
		return getSP(c).getString("token", "");
	}

	public static void setToken(Context c, String token) {
		getSP(c).edit().putString("token", token).commit();
	}

	/**
	 * Deletes the key instead of writing "", so the entry is gone from the store.
	 */
	public static void removeToken(Context c) {
		getSP(c).edit().remove("token").commit();
	}
	
	public static String getCookie(Context c) {
		return getSP(c).getString("Cookie", "");
	}

	public static void setCookie(Context c, String cookie) {
		getSP(c).edit().putString("Cookie", cookie).commit();
	}
	
	/**
	 * -1 means no user id has been saved; saveUserInfo writes the same "id" key, so this reads its
	 * value too.
	 */
	public static int getId(Context c) {
		return getSP(c).getInt("id", -1);
	}

	public static void setId(Context c, int id) {
		getSP(c).edit().putInt("id", id).commit();
	}
	
	public static String getMobile(Context c) {
		return getSP(c).getString("mobile", "");
	}

	public static void setMobile(Context c, String mobile) {
		getSP(c).edit().putString("mobile", mobile).commit();
	}
	
	public static String getNickName(Context c) {
		return getSP(c).getString("nick_name", "");
	}

	public static void setNickName(Context c, String nickName) {
		getSP(c).edit().putString("nick_name", nickName).commit();
	}
	
	public static String getOpenId(Context c) {
		return getSP(c).getString("open_id", "");
	}

	public static void setOpenId(Context c, String openId) {
		getSP(c).edit().putString("open_id", openId).commit();
	}
	
	public static String getWXBindTime(Context c) {
		return getSP(c).getString("wx_bindtime", "");
	}

	public static void setWXBindTime(Context c, String wx_bindtime) {
		getSP(c).edit().putString("wx_bindtime", wx_bindtime).commit();
	}
	
	public static String getHeadPortrait(Context c) {
		return getSP(c).getString("head_portrait", "");
	}

	public static void setHeadPortrait(Context c, String head_portrait) {
		getSP(c).edit().putString("head_portrait", head_portrait).commit();
	}
	
	public static String getLevelName(Context c) {
		return getSP(c).getString("level_name", "");
	}

	public static void setLevelName(Context c, String levelName) {
		getSP(c).edit().putString("level_name", levelName).commit();
	}
	
	/**
	 * Unlike the id, a missing exp reads as 0, which matches a real value of 0.
	 */
	public static int getExp(Context c) {
		return getSP(c).getInt("exp", 0);
	}

	public static void setExp(Context c, int exp) {
		getSP(c).edit().putInt("exp", exp).commit();
	}
	
	public static String getProvince(Context c) {
		return getSP(c).getString("province", "");
	}

	public static void setProvince(Context c, String province) {
		getSP(c).edit().putString("province", province).commit();
	}
	
	public static String getProvinceLoc(Context c) {
		return getSP(c).getString("province_loc", "");
	}

	public static void setProvinceLoc(Context c, String province_loc) {
		getSP(c).edit().putString("province_loc", province_loc).commit();
	}
	
	public static String getCityLoc(Context c) {
		return getSP(c).getString("city_loc", "");
	}

	public static void setCityLoc(Context c, String city_loc) {
		getSP(c).edit().putString("city_loc", city_loc).commit();
	}
	
	public static String getAddressLoc(Context c) {
		return getSP(c).getString("addr_loc", "");
	}

	public static void setAddressLoc(Context c, String addr_loc) {
		getSP(c).edit().putString("addr_loc", addr_loc).commit();
	}
	
	/**
	 * Shares the "province_id" key with saveUserInfo; missing reads as 0.
	 */
	public static int getProvinceId(Context c) {
		return getSP(c).getInt("province_id", 0);
	}

	public static void setProvinceId(Context c, int provinceId) {
		getSP(c).edit().putInt("province_id", provinceId).commit();
	}
	
	public static String getRecruitTime(Context c) {
		return getSP(c).getString("recruit_time", "");
	}

	public static void setRecruitTime(Context c, String recruit_time) {
		getSP(c).edit().putString("recruit_time", recruit_time).commit();
	}
	
	public static int getStatus(Context c) {
		return getSP(c).getInt("status", 0);
	}

	public static void setStatus(Context c, int status) {
		getSP(c).edit().putInt("status", status).commit();
	}
	
	public static int getRegSrcType(Context c) {
		return getSP(c).getInt("reg_srctype", 0);
	}

	public static void setRegSrcType(Context c, int reg_srctype) {
		getSP(c).edit().putInt("reg_srctype", reg_srctype).commit();
	}
	
	public static int getHfb(Context c) {
		return getSP(c).getInt("hfb", 0);
	}

	public static void setHfb(Context c, int hfb) {
		getSP(c).edit().putInt("hfb", hfb).commit();
	}
	
	public static String getLockTime(Context c) {
		return getSP(c).getString("lock_time", "");
	}

	public static void setLockTime(Context c, String lock_time) {
		getSP(c).edit().putString("lock_time", lock_time).commit();
	}
	
	public static String getRegistTime(Context c) {
		return getSP(c).getString("regist_time", "");
	}

	public static void setRegistTime(Context c, String regist_time) {
		getSP(c).edit().putString("regist_time", regist_time).commit();
	}
	
	/**
	 * Stays false until saveLogin(true) or saveUserInfo with islogin true writes the "islogin"
	 * key.
	 */
	public static boolean isLogin(Context c) {
        return getSP(c).getBoolean("islogin", false);
    }
	
	public static void saveLogin(Context c, boolean flag) {
		getSP(c).edit().putBoolean("islogin", flag).commit();
	}
	
	public static int getUsedIntegration(Context c) {
        return getSP(c).getInt("used_integration", 0);
    }
	
	public static void setUsedIntegration(Context c, int usedIntegration) {
		getSP(c).edit().putInt("used_integration", usedIntegration).commit();
	}
	
	public static int getZhongCeSuccessCount(Context c) {
        return getSP(c).getInt("success_count", 0);
    }
	
	public static void setZhongCeSuccessCount(Context c, int successCount) {
		getSP(c).edit().putInt("success_count", successCount).commit();
	}
	
	public static String getWIFIAwardDesc(Context c) {
        return getSP(c).getString("wifi_award_desc", "");
    }
	
	public static void setWIFIAwardDesc(Context c, String wifiAwardDesc) {
		getSP(c).edit().putString("wifi_award_desc", wifiAwardDesc).commit();
	}
	
	/**
	 * The WIFI counters default to -1, so a missing value is distinguishable from 0 applications.
	 */
	public static int getWIFIApplyCount(Context c) {
        return getSP(c).getInt("wifi_test_num", -1);
    }
	
	public static void setWIFIApplyCount(Context c, int wifiTestNum) {
		getSP(c).edit().putInt("wifi_test_num", wifiTestNum).commit();
	}
	
	public static int getWIFITestID(Context c) {
        return getSP(c).getInt("wifi_id", -1);
    }
	
	public static void setWIFITestID(Context c, int wifiId) {
		getSP(c).edit().putInt("wifi_id", wifiId).commit();
	}
	
	public static String getZhongCeAwardDesc(Context c) {
        return getSP(c).getString("award_desc", "");
    }
	
	public static void setZhongCeAwardDesc(Context c, String awardDesc) {
		getSP(c).edit().putString("award_desc", awardDesc).commit();
	}
	
	/**
	 * Like the WIFI counterpart, -1 marks a count never stored.
	 */
	public static int getZhongCeApplyCount(Context c) {
        return getSP(c).getInt("test_num", -1);
    }
	
	public static void setZhongCeApplyCount(Context c, int testNum) {
		getSP(c).edit().putInt("test_num", testNum).commit();
	}
	
	public static int getZhongCeTestID(Context c) {
        return getSP(c).getInt("zhongce_id", -1);
    }
	
	public static void setZhongCeTestID(Context c, int zhongceId) {
		getSP(c).edit().putInt("zhongce_id", zhongceId).commit();
	}
	
	
	/**
	 * -1 when unset; saveUserInfo also writes "full_info_flag".
	 */
	public static int getUserInfoFullFlag(Context c) {
        return getSP(c).getInt("full_info_flag", -1);
    }

    public static void setUserInfoFullFlag(Context c, int flag) {
        getSP(c).edit().putInt("full_info_flag", flag).commit();
    }
    
    /**
     * There is no single-field setter for "level_rank"; only saveUserInfo writes it.
     */
    public static int getLevelRank(Context c) {
        return getSP(c).getInt("level_rank", 0);
    } 
    
    /**
     * The generic int reader defaults to -1, while many typed getters here default to 0, so the
     * same key can read differently depending on which method is used.
     */
    public static int getInt(Context c, String key) {
    	return getSP(c).getInt(key, -1);
    }
    
    /**
     * Missing keys come back as ""; getDataList relies on this to detect that no list was saved.
     */
    public static  String getString(Context c, String key) {
    	return getSP(c).getString(key, "");
    }
    
    public static void setString(Context c, String key, String value){
    	getSP(c).edit().putString(key, value).commit();
    }
    
    public static void setInt(Context c, String key, int value){
    	getSP(c).edit().putInt(key, value).commit();
    }
    
    
    /**
     * The key is "sp_explist" followed by the level, e.g. level 2 is stored under "sp_explist2",
     * which getAward reads.
     */
    public static void setAwardList(Context c, int awardLevel, String desc) {
		getSP(c).edit().putString("sp_explist"+awardLevel, desc).commit();
	}
    
    /**
     * Defaults to true, so the notice shows until saveShowTestNotice(false) is called.
     */
    public static boolean isShowTestNotice(Context c){
    	return getSP(c).getBoolean("show_notice", true);
    }
    
    public static void saveShowTestNotice(Context c, boolean flag){
    	getSP(c).edit().putBoolean("show_notice", flag).commit();
    }
    
    public static String getChannel(Context c) {
		return getSP(c).getString("channel","");
	}

    public static void setChannel(Context c, String channel) {
    	getSP(c).edit().putString("channel", channel).commit();
    }
    
    
    public static int getCanJoinTest(Context c) {
		return getSP(c).getInt("can_join_test",0);
	}

    public static void setCanJoinTest(Context c, int can_join_test) {
    	getSP(c).edit().putInt("can_join_test", can_join_test).commit();
    }
    
	/**
	 * A value stored by setAwardList always wins; only when none exists does the level choose a
	 * fallback, e.g. level 3 with nothing stored returns "10,1" and level 7 returns "0,0". The
	 * result is a comma-separated pair kept as text, and splitting it is left to the caller.
	 */
	public static String getAward(Context c, int level) {
		String defaultAward;
		switch (level) {
		case 1:
			// The key is built from level in every branch, so each level reads its own entry.
			defaultAward = getSP(c).getString("sp_explist"+level, "100,30");
			break;
		case 2:
			defaultAward = getSP(c).getString("sp_explist"+level, "1000,30");
			break;
		case 3:
			defaultAward = getSP(c).getString("sp_explist"+level, "10,1");
			break;
		case 4:
			defaultAward = getSP(c).getString("sp_explist"+level, "100,10");
			break;
		default:
			defaultAward = getSP(c).getString("sp_explist"+level, "0,0");
			break;
		}
		return defaultAward;
	}
	//////////////////////////4G中测场景数据////////////////////////////
	public static String get4gTestScene(Context c){
		// Scene and place for the 4G test are stored as plain strings under "zc_scene" and
		// "zc_place", empty when unset.
		return getSP(c).getString("zc_scene", "");
	}
	
	public static void set4gTestScene(Context c, String scene){
		getSP(c).edit().putString("zc_scene", scene).commit();
	}
	
	public static String get4gTestPlace(Context c){
		return getSP(c).getString("zc_place", "");
	}

	
	public static void set4gTestPlace(Context c, String place){
		getSP(c).edit().putString("zc_place", place).commit();
	}
	
	/**
	 * Only saveUserInfo writes "is_black"; a missing value reads as 0.
	 */
	public static int getIsBlack(Context c) {
		return getSP(c).getInt("is_black", 0);
	}
	
	/**
	 * The key is "test_status" followed by testType, e.g. type 1 goes to "test_status1", and
	 * status is the value stored.
	 */
	public static void setTestStatust(Context c, int testType, int result, int status) {
		getSP(c).edit().putInt("test_status"+testType, status).commit();
	}
	
	/**
	 * Reads the same "test_status"+testType key as setTestStatust, returning 0 when that type has
	 * no stored status.
	 */
	public static int getTestStatus(Context c, int testType, int result) {
		return getSP(c).getInt("test_status"+testType, 0);
	}
	
	/**
	 * Both remember-phone flags default to true, so remembering is on until explicitly switched
	 * off.
	 */
	public static boolean isRemmenberStaticPhone(Context c){
		return getSP(c).getBoolean("rem_static_phone", true);
	}
	
	public static void setRemmenberStaticPhone(Context c, boolean flag){
    	getSP(c).edit().putBoolean("rem_static_phone", flag).commit();
    }
	
	public static boolean isRemmenberDynamicPhone(Context c){
        return getSP(c).getBoolean("rem_dynamic_phone", true);
    }
    
    public static void setRemmenberDynamicPhone(Context c, boolean flag){
    	getSP(c).edit().putBoolean("rem_dynamic_phone", flag).commit();
    }
    
    /**
     * false until set4gOver(true) is called.
     */
    public static boolean is4gOver(Context c) {
        return getSP(c).getBoolean("over_4g", false);
    }

    public static void set4gOver(Context c, boolean over_4g) {
        getSP(c).edit().putBoolean("over_4g", over_4g).commit();
    }
    
    /**
     * Writes the full profile through one editor and one commit, so all fields are stored
     * together. It uses the keys the single-field getters read, and also stores sex, birthday,
     * user_prov_id, user_city_id, qq and email, which have no typed getter here but can be read
     * through getInt or getString.
     */
    public static void saveUserInfo(
    		Context c,int id,String mobile,String nick_name,String open_id,String wx_bindtime,
    		String head_portrait,String level_name,int exp,String province,int provinceId,String recruit_time,
    		int status,int reg_srctype,int hfb,String lock_time,String regist_time,
    		boolean islogin,int sex,String birthday,int user_prov_id,int user_city_id,String qq,String email,
    		int full_info_flag,int level_rank,int is_black,boolean isUnifiedAlert){
    	
    	// Ten string fields are turned from null into "" before writing; birthday, qq and email
    	// are not, and are passed to putString as they arrive.
    	if(nick_name==null){
    		nick_name="";
    	}
    	if(mobile==null){
    		mobile="";
    	}
    	if(open_id==null){
    		open_id="";
    	}
    	if(wx_bindtime==null){
    		wx_bindtime="";
    	}
    	if(head_portrait==null){
    		head_portrait="";
    	}
    	if(level_name==null){
    		level_name="";
    	}
    	if(province==null){
    		province="";
    	}
    	if(recruit_time==null){
    		recruit_time="";
    	}
    	if(lock_time==null){
    		lock_time="";
    	}
    	if(regist_time==null){
    		regist_time="";
    	}
    	// Chaining every put on one editor means a single commit covers the whole profile.
    	getSP(c).edit().
    	putInt("id", id).
    	putString("mobile", mobile).
    	putString("nick_name", nick_name).
    	putString("open_id", open_id).
    	putString("wx_bindtime", wx_bindtime).
    	putString("head_portrait", head_portrait).
    	putString("level_name", level_name).
    	putInt("exp", exp).
    	putString("province", province).
    	putInt("province_id", provinceId).
    	putString("recruit_time", recruit_time).
    	putInt("status", status).
    	putInt("reg_srctype", reg_srctype).
    	putInt("hfb", hfb).
    	putString("lock_time", lock_time).
    	putString("regist_time", regist_time).
    	putBoolean("islogin", islogin).
    	putInt("sex", sex).
    	putString("birthday", birthday).
    	putInt("user_prov_id", user_prov_id).
    	putInt("user_city_id", user_city_id).
    	putString("qq", qq).
    	putString("email", email).
    	putInt("full_info_flag", full_info_flag).
    	putInt("level_rank", level_rank).
    	putInt("is_black", is_black).
    	putBoolean("isUnifiedAlert", isUnifiedAlert).
    	commit();
    	
    }
    
    /**
     * Reads "is_unified", a key separate from "isUnifiedAlert", which saveUserInfo and
     * getIsUnifiedAlert use.
     */
    public static boolean getUnified(Context c) {
        return getSP(c).getBoolean("is_unified", false);
    }

    public static void setUnified(Context c, boolean IsUnified) {
        getSP(c).edit().putBoolean("is_unified", IsUnified).commit();
    }
    
    /**
     * Unlike getToken, the fallback here is null, so callers must check for null rather than for
     * "".
     */
    public static String getPassToken(Context c) {
        return getSP(c).getString("pass_token", null);
    }

    public static void setPassToken(Context c, String pToken) {
        getSP(c).edit().putString("pass_token", pToken).commit();
    }
    
    /**
     * A fresh store reports false until setFirst(true) has been committed.
     */
    public static boolean getIsFirst(Context c) {
        return getSP(c).getBoolean("first", false);
    }

    public static void setFirst(Context c, boolean isFirst) {
        getSP(c).edit().putBoolean("first", isFirst).commit();
    }
    
    /**
     * Stored as a long under "upgradeTime", with 0 when never written.
     */
    public static long getShowAcountUpgradeTime(Context c) {
        return getSP(c).getLong("upgradeTime", 0);
    }

    public static void setShowAcountUpgradeTime(Context c, long time) {
        getSP(c).edit().putLong("upgradeTime", time).commit();
    }
    
    /**
     * Shares the "isUnifiedAlert" key with saveUserInfo, so a later saveUserInfo call overwrites a
     * value set here.
     */
    public static boolean getIsUnifiedAlert(Context c) {
        return getSP(c).getBoolean("isUnifiedAlert", false);
    }

    public static void setIsUnifiedAlert(Context c, boolean isUnifiedAlert) {
        getSP(c).edit().putBoolean("isUnifiedAlert", isUnifiedAlert).commit();
    }
    
    /**
     * The share title, description, URL and image are four separate string keys, each "" when
     * unset.
     */
    public static String getShareTitle(Context c){
    	return getSP(c).getString("share_title", "");
    }
    
    public static void setShareTitle(Context c, String title){
    	getSP(c).edit().putString("share_title", title).commit();
    }
    
    public static String getShareDescription(Context c){
    	return getSP(c).getString("share_description", "");
    }
    
    public static void setShareDescription(Context c, String desc){
    	getSP(c).edit().putString("share_description", desc).commit();
    }

	public static String getShareUrl(Context c){
    	return getSP(c).getString("share_url", "");
    }
    
    public static void setShareUrl(Context c, String url){
    	getSP(c).edit().putString("share_url", url).commit();
    }
    
    public static String getShareImg(Context c){
    	return getSP(c).getString("share_img", "");
    }
    
    public static void setShareImg(Context c, String img){
    	getSP(c).edit().putString("share_img", img).commit();
    }
    
    /**
     * One flag per task: taskid "42" maps to the key "show_new_task_42", and by string
     * concatenation a null taskid becomes "show_new_task_null". A task never marked returns false.
     */
    public static boolean isShowNewTaskDialog(Context c, String taskid){
    	return getSP(c).getBoolean("show_new_task_"+taskid, false);
    }
    
    public static void setShowNewTaskDialog(Context c, String taskid, boolean flag){
    	getSP(c).edit().putBoolean("show_new_task_"+taskid, flag).commit();
    }
    
    /**
     * A null or empty list returns without writing, so an empty list cannot replace JSON saved
     * earlier under the same key.
     */
    public static <T> void saveDataList(Context c,String key,List<T> datalist) {
        if (null == datalist || datalist.size() <= 0)
            return;
        Gson gson = new Gson();
        // Gson turns the list into a JSON array string, stored through setString under the
        // caller's key.
        String strJson = gson.toJson(datalist);
        setString(c,key,strJson);
    }
    
    /**
     * Returns a new empty list when nothing is stored under key, so callers get a list object even
     * before any save.
     */
    public static <T> List<T> getDataList(Context c,String key,Class<T> type) {
        List<T> datalist=new ArrayList<T>();
        String strJson = getString(c,key);
        if(strJson!=null && strJson.length()>0){
	        Gson gson = new Gson();
	        // TypeToken.getParameterized builds the type List<type>, so Gson creates elements of
	        // the given class, e.g. passing Foo.class yields a List of Foo.
	        datalist = gson.fromJson(strJson, TypeToken.getParameterized(List.class, type).getType());
        }
        return datalist;
    }
}
