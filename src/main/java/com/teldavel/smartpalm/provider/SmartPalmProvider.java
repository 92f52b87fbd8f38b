/*
 * Serves the app's local SQLite tables through a content provider: a UriMatcher turns each path
 * into a code, and insert, update, delete and query switch on that code to pick a table, a fixed
 * counting query or a join. Every write runs inside a per-thread ContactsTransaction opened by
 * startTransaction and closed by endTransaction. bulkInsert and applyBatch hold one batch
 * transaction across many rows, and the single-row calls they make join it instead of committing
 * on their own. Contact writes that set name or number record the affected ids as stale in a
 * shared TransactionContext, and onCommit hands those ids to a SearchIndexManager that a
 * background thread creates at startup. The contacts filter path reads contacts through an inner
 * join on the full-text search_index table.
 */
package com.teldavel.smartpalm.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteTransactionListener;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.teldavel.smartpalm.utils.NameSpliter;
import com.teldavel.smartpalm.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Implements SQLiteTransactionListener so startTransaction can pass the provider itself to
 * startTransactionForDb; of the three callbacks only onCommit does any work, refreshing the search
 * index.
 */
public class SmartPalmProvider extends ContentProvider implements SQLiteTransactionListener{
	private static final String TAG = "SmartPalmProvider";
	public static final String AUTHORITY = "com.teldavel.smartpalm";
	/**
	 * Milliseconds handed to yieldIfContendedSafely as the pause after the lock has been given up
	 * to a waiting thread, before this thread takes it back.
	 */
	protected static final int SLEEP_AFTER_YIELD_DELAY = 4000;

    /**
     * Message code that the worker handler passes to performBackgroundTask; it is the only code
     * that method acts on, and it builds the search index manager.
     */
    private static final int BACKGROUND_TASK_INITIALIZE = 0;

    /**
     * Built once in the static block. A path that matches nothing gives UriMatcher.NO_MATCH, and
     * none of the switches below has a case for that value.
     */
    private static final UriMatcher sUriMatcher;
    static final String QUERY_TOKENIZER_REGEX = "[^\\w@]+";
    /**
     * Stays null until the background initialize task runs, so code that reads it must allow for
     * null.
     */
    private SearchIndexManager mSearchIndexManager;
    private NameSpliter mNameSplitter;
    /**
     * The worker thread and its handler are created in initialize; tasks posted through
     * scheduleBackgroundTask run one at a time, in order, on that single thread.
     */
    private Handler mBackgroundHandler;
    private HandlerThread mBackgroundThread;

    /**
     * bulkInsert tries to yield after every 500 inserted rows; a 1200-row call tries after rows
     * 500 and 1000 and not again after that.
     */
    private static final int BULK_INSERTS_PER_YIELD_POINT = 500;
    /**
     * In applyBatch the counter is checked before any reset. A batch with no yield-allowed
     * operations passes at 499 operations and throws at index 499 when there are 500.
     */
    private static final int MAX_OPERATIONS_PER_YIELD_POINT = 500;
    
    /**
     * Match codes for sUriMatcher. Several paths can share one code, and each switch below picks
     * its table or query from these values alone.
     */
    private static final int DIETITIAN = 1001;
    private static final int CONTACT = 1002;
    private static final int MMS = 1003;
    private static final int CALL_LOG = 1004;
    private static final int CONTACTS_FILTER = 1006;
    //按级别统计联系人数量
	private static final int CONTACTS_COUNT_GROUP_BY_LEVEL = 1007;
	//按时间统计通话记录中不同号码的数量
    private static final int CALL_LOG_COUNT_BY_LAST_DATE = 1008;
  	//按时间统计短信记录中不同号码的数量
    private static final int MMS_COUNT_BY_LAST_DATE = 1009;
	//提醒
	private static final int REMIND = 1010;
	//按号码查询通话记录数量
	private static final int CALL_LOG_COUNT_BY_NUMBER = 1011;
	//按号码查询短信记录数量
	private static final int MMS_COUNT_BY_NUMBER = 1012;
	/**按类型统计status为0的提醒数量**/
	private static final int REMIND_COUNT_BY_TYPE = 1013;
	/**查询出中国省份信息**/
	private static final int CHINA_PROVINCE = 1014;
	private static final int CHINA_CITY = 1015;
	private static final int CHINA_AREA = 1016;
	private static final int CHINA_TOWN = 1017;
	private static final int SELLER_MSG = 1019;
	private static final int WECHAT_LOG = 1020;
	private static final int WECHAT_LOG_BY_USER = 1021;
	private static final int PROD_GROUP_BY_IMTO = 1022;
	private static final int ORDERS = 1023;
	private static final int WECHAT_WEB_GROUP_LOG = 1024;
	private static final int WECHAT_WEB_GROUP_LOG_BY_GROUP = 1027;
	private static final int WECHAT_WEB_GROUP_LOG_BY_TO_MEMBER = 1028;
	private static final int COIN_LOG = 1025;
	private static final int WEB_GROUP = 1029;
	private static final int GROUP_MEMBER = 1026;
	private static final int NOTICES = 1030;
	private static final int INVENTORY_CODES = 1031;
	private static final int COMMUNICATION = 1032;
    /**
     * Identity maps from requestable column to table column. SQLiteQueryBuilder rejects a
     * requested column that is missing from the active map, and uses every mapped column when the
     * projection is null.
     */
    private static HashMap<String, String> sDietitiansProjectionMap;
    private static HashMap<String, String> sContactsProjectionMap;
    private static HashMap<String, String> sCallLogsProjectionMap;
    private static HashMap<String, String> sMmsProjectionMap;
    private static HashMap<String, String> sRemindsProjectionMap;
    private static HashMap<String, String> sChinaProvinceProjectionMap;
    private static HashMap<String, String> sChinaCityProjectionMap;
    private static HashMap<String, String> sChinaAreaProjectionMap;
    private static HashMap<String, String> sChinaTownProjectionMap;
    private static HashMap<String, String> sSellerMsgsProjectionMap;
    private static HashMap<String, String> sWechatProjectMap;
    private static HashMap<String, String> sOrdersProjectMap;
    private static HashMap<String, String> sWechatWebGroupProjectMap;
    private static HashMap<String, String> sCoinLogProjectMap;
    private static HashMap<String, String> sGroupMemberProjectMap;
    private static HashMap<String, String> sWebGroupProjectMap;
    private static HashMap<String, String> sNoticesProjectMap;
    private static HashMap<String, String> sInventoryCodesProjectMap;
    private static HashMap<String, String> sCommunicationProjectMap;
    /**
     * Created in initialize; every read and write goes through this helper.
     */
    private SmartPalmDatabaseHelper mDbHelper;
    /**
     * Holds the calling thread's open transaction, so a single-row insert made inside bulkInsert
     * or applyBatch on the same thread reuses the outer transaction instead of starting its own.
     */
    private final ThreadLocal<ContactsTransaction> mTransactionHolder = new ThreadLocal<ContactsTransaction>();
    /**
     * Shared by all threads. It collects the ids of contacts whose search index entries are stale
     * until onCommit hands them on.
     */
    private final TransactionContext mContactTransactionContext = new TransactionContext();

	static {
		// Path names do not always equal table names: call_log uses table call and coin_log uses
		// coin, while the filter, count and imto paths sit under contacts and query the contact
		// table.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AUTHORITY, "dietitian", DIETITIAN);
		sUriMatcher.addURI(AUTHORITY, "contact", CONTACT);
		// The bare path and the path with one extra segment both map to CONTACTS_FILTER; query
		// treats that extra segment as the search text.
		sUriMatcher.addURI(AUTHORITY, "contacts/filter", CONTACTS_FILTER);
		sUriMatcher.addURI(AUTHORITY, "contacts/filter/*", CONTACTS_FILTER);
		sUriMatcher.addURI(AUTHORITY, "contacts/count_group_by_level", CONTACTS_COUNT_GROUP_BY_LEVEL);
		sUriMatcher.addURI(AUTHORITY, "contacts/imto_ssname", PROD_GROUP_BY_IMTO);
		sUriMatcher.addURI(AUTHORITY, "call_log", CALL_LOG);
		sUriMatcher.addURI(AUTHORITY, "call_log/call_log_count_by_last_date", CALL_LOG_COUNT_BY_LAST_DATE);
		sUriMatcher.addURI(AUTHORITY, "call_log/call_log_count_by_number", CALL_LOG_COUNT_BY_NUMBER);
		sUriMatcher.addURI(AUTHORITY, "mms", MMS);
		sUriMatcher.addURI(AUTHORITY, "mms/mms_count_by_last_date", MMS_COUNT_BY_LAST_DATE);
		sUriMatcher.addURI(AUTHORITY, "mms/mms_count_by_number", MMS_COUNT_BY_NUMBER);
		sUriMatcher.addURI(AUTHORITY, "remind", REMIND);
		sUriMatcher.addURI(AUTHORITY, "remind/count_by_type", REMIND_COUNT_BY_TYPE);
		sUriMatcher.addURI(AUTHORITY, "china_province", CHINA_PROVINCE);
		sUriMatcher.addURI(AUTHORITY, "china_city", CHINA_CITY);
		sUriMatcher.addURI(AUTHORITY, "china_area", CHINA_AREA);
		sUriMatcher.addURI(AUTHORITY, "china_town", CHINA_TOWN);
		sUriMatcher.addURI(AUTHORITY, "seller_msg", SELLER_MSG);
		sUriMatcher.addURI(AUTHORITY, "wechat", WECHAT_LOG);
		sUriMatcher.addURI(AUTHORITY, "wechat/by_user", WECHAT_LOG_BY_USER);
		// Two paths share WECHAT_LOG_BY_USER, so both return the same latest-message-per-user
		// join.
		sUriMatcher.addURI(AUTHORITY, "wechat_unread_count/by_user", WECHAT_LOG_BY_USER);
		sUriMatcher.addURI(AUTHORITY, "orders", ORDERS);
		sUriMatcher.addURI(AUTHORITY, "wechat_web_group", WECHAT_WEB_GROUP_LOG);
		sUriMatcher.addURI(AUTHORITY, "coin_log", COIN_LOG);
		sUriMatcher.addURI(AUTHORITY, "group_member", GROUP_MEMBER);
		sUriMatcher.addURI(AUTHORITY, "wechat_web_group/by_group", WECHAT_WEB_GROUP_LOG_BY_GROUP);
		sUriMatcher.addURI(AUTHORITY, "wechat_web_group/by_to_member", WECHAT_WEB_GROUP_LOG_BY_TO_MEMBER);
		sUriMatcher.addURI(AUTHORITY, "web_group", WEB_GROUP);
		sUriMatcher.addURI(AUTHORITY, "notices", NOTICES);
		sUriMatcher.addURI(AUTHORITY, "inventory_codes", INVENTORY_CODES);
		sUriMatcher.addURI(AUTHORITY, "communication", COMMUNICATION);

		
		// For plain table paths these maps list every column a caller may request. A column added
		// to a table must also be added to its map, or a query that names it is rejected.
		sDietitiansProjectionMap = new HashMap<String, String>();
		sDietitiansProjectionMap.put("_id", "_id");
		sDietitiansProjectionMap.put("login_id", "login_id");
		sDietitiansProjectionMap.put("password", "password");
		sDietitiansProjectionMap.put("user_name", "user_name");
		sDietitiansProjectionMap.put("dietitian_id", "dietitian_id");
		sDietitiansProjectionMap.put("person_id", "person_id");
		sDietitiansProjectionMap.put("avatar", "avatar");
		sDietitiansProjectionMap.put("save_psw", "save_psw");
		sDietitiansProjectionMap.put("next_update", "next_update");
		sDietitiansProjectionMap.put("last_login", "last_login");
		sDietitiansProjectionMap.put("post_tab", "post_tab");
		sDietitiansProjectionMap.put("emchat_user", "emchat_user");
		
		
		sContactsProjectionMap = new HashMap<String, String>();
		sContactsProjectionMap.put("_id", "_id");
		sContactsProjectionMap.put("name", "name");
		sContactsProjectionMap.put("number", "number");
		sContactsProjectionMap.put("integral", "integral");
		sContactsProjectionMap.put("on_integral", "on_integral");
		sContactsProjectionMap.put("cons_totalcode", "cons_totalcode");
		sContactsProjectionMap.put("level", "level");
		sContactsProjectionMap.put("state", "state");
		sContactsProjectionMap.put("avatar", "avatar");
		sContactsProjectionMap.put("avatar_url", "avatar_url");
		sContactsProjectionMap.put("delivers_address", "delivers_address");
		sContactsProjectionMap.put("cons_firtdate", "cons_firtdate");
		sContactsProjectionMap.put("cons_rsalesdate", "cons_rsalesdate");
		sContactsProjectionMap.put("cons_nextsalesdate", "cons_nextsalesdate");
		sContactsProjectionMap.put("adress", "adress");
		sContactsProjectionMap.put("cons_souces", "cons_souces");
		sContactsProjectionMap.put("birthday", "birthday");
		sContactsProjectionMap.put("bind_date", "bind_date");
		sContactsProjectionMap.put("register_date", "register_date");
		sContactsProjectionMap.put("describe", "describe");
		sContactsProjectionMap.put("jblm_id", "jblm_id");
		sContactsProjectionMap.put("province_id", "province_id");
		sContactsProjectionMap.put("city_id", "city_id");
		sContactsProjectionMap.put("area_id", "area_id");
		sContactsProjectionMap.put("town_id", "town_id");
		sContactsProjectionMap.put("province_name", "province_name");
		sContactsProjectionMap.put("city_name", "city_name");
		sContactsProjectionMap.put("area_name", "area_name");
		sContactsProjectionMap.put("town_name", "town_name");
		sContactsProjectionMap.put("service_status", "service_status");
		sContactsProjectionMap.put("back_reason", "back_reason");
		sContactsProjectionMap.put("product_name", "product_name");
		sContactsProjectionMap.put("imto_name", "imto_name");
		sContactsProjectionMap.put("imto_ssname", "imto_ssname");
		sContactsProjectionMap.put("cons_intrcode", "cons_intrcode");
		sContactsProjectionMap.put("server_id", "server_id");
		sContactsProjectionMap.put("sync_state", "sync_state");
		
		
		sCallLogsProjectionMap = new HashMap<String, String>();
		sCallLogsProjectionMap.put("_id", "_id");
		sCallLogsProjectionMap.put("dietitian_login_id", "dietitian_login_id");
		sCallLogsProjectionMap.put("name", "name");
		sCallLogsProjectionMap.put("number", "number");
		sCallLogsProjectionMap.put("date", "date");
		sCallLogsProjectionMap.put("duration", "duration");
		sCallLogsProjectionMap.put("status", "status");
		sCallLogsProjectionMap.put("sync_state", "sync_state");
		sCallLogsProjectionMap.put("contact_id", "contact_id");
		
		
		sMmsProjectionMap = new HashMap<String, String>();
		sMmsProjectionMap.put("_id", "_id");
		sMmsProjectionMap.put("dietitian_login_id", "dietitian_login_id");
		sMmsProjectionMap.put("name", "name");
		sMmsProjectionMap.put("number", "number");
		sMmsProjectionMap.put("content", "content");
		sMmsProjectionMap.put("date", "date");
		sMmsProjectionMap.put("status", "status");
		sMmsProjectionMap.put("sync_state", "sync_state");
		sMmsProjectionMap.put("contact_id", "contact_id");
		
		
		sRemindsProjectionMap = new HashMap<String, String>();
		sRemindsProjectionMap.put("_id", "_id");
		sRemindsProjectionMap.put("psid", "psid");
		sRemindsProjectionMap.put("number", "number");
		sRemindsProjectionMap.put("name", "name");
		sRemindsProjectionMap.put("content", "content");
		sRemindsProjectionMap.put("type", "type");
		sRemindsProjectionMap.put("status", "status");
		sRemindsProjectionMap.put("dietitian_user_id", "dietitian_user_id");
		sRemindsProjectionMap.put("date", "date");
		sRemindsProjectionMap.put("state", "state");
		sRemindsProjectionMap.put("contact_id", "contact_id");
		
		
		sChinaProvinceProjectionMap = new HashMap<String, String>();
		sChinaProvinceProjectionMap.put("_id", "_id");
		sChinaProvinceProjectionMap.put("province_id", "province_id");
		sChinaProvinceProjectionMap.put("province_name", "province_name");
		sChinaProvinceProjectionMap.put("jblm_province_id", "jblm_province_id");
		
		sChinaCityProjectionMap = new HashMap<String, String>();
		sChinaCityProjectionMap.put("_id", "_id");
		sChinaCityProjectionMap.put("city_id", "city_id");
		sChinaCityProjectionMap.put("city_name", "city_name");
		sChinaCityProjectionMap.put("province_id", "province_id");
		sChinaCityProjectionMap.put("jblm_city_id", "jblm_city_id");
		
		sChinaAreaProjectionMap = new HashMap<String, String>();
		sChinaAreaProjectionMap.put("_id", "_id");
		sChinaAreaProjectionMap.put("area_id", "area_id");
		sChinaAreaProjectionMap.put("area_name", "area_name");
		sChinaAreaProjectionMap.put("city_id", "city_id");
		sChinaAreaProjectionMap.put("jblm_area_id", "jblm_area_id");
		
		sChinaTownProjectionMap = new HashMap<String, String>();
		sChinaTownProjectionMap.put("_id", "_id");
		sChinaTownProjectionMap.put("town_id", "town_id");
		sChinaTownProjectionMap.put("town_name", "town_name");
		sChinaTownProjectionMap.put("area_id", "area_id");
		sChinaTownProjectionMap.put("jblm_town_id", "jblm_town_id");
		
		sSellerMsgsProjectionMap = new HashMap<String, String>();
		sSellerMsgsProjectionMap.put("_id", "_id");
		sSellerMsgsProjectionMap.put("msg_id", "msg_id");
		sSellerMsgsProjectionMap.put("title", "title");
		sSellerMsgsProjectionMap.put("profile", "profile");
		sSellerMsgsProjectionMap.put("create_time", "create_time");
		sSellerMsgsProjectionMap.put("link", "link");
		sSellerMsgsProjectionMap.put("new_msg", "new_msg");
		
		sWechatProjectMap = new HashMap<String, String>();
		sWechatProjectMap.put("_id", "_id");
		sWechatProjectMap.put("wechat_openid", "wechat_openid");
		sWechatProjectMap.put("wechat_user_name", "wechat_user_name");
		sWechatProjectMap.put("wechat_user_number", "wechat_user_number");
		sWechatProjectMap.put("wechat_dietitain_login_id", "wechat_dietitain_login_id");
		sWechatProjectMap.put("wechat_type", "wechat_type");
		sWechatProjectMap.put("wechat_content", "wechat_content");
		sWechatProjectMap.put("wechat_content_type", "wechat_content_type");
		sWechatProjectMap.put("wechat_date", "wechat_date");
		sWechatProjectMap.put("wechat_is_read", "wechat_is_read");
		sWechatProjectMap.put("wechat_status", "wechat_status");
		sWechatProjectMap.put("wechat_duration", "wechat_duration");
		sWechatProjectMap.put("wechat_thumnail", "wechat_thumnail");
		sWechatProjectMap.put("wechat_local_content", "wechat_local_content");
		
		sOrdersProjectMap = new HashMap<String, String>();
		sOrdersProjectMap.put("_id", "_id");
		sOrdersProjectMap.put("order_id", "order_id");
		sOrdersProjectMap.put("order_no", "order_no");
		sOrdersProjectMap.put("contact_name", "contact_name");
		sOrdersProjectMap.put("contact_number", "contact_number");
		sOrdersProjectMap.put("dietitian_user_id", "dietitian_user_id");
		sOrdersProjectMap.put("order_date", "order_date");
		sOrdersProjectMap.put("create_date", "create_date");
		sOrdersProjectMap.put("integral_date", "integral_date");
		sOrdersProjectMap.put("order_status", "order_status");
		sOrdersProjectMap.put("order_status_string", "order_status_string");
		sOrdersProjectMap.put("consignee_info", "consignee_info");
		sOrdersProjectMap.put("payment_method", "payment_method");
		sOrdersProjectMap.put("order_isread", "order_isread");
		sOrdersProjectMap.put("products", "products");
		sOrdersProjectMap.put("order_logs", "order_logs");
		sOrdersProjectMap.put("sync_state", "sync_state");
		
		sWechatWebGroupProjectMap = new HashMap<String, String>();
		sWechatWebGroupProjectMap.put("_id", "_id");
		sWechatWebGroupProjectMap.put("web_group_dietitian_login_id", "web_group_dietitian_login_id");
		sWechatWebGroupProjectMap.put("web_group_msg_id", "web_group_msg_id");
		sWechatWebGroupProjectMap.put("web_group_group_id", "web_group_group_id");
		sWechatWebGroupProjectMap.put("web_group_group_name", "web_group_group_name");
		sWechatWebGroupProjectMap.put("web_group_group_msg_type", "web_group_group_msg_type");
		sWechatWebGroupProjectMap.put("web_group_msg_content", "web_group_msg_content");
		sWechatWebGroupProjectMap.put("web_group_receive_times", "web_group_receive_times");
		sWechatWebGroupProjectMap.put("web_group_member_id", "web_group_member_id");
		sWechatWebGroupProjectMap.put("web_group_member_name", "web_group_member_name");
		sWechatWebGroupProjectMap.put("web_group_member_type", "web_group_member_type");
		sWechatWebGroupProjectMap.put("web_group_member_type_name", "web_group_member_type_name");
		sWechatWebGroupProjectMap.put("web_group_member_avatar", "web_group_member_avatar");
		sWechatWebGroupProjectMap.put("web_group_to_member_id", "web_group_to_member_id");
		sWechatWebGroupProjectMap.put("web_group_to_member_name", "web_group_to_member_name");
		sWechatWebGroupProjectMap.put("web_group_to_member_avatar", "web_group_to_member_avatar");
		sWechatWebGroupProjectMap.put("web_group_is_read", "web_group_is_read");
		sWechatWebGroupProjectMap.put("web_group_at_is_read", "web_group_at_is_read");
		sWechatWebGroupProjectMap.put("web_group_is_clear", "web_group_is_clear");
		sWechatWebGroupProjectMap.put("web_group_chat_status", "web_group_chat_status");
		
		sCoinLogProjectMap = new HashMap<String, String>();
		sCoinLogProjectMap.put("_id", "_id");
		sCoinLogProjectMap.put("member_number", "member_number");
		sCoinLogProjectMap.put("member_name", "member_name");
		sCoinLogProjectMap.put("birthday", "birthday");
		sCoinLogProjectMap.put("coin_code", "coin_code");
		sCoinLogProjectMap.put("coin_gold", "coin_gold");
		sCoinLogProjectMap.put("coin_date", "coin_date");
		sCoinLogProjectMap.put("coin_is_success", "coin_is_success");
		sCoinLogProjectMap.put("coin_message", "coin_message");
		sCoinLogProjectMap.put("user", "user");
		sCoinLogProjectMap.put("compandy_id", "compandy_id");
		sCoinLogProjectMap.put("order_id", "order_id");
		sCoinLogProjectMap.put("sync_state", "sync_state");
		
		sGroupMemberProjectMap = new HashMap<String, String>();
		sGroupMemberProjectMap.put("_id", "_id");
		sGroupMemberProjectMap.put("member_id", "member_id");
		sGroupMemberProjectMap.put("member_name", "member_name");
		sGroupMemberProjectMap.put("nick_name", "nick_name");
		sGroupMemberProjectMap.put("group_id", "group_id");
		sGroupMemberProjectMap.put("avatar", "avatar");
		sGroupMemberProjectMap.put("status", "status");
		sGroupMemberProjectMap.put("role_code", "role_code");
		sGroupMemberProjectMap.put("role", "role");
		sGroupMemberProjectMap.put("principal_id", "principal_id");
		sGroupMemberProjectMap.put("open_id", "open_id");
		
		sWebGroupProjectMap = new HashMap<String, String>();
		sWebGroupProjectMap.put("_id", "_id");
		sWebGroupProjectMap.put("web_group_dietitian_login_id", "web_group_dietitian_login_id");
		sWebGroupProjectMap.put("web_group_master_id", "web_group_master_id");
		sWebGroupProjectMap.put("web_group_id", "web_group_id");
		sWebGroupProjectMap.put("web_group_name", "web_group_name");
		sWebGroupProjectMap.put("web_group_avatar", "web_group_avatar");
		
		sNoticesProjectMap = new HashMap<String, String>();
		sNoticesProjectMap.put("_id", "_id");
		sNoticesProjectMap.put("notice_id", "notice_id");
		sNoticesProjectMap.put("notice_title", "notice_title");
		sNoticesProjectMap.put("notice_sub_title", "notice_sub_title");
		sNoticesProjectMap.put("notice_type", "notice_type");
		sNoticesProjectMap.put("notice_url", "notice_url");
		sNoticesProjectMap.put("notice_is_read", "notice_is_read");
		
		sInventoryCodesProjectMap = new HashMap<String, String>();
		sInventoryCodesProjectMap.put("_id", "_id");
		sInventoryCodesProjectMap.put("company_id", "company_id");
		sInventoryCodesProjectMap.put("scan_date", "scan_date");
		sInventoryCodesProjectMap.put("create_date", "create_date");
		sInventoryCodesProjectMap.put("source", "source");
		sInventoryCodesProjectMap.put("document_id", "document_id");
		sInventoryCodesProjectMap.put("warehouse", "warehouse");
		sInventoryCodesProjectMap.put("boxcode", "boxcode");
		sInventoryCodesProjectMap.put("serialno", "serialno");
		sInventoryCodesProjectMap.put("login_id", "login_id");
		sInventoryCodesProjectMap.put("style", "style");
		sInventoryCodesProjectMap.put("person_id", "person_id");
		sInventoryCodesProjectMap.put("pdano", "pdano");
		sInventoryCodesProjectMap.put("sync_state", "sync_state");
		sInventoryCodesProjectMap.put("sync_lock", "sync_lock");
		
		sCommunicationProjectMap = new HashMap<String, String>();
		sCommunicationProjectMap.put("_id", "_id");
		sCommunicationProjectMap.put("member_id", "member_id");
		sCommunicationProjectMap.put("member_name", "member_name");
		sCommunicationProjectMap.put("member_number", "member_number");
		sCommunicationProjectMap.put("communication_type", "communication_type");
	}
	
	
    /**
     * Builds the database helper, the name splitter and the worker thread, then queues the search
     * index setup. The order matters: the background task reads mNameSplitter, so the splitter
     * must be assigned before the message is sent.
     */
    private boolean initialize() {
        mDbHelper = new SmartPalmDatabaseHelper(getContext());
        // The splitter comes from the helper, so the helper must exist first.
        mNameSplitter = mDbHelper.createNameSplitter();
        
        // The worker runs at background priority so index setup does not compete with the caller's
        // thread.
        mBackgroundThread = new HandlerThread(
                "ContactsProviderWorker", Process.THREAD_PRIORITY_BACKGROUND);
            mBackgroundThread.start();
            // Bound to the worker's looper, so handleMessage, and through it
            // performBackgroundTask, runs on the worker thread and not on the thread that created
            // the provider.
            mBackgroundHandler = new Handler(mBackgroundThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    performBackgroundTask(msg.what, msg.obj);
                }
            };

            // Initialize the search index manager on a background thread
            scheduleBackgroundTask(BACKGROUND_TASK_INITIALIZE);
        // Returns true as soon as the task is queued; the search index manager may not exist yet
        // when the first write commits.
        return true;
    }

	@Override
	public boolean onCreate() {
		// If initialize throws a RuntimeException, dbCreated stays false and onCreate reports
		// failure instead of throwing.
		boolean dbCreated = false;
		try {
			dbCreated = initialize();
		}catch (RuntimeException e) {
		}
		return dbCreated;
	}
	

    /**
     * Sends an empty message whose what field is the task code. This needs mBackgroundHandler, so
     * it can only be called after initialize.
     */
    protected void scheduleBackgroundTask(int task) {
        mBackgroundHandler.sendEmptyMessage(task);
    }
    
    /**
     * Returns null until initialize has assigned the helper.
     */
    public SQLiteOpenHelper getDatabaseHelper() {
        return mDbHelper;
    }

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Picks the table from the match code and inserts the values as given. A path with no case
	 * leaves id at -1, so the call ends in the SQLException below.
	 */
	protected Uri insertInTransaction(Uri uri, ContentValues values) {
	    final SQLiteDatabase db = mDbHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        long id = -1;
        switch (match) {
            case DIETITIAN: {
                id = db.insert("dietitian", null, values);
                break;
            }
            case CONTACT: {
                id = db.insert("contact", null, values);
                // Only a contact insert that succeeds and sets name or number marks the new id
                // stale, so the index is rebuilt for that contact at commit.
                if (containsSearchableColumns(values) && id > 0) {
                	mContactTransactionContext.invalidateSearchIndexForContact(id);
                }
                break;
            }
            case MMS: {
                id = db.insert("mms", null, values);
                break;
            }
            case CALL_LOG: {
                id = db.insert("call", null, values);
                break;
            }
		    case CHINA_PROVINCE: {
		    	id = db.insert("china_province", null, values);
		    	break;
		    }
		    case CHINA_CITY: {
		    	id = db.insert("china_city", null, values);
		    	break;
		    }
		    case CHINA_AREA: {
		    	id = db.insert("china_area", null, values);
		    	break;
		    }
		    case CHINA_TOWN: {
		    	id = db.insert("china_town", null, values);
		    	break;
		    }
		    case REMIND: {
				id = db.insert("remind", null, values);
				break;
			}
		    case SELLER_MSG: {
				id = db.insert("seller_msg", null, values);
				break;
			}
		    case WECHAT_LOG: {
				id = db.insert("wechat", null, values);
				break;
			}
		    case COIN_LOG: {
				id = db.insert("coin", null, values);
				break;
			}
		    case ORDERS: {
				id = db.insert("orders", null, values);
				break;
			}
		    case WECHAT_WEB_GROUP_LOG: {
				id = db.insert("wechat_web_group", null, values);
				break;
			}
		    case GROUP_MEMBER: {
				id = db.insert("group_member", null, values);
				break;
			}
		    case WEB_GROUP: {
				id = db.insert("web_group", null, values);
				break;
			}
		    case NOTICES: {
				id = db.insert("notices", null, values);
				break;
			}
		    case INVENTORY_CODES: {
				id = db.insert("inventory_codes", null, values);
				break;
			}
		    case COMMUNICATION: {
				id = db.insert("communication", null, values);
				break;
			}

        }
        Log.d(TAG, "id--insert"+id);
        // SQLiteDatabase.insert returns -1 on failure, so any id that is not positive, including
        // the one from an unmatched path, is thrown as an SQLException instead of being returned.
        if (id <= 0)
            throw new SQLException("Failed to insert row into" + uri);
        // The URI that is returned and notified is the request URI with the row id appended; for
        // example, .../contact with id 7 gives .../contact/7.
        final Uri insertUri = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(insertUri, null);
		return insertUri;
	}

	/**
	 * Updates the matched table by selection and returns SQLiteDatabase.update's row count, or -1
	 * for a path that has no case.
	 */
	protected int updateInTransaction(Uri uri, ContentValues values,
			String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int id = -1;
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case DIETITIAN: {
                id = db.update("dietitian", values, selection, selectionArgs);
                break;
            }
            case CONTACT: {
                // The ids are read before the update, which may change the selected columns.
                final ArrayList<Long> updatedIds = new ArrayList<Long>();
                // Only _id is read, using the caller's selection and args, so the ids match the
                // rows the following update will touch.
                final Cursor updated = db.query("contact", new String[] {"_id"}, selection, selectionArgs, null, null, null);
                try {
                	while (updated.moveToNext()) {
                		updatedIds.add(updated.getLong(0));
                	}
                } finally {
                	// Closed in finally, so an error while reading ids does not leave the cursor
                	// open.
                	updated.close();
                }
                id = db.update("contact", values, selection, selectionArgs);
                // Stale marks, and the extra notification on the plain request URI, happen only
                // when at least one row changed and the values include name or number. The ids
                // come from the query run before the update.
                if (containsSearchableColumns(values) && id > 0) {
                	for (Long contactId : updatedIds) {
                		mContactTransactionContext.invalidateSearchIndexForContact(contactId);
                	}
                	getContext().getContentResolver().notifyChange(uri, null);
                }
                break;
            }
            case MMS: {
                id = db.update("mms", values, selection, selectionArgs);
                break;
            }
            case CALL_LOG: {
                id = db.update("call", values, selection, selectionArgs);
                break;
            }
		    case CHINA_PROVINCE: {
		    	id = db.update("china_province", values, selection, selectionArgs);
		    	break;
		    }
		    case CHINA_CITY: {
		    	id = db.update("china_city", values, selection, selectionArgs);
		    	break;
		    }
		    case CHINA_AREA: {
		    	id = db.update("china_area", values, selection, selectionArgs);
		    	break;
		    }
		    case CHINA_TOWN: {
		    	id = db.update("china_town", values, selection, selectionArgs);
		    	break;
		    }
		    case REMIND: {
				id = db.update("remind", values, selection, selectionArgs);
				break;
			}
		    case SELLER_MSG: {
				id = db.update("seller_msg", values, selection, selectionArgs);
				break;
			}
		    case WECHAT_LOG: {
				id = db.update("wechat", values, selection, selectionArgs);
				break;
			}
		    case COIN_LOG: {
				id = db.update("coin", values, selection, selectionArgs);
				break;
			}
		    case ORDERS: {
				id = db.update("orders", values, selection, selectionArgs);
				break;
			}
		    case WECHAT_WEB_GROUP_LOG: {
				id = db.update("wechat_web_group", values, selection, selectionArgs);
				break;
			}
		    case GROUP_MEMBER: {
				id = db.update("group_member", values, selection, selectionArgs);
				break;
			}
		    case WEB_GROUP: {
				id = db.update("web_group", values, selection, selectionArgs);
				break;
			}
		    case NOTICES: {
				id = db.update("notices", values, selection, selectionArgs);
				break;
			}
		    case INVENTORY_CODES: {
				id = db.update("inventory_codes", values, selection, selectionArgs);
				break;
			}
		    case COMMUNICATION: {
				id = db.update("communication", values, selection, selectionArgs);
				break;
			}
        }

        // A notification goes out only when the count is positive; the URI sent carries the
        // returned count as its last segment.
        if (id > 0) {
	        final Uri updateUri = ContentUris.withAppendedId(uri, id);
	        getContext().getContentResolver().notifyChange(updateUri, null);
        }
		return id;
	}

	/**
	 * Deletes by selection from the matched table and returns the row count. A path with no case
	 * returns -1 and does not touch the database.
	 */
	protected int deleteInTransaction(Uri uri, String selection,
			String[] selectionArgs) {
        final SQLiteDatabase db = mDbHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        int id = -1;
        switch (match) {
            case DIETITIAN: {
                id = db.delete("dietitian", selection, selectionArgs);
                break;
            }
            case CONTACT: {
                id = db.delete("contact", selection, selectionArgs);
                break;
            }
            case MMS: {
                id = db.delete("mms", selection, selectionArgs);
                break;
            }
            case CALL_LOG: {
                id = db.delete("call", selection, selectionArgs);
                break;
            }
		    case CHINA_PROVINCE: {
		    	id = db.delete("china_province", selection, selectionArgs);
		    	break;
		    }
		    case CHINA_CITY: {
		    	id = db.delete("china_city", selection, selectionArgs);
		    	break;
		    }
		    case CHINA_AREA: {
		    	id = db.delete("china_area", selection, selectionArgs);
		    	break;
		    }
		    case CHINA_TOWN: {
		    	id = db.delete("china_town", selection, selectionArgs);
		    	break;
		    }
		    case REMIND: {
				id = db.delete("remind", selection, selectionArgs);
				break;
			}
		    case SELLER_MSG: {
				id = db.delete("seller_msg", selection, selectionArgs);
				break;
			}
		    case WECHAT_LOG: {
				id = db.delete("wechat", selection, selectionArgs);
				break;
			}
		    case COIN_LOG: {
				id = db.delete("coin", selection, selectionArgs);
				break;
			}
		    case ORDERS: {
				id = db.delete("orders", selection, selectionArgs);
				break;
			}
		    case WECHAT_WEB_GROUP_LOG: {
				id = db.delete("wechat_web_group", selection, selectionArgs);
				break;
			}
		    case GROUP_MEMBER: {
				id = db.delete("group_member", selection, selectionArgs);
				break;
			}
		    case WEB_GROUP: {
				id = db.delete("web_group", selection, selectionArgs);
				break;
			}
		    case NOTICES: {
				id = db.delete("notices", selection, selectionArgs);
				break;
			}
		    case INVENTORY_CODES: {
				id = db.delete("inventory_codes", selection, selectionArgs);
				break;
			}
		    case COMMUNICATION: {
				id = db.delete("communication", selection, selectionArgs);
				break;
			}
        }

        // As with update, nothing is notified unless rows were removed, and the count is appended
        // to the request URI.
        if (id > 0) {
	        final Uri delUri = ContentUris.withAppendedId(uri, id);
	        getContext().getContentResolver().notifyChange(delUri, null);
        }
		return id;
	}

	/**
	 * Plain table paths configure the builder and reach the single query call at the end. The
	 * counting paths return a raw cursor at once, which skips the caller's projection and sort
	 * order and the notification URI.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Reads use the readable database and do not open a ContactsTransaction.
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		
		Log.d(TAG,"sUriMatcher.match(uri)" + uri.toString());
		Log.d(TAG,"sUriMatcher.match(uri)" + sUriMatcher.match(uri));
        switch (sUriMatcher.match(uri)) {
            case DIETITIAN: {
            	qb.setTables("dietitian");
            	qb.setProjectionMap(sDietitiansProjectionMap);
                if (TextUtils.isEmpty(sortOrder)) {
                    // Defaults apply only when the caller gives no sort order: dietitians come
                    // newest login first and contacts come by name.
                    sortOrder = "last_login COLLATE LOCALIZED DESC";
                }
                break;
            }
            
            case CONTACT: {
            	qb.setTables("contact");
            	qb.setProjectionMap(sContactsProjectionMap);
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "name COLLATE LOCALIZED ASC";
                }
                break;
            }
            case CALL_LOG: {
            	qb.setTables("call");
            	qb.setProjectionMap(sCallLogsProjectionMap);
            	break;
            }
            case MMS: {
            	qb.setTables("mms");
            	qb.setProjectionMap(sMmsProjectionMap);
            	break;
            }
		    case CONTACTS_FILTER: {
		    	String filterParam = "";
		        // Segments of "contacts/filter/ann" are contacts, filter, ann, which is three, so
		        // filterParam is "ann". "contacts/filter" has two segments and keeps the empty
		        // string.
		        if (uri.getPathSegments().size() > 2) {
		            filterParam = uri.getLastPathSegment();
		        }
		        // An empty filter splits into one empty token, counts zero words and gives false.
		        boolean deferSnippetingRequested = isSingleWordQuery(filterParam);
		        setTablesAndProjectionMapForContactsWithSnippet(qb, uri, projection, filterParam,
		                deferSnippetingRequested);
	    		if (TextUtils.isEmpty(sortOrder)) {
	    			sortOrder = "name COLLATE LOCALIZED ASC";
	    		}
		    	break;
		    }
		    case CONTACTS_COUNT_GROUP_BY_LEVEL: {
		    	// Ignores the caller's selection and args and returns one row per level with that
		    	// level's contact count.
		    	final String sql = "SELECT level,count(_id) FROM contact GROUP BY level"; 
		    	Cursor c = db.rawQuery(sql, null);
		    	return c; 
		    }
		    case CALL_LOG_COUNT_BY_LAST_DATE: {
    			// selectionArgs must hold exactly two values in placeholder order: the lower bound
    			// for date, then the dietitian login id. The count is of distinct numbers, so
    			// repeated calls from one number count once.
    			return db.rawQuery("SELECT count(distinct number) FROM call WHERE date >= ? AND dietitian_login_id = ?", selectionArgs); 
		    }
		    case MMS_COUNT_BY_LAST_DATE: {
    			return db.rawQuery("SELECT count(distinct number) FROM mms WHERE date >= ? AND dietitian_login_id = ?", selectionArgs); 
		    }
		    case CALL_LOG_COUNT_BY_NUMBER: {
		    	// Takes the number and then the login id. Unlike the by-date variant this counts
		    	// every matching row, so three calls from one number give 3.
		    	return db.rawQuery("SELECT count(number) FROM call WHERE number = ? AND dietitian_login_id = ?", selectionArgs); 
		    }
		    case MMS_COUNT_BY_NUMBER: {
		    	return db.rawQuery("SELECT count(number) FROM mms WHERE number = ? AND dietitian_login_id = ?", selectionArgs); 
		    }
		    case REMIND_COUNT_BY_TYPE: {
		    	// Takes one argument, the user id, and returns one row per reminder type with its
		    	// count of status-0 reminders.
		    	return db.rawQuery("SELECT type,count(_id) FROM remind WHERE dietitian_user_id = ? AND status = 0 GROUP BY type", selectionArgs); 
		    }
		    case REMIND: {
		    	qb.setTables("remind");
		    	qb.setProjectionMap(sRemindsProjectionMap);
		    	break;
		    }
		    case CHINA_PROVINCE: {
		    	qb.setTables("china_province");
		    	qb.setProjectionMap(sChinaProvinceProjectionMap);
		    	break;
		    }
		    case CHINA_CITY: {
		    	qb.setTables("china_city");
		    	qb.setProjectionMap(sChinaCityProjectionMap);
		    	break;
		    }
		    case CHINA_AREA: {
		    	qb.setTables("china_area");
		    	qb.setProjectionMap(sChinaAreaProjectionMap);
		    	break;
		    }
		    case CHINA_TOWN: {
		    	qb.setTables("china_town");
		    	qb.setProjectionMap(sChinaTownProjectionMap);
		    	break;
		    }
		    case SELLER_MSG: {
		    	qb.setTables("seller_msg");
		    	qb.setProjectionMap(sSellerMsgsProjectionMap);
		    	break;
		    }
		    case WECHAT_LOG: {
		    	qb.setTables("wechat");
		    	qb.setProjectionMap(sWechatProjectMap);
		    	break;
		    }
		    case WECHAT_WEB_GROUP_LOG_BY_TO_MEMBER: {
		    	// Rows are grouped by the smaller and the larger of the two member ids, so both
		    	// directions of a conversation share one key (3 to 5 and 5 to 3 both give 3, 5). The join keeps only
		    	// the row with the highest _id per key. No projection map is set, so requested
		    	// columns are passed through as given.
		    	qb.setTables("wechat_web_group JOIN (select max(_id) as id1, web_group_member_id + web_group_to_member_id as id2 from wechat_web_group group by min(web_group_member_id, web_group_to_member_id), max(web_group_member_id, web_group_to_member_id)) as wechat_web_group1  on (wechat_web_group._id = wechat_web_group1.id1)");
		    	break;
		    }
		    case WECHAT_WEB_GROUP_LOG_BY_GROUP: {
		    	// Keeps only the row with the highest _id for each web_group_group_id, which gives
		    	// one latest row per group. No projection map is set, so requested columns are
		    	// passed through as given.
		    	qb.setTables("wechat_web_group JOIN (select max(_id) as id1 from wechat_web_group group by web_group_group_id) as wechat_web_group1  on (wechat_web_group._id = wechat_web_group1.id1)");
		    	break;
		    }
		    case WECHAT_LOG_BY_USER: {
		    	// Same pattern per wechat_user_number: the join keeps each user's highest-_id row,
		    	// so the cursor has one latest message per user.
		    	qb.setTables("wechat JOIN (select max(_id) as id1 from wechat group by wechat_user_number) as wechat1 on (wechat._id = wechat1.id1)");
		    	break;
		    }
		    case PROD_GROUP_BY_IMTO: {
		    	// Returns each distinct imto_ssname found in contact once, ignoring the caller's
		    	// selection and sort order.
		    	final String sql = "SELECT imto_ssname FROM contact GROUP BY imto_ssname"; 
		    	Cursor c = db.rawQuery(sql, null);
		    	return c; 
		    }
		    case WEB_GROUP: {
		    	qb.setTables("web_group");
		    	qb.setProjectionMap(sWebGroupProjectMap);
		    	break;
		    }
		    case INVENTORY_CODES: {
		    	qb.setTables("inventory_codes");
		    	qb.setProjectionMap(sInventoryCodesProjectMap);
		    	break;
		    }
		    case GROUP_MEMBER: {
		    	qb.setTables("group_member");
		    	qb.setProjectionMap(sGroupMemberProjectMap);
		    	break;
		    }
		    case ORDERS: {
		    	qb.setTables("orders");
		    	qb.setProjectionMap(sOrdersProjectMap);
		    	if (TextUtils.isEmpty(sortOrder)) {
	    			// When the caller gives no sort order, orders are listed newest create_date
	    			// first.
	    			sortOrder = "create_date COLLATE LOCALIZED DESC";
	    		}
		    	break;
		    }
		    case WECHAT_WEB_GROUP_LOG: {
		    	qb.setTables("wechat_web_group");
		    	qb.setProjectionMap(sWechatWebGroupProjectMap);
		    	break;
		    }
		    case COIN_LOG: {
		    	qb.setTables("coin");
		    	qb.setProjectionMap(sCoinLogProjectMap);
		    	break;
		    }
		    case NOTICES: {
		    	qb.setTables("notices");
		    	qb.setProjectionMap(sNoticesProjectMap);
		    	break;
		    }
		    case COMMUNICATION: {
		    	qb.setTables("communication");
		    	qb.setProjectionMap(sCommunicationProjectMap);
		    	break;
		    }
        }
		Log.d(TAG,"selection" + selection);
		Log.d(TAG,"sortOrder" + sortOrder);
		// The caller's selection, args and sort order are applied to whatever tables and
		// projection map the switch set up.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, 
				sortOrder);
		if(c != null) {
			// Registering the request URI means a notifyChange on it, or on a descendant such as
			// the id-appended URIs that writes send, tells the cursor's observers to reload.
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}
		Log.d(TAG,"c.getcount()"+c.getCount());
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
        // Opens this thread's transaction or joins the one already running. When called from
        // bulkInsert, the endTransaction(false) below leaves the batch transaction open for its
        // owner.
        Uri insertedUri;
        // Wrap the whole thing in a transaction
        final ContactsTransaction transaction = startTransaction(false);
        try {
            insertedUri = insertInTransaction(uri, values);
            if (insertedUri != null) {
                transaction.markDirty();
            }
            // For a standalone call, markSuccessful(false) followed by endTransaction(false)
            // commits here; for a nested call, the commit waits for the batch owner.
            transaction.markSuccessful(false);
        } finally {
            endTransaction(false);
        }
		return insertedUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
        int delCount = 0;
        // Uses the same transaction pattern as insert; the transaction is marked dirty only when
        // rows were removed.
        final ContactsTransaction transaction = startTransaction(false);
        try {
            delCount = deleteInTransaction(uri, selection, selectionArgs);
            if (delCount > 0) {
                transaction.markDirty();
            }
            transaction.markSuccessful(false);
        } finally {
            endTransaction(false);
        }
		return delCount;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
        int updateCount = 0;
        // Uses the same transaction pattern as insert; the transaction is marked dirty only when
        // the count is positive.
        final ContactsTransaction transaction = startTransaction(false);
        try {
            updateCount = updateInTransaction(uri, values, selection,
                    selectionArgs);
            if (updateCount > 0) {
                transaction.markDirty();
            }
            transaction.markSuccessful(false);
        } finally {
            endTransaction(false);
        }
        return updateCount;
	}
	
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // One batch transaction covers every row, and each insert call joins it. An exception from
        // any row skips markSuccessful and goes straight to endTransaction(true).
        final ContactsTransaction transaction = startTransaction(true);
        int numValues = values.length;
        try {
            int opCount = 0;
            for (int i = 0; i < numValues; i++) {
                // Each row goes through the public insert, so contact rows that set name or number
                // still mark their ids stale.
                insert(uri, values[i]);
                if (++opCount >= BULK_INSERTS_PER_YIELD_POINT) {
                    opCount = 0;
                    try {
                        yield(transaction);
                    } catch (RuntimeException re) {
                        // A failed yield is recorded on the transaction before the exception is
                        // rethrown.
                        transaction.markYieldFailed();
                        throw re;
                    }
                }
            }
            transaction.markSuccessful(true);
            // Returns the input length, which is only reached after every row has been inserted.
            return numValues;
        } finally {
            endTransaction(true);
        }
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        int ypCount = 0;
        int opCount = 0;
        Log.d(TAG,"applyBatch");
        // Operations run in order inside one batch transaction, and each receives the earlier
        // results so that back-references can resolve.
        final ContactsTransaction transaction = startTransaction(true);
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                if (++opCount >= MAX_OPERATIONS_PER_YIELD_POINT) {
                    throw new OperationApplicationException(
                            "Too many content provider operations between yield points. "
                                    + "The maximum number of operations per yield point is "
                                    + MAX_OPERATIONS_PER_YIELD_POINT
                            , ypCount);
                }
                final ContentProviderOperation operation = operations.get(i);
                // The first operation never yields, since nothing has run before it. A later
                // yield-allowed operation resets the counter whether or not the lock was actually
                // released.
                if (i > 0 && operation.isYieldAllowed()) {
                    opCount = 0;
                    boolean yielded = false;
                    try {
                        yielded = yield(transaction);
                    } catch (RuntimeException re) {
                        transaction.markYieldFailed();
                        throw re;
                    }
                    if (yielded) {
                        // Only real yields are counted; ypCount is passed along with the
                        // too-many-operations exception.
                        ypCount++;
                    }
                }
                // apply calls back into this provider's insert, update, delete or query, which
                // join the batch transaction running on this thread.
                results[i] = operation.apply(this, results, i);
            }
            transaction.markSuccessful(true);
            return results;
        } finally {
            endTransaction(true);
        }

    }
    
    /**
     * This method should be called by any overriding version of applyBatch or
     * bulkInsert. These methods should be sure to not make more than
     * {@link #MAX_OPERATIONS_PER_YIELD_POINT} operations or insert more than
     * {@link #BULK_INSERTS_PER_YIELD_POINT} rows between calls to this method.
     *
     * @param transaction the current transaction. If the yield is successful
     *            this transaction will be yielded (which closes it and opens a
     *            new one). The DB lock will also be yielded. If the transaction
     *            is not yielded, the DB lock will be held until the current
     *            yield point is passed.
     * @return true if the yield was successful
     */
    protected boolean yield(ContactsTransaction transaction) {
        // Returns false without yielding when no database was registered under the tag, as happens
        // when mDbHelper was null in startTransaction.
        final SQLiteDatabase db = transaction.getDbForTag(CONTACTS_DB_TAG);
        return db != null && db.yieldIfContendedSafely(SLEEP_AFTER_YIELD_DELAY);
    }

    /** The tag corresponding to the database used for contact tables. */
    static final String CONTACTS_DB_TAG = "contacts";
    /**
     * Start a new transaction, or return the one already running on this thread.
     * @param callerIsBatch true if the operation is requested by applyBatch or bulkInsert
     */
    private ContactsTransaction startTransaction(boolean callerIsBatch) {
        // Only the first call on a thread creates a transaction, so its callerIsBatch fixes
        // whether the transaction counts as a batch; nested calls get that same object back.
        ContactsTransaction transaction = mTransactionHolder.get();
        if (transaction == null) {
            transaction = new ContactsTransaction(callerIsBatch);
            if (mDbHelper != null) {
                // Registers the writable database under CONTACTS_DB_TAG and passes this provider
                // as the listener, which ties onCommit to the commit of this transaction.
                transaction.startTransactionForDb(
                        mDbHelper.getWritableDatabase(), CONTACTS_DB_TAG,
                        this);
               
            }
            // Stored even when there is no helper, so later calls on this thread still find and
            // reuse it.
            mTransactionHolder.set(transaction);
        }
        return transaction;
    }

    private void endTransaction(boolean callerIsBatch) {
        ContactsTransaction transaction = mTransactionHolder.get();
        if (transaction != null) {
            // A non-batch caller nested inside a batch does nothing here. Only the batch owner, or
            // any caller of a non-batch transaction, finishes it.
            if (!transaction.isBatch() || callerIsBatch) {
                try {
                    transaction.isDirty();
                    transaction.finish(callerIsBatch);
                } finally {
                    // Cleared in finally, so a finish that throws still leaves the thread able to
                    // start a fresh transaction.
                    mTransactionHolder.set(null);
                }
            }
        }
    }
	  // TransactionListener interface
    
    @Override
    public void onBegin() {
    }

    @Override
    public void onCommit() {
    	// Runs the search index update from the commit callback, so the stale ids from this
    	// transaction's writes are handed on.
    	Log.d(TAG,"onCommit");
        updateSearchIndexInTransaction();
    }

    @Override
    public void onRollback() {
    }
    
    private void updateSearchIndexInTransaction() {     
	      // These are the ids collected by the contact insert and update branches, which may come
	      // from any thread.
	      Set<Long> staleContacts = mContactTransactionContext.getStaleSearchIndexContactIds();
	      // mSearchIndexManager is assigned on the worker thread by BACKGROUND_TASK_INITIALIZE. Until
	      // then the stale ids stay collected and are indexed at a later commit.
	      if (!staleContacts.isEmpty() && mSearchIndexManager != null) {
	      	mSearchIndexManager.updateIndexContacts(staleContacts);
	      }
    }

    /**
     * Checks whether the given query contains a single word only. The query words are split using
     * the following regex: {@link #QUERY_TOKENIZER_REGEX}.
     */
    private boolean isSingleWordQuery(String query) {
        // With limit 0, trailing empty strings are dropped but a leading one stays. " ann" gives
        // "" and "ann", so one real word counts and the result is true; "ann lee" counts two, so
        // the result is false.
        String[] words = query.split(QUERY_TOKENIZER_REGEX, 0);
        int realWordCount = 0;
        for (String word : words) {
            if (!"".equals(word)) {
                realWordCount++;
            }
        }
        return (realWordCount == 1);
    }
    

	public boolean containsSearchableColumns(ContentValues values) {
	    // Only the name and number keys count. Updates to other contact columns leave the search
	    // index alone.
	    return values.containsKey("number") || values.containsKey("name");
	}
	
	/**
	 * Runs on the worker thread and gives the manager this provider and the splitter built in
	 * initialize.
	 */
	private void initForDefaultLocale() {
        // Search index
        mSearchIndexManager = new SearchIndexManager(this, mNameSplitter);
	}

    protected void performBackgroundTask(int task, Object arg) {
        // Any code other than BACKGROUND_TASK_INITIALIZE is ignored.
        switch (task) {
            case BACKGROUND_TASK_INITIALIZE: {
                initForDefaultLocale();
                break;
            }
        }
    }
    
    
    /**
     * Builds the FROM clause for the filter path. contact is joined either to an empty subquery or
     * to the search_index match, then the contact projection map is applied.
     */
    private void setTablesAndProjectionMapForContactsWithSnippet(SQLiteQueryBuilder qb, Uri uri,
            String[] projection, String filterParam, boolean deferSnippetingRequested) {
        StringBuilder sb = new StringBuilder();
        sb.append("contact");

        if (filterParam != null) {
            // Trimming first means a filter of spaces counts as empty.
            filterParam = filterParam.trim();
        }

        if (TextUtils.isEmpty(filterParam)) {
            // WHERE 0 makes the subquery return no rows, so the inner join gives an empty cursor
            // for a blank filter.
            sb.append(" JOIN (SELECT NULL AS snippet WHERE 0)");
        } else {
            appendSearchIndexJoin(sb, uri, projection, filterParam, deferSnippetingRequested);
        }

        qb.setTables(sb.toString());
        qb.setProjectionMap(sContactsProjectionMap);
    }
    
    /**
     * Finds a parameter in the raw encoded query and decodes only its value. Returns null if there
     * is no query, if the name is missing, or if the name ends the query without an '='.
     */
    static String getQueryParameter(Uri uri, String parameter) {
        String query = uri.getEncodedQuery();
        if (query == null) {
            return null;
        }

        int queryLength = query.length();
        int parameterLength = parameter.length();

        int index = 0;
        while (true) {
            // getEncodedQuery excludes the '?', so a match at index 0 needs no check of the
            // character before it.
            index = query.indexOf(parameter, index);
            if (index == -1) {
                return null;
            }

            if (index > 0) {
                char prevChar = query.charAt(index - 1);
                // In "a=1&steps=15&eps=2", searching for "eps" first hits index 6 inside "steps".
                // The character before it is 't', so the search resumes at 9 and then finds index
                // 13, which follows an '&'.
                if (prevChar != '?' && prevChar != '&') {
                    // With "steps=15", we would have matched the "eps"
                    index += parameterLength;
                    continue;
                }
            }

            index += parameterLength;
            if (queryLength == index) {
                return null;
            }

            // After "eps" at 13, index 16 holds '='; the value starts at 17 and gives "2". If the
            // next character is not '=' (the name is only a prefix of a longer one), the loop
            // searches again from there.
            if (query.charAt(index) == '=') {
                index++;
                break;
            }
        }

        // The value runs to the next '&', or to the end of the query if there is none.
        int ampIndex = query.indexOf('&', index);
        String value;
        if (ampIndex == -1) {
            value = query.substring(index);
        } else {
            value = query.substring(index, ampIndex);
        }

        // Decoding happens after splitting, so an encoded '&' inside a value does not cut it
        // short.
        return Uri.decode(value);
    }
    
    /**
     * Appends a JOIN on the FTS search_index table that matches the given query.
     */
    public void appendSearchIndexJoin(
            StringBuilder sb, String rawQuery, boolean snippetNeeded,
            String startMatch, String endMatch, String ellipsis, int maxTokens,
            boolean deferSnippeting) {
        // Appends " JOIN (SELECT contact_id AS snippet_contact_id FROM search_index WHERE
        // search_index MATCH '...') ON (_id=snippet_contact_id)", so only contacts with an index
        // row matching the text remain. Text that Utils.isPhoneNumber accepts also gets a prefix
        // match on its normalized digits.
        boolean isPhoneNumber = Utils.isPhoneNumber(rawQuery);
        String phoneNumber = isPhoneNumber ? Utils.normalizeNumber(rawQuery) : null;

        sb.append(" JOIN (SELECT contact_id AS snippet_contact_id");

        sb.append(" FROM search_index");

        sb.append(" WHERE ");
        sb.append("search_index MATCH '");
        if (isPhoneNumber) {
            // Append the phone number as a prefix query
            String commonCriteria = " OR number:" + phoneNumber + "*";
            
            sb.append(SearchIndexManager.getFtsMatchQuery(
                    rawQuery, SearchIndexManager.FtsQueryBuilder
                            .getDigitsQueryBuilder(commonCriteria)));
        } else {
            // Text that is not a phone number gets a match built by SearchIndexManager with its
            // name-normalizing builder.
            sb.append(SearchIndexManager.getFtsMatchQuery(
                    rawQuery, SearchIndexManager.FtsQueryBuilder.SCOPED_NAME_NORMALIZING));
        }
        sb.append("')");

        // Ties each matched index row back to its contact by id, so the join removes contacts with
        // no matching index row.
        sb.append(" ON (_id=snippet_contact_id)");
        Log.d("devlog","filter"+ sb.toString());
    }

    /**
     * Passes on only the builder and the filter text; the snippet options are fixed to false, null
     * and 0, and deferSnippeting is always passed as false.
     */
    private void appendSearchIndexJoin(StringBuilder sb, Uri uri, String[] projection,
            String filterParam, boolean deferSnippeting) {
    	appendSearchIndexJoin(sb, filterParam, false, null, null, null, 0, false);
    }
}
