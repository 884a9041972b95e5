/*
 * Chooses and wires the login flavour for the engine. init stores the start-up info, picks the MOS
 * or the unified callback from OTSEngineConf.isMosSDK, and hands it to LoginManager. login then
 * calls the LoginManager entry for the same flavour, passing the heartbeat and license flags and
 * the shared listener. Call init before login and keep isMosSDK unchanged in between, because each
 * method branches on that flag on its own.
 */
package com.chinamobile.ots.workflow.saga.login;

import com.chinamobile.ots.conf.OTSEngineConf;
import com.chinamobile.ots.conf.OTSEngineInitInfo;
import com.chinamobile.ots.saga.login.LoginManager;
import com.chinamobile.ots.saga.login.callback.ILoginCallback;
import com.chinamobile.ots.saga.login.listener.LoginListener;
import com.chinamobile.ots.util.jlog.OTSLog;
import com.chinamobile.ots.workflow.saga.license.LicenseController;

public class LoginController {

    /**
     * Cleared by close, so the next getInstance builds a fresh controller with no initInfo or
     * callback.
     */
    private static LoginController instance;

    private OTSEngineInitInfo initInfo;

    private ILoginCallback callback;

    /**
     * Only the success callback acts. It starts automatic CTP registration when init has supplied
     * initInfo and the MiGu SDK flag is on; otherwise the result is dropped here.
     */
    private LoginListener loginListener = new LoginListener() {
        @Override
        public void onLoginSuccess() {
            if (initInfo != null && OTSEngineConf.isMiGuSDK) {
                OTSLog.e("", "111---loginsuccess--sendregister");
                LicenseController.getInstance().registerCTPAuto(initInfo);
            }
        }

        @Override
        public void onLoginFailure(String errorMessage) {
        }

        @Override
        public void loginResonse(int responseCode, String rawData) {

        }

        @Override
        public void onRelogin() {

        }
    };

    public static LoginController getInstance() {
        if (instance == null) {
            synchronized (LoginController.class) {
                if (instance == null) {
                    instance = new LoginController();
                }
            }
        }
        return instance;
    }

    private LoginController() {
    }

    public LoginController init(OTSEngineInitInfo initInfo) {
        this.initInfo = initInfo;


        if (OTSEngineConf.isMosSDK) {
            //MOS登录
            callback = new LoginInitializationMos();
        } else {
            //统一登录
            callback = new LoginInitialization();
        }

        LoginManager.getInstance().init(callback);
        return instance;
    }

    public void login() {
        if (OTSEngineConf.isMosSDK) {
            // The MOS entry is chosen by the same flag that made init register
            // LoginInitializationMos, so callback and login call stay paired.
            LoginManager.getInstance().loginForMos(OTSEngineConf.isHeartbeat,
                    OTSEngineConf.isCheckLicense, loginListener);
        } else {
            LoginManager.getInstance().login(OTSEngineConf.isHeartbeat,
                    OTSEngineConf.isCheckLicense, loginListener);
        }
    }

    public void logout() {
        LoginManager.getInstance().logout();
    }

    public void close() {
        LoginManager.getInstance().close();
        // Marking the callback closed makes any later callback calls from LoginManager return
        // empty values or do nothing.
        if (callback != null) {
            callback.close();
        }
        instance = null;
    }

}
