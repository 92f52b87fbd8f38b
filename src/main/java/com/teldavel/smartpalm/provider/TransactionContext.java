package com.teldavel.smartpalm.provider;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 记录搜索索引需要重建的联系人。各线程共用一个实例，所以用同步的集合；
 * SearchIndexManager重建索引后从中移除。
 */
public class TransactionContext {

	private final Set<Long> mStaleSearchIndexContacts = Collections.synchronizedSet(new HashSet<Long>());

	public void invalidateSearchIndexForContact(long contactId) {
		mStaleSearchIndexContacts.add(contactId);
	}

	public Set<Long> getStaleSearchIndexContactIds() {
		return mStaleSearchIndexContacts;
	}
}
