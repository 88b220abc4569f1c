package cn.drarara.city.client.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class CollectionUtils {

	public static <T> List<T> setToList(Set<T> set) {
		return new ArrayList<T>(set);
	}

	/**
	 * 升序排序
	 */
	public static <T extends Comparable<? super T>> void sort(List<T> list) {
		Collections.sort(list);
	}
}
