/*
 * A plain data holder with public fields and matching getters. Each getter returns its field
 * as-is, so an unset field gives null, or 0 for test_num.
 */
package com.zentezo.fansclub.zhongce.data;

/** A crowd-test project's description, as ZhongeCeDetailItemItem shows it. */
public class ZhongCe {
	public String name, version, update_time, type, system_config, introduction, remark;
	public int test_num;

	public String getName() { return name; }
	public String getVersion() { return version; }
	public String getUpdateTime() { return update_time; }
	public int getTestNum() { return test_num; }
	public String getType() { return type; }
	public String getSystemConfig() { return system_config; }
	public String getIntroduction() { return introduction; }
	public String getRemark() { return remark; }
}
