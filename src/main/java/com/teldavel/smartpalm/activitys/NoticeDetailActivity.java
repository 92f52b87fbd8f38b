/*
 * Opens a notice, passed as a serializable NoticeEntity, in the web-view base activity by loading
 * its URL under a fixed title, then passes the same entity to ApiNoticeDb.updateNotice.
 */
package com.teldavel.smartpalm.activitys;

import android.os.Bundle;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.entity.NoticeEntity;
import com.teldavel.smartpalm.model.ApiNoticeDb;

/** 通知公告详情Activity */
public class NoticeDetailActivity extends BaseWebViewActivity {
	/** Intent传参，NoticeEntity对象，通知详情 */
	public static final String EXTRA_NOTICE_DETAIL = "notice_detail";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NoticeEntity noticeEntity = (NoticeEntity)getIntent().getSerializableExtra(EXTRA_NOTICE_DETAIL);
		// Without the extra there is nothing to load, so the activity closes before touching the
		// title or the database.
		if (noticeEntity == null) {
			finish();
			return;
		}
		setTitle(R.string.desc_notice_detail_title);
		setLoadUrl(noticeEntity.getNoticeUrl());
		ApiNoticeDb apiNotice = new ApiNoticeDb(this);
		apiNotice.updateNotice(noticeEntity);
	}	
}
