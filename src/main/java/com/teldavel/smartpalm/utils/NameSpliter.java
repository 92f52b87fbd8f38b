package com.teldavel.smartpalm.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 把联系人姓名拆成单词，供搜索索引使用。连接词（如"and"）不作为单词。
 */
public class NameSpliter {

	private final Set<String> mConjunctions;
	private final Locale mLocale;

	/**
	 * 各参数为逗号分隔的列表
	 */
	public NameSpliter(String commonPrefixes, String commonLastNamePrefixes,
			String commonSuffixes, String commonConjunctions, Locale locale) {
		mLocale = locale;
		mConjunctions = new HashSet<String>();
		if (commonConjunctions != null) {
			for (String word : commonConjunctions.split(",")) {
				mConjunctions.add(word.trim().toLowerCase(locale));
			}
		}
	}

	/**
	 * 姓名中的各个单词（小写），以空白和标点分隔
	 */
	public List<String> split(String name) {
		List<String> words = new ArrayList<String>();
		if (name == null) {
			return words;
		}
		for (String word : name.toLowerCase(mLocale).split("[^\\p{L}\\p{N}]+")) {
			if (word.length() > 0 && !mConjunctions.contains(word)) {
				words.add(word);
			}
		}
		return words;
	}
}
