/*
 * Runs a single login from the command line: it enables debug logging, points the service address
 * at a fixed host and port, registers the printing callback, then logs in.
 */
package test;

import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.saga.login.LoginManager;
import com.chinamobile.ots.saga.login.callback.ILoginCallback;
import com.chinamobile.ots.saga.login.listener.LoginListener;
import com.chinamobile.ots.util.jlog.IOTSLoggerConf;

public class TestLogin {
	private static ILoginCallback callback = new DefaultLoginCallback();
	private static LoginListener listener = new LoginResultListener();

	public static void main(String[] args) {
		IOTSLoggerConf.DEBUG = true;
		SagaUrl.updateIPAndPort("203.0.113.10", "80");
		// init runs before login, so the callback is already registered when the login starts.
		LoginManager.getInstance().init(callback);
		LoginManager.getInstance().login(false, false, listener);
	}
}
