/*
 * Builds every server address the app uses and picks a test or an online host once, when the class
 * is initialized. isTestServer compares the build's SERVER_TYPE with FAKE_TEST_SERVER, and the
 * non-final selector fields such as path, surveyH5 and TUCAO_PATH each use it to pick the test or
 * online variant. Test hosts come from the fansclub.server system property, which must therefore
 * be set before the class is first touched. The selectors are plain public statics, so code that
 * reassigns one changes that address for every later reader.
 */
package com.zentezo.fansclub.config;

import com.zentezo.fansclub.BuildConfig;
import com.zentezo.fansclub.ServerType;

public class GlobalAPIURLs {
	public static final String ONLINE_BASE_PATH = "http://online.example/";
	// -Dfansclub.server=http://127.0.0.1:18080/ points the test server's API and pages at the local stand-in
	public static final String TEST_BASE_PATH = System.getProperty("fansclub.server", "http://203.0.113.10:18089/");
	/**
	 * Reads the same property as TEST_BASE_PATH, so when it is set the API and the pages share one
	 * host; without it the two defaults differ.
	 */
	public static final String TEST_WEB_PATH = System.getProperty("fansclub.server", "http://dev.example/");
	public static final String BASE_PATH_SUFFIX = "afservice/service/invoke.do";
	public static final String VALIDATE_PIC_PATH_SUFFIX = "afservice/service/getImgValidCode.do";

	public static String path = isTestServer()?TEST_BASE_PATH+BASE_PATH_SUFFIX:ONLINE_BASE_PATH+BASE_PATH_SUFFIX;
	public static String validatePicPath = isTestServer()?TEST_BASE_PATH+VALIDATE_PIC_PATH_SUFFIX:ONLINE_BASE_PATH+VALIDATE_PIC_PATH_SUFFIX;
	
	/**
	 * Test page URLs are built from TEST_WEB_PATH, while the online ones are fixed literals that
	 * ignore the property.
	 */
	public static final String TEST_SURVEY_H5_PATH = TEST_WEB_PATH + "html5/views/survey/survey_list.html?appFrom=Y0000";
	public static final String ONLINE_SURVEY_H5_PATH = "http://online.example/html5/views/survey/survey_list.html?appFrom=Y0000";
	public static String surveyH5 = isTestServer()?TEST_SURVEY_H5_PATH:ONLINE_SURVEY_H5_PATH;

	public static final String ONLINE_4G_INTRO_PATH = "http://online.example/html5/views/app/introduceG.html";
	public static final String TEST_4G_INTRO_PATH = TEST_WEB_PATH + "html5/views/app/introduceG.html";
	public static final String ONLINE_4G_AWARD_PATH = "http://online.example/html5/views/app/reward_explainG.html";
	public static final String TEST_4G_AWARD_PATH = TEST_WEB_PATH + "html5/views/app/reward_explainG.html";
	public static final String ONLINE_4G_NOTIC_PATH = "http://online.example/html5/views/app/relief_explainG.html";
	public static final String TEST_4G_NOTIC_PATH = TEST_WEB_PATH + "html5/views/app/relief_explainG.html";
	
	public static final String ONLINE_WIFI_INTRO_PATH = "http://online.example/html5/views/app/introduce.html";
	public static final String TEST_WIFI_INTRO_PATH = TEST_WEB_PATH + "html5/views/app/introduce.html";
	public static final String ONLINE_WIFI_AWARD_PATH = "http://online.example/html5/views/app/reward_explain.html";
	public static final String TEST_WIFI_AWARD_PATH = TEST_WEB_PATH + "html5/views/app/reward_explain.html";
	
	/**
	 * Each selector calls isTestServer on its own, but since the result comes from a build
	 * constant they always agree.
	 */
	public static String ZC_4G_INTRO_PATH = isTestServer()?TEST_4G_INTRO_PATH:ONLINE_4G_INTRO_PATH;
	public static String ZC_4G_AWARD_PATH = isTestServer()?TEST_4G_AWARD_PATH:ONLINE_4G_AWARD_PATH;
	public static String WIFI_INTRO_PATH = isTestServer()?TEST_WIFI_INTRO_PATH:ONLINE_WIFI_INTRO_PATH;
	public static String WIFI_AWARD_PATH = isTestServer()?TEST_WIFI_AWARD_PATH:ONLINE_WIFI_AWARD_PATH;
	public static String ZC_4G_NOTIC_PATH = isTestServer()?TEST_4G_NOTIC_PATH:ONLINE_4G_NOTIC_PATH;
	
	/**吐槽页*/
	public static final String TEST_TUCAO_PATH = TEST_WEB_PATH + "html5/views/complaints/complaints.html?appFrom=Y0000";
	public static final String ONLINE_TUCAO_PATH = "http://online.example/html5/views/complaints/complaints.html?appFrom=Y0000";
	public static String TUCAO_PATH = isTestServer()?TEST_TUCAO_PATH:ONLINE_TUCAO_PATH;
	
	/** 新手任务*/
	public static final String TEST_NEW_TASK_PATH = TEST_WEB_PATH + "html5/views/newbie_task/new_user_read.html?appFrom=Y0000";
	public static final String ONLINE_NEW_TASK_PATH = "http://online.example/html5/views/newbie_task/new_user_read.html?appFrom=Y0000";
	public static String NEW_TASK_PATH = isTestServer()?TEST_NEW_TASK_PATH:ONLINE_NEW_TASK_PATH;
	
	public static final String TEST_USER_INFO_PATH = TEST_WEB_PATH + "html5/views/person_center/person_info_manage.html?appFrom=Y0000";
	public static final String ONLINE_USER_INFO_PATH = "http://online.example/html5/views/person_center/person_info_manage.html?appFrom=Y0000";
	public static String USER_INFO_PATH = isTestServer()?TEST_USER_INFO_PATH:ONLINE_USER_INFO_PATH;
	
	/**
	 * SERVER_TYPE is fixed per build, so every selector resolves the same way for the whole run.
	 */
	public static boolean isTestServer() {
        return BuildConfig.SERVER_TYPE == ServerType.FAKE_TEST_SERVER;
    }
}
