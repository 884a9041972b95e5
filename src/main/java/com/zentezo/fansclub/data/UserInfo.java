/*
 * A bean for the user_info reply object. MeDataFactory copies every field, in order, into
 * FcSharedPreference.saveUserInfo. A key added here therefore is not stored unless that call
 * changes too.
 */
package com.zentezo.fansclub.data;

/** The user_info object of a login reply; the fields are its JSON keys. */
public class UserInfo {
	public int id;
	public String mobile;
	public String nick_name;
	public String open_id;
	public String wx_bindtime;
	public String head_portrait;
	public String level_name;
	public int exp;
	public String province;
	public int province_id;
	public String recruit_time;
	public int status;
	public int reg_srctype;
	public int hfb;
	public String lock_time;
	public String regist_time;
	public int sex;
	public String birthday;
	public int user_prov_id;
	public int user_city_id;
	public String qq;
	public String email;
	public int full_info_flag;
	public int level_rank;
	public int is_black;
	public boolean is_unified_alert;
}
