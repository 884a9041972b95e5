package com.chinamobile.ots.util.common;

import android.content.Context;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * Identity of the serving cell as "key=value" text (LAC/CID for 2G/3G, TAC/PCI for LTE); "N/A" when unknown.
 */
public class CellUtil {

	private static CellInfo servingCell(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			List<CellInfo> cells = tm.getAllCellInfo();
			if (cells != null) {
				for (CellInfo cell : cells) {
					if (cell.isRegistered()) {
						return cell;
					}
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	private static String value(String key, int v) {
		return v == Integer.MAX_VALUE || v < 0 ? "N/A" : key + "=" + v;
	}

	public static String getLac(Context context) {
		CellInfo cell = servingCell(context);
		if (cell instanceof CellInfoGsm) {
			return value("lac", ((CellInfoGsm) cell).getCellIdentity().getLac());
		} else if (cell instanceof CellInfoWcdma) {
			return value("lac", ((CellInfoWcdma) cell).getCellIdentity().getLac());
		}
		return "N/A";
	}

	public static String getCid(Context context) {
		CellInfo cell = servingCell(context);
		if (cell instanceof CellInfoGsm) {
			CellIdentityGsm id = ((CellInfoGsm) cell).getCellIdentity();
			return value("cid", id.getCid());
		} else if (cell instanceof CellInfoWcdma) {
			CellIdentityWcdma id = ((CellInfoWcdma) cell).getCellIdentity();
			return value("cid", id.getCid());
		}
		return "N/A";
	}

	public static String getTac(Context context) {
		CellInfo cell = servingCell(context);
		if (cell instanceof CellInfoLte) {
			CellIdentityLte id = ((CellInfoLte) cell).getCellIdentity();
			return value("tac", id.getTac());
		}
		return "N/A";
	}

	public static String getPci(Context context) {
		CellInfo cell = servingCell(context);
		if (cell instanceof CellInfoLte) {
			return value("pci", ((CellInfoLte) cell).getCellIdentity().getPci());
		}
		return "N/A";
	}
}
