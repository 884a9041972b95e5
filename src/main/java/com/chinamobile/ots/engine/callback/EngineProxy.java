/*
 * Process-wide singleton that forwards engine requests (eventlogger path registration, result
 * uploads, and uid, probe id and auth cookie lookups) to whichever IEngineCallback was registered.
 * Until a callback is set, every forwarding method does nothing and every getter returns an empty
 * string, so callers may use it before registration without null checks.
 */
package com.chinamobile.ots.engine.callback;

import android.os.Handler;

public class EngineProxy {

    /**
     * Public, so it can also be assigned directly, which bypasses the null check in setCallback.
     */
    public IEngineCallback callback;
    private static EngineProxy instance;

    private EngineProxy() {
    }

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each creating an instance.
     */
    public static EngineProxy getInstance() {
        if (instance == null) {
            synchronized (EngineProxy.class) {
                if (instance == null) {
                    instance = new EngineProxy();
                }
            }
        }
        return instance;
    }

    /*
     * 设置回调接口
     */
    public void setCallback(IEngineCallback callback) {
        // A null argument is ignored, so the previous callback stays in place and this method
        // cannot clear it.
        if (callback != null) {
            this.callback = callback;
        }
    }

    /*
     * 添加eventloger的路径
     */
    public void addEventloggerPath(String folderpath) {
        if (callback != null) {
            callback.addEventloggerPath(folderpath);
        }

    }

    /*
     * 移除eventloger的路径
     */
    public void removeEventloggerPath(String folderpath) {
        if (callback != null) {
            callback.removeEventloggerPath(folderpath);
        }
    }

    /*
     * 上传测试结果文件夹
     */
    public void uploadResultFolder(String rootpath, String testid, String serial, String comment, boolean uploadAuto,
            Handler handler, boolean onlycompresstest, String taskname) {
        if (callback != null) {
            // taskname moves from the last parameter of this method to the second argument of the
            // callback; keep this mapping when either signature changes.
            callback.uploadResultFolder(rootpath, taskname, testid, serial, comment, uploadAuto, handler,
                    onlycompresstest);
        }
    }

    /*
     * 上传测试结果
     */
    public void uploadResult(String rootpath, String testid, String serial, String comment, boolean isfull,
            boolean isrealtime, boolean upload_test_plan_zip, String taskname) {
        if (callback != null) {
            callback.uploadResult(rootpath, taskname, testid, serial, comment, isfull, isrealtime,
                    upload_test_plan_zip);
        }
    }

    public String getUid() {
        // Returns an empty string rather than null when no callback is registered; the two getters
        // below follow the same rule.
        return callback == null ? "" : callback.getUid();
    }

    public String getProbeid() {
        return callback == null ? "" : callback.getProbeid();
    }

    public String getAuthcookie() {

        return callback == null ? "" : callback.getAuthcookie();
    }

}
