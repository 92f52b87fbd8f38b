/*
 * Central table of string and int constants: Intent actions and extra keys, preference keys,
 * request and notification codes, tab indexes, storage paths and server endpoint URLs. Each
 * endpoint URL is built when the class loads by joining a path onto one of two private base roots,
 * so changing a root moves every endpoint under it. Several URLs are String.format templates whose
 * %s and %d slots callers must fill in order before use. Storage paths hang off ROOT_DIR, which
 * reads the external storage directory once, when the class is first initialized.
 */
package com.teldavel.smartpalm.utils;

import android.os.Environment;

public class Constant {
	/**
	 * Base for the WEIXIN_* endpoints and also for the order and mall URLs further down; it is
	 * private, so callers reach it only through the constants built from it.
	 */
	private static final String WEIXIN_ROOT = "http://app.vendor.example/smartpalm.ifserver";

	/**
	 * These keys are plain strings; two keys with the same value would read and write the same
	 * entry, so a new key needs a value distinct from the existing ones.
	 */
	public static final String DIETITIAN_ID = "dietitian_id";// 营养师id
	public static final String EXTRA_NOTIFY_ID = "extra_notify_id";// 通知id
	public static final String MY_PREFERENCE = "smartpalm_preference";// 配置文件名
	public static final String USER_ID = "user_id";// 用户id
	public static final String NICK_NAME = "nick_name";// 昵称
	public static final String WEIXIN_ACCESSTOKEN = "weixin_accesstoken"; //微信accesstoken
	public static final String USER_ACCESSTOKEN = "user_accesstoken"; // 营养师accesstoken
	public static final String ORDER_TAG = "order_tag"; // 订单请求参数
	/**
	 * ORDER_UNFINISHED and ORDER_DONE have distinct values, so the two order states can be told
	 * apart by plain string equality.
	 */
	public static final String ORDER_UNFINISHED = "order_unfinished"; // 未完成订单
	public static final String ORDER_DONE = "order_done"; // 已完成订单
	public static final String ORDER_ORDER_ID = "order_order_id"; // 选中订单的序号
	public static final String LAST_USER_ID = "last_user_id"; // 最近登陆用户ID
	public static final String USER_PWD = "user_pwd"; // 最近登陆用户密码
	public static final String LOGIN_ID = "login_id"; // 工号
	public static final String POST_TAB = "post_tab";
	/**
	 * A file name rather than a key; it already carries its .png extension.
	 */
	public static final String USER_HEADER = "user.png";
	/**
	 * Each WEIXIN_ URL is WEIXIN_ROOT plus a fixed /api path, computed once when the class
	 * initializes.
	 */
	public static final String WEIXIN_GET_ACCESSTOKEN = WEIXIN_ROOT+"/api/weixin/getAccessToken";// 微信获取权限token
	public static final String WEIXIN_GET_FOLLOWS = WEIXIN_ROOT+"/api/weixin/getFollows";// 微信关注营养师的粉丝
	public static final String WEIXIN_GET_FOLLOW_USER = WEIXIN_ROOT+"/api/weixin/getFollowUser";// 微信用户详情
	public static final String WEIXIN_SEND_TEXT_MSG = WEIXIN_ROOT+"/api/weixin/sendTextMsg";// 微信发送文本消息
	public static final String WEIXIN_SEND_PIC_MSG = WEIXIN_ROOT+"/api/weixin/sendPicMsg";// 微信发送图片消息
	public static final String WEIXIN_SEND_VOICE_MSG = WEIXIN_ROOT+"/api/weixin/sendVoiceMsg";// 微信发送语音消息
	/**
	 * Template with one %s slot in the middle of the path; it must go through String.format with
	 * the weixin id before use, so an id of abc gives .../api/weixin/abc/pullWXMsg.
	 */
	public static final String WEIXIN_GET_MSG = WEIXIN_ROOT+"/api/weixin/%s/pullWXMsg";// 微信获取微信消息 %s (weixin id)
	/**
	 * The group chat endpoints share the /api/smartpalm/groupchat prefix under the same root,
	 * unlike the /api/weixin ones above.
	 */
	public static final String WEIXIN_GET_WEB_GROUPS = WEIXIN_ROOT+"/api/smartpalm/groupchat/queryGroupListWithoutForbidReceive"; // 获取群列表
	public static final String WEIXIN_GET_WEB_GROUP = WEIXIN_ROOT+"/api/smartpalm/groupchat/queryGroup"; // 获取群
	public static final String WEIXIN_GET_WEB_GROUP_MEMBERS = WEIXIN_ROOT+"/api/smartpalm/groupchat/queryGroupMembers"; // 获取群成员列表
	public static final String WEIXIN_GET_WEB_GROUP_MEMBER = WEIXIN_ROOT+"/api/smartpalm/groupchat/queryGroupMember"; //获取群成员
	public static final String WEIXIN_WEB_GROUP_CHANGE_MEMBER_STATUS = WEIXIN_ROOT+"/api/smartpalm/groupchat/changeMemberStatus"; //改变群成员状态
	public static final String WEIXIN_GET_WEB_GROUP_MSG = WEIXIN_ROOT+"/api/smartpalm/groupchat/getGroupMsg"; // 获取群消息
	public static final String WEIXIN_GET_WEB_GROUP_MSGS = WEIXIN_ROOT+"/api/smartpalm/groupchat/getGroupMsgs"; // 获取群消息列表
	public static final String WEIXIN_SEND_WEB_GROUP_MSG = WEIXIN_ROOT+"/api/smartpalm/groupchat/sendChatMsg"; // 发送群消息
	public static final String WEIXIN_DELETE_WEB_GROUP_MSG = WEIXIN_ROOT+"/api/smartpalm/groupchat/deleteGroupMsg"; // 删除群消息
	
	
	/**
	 * Action strings carry the package name as a prefix, so they do not clash with other apps'
	 * broadcasts; the extra_* values are key names kept distinct from the actions.
	 */
	public static final String COMMUNICATION_ACTION = "com.teldavel.smartpalm.communication";
	public static final String COMMUNICATION_COUNT = "extra_communication_count";
	public static final String NEW_NOTICE_ACTION = "com.teldavel.smartpalm.NOTICE";
	public static final String NEW_ORDER_ACTION = "com.teldavel.smartpalm.ORDER";
	public static final String NEW_NOTICE_COUNT = "extra_new_notice_count";
	public static final String NEW_ORDER_COUNT = "extra_new_order_count";
	public static final String REMIND_SYNC_ACTION = "com.teldavel.smartpalm.REMIND";
	public static final String REMIND_COUNT = "extra_remind_count";
	
	/**
	 * A later cancel or update must pass the same notification id again; 0 and 1 keep the two
	 * kinds of notification from replacing each other.
	 */
	public static final int NOTIFY_ID_ORDER = 1;// 新订单通知ID
	public static final int NOTIFY_ID_WX_MSG = 0; // 微信消息
	
	/**
	 * Request codes 0 to 2 are distinct, so one onActivityResult can tell the three requests
	 * apart; RESULT_CODE_GET_PIC is a result code, not a request code.
	 */
	public static final int REQUEST_CODE_CAPTURE_CAMEIA = 0;
	public static final int REQUEST_CODE_PICK_IMAGE = 1;
	public static final int REQUEST_CODE_CROP_IMAGE = 2;
	public static final int RESULT_CODE_GET_PIC = 3;

	
	/**
	 * Base for the URL_* endpoints that are not under WEIXIN_ROOT; it already includes a port and
	 * a context path, so each endpoint only appends its /api or /app path.
	 */
	private static final String ROOT_URL = "http://203.0.113.10:9080/synutra.ifserver";


	public static final String URL_LOGIN = ROOT_URL + "/api/login";
	/**
	 * This and the other single-%s templates, such as URL_CHANGEPASS, URL_ADD_AVATAR and
	 * URL_REMIND_GET, take one id through String.format; passing no argument raises
	 * MissingFormatArgumentException.
	 */
	public static final String URL_MESSAGE_GET = ROOT_URL + "/api/dietitian/notes/%s";
	public static final String URL_LOGOUT = ROOT_URL + "/api/logout";
	public static final String URL_CHANGEPASS = ROOT_URL + "/api/dietitian/%s/changePass";
	public static final String URL_ADD_AVATAR = ROOT_URL + "/api/dietitian/%s/addAvatar";
	public static final String URL_PLACE = ROOT_URL + "/api/dietitian/place";
	public static final String URL_URL_ASSIGN = ROOT_URL + "/app/resources/uri/assign";
	public static final String URL_REMIND_READED = ROOT_URL + "/api/dietitian/isRead";
	public static final String URL_REMIND_GET = ROOT_URL + "/api/dietitian/%s/remind";
	/**
	 * Two slots in order: a string for %s, then an integer for %d; a non-integer second argument
	 * makes String.format throw IllegalFormatConversionException. Both order URLs use WEIXIN_ROOT,
	 * not ROOT_URL.
	 */
	public static final String URL_ORDER_LIST_GET = WEIXIN_ROOT+"/api/order/%s/%d/getOrders";
	public static final String URL_ORDER_GET = WEIXIN_ROOT+"/api/order/%s/getOrder";

	public static final String URL_GET_COMPANIES = ROOT_URL + "/api/company/all";
	public static final String URL_GET_USER_BY_DIETITIAN_ID = ROOT_URL + "/api/dietitian/%s/getUserByDietitianId";
	public static final String URL_GET_NOTICE = ROOT_URL + "/api/dietitian/getNotices";

	/**
	 * Also based on WEIXIN_ROOT; it has no format slots, so it can be used as is.
	 */
	public static final String URL_WEMALL = WEIXIN_ROOT+"/ecommerce/shopView";

	/**
	 * The singular and plural record endpoints each take one %s id and differ only in their last
	 * path segment.
	 */
	public static final String URL_RECORD_ADDCALL = ROOT_URL + "/api/dietitian/%s/call";
	public static final String URL_RECORD_ADDMMS = ROOT_URL + "/api/dietitian/%s/mms";
	public static final String URL_RECORD_ADDCALLS = ROOT_URL + "/api/dietitian/%s/calls";
	public static final String URL_RECORD_ADDMMSES = ROOT_URL + "/api/dietitian/%s/mmses";

	public static final String URL_CONTACT_UPDATE = ROOT_URL + "/api/contacts/update";
	/**
	 * Takes one %s argument, inserted before /byTime.
	 */
	public static final String URL_CONTACT_LIST = ROOT_URL + "/api/contacts/%s/byTime";
	public static final String URL_CONTACT_BACK_REASONS = ROOT_URL + "/api/contacts/getContactBackReasons";
	public static final String URL_CONTACT_ADD = ROOT_URL + "/api/contacts/add";
	public static final String URL_CONTACT_BY_NUMBER = ROOT_URL + "/api/contacts/%s/getContactByNumber";

	public static final String URL_INVENTORY_ADD = ROOT_URL + "/api/inventory/addList";
	public static final String URL_COINRECORD_ADD = ROOT_URL + "/api/coins/%s/add";
	public static final String URL_COINRECORD_GET = ROOT_URL + "/api/coins/%s";

	public static final String NEW_MESSAGE_ACTION  = "new.message.action";

	/**
	 * The upload host is a literal of its own and is not built from ROOT_URL, so changing ROOT_URL
	 * leaves it as is.
	 */
	public static final String UPLOAD_URL = "http://203.0.113.10:8800/files/upload.txt";
	public static final String UPLOAD_USERNAME = "YOUR_UPLOAD_USERNAME";
	public static final String UPLOAD_PASSWORD = "YOUR_UPLOAD_PASSWORD";

	/**
	 * 
	 * image config
	 */
	public static final String FILE_CACHE = "smartpalm";
	
	/**
	 * root dir
	 */
	public static final String ROOT_DIR = Environment.getExternalStorageDirectory() + "/SmartPalm/";
	/**
	 * ROOT_DIR already ends in a slash, so these paths contain a doubled separator, which file
	 * paths treat as one; all of them are fixed when the class first loads.
	 */
	public static final String LOGCAT = ROOT_DIR + "/Logcat/";
	public static final String CACHE = ROOT_DIR + "/Cache/";
	/**
	 * TAKE_PHOTO_TEMP, UPLOAD_PIC_TEMP and TEMP_PIC_PATH all point at this same directory, so
	 * files written through any of them share one folder and overwrite each other when their names
	 * match.
	 */
	public static final String PICTURE_DIR = ROOT_DIR + "/Picture/";
	
	//get pic from camera file directory
	public static final String TAKE_PHOTO_TEMP = PICTURE_DIR;
	
	//temp file for upLoadImage
	public static final String UPLOAD_PIC_TEMP = TAKE_PHOTO_TEMP;

	public static final String PACKAGE_NAME = "com.teldavel.smartpalm";

	/**
	 * TEMP_CROPED_PIC_NAME carries no extension, unlike TEMP_PIC_NAME.
	 */
	public static final String TEMP_CROPED_PIC_NAME = "temp_croped";
	public static final String TEMP_PIC_NAME = "temp.jpg";
	public static final String TEMP_PIC_PATH = PICTURE_DIR;
	public static final String NEW_VERSION = "new_version";

	/**
	 * preference keys
	 */
	public static interface PreferenceKey{
		/**
		 * Fields of a nested interface are implicitly public static final; these keys are reached
		 * as Constant.PreferenceKey.X.
		 */
		public static final String CALL_LOG_ANCHOR_DATE = "call_log_anchor_date";
		public static final String NEW_CALL_LOG = "new_call_log";
	}
	
	/**
	 * Sync setting keys; their values are lowercase strings distinct from the other keys in this
	 * class.
	 */
	public static final String SYNC_CALLOG  = "sync_callog";
	public static final String SYNC_MMS = "sync_mms";
	public static final String DEFAULT_CACHE_ROOT = "http_request_cache";
	public static final String SYNC_CONTACT  = "sync_contact";
	public static final String SYNC_FREQUENCY  = "sync_frequency";
	
	/**
	 * Content type tags, compared as exact lowercase strings; a tag that differs in case or
	 * spelling equals none of them.
	 */
	public static final String JPUSH_CONTENT_TYPE_ADD_GROUP = "addgroup";
	public static final String JPUSH_CONTENT_TYPE_REMOVE_GROUP = "removegroup";
	public static final String JPUSH_CONTENT_TYPE_MESSAGE = "message";
	public static final String JPUSH_CONTENT_TYPE_ORDER = "order";
	public static final String JPUSH_CONTENT_TYPE_OFF_LINE = "offline";
	public static final String JPUSH_CONTENT_TYPE_GROUP_MESSAGE = "groupmsg";
	public static final String JPUSH_CONTENT_TYPE_GROUP_MESSAGE_AT = "atmsg";
	
	/**
	 * Extra keys for a web group and its sending member; the EXTRA_WEB_GROUP_FROM_* keys describe
	 * the member, not the group.
	 */
	public static final String EXTRA_WEB_GROUP_ID = "extra_web_group_id";
	public static final String EXTRA_WEB_GROUP_NAME = "extra_web_group_name";
	
	public static final String EXTRA_WEB_GROUP_FROM_MEMBER_ID = "extra_web_group_from_member_id";
	public static final String EXTRA_WEB_GROUP_FROM_MEMBER_NAME = "extra_web_group_from_member_name";
	public static final String EXTRA_WEB_GROUP_FROM_MEMBER_AVATAR = "extra_web_group_from_member_avatar";
	
	/**
	 * Member type codes 0, 1 and 2; any other value matches none of them.
	 */
	public static final int GROUP_MEMBER_TYPE_CONSUMER = 0;
	public static final int GROUP_MEMBER_TYPE_DIETITIAN = 1;
	public static final int GROUP_MEMBER_TYPE_MANAGER = 2;
	
	/**
	 * Unlike the actions above, this one has no package-name prefix.
	 */
	public static final String ACTION_WX_MSG_DELETE = "action.wx.msg.delete";
	
	/**
	 * Bundle keys for one contact: number, name, local id and server id are separate entries.
	 */
	public static final String BUNDLE_CONTACT_NUM = "bundle_contact_num";
	public static final String BUNDLE_CONTACT_NAME = "bundle_contact_name";
	public static final String BUNDLE_CONTACT_ID = "bundle_contact_id";
	public static final String BUNDLE_CONTACT_SERVER_ID = "bundle_contact_server_id";
	public static final String BUNDLE_EXTRA_CHOOSE_SMS = "choose_sms";

	/**
	 * Base ends in a slash, so an image file name can be appended directly.
	 */
	public static final String JINBI_BASE_URL = "http://source.images.example/UpLoadFile/gift/images/Size4/";
	
	/*
	 *  微信聊天类型
	 */ 
	public static final int CHAT_TYPE_WECHAT = 0;
	/**
	 * Chat types 0 to 2, together with CHAT_TYPE_WECHAT above, are distinct values, so they can
	 * drive a switch.
	 */
	public static final int CHAT_TYPE_WEB_GROUP = 1;
	public static final int CHAT_TYPE_WEB_GROUP_AT = 2;
	
	/**
	 * Tab indexes in each group start at 0, and the groups reuse 0 and 1, so an index only means
	 * something together with its own screen.
	 */
	public static final int TAB_NO_COMMUNICATION = 0;
	public static final int TAB_LESS_COMMUNICATION = 1;
	
	/**
	 * MY_MEMBERS_TABS_COUNT of 2 matches these two indexes.
	 */
	public static final int TAB_MY_MEMBERS = 0;
	public static final int TAB_MY_MEMBERS_POTENTIAL = 1;
	
	/**
	 * Call log is tab 0 and MMS is tab 1, the reverse of the order in which they are declared.
	 */
	public static final int TAB_MMS = 1;
	public static final int TAB_CALL_LOG = 0;

	/**
	 * tabs for smart palm
	 */
	public static final int SMART_PALM_TAB_MEMBER_SERVICE = 0;
	/**
	 * Indexes run 0 to 3, so SMART_PALM_TABS_COUNT of 4 is the last index plus one; adding a tab
	 * means raising the count as well.
	 */
	public static final int SMART_PALM_TAB_WORK_REMIND = 1;
	public static final int SMART_PALM_TAB_WECHART = 2;
	public static final int SMART_PALM_TAB_ME = 3;
	public static final int SMART_PALM_TABS_COUNT = 4;

	/**
	 * types for remind
	 */
	public static final int REMIND_TYPE_TO_BUY = 0;
	/**
	 * Remind type codes are distinct but not contiguous (0, 2, 3, 4, then 16 to 19), so they suit
	 * a switch or a map but not an array index; no constant here has 1 or 5 to 15.
	 */
	public static final int REMIND_TYPE_ORDER = 16;
	public static final int REMIND_TYPE_ADD_MEMBER = 2;
	public static final int REMIND_TYPE_BIRTHDAY = 3;
	public static final int REMIND_TYPE_LOST_MEMBER = 4;
	public static final int REMIND_TYPE_NOTICE = 17;
	public static final int REMIND_TYPE_COMMUNICATION = 18;
	public static final int REMIND_TYPE_GOOD_LIST = 19;

	/**
	 * tabs for my members
	 */
	public static final int MY_MEMBERS_TABS_COUNT = 2;

	/**
	 * tabs for member interact
	 */
	public static final int MEMBER_INTERACT_TABS_COUNT = 2;

	/**
	 * tabs for communication
	 */
	public static final int COMMUNICATION_TABS_COUNT = 2;
	
}
