/*
 * Builds and holds the HTTP addresses the client uses to reach the SAGA server, with one static
 * nested class per service. Each class fills its URL fields from the shared IP and PORT when it is
 * first loaded, and updateIPAndPort later rewrites them all from a new ip and port. Every address
 * passes through base(), which reads the override property on each call, so the property wins both
 * at load time and after updates. MosURL and ReportUploadUrl are left out of updateIPAndPort and
 * must be refreshed through their own no-argument updateUrls.
 */
package com.chinamobile.ots.jcommon.saga.url;

import com.chinamobile.ots.jcommon.conf.GlobalConfCommon;

/**
 * Addresses of the SAGA server, per service group. Each group's updateUrls(ip, port) rebuilds its
 * URLs. The system property ots.saga.server (host:port) points every group at that server instead
 * of the ip and port given, so runs and tests never call the addresses the code names.
 */
public class SagaUrl {

    /**
     * Read by base() on every call and never cached, so setting it before a URL is built or
     * rebuilt is enough; an empty value counts as unset.
     */
    public static final String SERVER_PROPERTY = "ots.saga.server";

    /**
     * Read by each nested class's static initializer when that class is first used, so a class
     * loaded after updateIPAndPort starts from the new values.
     */
    public static String IP = GlobalConfCommon.defaultIP;
    public static String PORT = "80";

    /** "http://ip:port", or "http://<ots.saga.server>" when that property is set. */
    static String base(String ip, String port) {
        String server = System.getProperty(SERVER_PROPERTY);
        return "http://" + (server == null || server.isEmpty() ? ip + ":" + port : server);
    }

    /** Sets the base address and every group to ip:port. */
    public static void updateIPAndPort(String ip, String port) {
        // IP and PORT are taken back out of base() rather than from the arguments, so with the
        // property set they hold its host and port; splitting at the last colon turns "s:9" into
        // IP "s" and PORT "9".
        String server = base(ip, port).substring("http://".length());
        IP = server.substring(0, server.lastIndexOf(':'));
        PORT = server.substring(server.lastIndexOf(':') + 1);
        // Each group gets the raw ip and port and passes them through base() itself, so the
        // override still applies there.
        LoginUrl.updateUrls(ip, port);
        LicenseUrl.updateUrls(ip, port);
        TaskUrl.updateUrls(ip, port);
        SyncCasesUrl.updateUrls(ip, port);
        DevicestandbyUrl.updateUrls(ip, port);
        SyncNetworkTimeUrl.updateUrls(ip, port);
        VersionManagerUrl.updateUrls(ip, port);
        UpdateDeviceUrl.updateUrls(ip, port);
        IPSearchUrl.updateUrls(ip, port);
        SyncProjectUrl.updateUrls(ip, port);
    }

    public static class LoginUrl {
        public static String LOGIN = base(IP, PORT) + "/v3/ots/login";
        public static String LOGOUT = base(IP, PORT) + "/v3/ots/logout";

        public static void updateUrls(String ip, String port) {
            LOGIN = base(ip, port) + "/v3/ots/login";
            LOGOUT = base(ip, port) + "/v3/ots/logout";
        }
    }

    public static class LicenseUrl {
        public static String APPLY = base(IP, PORT) + "/v3/ots/license/apply";
        public static String GROUP = base(IP, PORT) + "/v3/ots/license/group";
        public static String STATE = base(IP, PORT) + "/v3/ots/license/state";

        public static void updateUrls(String ip, String port) {
            APPLY = base(ip, port) + "/v3/ots/license/apply";
            GROUP = base(ip, port) + "/v3/ots/license/group";
            STATE = base(ip, port) + "/v3/ots/license/state";
        }
    }

    /** Heartbeat (device standby) address. */
    public static class DevicestandbyUrl {
        public static String HEARTBEAT = base(IP, PORT) + "/v3/ots/device/standby";

        public static void updateUrls(String ip, String port) {
            HEARTBEAT = base(ip, port) + "/v3/ots/device/standby";
        }
    }

    public static class UpdateDeviceUrl {
        public static String UPDATE_DEVICE = base(IP, PORT) + "/v3/ots/device/update";

        public static void updateUrls(String ip, String port) {
            UPDATE_DEVICE = base(ip, port) + "/v3/ots/device/update";
        }
    }

    public static class SyncCasesUrl {
        public static String SYNCCASES = base(IP, PORT) + "/v3/ots/cases";

        public static void updateUrls(String ip, String port) {
            SYNCCASES = base(ip, port) + "/v3/ots/cases";
        }
    }

    /** Public-address lookup; the address to look up is appended to IP_SEARCH. */
    public static class IPSearchUrl {
        /**
         * Built on port 8008 instead of PORT at load time, while updateUrls uses whatever port it
         * is given.
         */
        public static String IP_SEARCH = base(IP, "8008") + "/v3/ots/iphelper/search?authcookie=AUTH_COOKIE_PLACEHOLDER&ip=";

        public static void updateUrls(String ip, String port) {
            IP_SEARCH = base(ip, port) + "/v3/ots/iphelper/search?authcookie=AUTH_COOKIE_PLACEHOLDER&ip=";
        }

        /** Takes a whole lookup URL; its host and port follow ots.saga.server when that is set. */
        public static void updateIPSearchUrl(String url) {
            String rest = url.substring(url.indexOf("//") + 2);
            String host = rest.substring(0, rest.indexOf('/'));
            IP_SEARCH = base(host.substring(0, host.lastIndexOf(':')), host.substring(host.lastIndexOf(':') + 1))
                    + rest.substring(rest.indexOf('/'));
        }
    }

    /** Project description (project id appended) and access info (query appended). */
    public static class SyncProjectUrl {
        /**
         * Ends in "/" and "?" so callers append a project id or a query string directly.
         */
        public static String SYNCPRJDESC = base(IP, PORT) + "/v3/ots/project/desc/";
        public static String SYNCACCESSINFO = base(IP, PORT) + "/v3/ots/project/access?";

        public static void updateUrls(String ip, String port) {
            SYNCPRJDESC = base(ip, port) + "/v3/ots/project/desc/";
            SYNCACCESSINFO = base(ip, port) + "/v3/ots/project/access?";
        }
    }

    /** MOS login and licence addresses on the current base address. */
    public static class MosURL {
        public static String LOGIN = base(IP, PORT) + "/v3/mos/login";
        public static String LICENSE = base(IP, PORT) + "/v3/mos/license/apply";

        /**
         * Reads IP and PORT rather than taking arguments, so call it after updateIPAndPort for the
         * MOS addresses to follow.
         */
        public static void updateUrls() {
            LOGIN = base(IP, PORT) + "/v3/mos/login";
            LICENSE = base(IP, PORT) + "/v3/mos/license/apply";
        }
    }

    /** Report upload addresses: updateUrls() rebuilds the URLs from REPORT_UPLOAD_IP and _PORT. */
    public static class ReportUploadUrl {
        public static String REPORT_UPLOAD_IP = GlobalConfCommon.defaultIP;
        public static String REPORT_UPLOAD_PORT = "9000";
        public static String REPORT_UPLOAD_URL = base(REPORT_UPLOAD_IP, REPORT_UPLOAD_PORT) + "/v3/ots/report/request";
        public static String HB_REPORT_UPLOAD_URL = base(REPORT_UPLOAD_IP, REPORT_UPLOAD_PORT) + "/v3/ots/report";

        /**
         * Set REPORT_UPLOAD_IP and REPORT_UPLOAD_PORT first; these URLs do not follow IP, PORT or
         * updateIPAndPort.
         */
        public static void updateUrls() {
            REPORT_UPLOAD_URL = base(REPORT_UPLOAD_IP, REPORT_UPLOAD_PORT) + "/v3/ots/report/request";
            HB_REPORT_UPLOAD_URL = base(REPORT_UPLOAD_IP, REPORT_UPLOAD_PORT) + "/v3/ots/report";
        }
    }

    /** Groups the engine configures but whose services this client does not call. */
    public static class TaskUrl {
        public static void updateUrls(String ip, String port) {
        }
    }

    public static class SyncNetworkTimeUrl {
        public static void updateUrls(String ip, String port) {
        }
    }

    public static class VersionManagerUrl {
        public static void updateUrls(String ip, String port) {
        }
    }
}
