package com.teldavel.smartpalm.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teldavel.smartpalm.utils.NameSpliter;

import java.util.Locale;
import java.util.Set;

/**
 * 维护联系人的全文搜索索引(search_index)。每个联系人一行，docid即联系人_id：
 * name列为姓名各单词及其后缀，number列为号码数字及其后缀，所以按姓名或号码中的任意一段都能以前缀查到。
 */
public class SearchIndexManager {

	private final SmartPalmProvider mProvider;
	private final NameSpliter mSplitter;

	public SearchIndexManager(SmartPalmProvider provider, NameSpliter splitter) {
		mProvider = provider;
		mSplitter = splitter;
	}

	/**
	 * 重建这些联系人的索引行，完成后从集合中移除。在事务提交时调用，写入同一事务。
	 */
	public void updateIndexContacts(Set<Long> contactIds) {
		SQLiteDatabase db = mProvider.getDatabaseHelper().getWritableDatabase();
		synchronized (contactIds) {
			for (Long contactId : contactIds) {
				String[] args = new String[] { String.valueOf(contactId) };
				db.delete(SmartPalmDatabaseHelper.Tables.SEARCH_INDEX, "docid = ?", args);
				Cursor c = db.query(SmartPalmDatabaseHelper.Tables.CONTACT, new String[] { "name", "number" },
						"_id = ?", args, null, null, null);
				try {
					if (c.moveToFirst()) {
						StringBuilder name = new StringBuilder();
						for (String word : mSplitter.split(c.getString(0))) {
							appendSuffixes(name, word);
						}
						StringBuilder number = new StringBuilder();
						String digits = c.getString(1);
						if (digits != null) {
							appendSuffixes(number, digits.replaceAll("\\D", ""));
						}
						ContentValues values = new ContentValues();
						values.put("docid", contactId);
						values.put(SmartPalmDatabaseHelper.SearchIndexColumns.CONTACT_ID, contactId);
						values.put(SmartPalmDatabaseHelper.SearchIndexColumns.NAME, name.toString());
						values.put(SmartPalmDatabaseHelper.SearchIndexColumns.NUMBER, number.toString());
						db.insert(SmartPalmDatabaseHelper.Tables.SEARCH_INDEX, null, values);
					}
				} finally {
					c.close();
				}
			}
			contactIds.clear();
		}
	}

	private static void appendSuffixes(StringBuilder sb, String word) {
		for (int i = 0; i < word.length(); i++) {
			if (sb.length() != 0) {
				sb.append(' ');
			}
			sb.append(word.substring(i));
		}
	}

	/**
	 * 把用户输入拆成单词(只保留字母和数字，所以不含引号等FTS特殊字符)，由builder拼成MATCH表达式
	 */
	public static String getFtsMatchQuery(String rawQuery, FtsQueryBuilder builder) {
		StringBuilder sb = new StringBuilder();
		for (String token : rawQuery.toLowerCase(Locale.getDefault()).split("[^\\p{L}\\p{N}]+")) {
			if (token.length() > 0) {
				builder.addToken(sb, token);
			}
		}
		return sb.toString();
	}

	public static abstract class FtsQueryBuilder {

		public abstract void addToken(StringBuilder builder, String token);

		/**
		 * 每个单词按前缀匹配name列
		 */
		public static final FtsQueryBuilder SCOPED_NAME_NORMALIZING = new FtsQueryBuilder() {
			@Override
			public void addToken(StringBuilder builder, String token) {
				if (builder.length() != 0) {
					builder.append(' ');
				}
				builder.append("name:").append(token).append('*');
			}
		};

		/**
		 * 号码查询：每个单词按前缀匹配name列，或满足commonCriteria(如号码前缀)
		 */
		public static FtsQueryBuilder getDigitsQueryBuilder(final String commonCriteria) {
			return new FtsQueryBuilder() {
				@Override
				public void addToken(StringBuilder builder, String token) {
					if (builder.length() != 0) {
						builder.append(' ');
					}
					builder.append("name:").append(token).append('*').append(commonCriteria);
				}
			};
		}
	}
}
