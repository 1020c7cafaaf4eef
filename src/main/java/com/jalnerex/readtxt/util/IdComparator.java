package com.jalnerex.readtxt.util;

import com.jalnerex.readtxt.helper.ResourseBook;

import java.util.Comparator;

public class IdComparator implements Comparator<ResourseBook>{

	@Override
	public int compare(ResourseBook lhs, ResourseBook rhs) {
		int d1 = lhs.getId();
		int d2 = rhs.getId();
		if (d1>d2) {
			return -1;
		}else
			return d1 == d2 ? 0 : 1;
	}

	
	

}
