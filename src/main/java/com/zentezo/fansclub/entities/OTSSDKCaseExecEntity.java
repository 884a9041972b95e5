/*
 * An immutable record of one finished test case: start and end times, test type, network,
 * operator, device MAC, model, local and public IP, and maker. toString flattens it into a
 * key=value line. The constructor takes ten positional arguments, eight of them Strings. A caller
 * that swaps two of those compiles without error and stores them in the wrong fields.
 */
package com.zentezo.fansclub.entities;

/** What one finished case of a crowd test reports to the gateway (zcActivityTestV3CaseFinish). */
public class OTSSDKCaseExecEntity {
    private long starttime;
    private long endtime;
    private String texttype;
    private String network;
    private String operationName;
    private String mac;
    private String model;
    private String localIP;
    private String publicIP;
    private String mfr;

    public OTSSDKCaseExecEntity(long starttime, long endtime, String texttype, String network, String operationName,
                                String mac, String model, String localIP, String publicIP, String mfr) {
        this.starttime = starttime;
        this.endtime = endtime;
        this.texttype = texttype;
        this.network = network;
        this.operationName = operationName;
        this.mac = mac;
        this.model = model;
        this.localIP = localIP;
        this.publicIP = publicIP;
        this.mfr = mfr;
    }

    public long getStarttime() { return starttime; }
    public long getEndtime() { return endtime; }
    public String getTexttype() { return texttype; }
    public String getNetwork() { return network; }
    public String getOperationName() { return operationName; }
    public String getMac() { return mac; }
    public String getModel() { return model; }
    public String getLocalIP() { return localIP; }
    public String getPublicIP() { return publicIP; }
    public String getMfr() { return mfr; }

    @Override
    public String toString() {
        // The keys here differ from the field names: operationName appears as operator, localIP as
        // ip and publicIP as publicIp. A reader that parses this line needs these keys.
        return "start=" + starttime + ",end=" + endtime + ",type=" + texttype + ",network=" + network + ",operator="
                + operationName + ",mac=" + mac + ",model=" + model + ",ip=" + localIP + ",publicIp=" + publicIP
                + ",mfr=" + mfr;
    }
}
