/*
 * Builds the two project-sync request URLs, passes each through OTSCTPEncryptionUtil.encodeUrl,
 * logs the plain and encoded forms, and sends the encoded one as an asynchronous GET. The reply
 * goes to a SyncProjectMsgDispatch tagged with the base URL constant and the caller's listener.
 * Case sync runs on a new CaseSyncThread given the credentials, case ids and save path, and
 * reports to the observer. Every method returns before any result exists, so results arrive only
 * through the callbacks.
 */
package com.chinamobile.ots.saga.syncprojec.entity;

import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.jcommon.support.OTSCTPEncryptionUtil;
import com.chinamobile.ots.saga.syncprojec.entity.listener.SyncProjectEntityObserver;
import com.chinamobile.ots.saga.syncprojec.entity.listener.SyncProjectRequestObserver;
import com.chinamobile.ots.util.jhttp.manager.OTSHttpClientManager;
import com.chinamobile.ots.util.jlog.OTSLog;

public class SyncProjectEntity {
    
    public void syncProjectAccessInfo(String prjCode, String token, SyncProjectRequestObserver listener){
        
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append(SagaUrl.SyncProjectUrl.SYNCACCESSINFO);
        // No separator is added here, so the query string is joined directly onto the base
        // constant.
        urlBuffer.append("prjcode=");
        urlBuffer.append(prjCode);
        urlBuffer.append("&");
        // The token argument is sent as the region parameter.
        urlBuffer.append("region=");
        urlBuffer.append(token);
        
        String urlString = urlBuffer.toString();
        String encryptionUrl = OTSCTPEncryptionUtil.encodeUrl(urlString);
        OTSLog.e("", "111---sync project-access url-->" + urlString);
        OTSLog.e("", "111---sync project-access url--enctyption-->" + encryptionUrl);
        OTSHttpClientManager.getAsyncHttpClient()
                .get(encryptionUrl, new SyncProjectMsgDispatch(SagaUrl.SyncProjectUrl.SYNCACCESSINFO, listener));
    }
    
    public void syncProjectCases(String userName, String password, String ip, String port, String[] caseIds, String savePath, SyncProjectEntityObserver observer){
        // The thread is started and the method returns at once without joining it.
        CaseSyncThread caseSyncThread = new CaseSyncThread(observer,caseIds,userName, password,ip, port,savePath);
        caseSyncThread.start();
    }
    
    public void syncProjectDesc(String prjId, SyncProjectRequestObserver listener){
        
        String urlString = SagaUrl.SyncProjectUrl.SYNCPRJDESC + prjId;
        String encryptionUrl = OTSCTPEncryptionUtil.encodeUrl(urlString);
        OTSLog.e("", "111---sync project-desc url-->" + SagaUrl.SyncProjectUrl.SYNCPRJDESC + prjId);
        OTSLog.e("", "111---sync project-desc url--enctyption-->" + encryptionUrl);
        OTSHttpClientManager.getAsyncHttpClient()
                .get(encryptionUrl, new SyncProjectMsgDispatch(SagaUrl.SyncProjectUrl.SYNCPRJDESC, listener));
    }
}
