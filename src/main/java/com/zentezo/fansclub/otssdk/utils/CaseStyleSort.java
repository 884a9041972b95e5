package com.zentezo.fansclub.otssdk.utils;

import com.zentezo.fansclub.otssdk.beans.SelectCaseBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 用例队列的排序
 * 
 */
public class CaseStyleSort implements Comparator<Object> {

	@Override
	public int compare(Object o1, Object o2) {
		if (o1 instanceof SelectCaseBean){
			// Sorts higher exeOrder first; equal orders return -1, never 0.
			if (((SelectCaseBean)o1).getExeOrder() < ((SelectCaseBean)o2).getExeOrder()){
				return 1;
			}else {
				return -1;
			}
		}
		return 0;
	}

	private static final String[] CODES = { "02001", "02011|02015", "03001", "04002", "04003" };

	/** Group of a case by the code in its path: browse, video, http, ping, dns, other (0..5). */
	public static int rank(SelectCaseBean bean) {
		String path = bean.getCasePath() == null ? "" : bean.getCasePath();
		for (int i = 0; i < CODES.length; i++) {
			for (String code : CODES[i].split("\\|")) {
				if (path.contains(code)) {
					return i;
				}
			}
		}
		return CODES.length;
	}

	/** The cases in run order: browse, video, http, ping, dns, other (stable within a group). */
	public static ArrayList<SelectCaseBean> Sort(ArrayList<SelectCaseBean> cases) {
		ArrayList<SelectCaseBean> sorted = new ArrayList<SelectCaseBean>(cases);
		Collections.sort(sorted, new Comparator<SelectCaseBean>() {
			@Override
			public int compare(SelectCaseBean a, SelectCaseBean b) {
				return rank(a) - rank(b);
			}
		});
		return sorted;
	}
}
