package com.zentezo.fansclub.otssdk.utils;

import com.zentezo.fansclub.otssdk.beans.SelectCaseBean;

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
}
