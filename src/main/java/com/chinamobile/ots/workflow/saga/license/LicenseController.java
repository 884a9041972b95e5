/*
 * Singleton front end for licensing. init chooses the license callback by OTSEngineConf.isMosSDK,
 * configures LicenseManager and creates the LicenseRegister that stores and applies registrations.
 * registerCTPAuto merges the province and phone number from the caller, from saved preferences and
 * from the last stored registration, then passes an OTSRegister to LicenseRegister. Registration
 * calls need init first: before it, registerCTP does nothing and getLastRegisterInfo returns null.
 * License queries and state checks go straight to LicenseManager.
 */
package com.chinamobile.ots.workflow.saga.license;

import com.chinamobile.ots.conf.OTSEngineConf;
import com.chinamobile.ots.conf.OTSEngineInitInfo;
import com.chinamobile.ots.saga.license.LicenseManager;
import com.chinamobile.ots.saga.license.OTSRegister;
import com.chinamobile.ots.saga.license.callback.ILicenseCallback;
import com.chinamobile.ots.saga.license.listener.LicenseListener;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.workflow.saga.DataCenter;

public class LicenseController {

	private LicenseRegister licenseRegister;

	private static LicenseController instance;

	public static LicenseController getInstance() {
		if (instance == null) {
			synchronized (LicenseController.class) {
				if (instance == null) {
					instance = new LicenseController();
				}
			}
		}
		return instance;
	}

	private LicenseController() {
	}

	/**
	 * Each call replaces licenseRegister with a new instance. The MOS callback is used only when
	 * isMosSDK is set, and the apply type is taken from OTSEngineConf.
	 */
	public void init() {
		licenseRegister = new LicenseRegister();
		ILicenseCallback licenseCallback = null;
		if (OTSEngineConf.isMosSDK) {
			licenseCallback = new LicenseInitializationMos();
		} else {
			licenseCallback = new LicenseInitialization();
		}
		LicenseManager.getInstance().init(licenseCallback);
		LicenseManager.getInstance().setLicenseApplyType(
				OTSEngineConf.licenseApplyType);
	}

	public void close() {

		LicenseManager.getInstance().close();
	}

	public OTSRegister getLastRegisterInfo() {
		return null == licenseRegister ? null : licenseRegister
				.getLastRegisterInfo();
	}

	/**
	 * 
	 * @param initInfo 初始化信息，项目代码固定为 android
	 */
	public void registerCTPAuto(OTSEngineInitInfo initInfo) {
		// Nothing happens when initInfo is null. LicenseRegister sets "registerCTP_auto_ots_sdk"
		// to true after an automatic registration succeeds. Once the flag is true, automatic
		// registration is skipped.
		if (initInfo != null) {

			boolean registerCTP_auto_ots_sdk = DataCenter
					.getInstance()
					.getConfigSharePreference()
					.getBoolean("registerCTP_auto_ots_sdk", false);
			String propince = initInfo.getProvince();
			String lastProvince = getLastRegisterInfo().getProvince();
			String local_province = DataCenter
					.getInstance()
					.getConfigSharePreference()
					.getString("province_ots_sdk",
							"");
			String phonenumber = initInfo.getPhoneNum();
			String lastPhonenumber = getLastRegisterInfo().getPhoneNum();
			String local_phonenumber = DataCenter
					.getInstance()
					.getConfigSharePreference()
					.getString("phonenumber_ots_sdk",
							"");
			// Province precedence is initInfo, then the saved "province_ots_sdk", then the last
			// registration. For example, an empty initInfo province, saved "Beijing" and last
			// "Shanghai" give "Beijing".
			if (!TextUtils.isEmpty(propince)) {
				local_province = propince;
			}

			if (!TextUtils.isEmpty(local_province)) {
				lastProvince = local_province;
			}

			// Registration needs a province. The phone number follows the same precedence
			// (initInfo, then saved "phonenumber_ots_sdk", then the last registration) and may end
			// up empty without stopping the registration.
			if (!registerCTP_auto_ots_sdk && !TextUtils.isEmpty(lastProvince)) {
				if (!TextUtils.isEmpty(phonenumber)) {
					local_phonenumber = phonenumber;
				}

				if (TextUtils.isEmpty(local_phonenumber)) {
					local_phonenumber = lastPhonenumber;
				}
				OTSRegister ots_register = new OTSRegister();
				ots_register.setDescription(initInfo.getDescription());
				ots_register.setPhoneNum(local_phonenumber);
				ots_register.setProvince(lastProvince);
				ots_register.setProjectCode("android");
				licenseRegister.registerCTPAuto(ots_register);
			}
		}

	}

	/**
	 * 
	 * @param register
	 *            注册参数，注册成功后会保存到本地
	 * @param isForceRegister
	 *            是否为强制注册
	 * @param registerCondition
	 *            非强制注册时的条件 ：1、LicenseRegister.ForceRegister_Condition_PhoneNum（或为空）：如果传入
	 *            register的手机号与当前保存的手机号 不同时，发起一次注册流程，否则不注册
	 *            2、LicenseRegister.ForceRegister_Condition_Province：如果传入
	 *            register的省份与当前保存的省份不同时，发起一次注册流程，否则不注册
	 *            3、LicenseRegister.ForceRegister_Condition_Province_And_City：如果传入
	 *            register的省份、城市与当前保存的省份、城市不同时， 发起一次注册流程，否则不注册
	 * @param licenseListener
	 *            注册监听
	 */
	public void registerCTP(OTSRegister register, boolean isForceRegister,
			String registerCondition, LicenseListener licenseListener) {
		// Before init, licenseRegister is null and the request is silently dropped; the listener
		// is never called.
		if (null != licenseRegister) {
			licenseRegister.registerCTP(register, isForceRegister,
					registerCondition, licenseListener);
		}
	}

	/**
	 * 查询权限信息
	 * 
	 * @param listener
	 *            查询回调
	 */
	public void queryLicenseGroup(LicenseListener listener) {
		LicenseManager.getInstance().queryLicenseGroup(listener);
	}

	/**
	 * 启动测试业务前，状态检查
	 * 
	 * @param action
	 */
	public void checkLicenseState(String action) throws Exception {
		// The method does not catch, so any exception thrown by LicenseManager for this action
		// reaches the caller.
		LicenseManager.getInstance().checkLicenseState(action);
	}


}
