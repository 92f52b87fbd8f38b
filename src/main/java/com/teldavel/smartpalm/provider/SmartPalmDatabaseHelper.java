/*
 * Defines the schema of the app's local SQLite database "smartpalm.db" and the helper that creates
 * and migrates it. Nested interfaces give each table's column names, flag values and content URIs
 * under one authority, and `Tables` gives the table names plus prebuilt join strings that keep
 * only the newest row per key. `onCreate` builds every table at the current version and then the
 * full-text search index. `onUpgrade` either rebuilds everything for very old versions or runs the
 * per-version steps in order, each step raising the version by one. `getInstance` hands out one
 * shared helper, and `createNameSplitter` builds a name parser from string resources.
 */
package com.teldavel.smartpalm.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.utils.NameSpliter;

import java.util.Locale;

/**
 * As a `SQLiteOpenHelper`, the database file is only opened when a caller first asks for a
 * readable or writable database. That first open is what triggers `onCreate` (no file yet) or
 * `onUpgrade` (stored version lower than `DATABASE_VERSION`).
 */
public class SmartPalmDatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = "SmartPalmDatabaseHelper";
	/**
	 * Raising this number makes the framework call `onUpgrade` on existing databases. `onUpgrade`
	 * only has steps up to 21, so any new version needs a matching step there and the same change
	 * in `onCreate`.
	 */
	private static final int DATABASE_VERSION = 21;

	public static final Uri AUTHORITY_URI = Uri
			.parse("content://com.teldavel.smartpalm");

	/**
	 * Column names of the FTS search table built in `createSearchIndexTable`. They are plain
	 * strings with no `_ID`, because an FTS3 virtual table is not declared with one here.
	 */
	public static final class SearchIndexColumns {
		public static final String CONTACT_ID = "contact_id";

		public static final String NAME = "name";

		public static final String NUMBER = "number";

		public static final String CONTENT = "content";
	}

	/**
	 * SQL table names, and `FROM`-clause fragments that join a table with an aggregate of itself.
	 * Those fragments can be passed wherever a table name is expected.
	 */
	public interface Tables {
		public static final String DIETITIAN = "dietitian";
		public static final String CONTACT = "contact";
		public static final String MMS = "mms";
		/**
		 * The table is named "call", while `CallLogColumns.CONTENT_URI` uses the path segment
		 * "call_log". The two strings are independent of each other.
		 */
		public static final String CALL_LOG = "call";
		public static final String REMIND = "remind";
		public static final String CHINA_PROVINCE = "china_province";
		public static final String CHINA_CITY = "china_city";
		public static final String CHINA_AREA = "china_area";
		public static final String CHINA_TOWN = "china_town";
		public static final String SELLER_MSG = "seller_msg";
		public static final String WECHAT_LOG = "wechat";
		/**
		 * Created as an FTS3 virtual table by `createSearchIndexTable`, not by a plain `CREATE
		 * TABLE` in `onCreate`.
		 */
		public static final String SEARCH_INDEX = "search_index";
		/**
		 * The subquery keeps `max(_id)` for each `wechat_user_number`, and the join keeps only
		 * that row. `_id` is `AUTOINCREMENT`, so this is the most recently inserted message per
		 * user number. For example, rows 3 and 7 for number A and row 5 for number B yield rows 7
		 * and 5. Rows whose number is `NULL` fall into one group together.
		 */
		public static final String WECHAT_LOG_BY_USER = WECHAT_LOG
				+ " JOIN (select max(_id) as id1 from " + WECHAT_LOG
				+ " group by " + WeChatColumns.WECHAT_USER_NUMBER
				+ ") as wechat1 on (" + Tables.WECHAT_LOG + "._id = wechat1.id1)";
		/**
		 * In this class the name is only used in `DROP` statements, in `onUpgrade` and in
		 * `upgradeToVersion17`, so an older database's table of this name is removed. `onCreate`
		 * never creates it.
		 */
		public static final String EXCHANGE_LOG = "exchange";
		public static final String ORDERS = "orders";
		public static final String COIN_LOG = "coin";
		public static final String WECHAT_WEB_GROUP_LOG = "wechat_web_group";
		public static final String WEB_GROUP = "web_group";
		public static final String GROUP_MEMBER = "group_member";
		/**
		 * Groups by the unordered pair (smaller id, larger id) of member_id and to_member_id, so
		 * both directions of one exchange share a key. For example, 12 → 30 and 30 → 12 both give
		 * (12, 30) and collapse to the single newest row. The sum is still selected as id2.
		 */
		public static final String WECHAT_WEB_GROUP_LOG_BY_TO_MEMBER = WECHAT_WEB_GROUP_LOG
				+ " JOIN (select max(_id) as id1, "
				+ WeChatWebGroupColumns.WEB_GROUP_MEMBER_ID + " + "
				+ WeChatWebGroupColumns.WEB_GROUP_TO_MEMBER_ID + " as id2"
				+ " from " + WECHAT_WEB_GROUP_LOG + " group by min("
				+ WeChatWebGroupColumns.WEB_GROUP_MEMBER_ID + ", "
				+ WeChatWebGroupColumns.WEB_GROUP_TO_MEMBER_ID + "), max("
				+ WeChatWebGroupColumns.WEB_GROUP_MEMBER_ID + ", "
				+ WeChatWebGroupColumns.WEB_GROUP_TO_MEMBER_ID + ")"
				+ ") as wechat_web_group1  on (" + Tables.WECHAT_WEB_GROUP_LOG
				+ "._id = wechat_web_group1.id1)";

		/**
		 * Same newest-row join as `WECHAT_LOG_BY_USER`, but keyed by `web_group_group_id`. Each
		 * group id yields the row with its highest `_id`, and rows with a `NULL` group id form one
		 * group.
		 */
		public static final String WECHAT_WEB_GROUP_LOG_BY_GROUP = WECHAT_WEB_GROUP_LOG
				+ " JOIN (select max(_id) as id1 from "
				+ WECHAT_WEB_GROUP_LOG
				+ " group by "
				+ WeChatWebGroupColumns.WEB_GROUP_GROUP_ID
				+ ") as wechat_web_group1  on ("
				+ Tables.WECHAT_WEB_GROUP_LOG
				+ "._id = wechat_web_group1.id1)";
		
		public static final String NOTICES = "notices";
		
		public static final String INVENTORY_CODES = "inventory_codes";
		
		public static final String COMMUNICATION = "communication";
	}

	/**
	 * Columns of the dietitian table. `_ID` comes from `BaseColumns` and is the table's
	 * autoincrement primary key.
	 */
	public interface DietitianColumns extends BaseColumns {
		public static final String LOGIN_ID = "login_id";
		public static final String PASSWORD = "password";
		public static final String USER_NAME = "user_name";
		public static final String DIETITIAN_ID = "dietitian_id";
		public static final String AVATAR = "avatar";
		public static final String PERSON_ID = "person_id";
		public static final String SAVE_PSW = "save_psw";
		public static final String NEXT_UPDATE = "next_update";
		public static final String LAST_LOGIN = "last_login";
		public static final String POST_TAB = "post_tab";
		/**
		 * Added to old databases by `upgradeToVersion21`, and declared `NOT NULL` with default 0
		 * in both paths. Existing and new rows therefore start as `NOT_EMCHAT_USER` unless a value
		 * is written.
		 */
		public static final String EMCHAT_USER = "emchat_user";

		/**
		 * The two values stored in `EMCHAT_USER`. The schema default of '0' equals
		 * `NOT_EMCHAT_USER`.
		 */
		public static final int IS_EMCHAT_USER = 1;
		public static final int NOT_EMCHAT_USER = 0;
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, "dietitian");
	}

	/**
	 * Columns of the contact table. Several string values differ from their constant names
	 * (`TOTAL_CODE` is "cons_totalcode", `SOUCES` is "cons_souces"). The SQL always uses the
	 * string, so only the string must stay stable across versions.
	 */
	public interface ContactColumns extends BaseColumns {

		public static final String NAME = "name";
		public static final String NUMBER = "number";
		public static final String INTEGRAL = "integral";
		public static final String ON_INTEGRAL = "on_integral";
		public static final String TOTAL_CODE = "cons_totalcode";
		public static final String AVATAR = "avatar";
		public static final String AVATAR_URL = "avatar_url";
		public static final String LEVEL = "level";
		public static final String STATE = "state";
		/**
		 * Declared `INTEGER DEFAULT '-1' NOT NULL`, so a contact inserted without this value gets
		 * -1. With `INTEGER` affinity, SQLite stores the quoted default as the number -1.
		 */
		public static final String SERVER_ID = "server_id";
		public static final String DELIVERS_ADDRESS = "delivers_address";
		public static final String FIRST_DATE = "cons_firtdate";
		public static final String SALE_DATE = "cons_rsalesdate";
		public static final String NEXT_SALE_DATE = "cons_nextsalesdate";
		public static final String SOUCES = "cons_souces";
		public static final String BIND_DATE = "bind_date";
		public static final String REGISTER_DATE = "register_date";
		/**
		 * The stored column name is the literal "adress". Changing the string would make queries
		 * miss the existing column, because no upgrade step renames it.
		 */
		public static final String ADDRESS = "adress";
		public static final String PROVINCE_NAME = "province_name";
		public static final String CITY_NAME = "city_name";
		public static final String AREA_NAME = "area_name";
		public static final String TOWN_NAME = "town_name";
		public static final String BIRTHDAY = "birthday";
		public static final String PROVINCE_ID = "province_id";
		public static final String CITY_ID = "city_id";
		public static final String AREA_ID = "area_id";
		public static final String TOWN_ID = "town_id";
		/**
		 * Declared `NOT NULL` with default 0, so new contacts start at `SYNC_NO` unless the insert
		 * sets `SYNC_SUCESS`.
		 */
		public static final String SYNC_STATE = "sync_state";
		public static final String DESCRIBE = "describe";
		public static final String JBLM_ID = "jblm_id";
		public static final String SERVICE_STATUS = "service_status";
		public static final String BACK_REASON = "back_reason";
		public static final String PRODUCT_NAME = "product_name";
		public static final String IMTO_NAME = "imto_name";
		public static final String IMTO_SSNAME = "imto_ssname";
		public static final String INTR_NUMBER = "cons_intrcode";

		/**
		 * Values stored in `SYNC_STATE`. The names are used here as they stand.
		 */
		public static final int SYNC_NO = 0;
		public static final int SYNC_SUCESS = 1;
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, "contact");
		public static final Uri CONTENT_FILTER_URI = Uri.withAppendedPath(
				AUTHORITY_URI, "contacts/filter");
		public static final Uri CONTACTS_COUNT_GROUP_BY_LEVEL = Uri
				.withAppendedPath(AUTHORITY_URI, "contacts/count_group_by_level");
		public static final Uri PROD_IMTO_SSNAME = Uri.withAppendedPath(
				AUTHORITY_URI, "contacts/imto_ssname");
	}

	/**
	 * Columns of the orders table. Unlike most tables here, `PRODUCTS` and `ORDER_LOGS` are single
	 * `TEXT` columns, so any structure inside them is up to the code that writes them.
	 */
	public interface OrderColumns extends BaseColumns {
		public static final String ORDER_ID = "order_id";
		public static final String ORDER_NO = "order_no";
		public static final String CONTACT_NAME = "contact_name";
		public static final String CONTACT_NUMBER = "contact_number";
		public static final String DIETITIAN_USER_ID = "dietitian_user_id";
		public static final String ORDER_DATE = "order_date";
		public static final String CREATE_DATE = "create_date";
		public static final String INTEGRAL_DATE = "integral_date";
		public static final String ORDER_STATUS = "order_status";
		public static final String ORDER_STATUS_STRING = "order_status_string";
		public static final String CONSIGNEE_INFO = "consignee_info";
		public static final String PAYMENT_METHOD = "payment_method";
		public static final String ORDER_ISREAD = "order_isread";
		public static final String PRODUCTS = "products";
		public static final String ORDER_LOGS = "order_logs";
		/**
		 * Unlike the contact, message, call and coin tables, orders declare this column with
		 * default '1'. A new order row therefore starts at `SYNC_SUCESS`, not `SYNC_NO`, unless
		 * the insert sets it.
		 */
		public static final String SYNC_STATE = "sync_state";
		public static final int SYNC_NO = 0;
		public static final int SYNC_SUCESS = 1;
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, "orders");

	}

	/**
	 * Columns of the mms table. `DIETITIAN_LOGIN_ID` is `TEXT`, while `CONTACT_ID` is `INTEGER`.
	 */
	public interface MmsColumns extends BaseColumns {

		public static final String DIETITIAN_LOGIN_ID = "dietitian_login_id";
		public static final String NAME = "name";
		public static final String NUMBER = "number";
		public static final String CONTENT = "content";
		public static final String STATUS = "status";
		public static final String DATE = "date";
		public static final String SYNC_STATE = "sync_state";
		public static final String CONTACT_ID = "contact_id";

		public static final int SYNC_NO = 0;
		public static final int SYNC_SUCESS = 1;
		/**
		 * Raw `ORDER BY` text using the column name "date", so the newest message comes first when
		 * dates are stored as increasing integers.
		 */
		public static final String DEFAULT_SORT_ORDER = "date DESC";

		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, "mms");

		public static final Uri MMS_COUNT_BY_LAST_DATE = Uri.withAppendedPath(
				AUTHORITY_URI, "mms/mms_count_by_last_date");

		public static final Uri MMS_COUNT_BY_NUMBER = Uri.withAppendedPath(
				AUTHORITY_URI, "mms/mms_count_by_number");
	}

	/**
	 * Columns of the call table. `DURATION` is stored as `TEXT`, so sorting or comparing it in SQL
	 * compares strings, not numbers.
	 */
	public interface CallLogColumns extends BaseColumns {

		public static final String DIETITIAN_LOGIN_ID = "dietitian_login_id";
		public static final String NAME = "name";
		public static final String NUMBER = "number";
		public static final String DURATION = "duration";
		public static final String DATE = "date";
		public static final String STATUS = "status";
		public static final String SYNC_STATE = "sync_state";
		public static final String CONTACT_ID = "contact_id";

		public static final int SYNC_NO = 0;
		public static final int SYNC_SUCESS = 1;
		/**
		 * Same newest-first order as the mms table, on the call table's own date column.
		 */
		public static final String DEFAULT_SORT_ORDER = "date DESC";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, "call_log");

		public static final Uri CALL_LOG_COUNT_BY_LAST_DATE = Uri
				.withAppendedPath(AUTHORITY_URI,
						"call_log/call_log_count_by_last_date");

		public static final Uri CALL_LOG_COUNT_BY_NUMBER = Uri
				.withAppendedPath(AUTHORITY_URI,
						"call_log/call_log_count_by_number");
	}

	/**
	 * Columns of the remind table. In this table `CONTACT_ID` is `TEXT`, not `INTEGER` as in mms
	 * and call.
	 */
	public interface RemindColumns extends BaseColumns {
		public static final String DIETITIAN_USER_ID = "dietitian_user_id";
		public static final String NAME = "name";
		public static final String NUMBER = "number";
		public static final String CONTENT = "content";
		public static final String STATUS = "status";
		public static final String DATE = "date";
		/**
		 * The stored column is "state", not "sync_state" as in other tables. It is also declared
		 * without a default or `NOT NULL`, so a remind inserted without it has `NULL` here, which
		 * matches neither `SYNC_NO` nor `SYNC_SUCESS`.
		 */
		public static final String SYNC_STATE = "state";
		public static final String CONTACT_ID = "contact_id";

		public static final String PSID = "psid";
		/**
		 * The stored column is "type". `REMIND_COUNT_BY_TYPE` names a URI path and is not a
		 * column.
		 */
		public static final String REMIND_TYPE = "type";
		public static final int SYNC_NO = 0;
		public static final int SYNC_SUCESS = 1;
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, "remind");
		public static final Uri REMIND_COUNT_BY_TYPE = Uri.withAppendedPath(
				AUTHORITY_URI, "remind/count_by_type");
	}

	/**
	 * Province rows store `PROVINCE_ID` as `TEXT` and `JBLM_PROVINCE_ID` as `INTEGER`. The city,
	 * area and town tables below follow the same pattern, each also holding the parent's id as
	 * `TEXT`.
	 */
	public interface ChinaProvinceColumns extends BaseColumns {
		public static final String PROVINCE_ID = "province_id";
		public static final String PROVINCE_NAME = "province_name";
		public static final String JBLM_PROVINCE_ID = "jblm_province_id";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, "china_province");
	}

	/**
	 * `PROVINCE_ID` in this table is `TEXT`, matching the type of the same-named column in the
	 * province table.
	 */
	public interface ChinaCityColumns extends BaseColumns {

		public static final String CITY_ID = "city_id";
		public static final String CITY_NAME = "city_name";
		public static final String PROVINCE_ID = "province_id";
		public static final String JBLM_CITY_ID = "jblm_city_id";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, "china_city");
	}

	/**
	 * `CITY_ID` here is `TEXT`, matching the city table's `CITY_ID` type.
	 */
	public interface ChinaAreaColumns extends BaseColumns {
		public static final String AREA_ID = "area_id";
		public static final String AREA_NAME = "area_name";
		public static final String CITY_ID = "city_id";
		public static final String JBLM_AREA_ID = "jblm_area_id";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, "china_area");
	}

	/**
	 * `AREA_ID` here is `TEXT`, matching the area table's `AREA_ID` type.
	 */
	public interface ChinaTownColumns extends BaseColumns {
		public static final String TOWN_ID = "town_id";
		public static final String TOWN_NAME = "town_name";
		public static final String AREA_ID = "area_id";
		public static final String JBLM_TOWN_ID = "jblm_town_id";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, "china_town");
	}

	/**
	 * Columns of the `seller_msg` table. `NEW_MSG` and `CREATE_TIME` are stored as `INTEGER`.
	 */
	public interface SellerMsgColumns extends BaseColumns {
		public static final String MSG_ID = "msg_id";
		public static final String TITLE = "title";
		public static final String PROFILE = "profile";
		public static final String CREATE_TIME = "create_time";
		public static final String LINK = "link";
		public static final String NEW_MSG = "new_msg";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, "seller_msg");
	}

	/**
	 * Columns of the wechat table. `CONTENT_URI_BY_USER` pairs with `Tables.WECHAT_LOG_BY_USER` by
	 * name, giving one newest row per user number.
	 */
	public interface WeChatColumns extends BaseColumns {
		public static final String WECHAT_OPENID = "wechat_openid";
		public static final String WECHAT_USER_NAME = "wechat_user_name";
		public static final String WECHAT_USER_NUMBER = "wechat_user_number";
		/**
		 * The stored name is the literal "wechat_dietitain_login_id". Changing the string would
		 * miss the existing column in installed databases.
		 */
		public static final String WECHAT_DIETITIAN_LOGIN_ID = "wechat_dietitain_login_id";
		public static final String WECHAT_TYPE = "wechat_type";
		public static final String WECHAT_CONTENT_TYPE = "wechat_content_type";
		public static final String WECHAT_CONTENT = "wechat_content";
		public static final String WECHAT_DATE = "wechat_date";
		public static final String WECHAT_STATUS = "wechat_status";
		public static final String WECHAT_DURAION = "wechat_duration";
		public static final String WECHAT_LOCAL_CONTENT = "wechat_local_content";
		public static final String WECHAT_THUMNAIL = "wechat_thumnail";
		public static final String WECHAT_ISREAD = "wechat_is_read";

		/**
		 * Direction and read-state values. `MSG_COME` and `MSG_TO` are 0 and 1, and `READ` and
		 * `UNREAD` are 1 and 0, so the two pairs run in opposite order.
		 */
		public static final int MSG_COME = 0;
		public static final int MSG_TO = 1;
		public static final int READ = 1;
		public static final int UNREAD = 0;

		/**
		 * Content types for this table are strings stored in the `TEXT` column
		 * `wechat_content_type`. In `WeChatWebGroupColumns`, the same three kinds are integers 0
		 * to 2.
		 */
		public static final String TEXT_MSG = "text";
		public static final String VOICE_MSG = "voice";
		public static final String IMAGE_MSG = "image";

		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, "wechat");
		public static final Uri CONTENT_URI_BY_USER = Uri.withAppendedPath(
				AUTHORITY_URI, "wechat/by_user");
	}

	/**
	 * None of these names is a column of any table created in this class. They are plain string
	 * keys.
	 */
	public static interface SearchSnippetColumns extends BaseColumns {
		public static final String SNIPPET = "snippet";
		public static final String DEFERRED_SNIPPETING_KEY = "deferred_snippeting";
		public static final String SNIPPET_ARGS_PARAM_KEY = "snippet_args";
	}

	/**
	 * Columns of the coin table. `COIN_GOLD` and `COIN_IS_SUCCESS` are stored as `TEXT`, so
	 * numeric or boolean meaning depends on the writer.
	 */
	public interface CoinLogColumns extends BaseColumns {
		public static final String MEMBER_NUMBER = "member_number";
		public static final String MEMBER_NAME = "member_name";
		public static final String BIRTHDAY = "birthday";
		/**
		 * Declared `TEXT UNIQUE`. Inserting a second row with the same coin code fails with a
		 * constraint error unless the insert uses a conflict strategy such as replace or ignore.
		 * Rows where the code is `NULL` do not collide with each other.
		 */
		public static final String COIN_CODE = "coin_code";
		public static final String COIN_GOLD = "coin_gold";
		public static final String COIN_DATE = "coin_date";
		public static final String COIN_IS_SUCCESS = "coin_is_success";
		public static final String COIN_MESSAGE = "coin_message";
		public static final String USER = "user";
		public static final String COMPANDY_ID = "compandy_id";
		public static final String ORDER_ID = "order_id";
		public static final String SYNC_STATE = "sync_state";
		public static final int SYNC_NO = 0;
		public static final int SYNC_SUCESS = 1;
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, "coin_log");
	}

	/**
	 * Columns of the `web_group` table. Its login-id column string equals
	 * `WeChatWebGroupColumns.WEB_GROUP_DIETITIAN_LOGIN_ID`, "web_group_dietitian_login_id".
	 */
	public interface WebGroupColumns extends BaseColumns {
		public static final String WEB_GROUP_DIETITIAN_LOGIN_ID = "web_group_dietitian_login_id";
		public static final String WEB_GROUP_ID = "web_group_id";
		public static final String WEB_GROUP_NAME = "web_group_name";
		public static final String WEB_GROUP_MASTER_ID = "web_group_master_id";
		public static final String WEB_GROUP_AVATAR = "web_group_avatar";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, "web_group");
	}

	/**
	 * Columns of the `wechat_web_group` table. `MEMBER_ID` and `TO_MEMBER_ID` are what
	 * `Tables.WECHAT_WEB_GROUP_LOG_BY_TO_MEMBER` pairs up. `GROUP_ID` is the key of
	 * `Tables.WECHAT_WEB_GROUP_LOG_BY_GROUP`.
	 */
	public interface WeChatWebGroupColumns extends BaseColumns {
		public static final String WEB_GROUP_DIETITIAN_LOGIN_ID = "web_group_dietitian_login_id";
		public static final String WEB_GROUP_MSG_ID = "web_group_msg_id";
		public static final String WEB_GROUP_GROUP_NAME = "web_group_group_name";
		public static final String WEB_GROUP_GROUP_MSG_TYPE = "web_group_group_msg_type";
		public static final String WEB_GROUP_GROUP_ID = "web_group_group_id";
		public static final String WEB_GROUP_MEMBER_ID = "web_group_member_id";
		public static final String WEB_GROUP_MEMBER_TYPE = "web_group_member_type";
		public static final String WEB_GROUP_MEMBER_NAME = "web_group_member_name";
		public static final String WEB_GROUP_MEMBER_AVATAR = "web_group_member_avatar";
		public static final String WEB_GROUP_TO_MEMBER_ID = "web_group_to_member_id";
		public static final String WEB_GROUP_TO_MEMBER_NAME = "web_group_to_member_name";
		public static final String WEB_GROUP_TO_MEMBER_AVATAR = "web_group_to_member_avatar";
		public static final String WEB_GROUP_MSG_CONTENT = "web_group_msg_content";
		public static final String WEB_GROUP_RECEIVE_TIMES = "web_group_receive_times";
		public static final String WEB_GROUP_IS_READ = "web_group_is_read";
		public static final String WEB_GROUP_AT_IS_READ = "web_group_at_is_read";
		public static final String WEB_GROUP_IS_CLEAR = "web_group_is_clear";
		public static final String WEB_GROUP_MEMBER_TYPE_NAME = "web_group_member_type_name";
		public static final String WEB_GROUP_CHAT_STATUS = "web_group_chat_status";

		/**
		 * Integer message kinds for the `INTEGER` column `web_group_group_msg_type`, unlike the
		 * string kinds in `WeChatColumns`.
		 */
		public static final int TEXT_MSG = 0;
		public static final int IMAGE_MSG = 1;
		public static final int VOICE_MSG = 2;
		public static final int READ = 1;
		public static final int UNREAD = 0;
		/**
		 * Values for `WEB_GROUP_IS_CLEAR`. That column is added with no default in
		 * `upgradeToVersion19`, so rows existing before that step read `NULL` there.
		 */
		public static final int CLEAR = 1;
		public static final int UNCLEAR = 0;

		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, "wechat_web_group");
		public static final Uri CONTENT_URI_BY_GROUP = Uri.withAppendedPath(
				AUTHORITY_URI, "wechat_web_group/by_group");
		public static final Uri CONTENT_URI_BY_TO_MEMBER = Uri.withAppendedPath(
				AUTHORITY_URI, "wechat_web_group/by_to_member");
	}

	/**
	 * Columns of the `group_member` table. `NICK_NAME` and `OPEN_ID` exist in `onCreate` but reach
	 * upgraded databases only through `upgradeToVersion19`.
	 */
	public interface GroupMemberColumns extends BaseColumns {
		public static final String GROUP_ID = "group_id";
		public static final String MEMBER_ID = "member_id";
		public static final String MEMBER_NAME = "member_name";
		public static final String NICK_NAME = "nick_name";
		public static final String ROLE_CODE = "role_code";
		public static final String ROLE = "role";
		public static final String AVATAR = "avatar";
		public static final String STATUS = "status";
		public static final String PRINCIPAL_ID = "principal_id";
		public static final String OPEN_ID = "open_id";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, "group_member");
	}

	/**
	 * Columns of the notices table. `NOTICE_TYPE` is stored as `TEXT` and `NOTICE_IS_READ` holds
	 * `READ` or `UNREAD`.
	 */
	public interface NoticesColumns extends BaseColumns {
		public static final int UNREAD = 0;
		public static final int READ = 1;

		public static final String NOTICE_ID = "notice_id";
		public static final String NOTICE_TITLE = "notice_title";
		public static final String NOTICE_SUB_TITLE = "notice_sub_title";
		public static final String NOTICE_TYPE = "notice_type";
		public static final String NOTICE_URL = "notice_url";
		public static final String NOTICE_IS_READ = "notice_is_read";

		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, "notices");
	}
	
	/**
	 * Columns of the `inventory_codes` table. `SYNC_STATE` here is declared with no default, so
	 * new rows hold `NULL` until a writer sets `SYNC_NO` or `SYNC_SUCESS`.
	 */
	public interface InventoryCodesColumns extends BaseColumns {
		public static final String COMPANY_ID = "company_id";
		public static final String SCAN_DATE = "scan_date";
		public static final String CREATE_DATE = "create_date";
		public static final String SOURCE = "source";
		public static final String DOCUMENT_ID = "document_id";
		public static final String WAREHOUSE = "warehouse";
		public static final String BOXCODE = "boxcode";
		public static final String SERIALNO = "serialno";
		public static final String LOGIN_ID = "login_id";
		public static final String STYLE = "style";
		public static final String PERSON_ID = "person_id";
		public static final String PDANO = "pdano";
		public static final String SYNC_STATE = "sync_state";
		/**
		 * Holds `LOCK` or `UNLOCK`, and is declared with no default, so unset rows read `NULL`.
		 */
		public static final String SYNC_LOCK = "sync_lock";
		
		public static final int SYNC_NO = 0;
		public static final int SYNC_SUCESS = 1;
		
		public static final int LOCK = 1;
		public static final int UNLOCK = 0;
		
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, "inventory_codes");
	}
	
	/**
	 * Columns of the communication table, created both in `onCreate` and in `upgradeToVersion20`.
	 */
	public interface CommunicationColumns extends BaseColumns {
		public static final String MEMBER_ID = "member_id";
		public static final String MEMBER_NAME = "member_name";
		public static final String MEMBER_NUMBER = "member_number";
		public static final String COMMUNICATION_TYPE = "communication_type";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, "communication");
	}

	/**
	 * Shared instance returned by `getInstance`. It stays set for the life of the process once
	 * created.
	 */
	private static SmartPalmDatabaseHelper sSingleton = null;
	/**
	 * The context passed at construction. It is also used later by `createNameSplitter` to read
	 * string resources.
	 */
	private Context mContext;
	/**
	 * Overwritten by every call to `createNameSplitter`, so it always holds the most recently
	 * built splitter.
	 */
	private NameSpliter mNameSplitter;

	/**
	 * Lazily creates the one shared helper. `synchronized` on the class makes concurrent first
	 * calls construct only one instance. Later calls ignore their context argument and return the
	 * instance built with the first context.
	 */
	public static synchronized SmartPalmDatabaseHelper getInstance(
			Context context) {
		if (sSingleton == null) {
			sSingleton = new SmartPalmDatabaseHelper(context);
		}
		return sSingleton;
	}

	/**
	 * The framework's open helper does not open the file here. `onCreate` or `onUpgrade` run
	 * later, on the first database access. The constructor is public, so code may still build
	 * further instances beside the shared one.
	 */
	public SmartPalmDatabaseHelper(final Context context) {
		super(context, "smartpalm.db", null, DATABASE_VERSION);
		mContext = context;
	}

	/**
	 * Runs only when the database file has no tables yet, or directly from `onUpgrade` for
	 * versions below 15. It must produce the full version-21 schema, including every column the
	 * upgrade steps add. The open helper runs this inside a transaction, so a failing statement
	 * leaves no partial schema.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// `EMCHAT_USER` has default 0 and `NOT NULL` here, the same as `upgradeToVersion21` adds
		// it, so fresh and upgraded databases match.
		db.execSQL("CREATE TABLE " + Tables.DIETITIAN + " ("
				+ DietitianColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ DietitianColumns.LOGIN_ID + " TEXT,"
				+ DietitianColumns.PASSWORD + " TEXT,"
				+ DietitianColumns.USER_NAME + " TEXT,"
				+ DietitianColumns.DIETITIAN_ID + " TEXT,"
				+ DietitianColumns.PERSON_ID + " INTEGER,"
				+ DietitianColumns.AVATAR + " TEXT,"
				+ DietitianColumns.SAVE_PSW + " INTEGER,"
				+ DietitianColumns.NEXT_UPDATE + " INTEGER,"
				+ DietitianColumns.LAST_LOGIN + " INTEGER,"
				+ DietitianColumns.POST_TAB + " INTEGER,"
				+ DietitianColumns.EMCHAT_USER
				+ " INTEGER DEFAULT '0' NOT NULL"
				+ ");");
		// Every column of `ContactColumns` is declared here, including `IMTO_SSNAME`. On older
		// databases that column comes from `upgradeToVersion16`, so both paths end with the same
		// columns.
		db.execSQL("CREATE TABLE " + Tables.CONTACT + " ("
				+ ContactColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + ContactColumns.NAME + " TEXT,"
				+ ContactColumns.NUMBER + " TEXT," + ContactColumns.INTEGRAL
				+ "  INTEGER," + ContactColumns.ON_INTEGRAL + "  INTEGER,"

				+ ContactColumns.TOTAL_CODE + "  INTEGER,"
				+ ContactColumns.AVATAR + "  TEXT," + ContactColumns.AVATAR_URL
				+ "  TEXT," + ContactColumns.LEVEL + "  INTEGER,"
				+ ContactColumns.STATE + "  INTEGER,"

				+ ContactColumns.DELIVERS_ADDRESS + "  TEXT,"
				+ ContactColumns.FIRST_DATE + "  INTEGER,"
				+ ContactColumns.SALE_DATE + "  INTEGER,"
				+ ContactColumns.NEXT_SALE_DATE + "  INTEGER,"
				+ ContactColumns.SOUCES + "  TEXT," + ContactColumns.BIND_DATE
				+ "  INTEGER," + ContactColumns.REGISTER_DATE + "  INTEGER,"
				+ ContactColumns.ADDRESS + "  TEXT,"

				+ ContactColumns.PROVINCE_NAME + "  TEXT,"
				+ ContactColumns.CITY_NAME + "  TEXT,"
				+ ContactColumns.AREA_NAME + "  TEXT,"
				+ ContactColumns.TOWN_NAME + "  TEXT,"
				+ ContactColumns.BIRTHDAY + " INTEGER,"

				+ ContactColumns.PROVINCE_ID + " INTEGER,"
				+ ContactColumns.CITY_ID + " INTEGER,"
				+ ContactColumns.AREA_ID + " INTEGER,"
				+ ContactColumns.TOWN_ID + " INTEGER,"

				+ ContactColumns.SERVER_ID
				+ " INTEGER DEFAULT '-1' NOT NULL,"
				+ ContactColumns.SYNC_STATE
				+ " INTEGER DEFAULT '0' NOT NULL," 
				+ ContactColumns.DESCRIBE
				+ " TEXT," + ContactColumns.JBLM_ID + " INTEGER,"
				+ ContactColumns.SERVICE_STATUS + " TEXT,"
				+ ContactColumns.BACK_REASON + " TEXT,"
				+ ContactColumns.PRODUCT_NAME + " TEXT,"
				+ ContactColumns.IMTO_NAME + " TEXT,"
				+ ContactColumns.IMTO_SSNAME + " TEXT,"
				+ ContactColumns.INTR_NUMBER + " TEXT"
				+ ");");

		// The sync state defaults to 0 (`SYNC_NO`) and cannot be `NULL`, so new messages count as
		// unsynced until updated.
		db.execSQL("CREATE TABLE " + Tables.MMS + " ("
				+ MmsColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ MmsColumns.DIETITIAN_LOGIN_ID + " TEXT," 
				+ MmsColumns.NAME + " TEXT," 
				+ MmsColumns.NUMBER + " TEXT,"
				+ MmsColumns.CONTENT + " TEXT," 
				+ MmsColumns.STATUS + " INTEGER,"
				+ MmsColumns.SYNC_STATE + " INTEGER DEFAULT '0' NOT NULL,"
				+ MmsColumns.CONTACT_ID + " INTEGER,"
				+ MmsColumns.DATE+ "  INTEGER" + ");");

		// Same sync default as the mms table. `DURATION` is `TEXT`, and `STATUS` comes last.
		db.execSQL("CREATE TABLE " + Tables.CALL_LOG + " ("
				+ CallLogColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ CallLogColumns.DIETITIAN_LOGIN_ID + " TEXT," 
				+ CallLogColumns.NAME + " TEXT," 
				+ CallLogColumns.NUMBER + " TEXT," 
				+ CallLogColumns.DURATION + " TEXT,"
				+ CallLogColumns.DATE + "  INTEGER,"
				+ CallLogColumns.SYNC_STATE + " INTEGER DEFAULT '0' NOT NULL,"
				+ CallLogColumns.CONTACT_ID + " INTEGER,"
				+ CallLogColumns.STATUS + " INTEGER" + ");");

		// Unlike mms and call, `SYNC_STATE` (column "state") has no default and may be `NULL`.
		// `CONTACT_ID` is `TEXT`.
		db.execSQL("CREATE TABLE " + Tables.REMIND + " ("
				+ RemindColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ RemindColumns.PSID + " INTEGER,"
				+ RemindColumns.NUMBER
				+ " TEXT," + RemindColumns.CONTACT_ID + " TEXT,"
				+ RemindColumns.REMIND_TYPE + " INTEGER,"
				+ RemindColumns.STATUS + " INTEGER," + RemindColumns.SYNC_STATE
				+ " INTEGER," + RemindColumns.NAME + " TEXT,"
				+ RemindColumns.CONTENT + " TEXT,"
				+ RemindColumns.DIETITIAN_USER_ID + " TEXT,"
				+ RemindColumns.DATE + "  INTEGER" + ");");

		// The four region tables share one layout: own id and parent id as `TEXT`, and a separate
		// `INTEGER` `jblm` id.
		db.execSQL("CREATE TABLE " + Tables.CHINA_PROVINCE + " ("
				+ ChinaProvinceColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ ChinaProvinceColumns.PROVINCE_ID + " TEXT,"
				+ ChinaProvinceColumns.PROVINCE_NAME + " TEXT,"
				+ ChinaProvinceColumns.JBLM_PROVINCE_ID + " INTEGER" + ");");

		db.execSQL("CREATE TABLE " + Tables.CHINA_CITY + " ("
				+ ChinaCityColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ ChinaCityColumns.CITY_ID + " TEXT,"
				+ ChinaCityColumns.CITY_NAME + " TEXT,"
				+ ChinaCityColumns.PROVINCE_ID + " TEXT,"
				+ ChinaCityColumns.JBLM_CITY_ID + " INTEGER" + ");");

		db.execSQL("CREATE TABLE " + Tables.CHINA_AREA + " ("
				+ ChinaAreaColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ ChinaAreaColumns.AREA_ID + " TEXT,"
				+ ChinaAreaColumns.AREA_NAME + " TEXT,"
				+ ChinaAreaColumns.CITY_ID + " TEXT,"
				+ ChinaAreaColumns.JBLM_AREA_ID + " INTEGER" + ");");

		db.execSQL("CREATE TABLE " + Tables.CHINA_TOWN + " ("
				+ ChinaTownColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ ChinaTownColumns.TOWN_ID + " TEXT,"
				+ ChinaTownColumns.TOWN_NAME + " TEXT,"
				+ ChinaTownColumns.AREA_ID + " TEXT,"
				+ ChinaTownColumns.JBLM_TOWN_ID + " INTEGER" + ");");

		db.execSQL("CREATE TABLE " + Tables.SELLER_MSG + " ("
				+ SellerMsgColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ SellerMsgColumns.MSG_ID + " INTEGER,"
				+ SellerMsgColumns.TITLE + " TEXT," + SellerMsgColumns.PROFILE
				+ " TEXT," + SellerMsgColumns.CREATE_TIME + " INTEGER,"
				+ SellerMsgColumns.LINK + " TEXT," + SellerMsgColumns.NEW_MSG
				+ " INTEGER" + ");");

		// Holds every message row. The newest-per-user view comes from joining this table through
		// `Tables.WECHAT_LOG_BY_USER`, not from a separate table.
		db.execSQL("CREATE TABLE " + Tables.WECHAT_LOG + " ("
				+ WeChatColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ WeChatColumns.WECHAT_OPENID + " TEXT,"
				+ WeChatColumns.WECHAT_USER_NAME + " TEXT,"
				+ WeChatColumns.WECHAT_USER_NUMBER + " TEXT,"
				+ WeChatColumns.WECHAT_DIETITIAN_LOGIN_ID + " TEXT,"
				+ WeChatColumns.WECHAT_TYPE + " INTEGER,"
				+ WeChatColumns.WECHAT_CONTENT_TYPE + " TEXT,"
				+ WeChatColumns.WECHAT_CONTENT + " TEXT,"
				+ WeChatColumns.WECHAT_DATE + " INTEGER,"
				+ WeChatColumns.WECHAT_STATUS + " INTEGER,"
				+ WeChatColumns.WECHAT_DURAION + " INTEGER,"
				+ WeChatColumns.WECHAT_LOCAL_CONTENT + " TEXT,"
				+ WeChatColumns.WECHAT_THUMNAIL + " TEXT,"
				+ WeChatColumns.WECHAT_ISREAD + "  INTEGER" + ");");

		// This column list must stay equal to `upgradeToVersion18` plus the five columns
		// `upgradeToVersion19` adds, so fresh and upgraded databases have the same columns.
		db.execSQL("CREATE TABLE " + Tables.WECHAT_WEB_GROUP_LOG + " ("
				+ WeChatWebGroupColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ WeChatWebGroupColumns.WEB_GROUP_DIETITIAN_LOGIN_ID + " TEXT,"
				+ WeChatWebGroupColumns.WEB_GROUP_MSG_ID + " INTEGER,"
				+ WeChatWebGroupColumns.WEB_GROUP_GROUP_NAME + " TEXT,"
				+ WeChatWebGroupColumns.WEB_GROUP_GROUP_MSG_TYPE + " INTEGER,"
				+ WeChatWebGroupColumns.WEB_GROUP_GROUP_ID + " INTEGER,"
				+ WeChatWebGroupColumns.WEB_GROUP_MEMBER_ID + " INTEGER,"
				+ WeChatWebGroupColumns.WEB_GROUP_MEMBER_NAME + " TEXT,"
				+ WeChatWebGroupColumns.WEB_GROUP_MEMBER_TYPE + " INTEGER,"
				+ WeChatWebGroupColumns.WEB_GROUP_MEMBER_TYPE_NAME + " TEXT,"
				+ WeChatWebGroupColumns.WEB_GROUP_MEMBER_AVATAR + " TEXT,"
				+ WeChatWebGroupColumns.WEB_GROUP_TO_MEMBER_ID + " INTEGER,"
				+ WeChatWebGroupColumns.WEB_GROUP_TO_MEMBER_NAME + " TEXT,"
				+ WeChatWebGroupColumns.WEB_GROUP_TO_MEMBER_AVATAR + " TEXT,"
				+ WeChatWebGroupColumns.WEB_GROUP_MSG_CONTENT + " TEXT,"
				+ WeChatWebGroupColumns.WEB_GROUP_RECEIVE_TIMES + " INTEGER,"
				+ WeChatWebGroupColumns.WEB_GROUP_IS_READ + " INTEGER," 
				+ WeChatWebGroupColumns.WEB_GROUP_AT_IS_READ + " INTEGER,"
				+ WeChatWebGroupColumns.WEB_GROUP_IS_CLEAR + " INTEGER,"
				+ WeChatWebGroupColumns.WEB_GROUP_CHAT_STATUS + " INTEGER"
				+ ");");
		
		// Identical to the definition in `upgradeToVersion17`. A change to one must be copied to
		// the other or the two schemas drift apart.
		db.execSQL("CREATE TABLE " + Tables.ORDERS + " (" 
				+ OrderColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ OrderColumns.ORDER_ID + " INTEGER,"
				+ OrderColumns.ORDER_NO + " TEXT,"
				+ OrderColumns.CONTACT_NAME + " TEXT,"
				+ OrderColumns.CONTACT_NUMBER + " TEXT,"
				+ OrderColumns.DIETITIAN_USER_ID + " INTEGER,"
				+ OrderColumns.ORDER_DATE + " INTEGER,"
				+ OrderColumns.CREATE_DATE + " INTEGER,"
				+ OrderColumns.INTEGRAL_DATE + " INTEGER,"
				+ OrderColumns.ORDER_STATUS + " INTEGER,"
				+ OrderColumns.ORDER_STATUS_STRING + " TEXT,"
				+ OrderColumns.CONSIGNEE_INFO + " TEXT,"
				+ OrderColumns.PAYMENT_METHOD + " INTEGER,"
				+ OrderColumns.ORDER_ISREAD + " INTEGER,"
				+ OrderColumns.PRODUCTS + " TEXT,"
				+ OrderColumns.ORDER_LOGS + " TEXT,"
				+ OrderColumns.SYNC_STATE + " INTEGER DEFAULT '1' NOT NULL" 
				+ ");");

		// Identical to the definition in `upgradeToVersion17`, including the `UNIQUE` constraint
		// on the coin code.
		db.execSQL("CREATE TABLE " + Tables.COIN_LOG + " (" 
				+ CoinLogColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ CoinLogColumns.MEMBER_NUMBER + " TEXT,"
				+ CoinLogColumns.MEMBER_NAME + " TEXT,"
				+ CoinLogColumns.BIRTHDAY + " INTEGER,"
				+ CoinLogColumns.COIN_CODE + " TEXT UNIQUE,"
				+ CoinLogColumns.COIN_GOLD + " TEXT,"
				+ CoinLogColumns.COIN_DATE + " INTEGER,"
				+ CoinLogColumns.COIN_IS_SUCCESS + " TEXT,"
				+ CoinLogColumns.COIN_MESSAGE + " TEXT,"
				+ CoinLogColumns.USER + " TEXT,"
				+ CoinLogColumns.COMPANDY_ID + " INTEGER,"
				+ CoinLogColumns.ORDER_ID + " INTEGER,"
				+ CoinLogColumns.SYNC_STATE + " INTEGER DEFAULT '0' NOT NULL" 
				+ ");");
		
		db.execSQL("CREATE TABLE " + Tables.WEB_GROUP + " ("
				+ WebGroupColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ WebGroupColumns.WEB_GROUP_DIETITIAN_LOGIN_ID + " TEXT,"
				+ WebGroupColumns.WEB_GROUP_ID + " INTEGER,"
				+ WebGroupColumns.WEB_GROUP_NAME + " TEXT,"
				+ WebGroupColumns.WEB_GROUP_MASTER_ID + " INTEGER,"
				+ WebGroupColumns.WEB_GROUP_AVATAR + " TEXT" + ");");
		
		// Includes `NICK_NAME` and `OPEN_ID`, which `upgradeToVersion18` leaves out and
		// `upgradeToVersion19` adds back.
		db.execSQL("CREATE TABLE " + Tables.GROUP_MEMBER + " ("
				+ GroupMemberColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ GroupMemberColumns.GROUP_ID + " INTEGER,"
				+ GroupMemberColumns.MEMBER_ID + " INTEGER,"
				+ GroupMemberColumns.MEMBER_NAME + " TEXT,"
				+ GroupMemberColumns.NICK_NAME + " TEXT,"
				+ GroupMemberColumns.ROLE_CODE + " INTEGER,"
				+ GroupMemberColumns.ROLE + " TEXT,"
				+ GroupMemberColumns.AVATAR + " TEXT,"
				+ GroupMemberColumns.STATUS + " INTEGER,"
				+ GroupMemberColumns.PRINCIPAL_ID + " INTEGER,"
				+ GroupMemberColumns.OPEN_ID + " TEXT" + ");");
		
		db.execSQL("CREATE TABLE " + Tables.NOTICES + " ("
				+ NoticesColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ NoticesColumns.NOTICE_ID + " INTEGER,"
				+ NoticesColumns.NOTICE_TITLE + " TEXT,"
				+ NoticesColumns.NOTICE_SUB_TITLE + " TEXT,"
				+ NoticesColumns.NOTICE_TYPE + " TEXT,"
				+ NoticesColumns.NOTICE_URL + " TEXT,"
				+ NoticesColumns.NOTICE_IS_READ + " INTEGER" + ");");
		
		// Identical to the definition in `upgradeToVersion20`.
		db.execSQL("CREATE TABLE " + Tables.INVENTORY_CODES + " (" 
				+ InventoryCodesColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ InventoryCodesColumns.COMPANY_ID + " INTEGER,"
				+ InventoryCodesColumns.SCAN_DATE + " INTEGER,"
				+ InventoryCodesColumns.CREATE_DATE + " INTEGER,"
				+ InventoryCodesColumns.SOURCE + " INTEGER,"
				+ InventoryCodesColumns.DOCUMENT_ID + " TEXT,"
				+ InventoryCodesColumns.WAREHOUSE + " TEXT,"
				+ InventoryCodesColumns.BOXCODE + " TEXT,"
				+ InventoryCodesColumns.SERIALNO + " TEXT,"
				+ InventoryCodesColumns.LOGIN_ID + " TEXT,"
				+ InventoryCodesColumns.STYLE + " TEXT,"
				+ InventoryCodesColumns.PERSON_ID + " INTEGER,"
				+ InventoryCodesColumns.PDANO + " TEXT,"
				+ InventoryCodesColumns.SYNC_STATE + " INTEGER,"
				+ InventoryCodesColumns.SYNC_LOCK + " INTEGER" + ");");
		
		db.execSQL("CREATE TABLE " + Tables.COMMUNICATION + " ("
				+ CommunicationColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ CommunicationColumns.MEMBER_ID + " INTEGER,"
				+ CommunicationColumns.MEMBER_NAME + " TEXT,"
				+ CommunicationColumns.MEMBER_NUMBER + " TEXT,"
				+ CommunicationColumns.COMMUNICATION_TYPE + " INTEGER" + ");");
		
		// Built last, after the plain tables. `createSearchIndexTable` drops any existing index
		// first, so this call also works when `onUpgrade` reaches here through the rebuild path.
		createSearchIndexTable(db, false);
	}
	
	/**
	 * The open helper calls this only when the stored version is lower than `DATABASE_VERSION`,
	 * inside a transaction. Each `if` raises `oldVersion` by one, so one call can run several
	 * steps in order. For example, from 18 it runs steps 19, 20 and 21. From 20 it runs only step
	 * 21.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "oldVersion = " + oldVersion + " / newVersion = "+ newVersion);
		// Below 15 there are no incremental steps: all known tables are dropped and `onCreate`
		// builds the current schema. `oldVersion` is left below 15, so none of the later `if`
		// blocks run and no step is applied twice.
		if (oldVersion < 15) {
			db.execSQL("DROP TABLE IF EXISTS " + Tables.DIETITIAN + ";");
			db.execSQL("DROP TABLE IF EXISTS " + Tables.CONTACT + ";");
			db.execSQL("DROP TABLE IF EXISTS " + Tables.MMS + ";");
			db.execSQL("DROP TABLE IF EXISTS " + Tables.CALL_LOG + ";");
			db.execSQL("DROP TABLE IF EXISTS " + Tables.REMIND + ";");
			db.execSQL("DROP TABLE IF EXISTS " + Tables.CHINA_PROVINCE + ";");
			db.execSQL("DROP TABLE IF EXISTS " + Tables.CHINA_CITY + ";");
			db.execSQL("DROP TABLE IF EXISTS " + Tables.CHINA_AREA + ";");
			db.execSQL("DROP TABLE IF EXISTS " + Tables.CHINA_TOWN + ";");
			db.execSQL("DROP TABLE IF EXISTS " + Tables.SELLER_MSG + ";");
			db.execSQL("DROP TABLE IF EXISTS " + Tables.WECHAT_LOG + ";");
			db.execSQL("DROP TABLE IF EXISTS " + Tables.WECHAT_WEB_GROUP_LOG + ";");
			db.execSQL("DROP TABLE IF EXISTS " + Tables.EXCHANGE_LOG + ";");
			db.execSQL("DROP TABLE IF EXISTS " + Tables.ORDERS + ";");
			db.execSQL("DROP TABLE IF EXISTS " + Tables.COIN_LOG + ";");
			db.execSQL("DROP TABLE IF EXISTS " + Tables.WEB_GROUP + ";");
			db.execSQL("DROP TABLE IF EXISTS " + Tables.GROUP_MEMBER + ";");
			db.execSQL("DROP TABLE IF EXISTS " + Tables.NOTICES + ";");
			db.execSQL("DROP TABLE IF EXISTS " + Tables.INVENTORY_CODES + ";");
			db.execSQL("DROP TABLE IF EXISTS " + Tables.COMMUNICATION + ";");
			// `onCreate` also rebuilds the search index, whose name is not in the drop list above.
			// It drops that index itself before creating it.
			onCreate(db);
			Log.i(TAG, "goto create");	
		}
		
		// Each block tests for exactly one version and then advances `oldVersion`. The blocks must
		// stay in ascending order for a multi-step upgrade to run all the way.
		if (oldVersion == 15) {
			upgradeToVersion16(db);
			oldVersion = 16;
		}

		if (oldVersion == 16) {
			upgradeToVersion17(db);
			oldVersion = 17;
		}
		
		if (oldVersion == 17) {
			upgradeToVersion18(db);
			oldVersion = 18;
		}
		
		if (oldVersion == 18) {
			upgradeToVersion19(db);
			oldVersion = 19;
		}
		
		if (oldVersion == 19) {
			upgradeToVersion20(db);
			oldVersion = 20;
		}
		
		// Last step, so `oldVersion` is not advanced. A new step added after this one must first
		// set `oldVersion` to 21 here.
		if (oldVersion == 20) {
			upgradeToVersion21(db);
		}
	}
	
	/**
	 * Adds one nullable column to contacts. Existing contacts read `NULL` in it.
	 */
	private void upgradeToVersion16(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + Tables.CONTACT + " ADD "
				+ ContactColumns.IMTO_SSNAME + " TEXT;");
	}
	
	/**
	 * Drops the exchange table for good and rebuilds orders and coin from scratch. Any rows those
	 * tables held before this step are lost.
	 */
	private void upgradeToVersion17(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + Tables.EXCHANGE_LOG + ";");
		db.execSQL("DROP TABLE IF EXISTS " + Tables.ORDERS + ";");
		
		db.execSQL("CREATE TABLE " + Tables.ORDERS + " (" 
				+ OrderColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ OrderColumns.ORDER_ID + " INTEGER,"
				+ OrderColumns.ORDER_NO + " TEXT,"
				+ OrderColumns.CONTACT_NAME + " TEXT,"
				+ OrderColumns.CONTACT_NUMBER + " TEXT,"
				+ OrderColumns.DIETITIAN_USER_ID + " INTEGER,"
				+ OrderColumns.ORDER_DATE + " INTEGER,"
				+ OrderColumns.CREATE_DATE + " INTEGER,"
				+ OrderColumns.INTEGRAL_DATE + " INTEGER,"
				+ OrderColumns.ORDER_STATUS + " INTEGER,"
				+ OrderColumns.ORDER_STATUS_STRING + " TEXT,"
				+ OrderColumns.CONSIGNEE_INFO + " TEXT,"
				+ OrderColumns.PAYMENT_METHOD + " INTEGER,"
				+ OrderColumns.ORDER_ISREAD + " INTEGER,"
				+ OrderColumns.PRODUCTS + " TEXT,"
				+ OrderColumns.ORDER_LOGS + " TEXT,"
				+ OrderColumns.SYNC_STATE + " INTEGER DEFAULT '1' NOT NULL" 
				+ ");");
		
		// Same coin table as `onCreate`, recreated empty.
		db.execSQL("DROP TABLE IF EXISTS " + Tables.COIN_LOG + ";");
		
		db.execSQL("CREATE TABLE " + Tables.COIN_LOG + " (" 
				+ CoinLogColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ CoinLogColumns.MEMBER_NUMBER + " TEXT,"
				+ CoinLogColumns.MEMBER_NAME + " TEXT,"
				+ CoinLogColumns.BIRTHDAY + " INTEGER,"
				+ CoinLogColumns.COIN_CODE + " TEXT UNIQUE,"
				+ CoinLogColumns.COIN_GOLD + " TEXT,"
				+ CoinLogColumns.COIN_DATE + " INTEGER,"
				+ CoinLogColumns.COIN_IS_SUCCESS + " TEXT,"
				+ CoinLogColumns.COIN_MESSAGE + " TEXT,"
				+ CoinLogColumns.USER + " TEXT,"
				+ CoinLogColumns.COMPANDY_ID + " INTEGER,"
				+ CoinLogColumns.ORDER_ID + " INTEGER,"
				+ CoinLogColumns.SYNC_STATE + " INTEGER DEFAULT '0' NOT NULL" 
				+ ");");
	}
	
	/**
	 * Rebuilds the group-chat, group and member tables empty, with the column sets of version 18.
	 * The newer columns on `wechat_web_group` and `group_member` are only added by
	 * `upgradeToVersion19`.
	 */
	private void upgradeToVersion18(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + Tables.WECHAT_WEB_GROUP_LOG + ";");
		
		db.execSQL("CREATE TABLE " + Tables.WECHAT_WEB_GROUP_LOG + " ("
				+ WeChatWebGroupColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ WeChatWebGroupColumns.WEB_GROUP_DIETITIAN_LOGIN_ID + " TEXT,"
				+ WeChatWebGroupColumns.WEB_GROUP_MSG_ID + " INTEGER,"
				+ WeChatWebGroupColumns.WEB_GROUP_GROUP_NAME + " TEXT,"
				+ WeChatWebGroupColumns.WEB_GROUP_GROUP_MSG_TYPE + " INTEGER,"
				+ WeChatWebGroupColumns.WEB_GROUP_GROUP_ID + " INTEGER,"
				+ WeChatWebGroupColumns.WEB_GROUP_MEMBER_ID + " INTEGER,"
				+ WeChatWebGroupColumns.WEB_GROUP_MEMBER_NAME + " TEXT,"
				+ WeChatWebGroupColumns.WEB_GROUP_MEMBER_TYPE + " INTEGER,"
				+ WeChatWebGroupColumns.WEB_GROUP_MEMBER_AVATAR + " TEXT,"
				+ WeChatWebGroupColumns.WEB_GROUP_TO_MEMBER_ID + " INTEGER,"
				+ WeChatWebGroupColumns.WEB_GROUP_MSG_CONTENT + " TEXT,"
				+ WeChatWebGroupColumns.WEB_GROUP_RECEIVE_TIMES + " INTEGER,"
				+ WeChatWebGroupColumns.WEB_GROUP_IS_READ + " INTEGER," 
				+ WeChatWebGroupColumns.WEB_GROUP_CHAT_STATUS + " INTEGER"
				+ ");");
		
		// Dropping and recreating discards all existing group rows; the table comes back with the
		// same columns as in `onCreate`.
		db.execSQL("DROP TABLE IF EXISTS " + Tables.WEB_GROUP + ";");
		
		db.execSQL("CREATE TABLE " + Tables.WEB_GROUP + " ("
				+ WebGroupColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ WebGroupColumns.WEB_GROUP_DIETITIAN_LOGIN_ID + " TEXT,"
				+ WebGroupColumns.WEB_GROUP_ID + " INTEGER,"
				+ WebGroupColumns.WEB_GROUP_NAME + " TEXT,"
				+ WebGroupColumns.WEB_GROUP_MASTER_ID + " INTEGER,"
				+ WebGroupColumns.WEB_GROUP_AVATAR + " TEXT" + ");");
		
		db.execSQL("DROP TABLE IF EXISTS " + Tables.GROUP_MEMBER + ";");
		
		// Leaves out `NICK_NAME` and `OPEN_ID`. They are added in the next step, so a database
		// upgraded from 17 ends with the same columns as a fresh one.
		db.execSQL("CREATE TABLE " + Tables.GROUP_MEMBER + " ("
				+ GroupMemberColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ GroupMemberColumns.GROUP_ID + " INTEGER,"
				+ GroupMemberColumns.MEMBER_ID + " INTEGER,"
				+ GroupMemberColumns.MEMBER_NAME + " TEXT,"
				+ GroupMemberColumns.ROLE_CODE + " INTEGER,"
				+ GroupMemberColumns.ROLE + " TEXT,"
				+ GroupMemberColumns.AVATAR + " TEXT,"
				+ GroupMemberColumns.STATUS + " INTEGER,"
				+ GroupMemberColumns.PRINCIPAL_ID + " INTEGER" + ");");
	}
	
	/**
	 * Adds nullable columns with no defaults, so rows written before this step read `NULL` in each
	 * of them. SQLite allows only one column per `ALTER TABLE`, hence one statement per column.
	 */
	private void upgradeToVersion19(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + Tables.GROUP_MEMBER + " ADD "
				+ GroupMemberColumns.NICK_NAME + " TEXT;");
		db.execSQL("ALTER TABLE " + Tables.GROUP_MEMBER + " ADD "
				+ GroupMemberColumns.OPEN_ID + " TEXT;");
		db.execSQL("ALTER TABLE " + Tables.WECHAT_WEB_GROUP_LOG + " ADD "
				+ WeChatWebGroupColumns.WEB_GROUP_TO_MEMBER_NAME + " TEXT;");
		db.execSQL("ALTER TABLE " + Tables.WECHAT_WEB_GROUP_LOG + " ADD "
				+ WeChatWebGroupColumns.WEB_GROUP_TO_MEMBER_AVATAR + " TEXT;");
		db.execSQL("ALTER TABLE " + Tables.WECHAT_WEB_GROUP_LOG + " ADD "
				+ WeChatWebGroupColumns.WEB_GROUP_MEMBER_TYPE_NAME + " TEXT;");
		db.execSQL("ALTER TABLE " + Tables.WECHAT_WEB_GROUP_LOG + " ADD "
				+ WeChatWebGroupColumns.WEB_GROUP_AT_IS_READ + " INTEGER;");
		db.execSQL("ALTER TABLE " + Tables.WECHAT_WEB_GROUP_LOG + " ADD "
				+ WeChatWebGroupColumns.WEB_GROUP_IS_CLEAR + " INTEGER;");
	}
	
	/**
	 * Recreates notices, inventory codes and communication empty, with the same definitions as
	 * `onCreate`.
	 */
	private void upgradeToVersion20(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + Tables.NOTICES + ";");
		
		db.execSQL("CREATE TABLE " + Tables.NOTICES + " ("
				+ NoticesColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ NoticesColumns.NOTICE_ID + " INTEGER,"
				+ NoticesColumns.NOTICE_TITLE + " TEXT,"
				+ NoticesColumns.NOTICE_SUB_TITLE + " TEXT,"
				+ NoticesColumns.NOTICE_TYPE + " TEXT,"
				+ NoticesColumns.NOTICE_URL + " TEXT,"
				+ NoticesColumns.NOTICE_IS_READ + " INTEGER" + ");");
		
		db.execSQL("DROP TABLE IF EXISTS " + Tables.INVENTORY_CODES + ";");
		
		db.execSQL("CREATE TABLE " + Tables.INVENTORY_CODES + " (" 
				+ InventoryCodesColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ InventoryCodesColumns.COMPANY_ID + " INTEGER,"
				+ InventoryCodesColumns.SCAN_DATE + " INTEGER,"
				+ InventoryCodesColumns.CREATE_DATE + " INTEGER,"
				+ InventoryCodesColumns.SOURCE + " INTEGER,"
				+ InventoryCodesColumns.DOCUMENT_ID + " TEXT,"
				+ InventoryCodesColumns.WAREHOUSE + " TEXT,"
				+ InventoryCodesColumns.BOXCODE + " TEXT,"
				+ InventoryCodesColumns.SERIALNO + " TEXT,"
				+ InventoryCodesColumns.LOGIN_ID + " TEXT,"
				+ InventoryCodesColumns.STYLE + " TEXT,"
				+ InventoryCodesColumns.PERSON_ID + " INTEGER,"
				+ InventoryCodesColumns.PDANO + " TEXT,"
				+ InventoryCodesColumns.SYNC_STATE + " INTEGER,"
				+ InventoryCodesColumns.SYNC_LOCK + " INTEGER" + ");");
		
		db.execSQL("DROP TABLE IF EXISTS " + Tables.COMMUNICATION + ";");
		
		db.execSQL("CREATE TABLE " + Tables.COMMUNICATION + " ("
				+ CommunicationColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ CommunicationColumns.MEMBER_ID + " INTEGER,"
				+ CommunicationColumns.MEMBER_NAME + " TEXT,"
				+ CommunicationColumns.MEMBER_NUMBER + " TEXT,"
				+ CommunicationColumns.COMMUNICATION_TYPE + " INTEGER" + ");");
	}
	
	/**
	 * SQLite requires a non-null default when adding a `NOT NULL` column. With default '0', every
	 * existing dietitian row gets 0, which is `NOT_EMCHAT_USER`.
	 */
	private void upgradeToVersion21(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + Tables.DIETITIAN + " ADD "
				+ DietitianColumns.EMCHAT_USER + " INTEGER DEFAULT '0' NOT NULL;");
	}
	

	/**
	 * Drops and recreates the FTS3 table, so after each call the index holds no rows. Callers must
	 * refill it afterwards. The boolean argument does not affect what this method does.
	 */
	public void createSearchIndexTable(final SQLiteDatabase db,
			boolean rebuildSqliteStats) {
		// Dropping first lets the method run on a database that already has the index, where a
		// plain `CREATE VIRTUAL TABLE` would fail.
		db.execSQL("DROP TABLE IF EXISTS " + Tables.SEARCH_INDEX);
		// FTS3 stores every column as text and does not enforce the declared type, `NOT NULL` or
		// `REFERENCES` parts the way an ordinary table would. Those words describe intent only.
		db.execSQL("CREATE VIRTUAL TABLE " + Tables.SEARCH_INDEX
				+ " USING FTS3 ("
				+ SearchIndexColumns.CONTACT_ID
				+ " INTEGER REFERENCES contacts(_id) NOT NULL,"
				+ SearchIndexColumns.CONTENT + " TEXT, "
				+ SearchIndexColumns.NAME + " TEXT, "
				+ SearchIndexColumns.NUMBER + " TEXT" + ")");
	}

	/**
	 * Tests if the supplied column is present in a column name array.
	 * A null projection counts as containing every column.
	 */
	public static boolean isInProjection(String[] projection, String column) {
		// With a non-null projection, a `null` column would throw from `equals`. An empty
		// projection array returns false.
		if (projection == null) {
			return true;
		}
		// Linear scan with exact, case-sensitive match. For example, projection {"name","number"}
		// with column "number" returns true, and with "Number" it returns false.
		for (String test : projection) {
			if (column.equals(test)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each call builds a new splitter from four localized resource strings and the device's
	 * current default locale, and stores it in `mNameSplitter`. A locale change after the call is
	 * not reflected until this method is called again.
	 */
	public NameSpliter createNameSplitter() {
		mNameSplitter = new NameSpliter(mContext.getString(R.string.common_name_prefixes),
						mContext.getString(R.string.common_last_name_prefixes),
						mContext.getString(R.string.common_name_suffixes),
						mContext.getString(R.string.common_name_conjunctions),
						Locale.getDefault());
		return mNameSplitter;
	}
}
