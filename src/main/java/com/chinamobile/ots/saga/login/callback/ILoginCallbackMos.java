/*
 * A callback given to LoginManager before loginForMos must implement this, because the MOS path
 * casts its callback to this type.
 */
package com.chinamobile.ots.saga.login.callback;

/** MOS login: more identity in the request and more fields in the reply. */
public interface ILoginCallbackMos extends ILoginCallback {
    void ObtainClientid(String clientid);

    void ObtainInterval(String interval);

    void ObtainPrivilege(String privilege);

    void ObtainServer(String server);

    void ObtainSync(String sync);

    void ObtainUpload(String upload);

    String getAppid();

    String getDescription();

    String getImei();

    String getType();
}
