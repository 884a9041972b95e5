/*
 * The bean is built on the caller's thread. The new thread then waits for its public address,
 * posts the encoded bean with the current auth cookie, and reports through the listener, which may
 * be null.
 */
package com.chinamobile.ots.workflow.saga.device.update;

import android.content.Context;

import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.jcommon.support.OTSCTPEncryptionUtil;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.util.jhttp.manager.OTSHttpClientManager;
import com.chinamobile.ots.workflow.saga.DataCenter;

/**
 * Sends the device's details (UpdateDeviceBean) to the SAGA server on a new thread. The public
 * address lookup that UpdateDeviceBean starts gets a moment to answer first.
 */
public class UpdateDeviceController {

    public static void updateDeviceInfo(final Context context, final UpdateDeviceListener listener) {
        final UpdateDeviceBean bean = new UpdateDeviceBean(context);
        new Thread("saga-update-device") {
            public void run() {
                // At most 30 waits of 100 ms, about three seconds. After that the details are sent
                // with whatever address the bean has, possibly an empty one.
                for (int i = 0; i < 30 && TextUtils.isEmpty(bean.getEXTLIP()); i++) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // An interrupt ends the thread without sending and without calling the
                        // listener.
                        return;
                    }
                }
                String url = SagaUrl.UpdateDeviceUrl.UPDATE_DEVICE + "?authcookie=" + DataCenter.getInstance().getAuthcookie();
                try {
                    OTSHttpClientManager.Response r = OTSHttpClientManager.request("POST", OTSCTPEncryptionUtil.encodeUrl(url),
                            OTSCTPEncryptionUtil.encode(url, bean.getUpdateDeviceBean()), null);
                    String reply = OTSCTPEncryptionUtil.decode(url, r.body);
                    if (listener != null) {
                        // Only status 200 counts as success; either way the listener gets the
                        // decoded reply. A failure to send or decode reports the exception's text
                        // instead.
                        if (r.code == 200) {
                            listener.onUpdateSuccess(reply);
                        } else {
                            listener.onUpdateFailure(reply);
                        }
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onUpdateFailure(String.valueOf(e));
                    }
                }
            }
        }.start();
    }
}
