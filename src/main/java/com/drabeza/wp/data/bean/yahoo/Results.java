/*
 * Holds only a list of matches, printed by toString.
 */
package com.drabeza.wp.data.bean.yahoo;

import java.util.List;

public class Results {
	public List<Result> resultList;

	@Override
	public String toString() {
		return "Results{" +
				"resultList=" + resultList +
				'}';
	}
}
