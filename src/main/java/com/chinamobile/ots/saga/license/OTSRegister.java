/*
 * Holds a licence registration's fields as plain strings, all null until set. It has only
 * accessors, so nothing is checked or converted and an empty or malformed value is kept exactly as
 * given.
 */
package com.chinamobile.ots.saga.license;

/** What a licence registration carries about the user. */
public class OTSRegister {
    /**
     * Each of these location and project fields has both a getter and a setter, except userRole,
     * which can only be read.
     */
    private String projectCode, description, phoneNum, province, city, userRole, regionCode;
    /**
     * These organisation fields have setters but no getters, so this class accepts them but gives
     * no way to read them back.
     */
    private String department, subDepartment, orgCode, orgName;
    /**
     * The account and device identifiers have getters only, and no method in this class assigns
     * them.
     */
    private String AC_3RD_QQ, AC_3RD_WEBO, AC_3RD_WECHAT, AC_EMAIL, AC_GUEST_COOKIE, AC_MIGU_ID, IMEI, IMSI;

    public String getProjectCode() { return projectCode; }
    public void setProjectCode(String projectCode) { this.projectCode = projectCode; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getPhoneNum() { return phoneNum; }
    public void setPhoneNum(String phoneNum) { this.phoneNum = phoneNum; }
    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getUserRole() { return userRole; }
    public String getRegionCode() { return regionCode; }
    public void setRegionCode(String regionCode) { this.regionCode = regionCode; }
    public void setDepartment(String department) { this.department = department; }
    public void setSubDepartment(String subDepartment) { this.subDepartment = subDepartment; }
    public void setOrgCode(String orgCode) { this.orgCode = orgCode; }
    public void setOrgName(String orgName) { this.orgName = orgName; }
    public String getAC_3RD_QQ() { return AC_3RD_QQ; }
    public String getAC_3RD_WEBO() { return AC_3RD_WEBO; }
    public String getAC_3RD_WECHAT() { return AC_3RD_WECHAT; }
    public String getAC_EMAIL() { return AC_EMAIL; }
    public String getAC_GUEST_COOKIE() { return AC_GUEST_COOKIE; }
    public String getAC_MIGU_ID() { return AC_MIGU_ID; }
    public String getIMEI() { return IMEI; }
    public String getIMSI() { return IMSI; }
}
