/*
 * Routes the results of project-sync requests to one of three listeners. The messageType fixed at
 * construction chooses the branch. TYPE_PRJDESC parses into ProjectDescBean for the desc listener,
 * and TYPE_ACCESS parses into ProjectAccessInfoBean for the access listener. Case-download
 * callbacks go to the case listener whatever the type. Listeners are attached through setters, and
 * a callback whose listener is still null is dropped silently.
 */
package com.chinamobile.ots.saga.syncproject.listener;

import com.chinamobile.ots.saga.syncproject.bean.ProjectAccessInfoBean;
import com.chinamobile.ots.saga.syncproject.bean.ProjectDescBean;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.google.gson.Gson;

import java.util.List;

public class SyncProjectMsgHandler implements SyncProjectResultListener{

    public static final String TYPE_PRJDESC = "prj_desc";// 同步项目配置
    public static final String TYPE_CASE = "type_case";// 同步项目用例信息
    public static final String TYPE_ACCESS = "type_access";// 同步接入信息

    private SyncProjectAccessListener accessListener;
    private SyncProjectDescListener descListener;
    private SyncProjectCaseListener caseListener;

    /**
     * Must be non-null, because the request callbacks call equals on it.
     */
    private String messageType;

    /**
     * One Gson instance is created per handler and reused for every response.
     */
    private Gson gson;

    public SyncProjectMsgHandler(String messageType) {

        this.messageType = messageType;
        gson = new Gson();
    }

    /**
     * Unlike the request callbacks, the case callbacks do not look at messageType.
     */
    @Override
    public void onProjectCaseDownloadFinish(List successList,List failList) {
        if (caseListener != null) {
            caseListener.onSyncProjectCaseFinish(successList,failList);
        }
    }

    @Override
    public void onProjectCaseDownloadStart(String[] caseIds) {
        if (caseListener != null) {
            caseListener.onSyncProjectCaseStart(caseIds);
        }
    }
    @Override
    public void onRequestFailure(String error) {

        // Any other type, including TYPE_CASE, matches neither branch, so the failure is ignored.
        if (messageType.equals(TYPE_PRJDESC)) {
            if (descListener != null) {
                descListener.onSyncProjectRequestFailure(error);
            }
        } else if (messageType.equals(TYPE_ACCESS)) {
            if (accessListener != null) {
                accessListener.onSyncProjectRequestFailure(error);
            }
        }
    }

    @Override
    public void onRequestSuccess(int statusCode, String response) {
        if (messageType.equals(TYPE_PRJDESC)) {
            if (descListener != null) {
                // An empty response is reported as a failure before parsing, with the raw response
                // appended to the message.
                if(com.chinamobile.ots.util.jcommon.TextUtils.isEmpty(response)){
                    descListener.onSyncProjectRequestFailure("response invalid: " + response);
                    return;
                }
                
                ProjectDescBean bean = null;
                
                try{
                    // A parse exception becomes a failure callback. A literal JSON null makes Gson
                    // return null, and that null bean then reaches the success callback.
                    bean = gson.fromJson(response, ProjectDescBean.class);
                }catch(Exception e){
                    descListener.onSyncProjectRequestFailure("response invalid: " + response);
                    return;
                }
                // The listener receives both the raw response text and the parsed bean.
                descListener.onSyncProjectRequestSuccess(statusCode, response, bean);
            }

        } else if (messageType.equals(TYPE_ACCESS)) {
            if (accessListener != null) {
                if(com.chinamobile.ots.util.jcommon.TextUtils.isEmpty(response)){
                    accessListener.onSyncProjectRequestFailure("response invalid: " + response);
                    return;
                }
                ProjectAccessInfoBean bean = null;
                
                try{
                    // Follows the same empty-check, parse and failure path as the description
                    // branch.
                    bean = gson.fromJson(response, ProjectAccessInfoBean.class);
                }catch(Exception e){
                    accessListener.onSyncProjectRequestFailure("response invalid: " + response);
                    return;
                }
                accessListener.onSyncProjectRequestSuccess(statusCode, response, bean);
            }
        }
    }

    public void setSyncProjectAccessListener(SyncProjectAccessListener accessListener) {

        this.accessListener = accessListener;
    }

    public void setSyncProjectCaseListener(SyncProjectCaseListener caseListener) {

        this.caseListener = caseListener;
    }

    public void setSyncProjectDescListener(SyncProjectDescListener descListener) {

        this.descListener = descListener;
    }
}
