/*
 * Orders entries by their sort letter, placing every "#" entry after all the others.
 */
package com.bribetor.icity.widget.sortlistview;

import java.util.Comparator;

/**
 * 按首字母A-Z排序，"#"(非字母开头)排在最后
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		String l1 = o1.getSortLetters();
		String l2 = o2.getSortLetters();
		boolean other1 = "#".equals(l1);
		boolean other2 = "#".equals(l2);
		if (other1 || other2) {
			// Two "#" entries compare equal; otherwise the "#" entry sorts last.
			return other1 == other2 ? 0 : (other1 ? 1 : -1);
		}
		// All other letters use plain String order, so neither value may be null.
		return l1.compareTo(l2);
	}
}
