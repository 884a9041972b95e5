/*
 * Decides whether a license registration should happen and performs it, keeping the last
 * successful OTSRegister in RegisterInfoStoreage. registerCTPAuto and registerCTP each filter the
 * request and then pass it to applyRegister. applyRegister copies the register into
 * EnvironmentInfo's third-party user info, calls the MOS or standard apply on LicenseManager, and
 * saves the register only on success. The automatic path also records its outcome in the
 * "registerCTP_auto_ots_sdk" preference. After close, storage is null and getLastRegisterInfo
 * returns null.
 */
package com.chinamobile.ots.workflow.saga.license;

import com.chinamobile.ots.conf.OTSEngineConf;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.license.LicenseManager;
import com.chinamobile.ots.saga.license.OTSRegister;
import com.chinamobile.ots.saga.license.listener.LicenseListener;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.util.jlog.OTSLog;
import com.chinamobile.ots.workflow.saga.DataCenter;

import org.json.JSONObject;

public class LicenseRegister {

	private RegisterInfoStoreage storage;

	public LicenseRegister() {
		storage = new RegisterInfoStoreage();
	}

	public void close() {
		storage = null;
	}

	public OTSRegister getLastRegisterInfo() {

		return null == storage ? null : storage.getOTSRegisterObject();
	}

	/**
	 * 
	 * @param inputRegister
	 */
	public void registerCTPAuto(final OTSRegister inputRegister) {

		// The flag is true after success, which makes LicenseController skip later automatic
		// registration, and false after failure, so a later call tries again.
		final LicenseListener otsRegisterListener = new LicenseListener() {

			@Override
			public void onSuccess(String result) {
				DataCenter
						.getInstance()
						.getConfigSharePreference()
						.edit()
						.putBoolean("registerCTP_auto_ots_sdk", true)
						.commit();
			}

			@Override
			public void onFailure(String result) {
				DataCenter
						.getInstance()
						.getConfigSharePreference()
						.edit()
						.putBoolean("registerCTP_auto_ots_sdk", false)
						.commit();
			}

		};

		OTSRegister register = storage.getOTSRegisterObject();

		// If a stored registration with a province exists and matches the input province ignoring
		// case, registration happens only when the server's license group is public. Otherwise
		// registration happens at once. For example, stored "Beijing" with input "beijing"
		// triggers the query, while input "Shanghai" registers directly.
		if (!isEmptyRegister(register) && !isProvinceDifferent(inputRegister,
				register)) {
			LicenseManager.getInstance().queryLicenseGroup(
					new LicenseListener() {

						@Override
						public void onSuccess(String result) {
							OTSLog.e("", "111---registerCTPAuto-queryLicenseGroup" + "--onSuccess->" + result);
							// An empty result, unparseable JSON or a missing "name" leaves
							// userGroupName empty, so no registration happens and the flag is left
							// unchanged. A name such as "Public_Users" matches because it is
							// lowercased first.
							if (result != null && !result.equals("")) {
								// 如果用户权限组不是public类型的，则不需要自动注册
								String userGroupName = "";
								try {
									userGroupName = new JSONObject(result)
											.getString("name");
								} catch (Exception e) {
								}
								if (userGroupName.toLowerCase()
										.contains("public")) {
									applyRegister(inputRegister,
											otsRegisterListener);
								}
							}
						}

						@Override
						public void onFailure(String result) {
							OTSLog.e("", "111---registerCTPAuto-queryLicenseGroup" + "--onFailure->" + result);
							DataCenter
									.getInstance()
									.getConfigSharePreference()
									.edit()
									.putBoolean(
											"registerCTP_auto_ots_sdk",
											false).commit();
						}

					});

		} else {
			applyRegister(inputRegister, otsRegisterListener);
		}

	}

	/**
	 * registerCondition is compared with these values using equals, so callers must pass these
	 * exact strings. A null or empty condition is handled as the phone-number case.
	 */
	public static final String ForceRegister_Condition_PhoneNum = "Register_Condition_PhoneNum";
	public static final String ForceRegister_Condition_Province = "ForceRegister_Condition_Province";
	public static final String ForceRegister_Condition_Province_And_City = "ForceRegister_Condition_Province_And_City";

	/**
	 * 
	 * @param register
	 *            注册参数，注册成功后会保存到本地
	 * @param isForceRegister
	 *            是否为强制注册
	 * @param registerCondition
	 *            非强制注册时的条件
	 *            ：1、LicenseRegister.ForceRegister_Condition_PhoneNum（或为空）：如果传入
	 *            register的手机号与当前保存的手机号
	 *            不同时，发起一次注册流程，否则不注册
	 *            2、LicenseRegister.ForceRegister_Condition_Province：如果传入
	 *            register的省份与当前保存的省份不同时，发起一次注册流程，否则不注册
	 *            3、LicenseRegister.ForceRegister_Condition_Province_And_City：如果传入
	 *            register的省份、城市与当前保存的省份、城市不同时， 发起一次注册流程，否则不注册
	 * @param licenseListener
	 *            注册监听
	 */
	public void registerCTP(OTSRegister register, boolean isForceRegister,
			String registerCondition, LicenseListener licenseListener) {

		// A forced registration skips every check. Otherwise, a missing field for the chosen
		// condition aborts, and an unchanged value also aborts. A condition string that matches
		// none of the branches falls through and registers.
		if (!isForceRegister) {
			if (TextUtils.isEmpty(registerCondition)
					|| registerCondition
							.equals(ForceRegister_Condition_PhoneNum)) {
				if (TextUtils.isEmpty(register.getPhoneNum())) {
					return;
				}
				OTSRegister registerLocal = getLastRegisterInfo();
				// 与上次注册的手机号相同则不注册
				if (register.getPhoneNum().equals(registerLocal.getPhoneNum())) {
					return;
				}

			} else if (registerCondition
					.equals(ForceRegister_Condition_Province_And_City)) {
				if (TextUtils.isEmpty(register.getProvince())
						|| TextUtils.isEmpty(register.getCity())) {
					return;
				}

				OTSRegister registerLocal = getLastRegisterInfo();
				// Registers when the province or the city differs from the stored one. For
				// example, stored Beijing/Haidian with input Beijing/Chaoyang registers, while
				// Beijing/Haidian returns.
				if (!register.getProvince()
						.equals(registerLocal.getProvince())
						|| !register.getCity().equals(registerLocal.getCity())) {
				} else {
					return;
				}
			} else if (registerCondition
					.equals(ForceRegister_Condition_Province)) {
				if (TextUtils.isEmpty(register.getProvince())) {
					return;
				}

				OTSRegister registerLocal = getLastRegisterInfo();
				if (register.getProvince()
						.equals(registerLocal.getProvince())) {
					return;
				}
			}

		}
		applyRegister(register, licenseListener);
	}

	private void applyRegister(final OTSRegister register,
			final LicenseListener otsRegisterListener) {
		// A null register is ignored, and the listener is not called.
		if (register != null) {
			if (TextUtils.isEmpty(register.getProjectCode())) {
				register.setProjectCode("android");
			}

			// The fields are copied into EnvironmentInfo before the apply call and are not
			// reverted, so they stay visible even if the registration fails.
			EnvironmentInfo.getInstance().getThirdPartUserInfo()
					.setPhoneNum(register.getPhoneNum());
			EnvironmentInfo.getInstance().getThirdPartUserInfo()
					.setProvince(register.getProvince());
			EnvironmentInfo.getInstance().getThirdPartUserInfo()
					.setCity(register.getCity());
			EnvironmentInfo.getInstance().getThirdPartUserInfo()
					.setDescription(register.getDescription());
			EnvironmentInfo.getInstance().getThirdPartUserInfo()
					.setUserRole(register.getUserRole());
			EnvironmentInfo.getInstance().getThirdPartUserInfo()
					.setRegionCode(register.getRegionCode());

			LicenseListener licenseListener = new LicenseListener() {

				@Override
				public void onSuccess(String result) {
					// Only a success overwrites the stored registration, so registerCTP always
					// compares against the last successful one.
					storage.setOTSRegisterObject(register);
					OTSLog.e("", "111-----" + "registerInfo saved!");
					if (otsRegisterListener != null) {
						otsRegisterListener.onSuccess(result);
					}
				}

				@Override
				public void onFailure(String result) {
					if (otsRegisterListener != null) {
						otsRegisterListener.onFailure(result);
					}
				}
			};
			// The apply method matches the callback type that LicenseController.init chose from
			// the same isMosSDK flag.
			if (OTSEngineConf.isMosSDK) {
				LicenseManager.getInstance().applyLicenseForMos(register,
						licenseListener);
			} else {
				LicenseManager.getInstance().applyLicense(register,
						licenseListener);
			}

		}
	}

	/**
	 * A null register, or one with a blank province, counts as empty, even if it has a phone
	 * number.
	 */
	private boolean isEmptyRegister(OTSRegister register) {
		boolean isEmpty = false;
		if (register == null || TextUtils.isEmpty(register.getProvince())) {
			isEmpty = true;
		}
		return isEmpty;
	}

	/**
	 * Returns false when the stored register is empty or its province matches ignoring case. A
	 * null input province never matches, so it counts as different.
	 */
	private boolean isProvinceDifferent(OTSRegister inputRegister,
			OTSRegister localRegister) {
		boolean isDifferent = true;
		if (isEmptyRegister(localRegister)) {
			isDifferent = false;
		} else if (localRegister.getProvince().equalsIgnoreCase(
				inputRegister.getProvince())) {
			isDifferent = false;
		}
		return isDifferent;
	}

}
