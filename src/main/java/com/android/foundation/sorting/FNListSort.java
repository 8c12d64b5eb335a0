package com.android.foundation.sorting;

import com.android.foundation.util.FNObjectUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts a list in place by field or no-argument method names. A "-" before a key sorts that key
 * descending; later keys break ties of earlier ones. Nulls sort first; text ignores case.
 */
public final class FNListSort {

	private FNListSort() {
	}

	public static <T> void sort(List<T> list, String... keys) {
		if (list == null || list.size() < 2 || keys == null || keys.length == 0) {
			return;
		}
		Collections.sort(list, new Comparator<T>() {
			@Override
			public int compare(T left, T right) {
				for (String key : keys) {
					boolean descending = key.startsWith("-");
					String name = descending ? key.substring(1) : key;
					int result = compareValues(FNObjectUtil.valueForKey(left, name), FNObjectUtil.valueForKey(right, name));
					if (result != 0) {
						return descending ? -result : result;
					}
				}
				return 0;
			}
		});
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static int compareValues(Object left, Object right) {
		if (left == right) {
			return 0;
		}
		if (left == null) {
			return -1;
		}
		if (right == null) {
			return 1;
		}
		if (left instanceof String && right instanceof String) {
			return ((String) left).compareToIgnoreCase((String) right);
		}
		if (left instanceof Number && right instanceof Number) {
			return Double.compare(((Number) left).doubleValue(), ((Number) right).doubleValue());
		}
		if (left instanceof Comparable) {
			return ((Comparable) left).compareTo(right);
		}
		return String.valueOf(left).compareToIgnoreCase(String.valueOf(right));
	}
}
