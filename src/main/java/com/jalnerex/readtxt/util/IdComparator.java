/*
 * Orders ResourseBook items by id from largest to smallest, so ids 3, 7, 5 sort as 7, 5, 3.
 */
package com.jalnerex.readtxt.util;

import com.jalnerex.readtxt.helper.ResourseBook;

import java.util.Comparator;

public class IdComparator implements Comparator<ResourseBook>{

	@Override
	public int compare(ResourseBook lhs, ResourseBook rhs) {
		int lhsId = lhs.getId();
		int rhsId = rhs.getId();
		if (lhsId>rhsId) {
			return -1;
		}else
			return lhsId == rhsId ? 0 : 1;
	}

	
	

}
