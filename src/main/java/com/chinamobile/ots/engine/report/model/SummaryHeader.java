/*
 * Plain holder of the values shown at the top of a summary report. Every field is a public string
 * left null until set. Fields with 1 and 2 in their names come in pairs by that index.
 */
package com.chinamobile.ots.engine.report.model;

/**
 * Values of the label,value block at the top of a summary report.
 */
public class SummaryHeader {

	public String time, model, mainufecturers, osversion, gps, gpsSpeed, network, network_name, server, localIp,
			publicIp, macAddr, cell1, cell2, net1standard, rssi1, net1sinr, net2standard, rssi2, net2sinr, wifibssid,
			wifispeed, wifirssi, wifiFrequency, apn, logversion, appversion, mnc, imei, imei2, imsi, province, city,
			phoneNumber, description, testScene, userRole, location, isp, location_manual, isp_manual,
			phoneNumber_broadband;
}
