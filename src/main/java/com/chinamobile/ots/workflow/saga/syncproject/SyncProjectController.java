/*
 * Downloads a test project into local folders. doSyncProject fetches the project description and
 * writes it as prj.desc into a new timestamped folder. It then fetches the access info, writes it
 * as access.info, and requests the case files of each matching android release into that same
 * folder. Results come back through OnSyncProjectListener: errors, warnings for releases that
 * don't fit this probe, one group result per case request, and a final summary. updateSyncProjects
 * reruns the flow for saved projects whose server update date is newer. init must run first, since
 * save paths use the stored account name and the manager needs its callback.
 */
package com.chinamobile.ots.workflow.saga.syncproject;

import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.jcommon.util.FileUtils;
import com.chinamobile.ots.saga.syncproject.SyncProjectManager;
import com.chinamobile.ots.saga.syncproject.bean.ProjectAccessInfoBean;
import com.chinamobile.ots.saga.syncproject.bean.ProjectCaseRequestBean;
import com.chinamobile.ots.saga.syncproject.bean.ProjectDescBean;
import com.chinamobile.ots.saga.syncproject.bean.Release;
import com.chinamobile.ots.saga.syncproject.bean.TCList;
import com.chinamobile.ots.saga.syncproject.listener.SyncProjectAccessListener;
import com.chinamobile.ots.saga.syncproject.listener.SyncProjectCaseListener;
import com.chinamobile.ots.saga.syncproject.listener.SyncProjectDescListener;
import com.chinamobile.ots.util.jcommon.DateFormater;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.workflow.saga.DataCenter;
import com.chinamobile.ots.workflow.saga.syncproject.bean.SyncProjectObject;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SyncProjectController {

    public static final String PRJ_DESC_NAME = "prj.desc";
    public static final String ACCESS_INFO_NAME = "access.info";

    private static SyncProjectController instance;

    /**
     * Set by init; it is the folder level between the sync-case directory and each project folder.
     */
    private String accountName;

    public static SyncProjectController getInstance() {
        if (instance == null) {
            synchronized (SyncProjectController.class) {
                if (instance == null) {
                    instance = new SyncProjectController();
                }
            }
        }
        return instance;
    }

    private SyncProjectController() {
    }

    public SyncProjectController init(String accountName) {
        this.accountName = accountName;

        // Each init gives the manager a new callback; close shuts the manager down and drops the
        // singleton.
        SyncProjectManager.getInstance().init(new SyncProjectInitialization());
        return instance;
    }

    public void close() {
        SyncProjectManager.getInstance().close();
        instance = null;
    }

    public void doSyncProject(final String projectCode, final String regionCode,
                              final OnSyncProjectListener listener) {
        doSyncProjectDesc(projectCode, new SyncProjectDescListener() {
            @Override
            public void onSyncProjectRequestSuccess(int responseCode,
                                                    String rawData, ProjectDescBean descBean) {
                // An empty description reply ends the flow with an error, and no folder is
                // created.
                if (TextUtils.isEmpty(rawData)) {
                    if (listener != null) {
                        listener.onSyncError("response is null");
                    }
                    return;
                }
                // - Creates the directory.
                String savePath = OTSDirManager.getFullPath(OTSDirManager.OTS_SYNCCASE_DIR
                        + File.separator + accountName + File.separator + projectCode + "-"
                        + System.currentTimeMillis());
                // The folder name is the project code, a dash and the current milliseconds, for
                // example P01- followed by the time, so each sync lands in a fresh folder beside
                // earlier ones.
                File saveDir = new File(savePath);
                if (!saveDir.exists()) {
                    saveDir.mkdirs();
                }

                // - Writes prj.desc file.
                FileUtils.WriteFile(savePath, PRJ_DESC_NAME, rawData, "utf-8", false);
                // The access and case downloads start only after prj.desc has been written.
                syncProjectCases(projectCode, regionCode, listener, descBean, savePath);
            }

            // A failed description request is passed to the listener unchanged.
            @Override
            public void onSyncProjectRequestFailure(String errorMessage) {
                if (listener != null) {
                    listener.onSyncError(errorMessage);
                }
            }
        });
    }

    public void doSyncProjectDesc(String projectCode, SyncProjectDescListener listener) {
        SyncProjectManager.getInstance().syncProjectDesc(projectCode, listener);
    }

    public void doSyncProjectAccess(String projectCode, String regionCode,
                                    SyncProjectAccessListener listener) {
        SyncProjectManager.getInstance().syncProjectAccess(projectCode, regionCode, listener);
    }

    /**
     * The default path is per project with no timestamp, and it applies only when the request has
     * no savePath. syncProjectCases always fills savePath, so its cases go into the timestamped
     * folder.
     */
    public void doSyncProjectCase(ProjectCaseRequestBean request, SyncProjectCaseListener listener) {
        // - Obtains the save path.
        String savePath = OTSDirManager.getFullPath(OTSDirManager.OTS_SYNCCASE_DIR
                + File.separator + accountName + File.separator + request.projectCode);

        // - Sets the save path when you don't set the savepath before.
        if (TextUtils.isEmpty(request.savePath)) {
            request.savePath = savePath;
        }
        SyncProjectManager.getInstance().syncProjectCase(request, listener);
    }

    /**
     * Rebuilds the list of locally stored projects with SyncProjectParser; that list type is what
     * updateSyncProjects takes.
     */
    public List<SyncProjectObject> parseProjectFolder(String folderPath) {
        return SyncProjectParser.parseProjectFolder(folderPath);
    }

    /**
     * - Updates the sync project.
     * @param projectList
     * @param listener
     */
    public void updateSyncProjects(final List<SyncProjectObject> projectList,
                                   final OnSyncProjectListener listener) {
        // Each project triggers its own description request. A failed request produces no listener
        // call at all.
        for (final SyncProjectObject projectObject : projectList) {
            doSyncProjectDesc(projectObject.descBean.PRJ_ID, new SyncProjectDescListener() {
                @Override
                public void onSyncProjectRequestSuccess(int responseCode, String rawData,
                                                        ProjectDescBean descBean) {
                    // Both dates use the pattern yyyy-MM-dd HH:mm:ss. Only a strictly later server
                    // date starts a resync, so equal dates leave the local copy alone.
                    Date serverDate = DateFormater.parse("yyyy-MM-dd HH:mm:ss", descBean.UPD_DATE);
                    Date localDate = DateFormater.parse("yyyy-MM-dd HH:mm:ss",
                            projectObject.descBean.UPD_DATE);
                    if (serverDate.after(localDate)) {
                        String projectCode = descBean.PRJ_ID;
                        // The region is taken from the project's locally saved access info.
                        String regionCode = projectObject.accessInfo.regionCode;
                        doSyncProject(projectCode, regionCode, listener);
                    }
                }

                @Override
                public void onSyncProjectRequestFailure(String errorMessage) {
                }
            });
        }
    }

    /**
     * Second stage of doSyncProject. It fetches the access info for the project and region, then
     * issues the per-release case downloads into savePath.
     */
    private void syncProjectCases(final String projectCode, final String regionCode,
                                  final OnSyncProjectListener listener,
                                  final ProjectDescBean descBean, final String savePath) {
        doSyncProjectAccess(projectCode, regionCode, new SyncProjectAccessListener() {
            @Override
            public void onSyncProjectRequestSuccess(int responseCode, String rawData,
                                                    ProjectAccessInfoBean accessInfoBean) {
                // An empty access reply returns with no listener call, leaving a folder that holds
                // only prj.desc.
                if (TextUtils.isEmpty(rawData)) {
                    return;
                }

                // - Set the region code to AccessInfoBean
                accessInfoBean.regionCode = regionCode + "";

                // - Write access.info file.
                Gson gson = new Gson();
                // The saved access.info includes the region code set above, which
                // updateSyncProjects reads back later.
                String json = gson.toJson(accessInfoBean);
                FileUtils.WriteFile(savePath, ACCESS_INFO_NAME, json, "utf-8", false);

                // - Cycles for each release.
                for (Release release : accessInfoBean.RELEASE) {
                    // A fresh list for each release, so every request carries only its own group's
                    // cases.
                    final List<String> caseList = new ArrayList<String>();
                    // Releases for other systems are skipped without notice; the comparison
                    // ignores case, so ANDROID also matches.
                    if (release.OS.equalsIgnoreCase("android")) {

                        // - Check the probe id and probe version.
                        if (!release.PROBEID.equals(DataCenter.getInstance().getProbeid())
                                || !matchProbeVersion(DataCenter.getInstance().getProbever(),
                                release.PROBEVERSION)) {
                            if (listener != null) {
                                listener.onSyncWarn("incorrect OS or probeid or probever in file: "
                                        + ACCESS_INFO_NAME);
                            }
                            // A release whose probe id differs from this device's, or whose
                            // version pattern does not match, is reported as a warning and
                            // skipped. Later releases still proceed.
                            continue;
                        }

                        for (TCList item : release.TC_LIST) {
                            // Null entries in TC_LIST are dropped.
                            if (item != null) {
                                caseList.add(item.TC);
                            }
                        }
                        // - Start sync cases according to TC_LIST.
                        final ProjectCaseRequestBean request = new ProjectCaseRequestBean();
                        // One case request per release group, saved into the same timestamped
                        // folder as prj.desc and access.info.
                        request.group = release.GROUP;
                        request.projectCode = projectCode;
                        request.region = regionCode;
                        request.stype = "release";
                        request.caseName = caseList.toArray(new String[0]);
                        request.savePath = savePath;
                        doSyncProjectCase(request, new SyncProjectCaseListener() {
                            @Override
                            public void onSyncProjectCaseStart(String[] caseNameList) {
                            }

                            @Override
                            public void onSyncProjectCaseFinish(List successList,
                                                                List failureList) {
                                // Each group reports separately and carries its request, so the
                                // listener can tell groups apart.
                                if (listener != null) {
                                    listener.onSyncGroupFinish(request, successList, failureList);
                                }
                            }
                        });
                    }
                }
                // Called once the loop has issued every case request; the groups' own results
                // arrive through onSyncGroupFinish.
                if (listener != null) {
                    listener.onSyncFinish(savePath, descBean, accessInfoBean);
                }
            }

            // An access request failure ends the flow with an error, after prj.desc has already
            // been written.
            @Override
            public void onSyncProjectRequestFailure(String errorMessage) {
                if (listener != null) {
                    listener.onSyncError(errorMessage);
                }
            }
        });
    }

    // - Checks the current probe version whether match the require version.
    private boolean matchProbeVersion(String current, String require) {
        // Returns true when the current version contains the required text once the wildcard
        // suffix is stripped. An empty requirement never matches.
        if (TextUtils.isEmpty(require)) {
            return false;
        }

        // - Deal the special character.
        if (require.contains(".*")) {
            // For example, 3.2.* becomes 3.2 and matches a current 3.2.5. 4.*.* loses every .*
            // here and becomes 4, so 4.1.0 matches.
            require = require.replace(".*", "");
        } else if (require.contains(".*.*")) {
            require = require.replace(".*.*", "");
        }
        return current.contains(require);
    }

    /**
     * Every call site checks this listener for null, so passing null simply discards the results.
     */
    public interface OnSyncProjectListener {
        void onSyncError(String errorMessage);

        void onSyncGroupFinish(ProjectCaseRequestBean request, List<String> successList,
                               List<String> failureList);

        void onSyncWarn(String warnMessage);

        void onSyncFinish(String savePath, ProjectDescBean descBean,
                          ProjectAccessInfoBean accessInfoBean);
    }

}
