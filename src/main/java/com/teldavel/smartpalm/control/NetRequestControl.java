/*
 * Runs the app's server calls off the calling thread and hands their results to listeners, caching
 * many of those results in local databases and shared preferences along the way. Every public
 * method first calls checkHandler and then passes a Runnable to the shared static thread pool.
 * That Runnable builds one or more Api* request objects, reads each result with getHttpResponse,
 * may write to a *Db helper, and usually ends by calling the listener with the result and true.
 * The callback is posted through mHandler when one exists; otherwise it runs on the pool thread.
 * Several flows chain steps in a fixed order: assign a resource URI, upload the file there, then
 * make the data call. Two blocks lock on the class object, so an inventory upload and a
 * group-message save never run at the same time, even across instances.
 */
package com.teldavel.smartpalm.control;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog.Calls;
import android.text.TextUtils;
import android.util.Log;

import com.renvetra.cache.ConfigCache;
import com.renvetra.utils.FileUtils;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.entity.CallLog;
import com.teldavel.smartpalm.entity.CommunicationEntity;
import com.teldavel.smartpalm.entity.ContactEntity;
import com.teldavel.smartpalm.entity.Dietitian;
import com.teldavel.smartpalm.entity.InventoryEntity;
import com.teldavel.smartpalm.model.ApiAddressDb;
import com.teldavel.smartpalm.model.ApiCallLogDb;
import com.teldavel.smartpalm.model.ApiCoinLogDb;
import com.teldavel.smartpalm.model.ApiCommunicationDb;
import com.teldavel.smartpalm.model.ApiContactDb;
import com.teldavel.smartpalm.model.ApiDietitianDb;
import com.teldavel.smartpalm.model.ApiInventoryCodeDb;
import com.teldavel.smartpalm.model.ApiNoticeDb;
import com.teldavel.smartpalm.model.ApiOrderDb;
import com.teldavel.smartpalm.model.ApiSellerMsgDb;
import com.teldavel.smartpalm.net.BaseResponse;
import com.teldavel.smartpalm.net.api.ApiAddInventorys;
import com.teldavel.smartpalm.net.api.ApiChangePass;
import com.teldavel.smartpalm.net.api.ApiCoinOrder;
import com.teldavel.smartpalm.net.api.ApiCoinRecordAdd;
import com.teldavel.smartpalm.net.api.ApiCoinRecordGet;
import com.teldavel.smartpalm.net.api.ApiCoinRegister;
import com.teldavel.smartpalm.net.api.ApiCoinUser;
import com.teldavel.smartpalm.net.api.ApiCoinValidateCode;
import com.teldavel.smartpalm.net.api.ApiCoinsAdd;
import com.teldavel.smartpalm.net.api.ApiCoinsGifts;
import com.teldavel.smartpalm.net.api.ApiContactAdd;
import com.teldavel.smartpalm.net.api.ApiContactBackReasons;
import com.teldavel.smartpalm.net.api.ApiContactUpdate;
import com.teldavel.smartpalm.net.api.ApiContactsList;
import com.teldavel.smartpalm.net.api.ApiGetCompanies;
import com.teldavel.smartpalm.net.api.ApiGetContactByNumber;
import com.teldavel.smartpalm.net.api.ApiGetNotices;
import com.teldavel.smartpalm.net.api.ApiGetSellerMessages;
import com.teldavel.smartpalm.net.api.ApiGetUserByDietitianId;
import com.teldavel.smartpalm.net.api.ApiLogin;
import com.teldavel.smartpalm.net.api.ApiLogout;
import com.teldavel.smartpalm.net.api.ApiMessageGet;
import com.teldavel.smartpalm.net.api.ApiOrderGet;
import com.teldavel.smartpalm.net.api.ApiOrderListGet;
import com.teldavel.smartpalm.net.api.ApiPlaceGet;
import com.teldavel.smartpalm.net.api.ApiRecordCall;
import com.teldavel.smartpalm.net.api.ApiRecordMms;
import com.teldavel.smartpalm.net.api.ApiRemindGet;
import com.teldavel.smartpalm.net.api.ApiRemindRead;
import com.teldavel.smartpalm.net.api.ApiResourceAssign;
import com.teldavel.smartpalm.net.api.ApiUploadAvatar;
import com.teldavel.smartpalm.net.api.ApiUserAddress;
import com.teldavel.smartpalm.net.api.Contact;
import com.teldavel.smartpalm.net.api.Member;
import com.teldavel.smartpalm.net.api.Order;
import com.teldavel.smartpalm.net.api.OrderStatus;
import com.teldavel.smartpalm.net.api.OrderTag;
import com.teldavel.smartpalm.net.webdav.WebDavClient;
import com.teldavel.smartpalm.utils.ListComparator;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;
import com.teldavel.smartpalm.utils.Utils;
import com.teldavel.smartpalm.weixin.api.ApiChangeWeixinWebGroupMemberStatus;
import com.teldavel.smartpalm.weixin.api.ApiDeleteWeixinWebGroupMsg;
import com.teldavel.smartpalm.weixin.api.ApiGetWeixinAccessToken;
import com.teldavel.smartpalm.weixin.api.ApiGetWeixinFollowUser;
import com.teldavel.smartpalm.weixin.api.ApiGetWeixinFollows;
import com.teldavel.smartpalm.weixin.api.ApiGetWeixinMsgs;
import com.teldavel.smartpalm.weixin.api.ApiGetWeixinWebGroup;
import com.teldavel.smartpalm.weixin.api.ApiGetWeixinWebGroupMember;
import com.teldavel.smartpalm.weixin.api.ApiGetWeixinWebGroupMembers;
import com.teldavel.smartpalm.weixin.api.ApiGetWeixinWebGroupMsgs;
import com.teldavel.smartpalm.weixin.api.ApiGetWeixinWebGroups;
import com.teldavel.smartpalm.weixin.api.ApiSendWeixinMsg;
import com.teldavel.smartpalm.weixin.api.ApiSendWeixinWebGroupMsg;
import com.teldavel.smartpalm.weixin.api.GetChatListResponse;
import com.teldavel.smartpalm.weixin.entity.Chat;
import com.teldavel.smartpalm.weixin.entity.ChatStatus;
import com.teldavel.smartpalm.weixin.entity.FollowOpenIds;
import com.teldavel.smartpalm.weixin.entity.FollowUser;
import com.teldavel.smartpalm.weixin.entity.WXChatEntity;
import com.teldavel.smartpalm.weixin.entity.WXMessage;
import com.teldavel.smartpalm.weixin.entity.WXWebGroup;
import com.teldavel.smartpalm.weixin.entity.WXWebGroupChatEntity;
import com.teldavel.smartpalm.weixin.entity.WXWebGroupMember;
import com.teldavel.smartpalm.weixin.entity.WXWebGroupMessage;
import com.teldavel.smartpalm.weixin.model.ApiWeixinMsgDb;
import com.teldavel.smartpalm.weixin.model.ApiWeixinWebGroupDb;
import com.teldavel.smartpalm.weixin.model.ApiWeixinWebGroupMemberDb;
import com.teldavel.smartpalm.weixin.model.ApiWeixinWebGroupMsgDb;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class NetRequestControl {

	private static final String TAG = "NetRequestControl";

	/**
	 * Static, so every instance shares it. A cached pool starts a new thread whenever no idle one
	 * is free, so concurrent calls run in parallel and the order in which their callbacks arrive
	 * is not fixed.
	 */
	protected static ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors
			.newCachedThreadPool();

	/**
	 * Delivers listener callbacks. checkHandler creates it once per instance, and it stays bound
	 * to the thread that made that first call, so later calls made from other threads still get
	 * their callbacks on that first thread.
	 */
	protected Handler mHandler = null;

	/**
	 * Creates mHandler on the calling thread the first time it is needed. On Android, new
	 * Handler() throws when the current thread has no Looper; the catch then leaves mHandler null,
	 * and every method here falls back to calling the listener directly on the pool thread.
	 */
	protected void checkHandler() {
		try {
			if (mHandler == null) {
				mHandler = new Handler();
			}
		} catch (Exception e) {
			mHandler = null;
		}
	}

	/**
	 * Cap on the number of remembered dietitian accounts. When the stored list already has this
	 * many entries, saveDietitian removes one before inserting the new one.
	 */
	private static final int DIETITIAN_MAX_SIZE = 5;

	/**
	 * Batch size for addInventorys: records are sent in slices of at most this many per request.
	 */
	private static final int INVENTORYS_SIZE = 20;

	/**
	 * 批量添加积分码
	 * 
	 * @param context
	 * @param phone
	 * @param loginId
	 * @param companyId
	 * @param personId
	 * @param jfcodes
	 * @param listener
	 */
	public void coinAdds(final Context context, final String phone,
			final String loginId, final String companyId,
			final String personId, final List<String> jfcodes,
			final ApiResultListListener<ApiCoinsAdd.AddCoinResponse> listener) {
		checkHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Sends one request per code, one after another on a single pool thread, and
				// collects the responses in input order, so responses.get(i) belongs to
				// jfcodes.get(i). Failed responses stay in the list too. The listener receives the
				// whole list only after the last request has returned.
				final List<ApiCoinsAdd.AddCoinResponse> responses = new ArrayList<ApiCoinsAdd.AddCoinResponse>();
				for (String jfcode : jfcodes) {
					ApiCoinsAdd codeAdd = new ApiCoinsAdd(context, phone,
							jfcode, loginId, companyId, personId);
					ApiCoinsAdd.AddCoinResponse response = codeAdd
							.getHttpResponse();
					responses.add(response);
				}
				// The listener is optional here. The list is posted to mHandler's thread when a
				// handler exists and is otherwise delivered on this pool thread. Every callback in
				// this class passes true as its second argument.
				if (listener != null) {
					if (mHandler != null) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								listener.onResult(responses, true);
							}
						});
					} else {
						listener.onResult(responses, true);
					}
				}
			}
		});
	}

	/**
	 * 分页获取积分礼品
	 * 
	 * @param context
	 * @param skip
	 * @param pageSize
	 * @param maxId
	 * @param listener
	 */
	public void coinGift(final Context context, final int skip,
			final int pageSize, final int maxId,
			final ApiResultListener<ApiCoinsGifts.GiftCoinResponse> listener) {
		checkHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Only skip, pageSize and maxId come from the caller; the other filter arguments
				// are fixed at -1 and an empty string.
				ApiCoinsGifts giftAdd = new ApiCoinsGifts(context, skip,
						pageSize, -1, -1, "", -1, -1, maxId);
				final ApiCoinsGifts.GiftCoinResponse response = giftAdd
						.getHttpResponse();
				Log.d(TAG, response.toString());
				// This method has no listener null check, so callers must pass a listener.
				if (mHandler != null) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							listener.onResult(response, true);
						}
					});
				} else {
					listener.onResult(response, true);
				}
			}
		});
	}

	/**
	 * 获取用户信息
	 * 
	 * @param context
	 * @param phone
	 * @param listener
	 */
	public void coinUser(final Context context, final String phone,
			final ApiResultListener<ApiCoinUser.UserCoinResponse> listener) {
		checkHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Only forwards the phone number and relays the response; nothing is stored
				// locally.
				ApiCoinUser addres = new ApiCoinUser(context, phone);
				final ApiCoinUser.UserCoinResponse response = addres
						.getHttpResponse();
				Log.d(TAG, response.toString());
				if (listener != null) {
					if (mHandler != null) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								listener.onResult(response, true);
							}
						});
					} else {
						listener.onResult(response, true);
					}
				}
			}
		});
	}

	/**
	 * 获取用户地址
	 * 
	 * @param context
	 * @param phone
	 * @param listener
	 */
	public void coinAddress(final Context context, final String phone,
			final ApiResultListener<ApiUserAddress.AddressResponse> listener) {
		checkHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {
				ApiUserAddress addres = new ApiUserAddress(context, phone);
				final ApiUserAddress.AddressResponse response = addres
						.getHttpResponse();
				Log.d(TAG, response.toString());
				if (listener != null) {
					if (mHandler != null) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								listener.onResult(response, true);
							}
						});
					} else {
						listener.onResult(response, true);
					}
				}
			}
		});
	}

	/**
	 * 用户注册 ,获取用户信息
	 * 
	 * @param context
	 * @param realName
	 * @param mobile
	 * @param StoreID
	 * @param birthday
	 * @param listener
	 */
	public void coinRegister(final Context context, final String realName,
			final String mobile, final String StoreID, final String birthday,
			final ApiResultListener<ApiCoinUser.UserCoinResponse> listener) {
		checkHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {
				// An empty string is passed as the fourth request argument, between mobile and
				// StoreID.
				ApiCoinRegister apiCoinRegister = new ApiCoinRegister(context,
						realName, mobile, "", StoreID, birthday);
				final ApiCoinUser.UserCoinResponse response = apiCoinRegister
						.getHttpResponse();
				Log.d(TAG, response.toString());
				if (listener != null) {
					if (mHandler != null) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								listener.onResult(response, true);
							}
						});
					} else {
						listener.onResult(response, true);
					}
				}
			}
		});
	}

	/**
	 * 获取短信验证码
	 * 
	 * @param context
	 * @param mobile
	 * @param validateType
	 * @param listener
	 */
	public void coinValidate(
			final Context context,
			final String mobile,
			final String validateType,
			final ApiResultListener<ApiCoinValidateCode.ValidateCoderesponse> listener) {
		checkHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {
				ApiCoinValidateCode address = new ApiCoinValidateCode(context,
						mobile, validateType);
				final ApiCoinValidateCode.ValidateCoderesponse response = address
						.getHttpResponse();
				Log.d(TAG, response.toString());
				if (listener != null) {
					if (mHandler != null) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								listener.onResult(response, true);
							}
						});
					} else {
						listener.onResult(response, true);
					}
				}
			}
		});
	}

	/**
	 * 提交积分兑换订单
	 * 
	 * @param context
	 * @param listener
	 */
	public void coinOrder(
			final Context context,
			final String giftids,
			final String giftnums,
			final String delivermethod,
			final String province,
			final String city,
			final String area,
			final String village,
			final String address1,
			final String zipcode,
			final String destmobile,
			final String username,
			final String mobile,
			final String validatecode,
			final ApiResultListener<ApiCoinOrder.CoinOrderResponse> listener) {
		checkHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {
				// The request takes the order fields in the same order as this method's
				// parameters, so adding or reordering a field has to be done in both places.
				ApiCoinOrder address = new ApiCoinOrder(context, giftids,
						giftnums, delivermethod, province, city, area, village,
						address1, zipcode, destmobile, username, mobile,
						validatecode);
				final ApiCoinOrder.CoinOrderResponse response = address
						.getHttpResponse();
				Log.d(TAG, response.toString());
				if (listener != null) {
					if (mHandler != null) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								listener.onResult(response, true);
							}
						});
					} else {
						listener.onResult(response, true);
					}
				}
			}
		});
	}

	/**
	 * 获取消息列表
	 * 
	 * @param context
	 * @param sellerId
	 * @param listener
	 */
	public void getSellerMessages(
			final Context context,
			final String sellerId,
			final ApiResultListener<ApiGetSellerMessages.GetSellerMessagesResponse> listener) {
		checkHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {

				// The response given to the listener is built here. Its list always comes from the
				// local seller-message table, and only its retCode comes from the server.
				ApiGetSellerMessages.GetSellerMessagesResponse response = new ApiGetSellerMessages.GetSellerMessagesResponse();

				ApiSellerMsgDb apiSellerMsgDb = new ApiSellerMsgDb(context);
				// The id from getLastMsgId is sent as a text cursor, so the request carries what
				// the device already holds. For example, if that id is 57, lastId is "57".
				int id = apiSellerMsgDb.getLastMsgId();
				String lastId = String.valueOf(id);
				ApiGetSellerMessages sellerMessages = new ApiGetSellerMessages(
						context, sellerId, lastId);
				ApiGetSellerMessages.GetSellerMessagesResponse getSellerMessagesResponse = sellerMessages
						.getHttpResponse();
				// New messages are stored only on retCode 0. On failure the listener still gets
				// the previously cached list, paired with the failing code.
				if (getSellerMessagesResponse.getRetCode() == 0) {
					apiSellerMsgDb.addMsgs(getSellerMessagesResponse.getList());

					Log.d(TAG, getSellerMessagesResponse.toString());
				}

				response.setList(apiSellerMsgDb.getMsgList());
				response.setRetCode(getSellerMessagesResponse.getRetCode());

				if (listener != null) {
					if (mHandler != null) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								listener.onResult(response, true);
							}
						});
					} else {
						listener.onResult(response, true);
					}
				}
			}
		});
	}

	/**
	 * Saves the logged-in account in two places: scalar preferences for the current session, and a
	 * row in the dietitian table that holds the accounts remembered on this device. The password
	 * goes into preferences whatever savePsw is; savePsw only becomes the row's 1 or 0 flag.
	 */
	private void saveDietitian(Context context, String loginID, String pwd,
			boolean savePsw, ApiLogin.User user) {
		SharedPreferencesUtils.setStringPreference(context,
				"login_id", loginID);
		SharedPreferencesUtils.setStringPreference(context,
				"user_pwd", pwd);
		SharedPreferencesUtils.setLongPreference(context, "user_id",
				user.getPersonId());
		SharedPreferencesUtils.setStringPreference(context,
				"dietitian_id", user.getDietitianId());
		SharedPreferencesUtils.setStringPreference(context,
				"nick_name", user.getUsername());
		SharedPreferencesUtils.setLongPreference(context,
				"post_tab", user.getPostTab());

		Log.d(TAG, "loginID = " + loginID);
		Dietitian dietitian = new Dietitian();
		dietitian.setLoginId(loginID);
		dietitian.setPassword(pwd);
		dietitian.setUserName(user.getUsername());
		dietitian.setPersonId(user.getPersonId());
		dietitian.setDietitianId(user.getDietitianId());
		dietitian.setAvatar(user.getAvatar());
		dietitian.setSavePsw(savePsw ? 1 : 0);
		dietitian.setNextUpdate(user.getNextUpdate());
		dietitian.setLastLogin(System.currentTimeMillis());
		dietitian.setPostTab(user.getPostTab());

		// When the table already holds DIETITIAN_MAX_SIZE or more rows, the last row returned by
		// getAllDietitians is deleted, along with that user's cached configuration, before the
		// insert. Only one row is removed per call, so with 5 rows stored the table holds 5 again
		// afterwards.
		ApiDietitianDb apiDietitianDb = new ApiDietitianDb(context);
		List<Dietitian> list = apiDietitianDb.getAllDietitians();
		// 如果当前设备登录过的营养师已达到DIETITIAN_MAX_SIZE，则删除最早登录的一个，并清除其缓存配置文件
		if (list == null || list.size() < DIETITIAN_MAX_SIZE) {
		} else {
			Dietitian dietitian2 = list.get(list.size() - 1);
			apiDietitianDb.deleteDietitian(dietitian2.getLoginId());
			ConfigCache.clearCacheForUser(context,
					String.valueOf(dietitian2.getPersonId()));
		}
		apiDietitianDb.insertDietitian(dietitian);
	}

	/**
	 * 
	 * @param context
	 * @param loginID
	 *            登录名
	 * @param pwd
	 *            密码
	 * @param savePsw
	 *            是否是保存密码
	 * @param listener
	 */
	public void login(final Context context, final String loginID,
			final String pwd, final boolean savePsw,
			final ApiResultListener<ApiLogin.LoginResponse> listener) {
		checkHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {
				// All side effects sit inside the listener check, so with a null listener neither
				// the token nor the account is stored.
				ApiLogin login = new ApiLogin(context, loginID, pwd);
				final ApiLogin.LoginResponse response = login.getHttpResponse();
				Log.d(TAG, response.toString());
				if (listener != null) {
					ApiLogin.User user = response.getUser();
					if (response.getRetCode() == 0 && user != null) {
						// Compares the new person id with the one saved at the previous login; the
						// default is -1 when none is saved. If they differ, the whole local
						// contact table is wiped so one account's contacts never carry over to
						// another. This must run before saveDietitian overwrites user_id, or the
						// comparison would always match.
						long userId = SharedPreferencesUtils
								.getLongPreference(context,
										"user_id", -1);
						if (userId != user.getPersonId()) {
							ApiContactDb apiContactDb = new ApiContactDb(
									context);
							apiContactDb.deleteAll();
						}
						SharedPreferencesUtils.setStringPreference(context,
								"user_accesstoken",
								response.getAccessToken());
						saveDietitian(context, loginID, pwd, savePsw, user);
					}
					if (mHandler != null) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								listener.onResult(response, true);
							}
						});
					} else {
						listener.onResult(response, true);
					}
				}
			}
		});

	}

	/**
	 * 退出登录接口
	 * 
	 * @param context
	 * @param auto
	 * @param listener
	 */
	public void logout(final Context context, final boolean auto,
			final ApiResultListener<BaseResponse> listener) {
		checkHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {
				// When auto is false no request is made, and the listener gets a locally built
				// response with retCode 0. When auto is true, the server's response replaces it.
				// In both cases the stored access token is cleared and the chat-service logout
				// runs, even if the server call failed.
				BaseResponse response = new BaseResponse();
				response.setRetCode(0);
				if (auto) {
					ApiLogout logout = new ApiLogout(context);
					response = logout.getHttpResponse();
				}

				SharedPreferencesUtils.clearPrefrenceForKey(context,
						"user_accesstoken");

				EMChatNetRequestControl control = new EMChatNetRequestControl();
				control.logout();

				final BaseResponse result = response;
				if (listener != null) {
					if (mHandler != null) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								listener.onResult(result, true);
							}
						});
					} else {
						listener.onResult(result, true);
					}
				}
			}
		});
	}

	/**
	 * 修改密码
	 * 
	 * @param context
	 * @param loginId
	 *            用户登录ID
	 * @param oldPass
	 *            原密码
	 * @param newPass
	 *            新密码
	 * @param listener
	 */
	public void changePass(final Context context, final String loginId,
			final String oldPass, final String newPass,
			final ApiResultListener<BaseResponse> listener) {
		checkHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {
				ApiChangePass pass = new ApiChangePass(context, loginId,
						oldPass, newPass);
				final BaseResponse response = pass.getHttpResponse();
				Log.d(TAG, response.toString());
				if (listener != null) {
					if (mHandler != null) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								listener.onResult(response, true);
							}
						});
					} else {
						listener.onResult(response, true);
					}
				}
			}
		});
	}

	/**
	 * 获取小伙伴列表
	 * 
	 * @param context
	 * @param dietitianId
	 * @param lastUpdate
	 * @param listener
	 */
	public void getContactsList(
			final Context context,
			final long dietitianId,
			final long lastUpdate,
			final ApiResultListener<ApiContactsList.ContactsResponse> listener) {
		checkHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {
				// lastUpdate is passed straight to the request; this method stores nothing locally
				// and only relays the response.
				ApiContactsList contacts = new ApiContactsList(context,
						dietitianId, lastUpdate);
				final ApiContactsList.ContactsResponse response = contacts
						.getHttpResponse();
				Log.d(TAG, response.toString());
				if (listener != null) {
					if (mHandler != null) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								listener.onResult(response, true);
							}
						});
					} else {
						listener.onResult(response, true);
					}
				}
			}
		});
	}

	/**
	 * 按照手机号码查询小伙伴
	 * 
	 * @param context
	 * @param phoneNumber
	 * @param listener
	 */
	public void getContactWithUserByNumber(
			final Context context,
			final String phoneNumber,
			final ApiResultListener<ApiGetContactByNumber.ContactWithUserResponse> listener) {
		checkHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {

				// Merges two requests into one response. The first looks up the contact by phone
				// number. The second, made only when the first succeeded and returned a contact,
				// fetches the user for that contact's dietitian id. The reported retCode is always
				// the first request's; a failing second request just leaves partyOfUser unset.
				ApiGetContactByNumber.ContactWithUserResponse reponse = new ApiGetContactByNumber.ContactWithUserResponse();

				ApiGetContactByNumber apiGetContact = new ApiGetContactByNumber(
						context, phoneNumber);
				ApiGetContactByNumber.ContactResponse2 contactResponse2 = apiGetContact
						.getHttpResponse();
				if (contactResponse2.getRetCode() == 0) {
					Contact contact = contactResponse2.getContact();
					reponse.setContact(contact);

					if (null != contact) {
						ApiGetUserByDietitianId apiGetUser = new ApiGetUserByDietitianId(
								context, contact.getDietitianId());
						ApiGetUserByDietitianId.GetUserByDietianIdResponse getUserByDietianIdResponse = apiGetUser
								.getHttpResponse();
						if (getUserByDietianIdResponse.getRetCode() == 0) {
							final ApiGetUserByDietitianId.PartyOfUser user = getUserByDietianIdResponse
									.getUser();
							reponse.setPartyOfUser(user);
						}
					}
				}

				reponse.setRetCode(contactResponse2.getRetCode());
				if (listener != null) {
					if (mHandler != null) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								listener.onResult(reponse, true);
							}
						});
					} else {
						listener.onResult(reponse, true);
					}
				}
			}
		});
	}

	/**
	 * 添加小伙伴
	 * 
	 * @param context
	 * @param path
	 * @param entity
	 * @param listener
	 */
	public void addContact(final Context context, final String path,
			final ContactEntity entity,
			final ApiResultListener<ApiContactAdd.ContactResponse> listener) {
		checkHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Two paths with the same end. With no image path, the contact is added directly.
				// With a path, the image is first uploaded to a newly assigned resource URI, and
				// that URI is sent as the avatar in the add request. The first failing step's
				// retCode is reported and the later steps are skipped.
				Member member = entity.toContact(context);
				ApiContactAdd.ContactResponse contactResponse = new ApiContactAdd.ContactResponse();
				ApiContactAdd.ContactResponse response;
				if (TextUtils.isEmpty(path)) {
					ApiContactAdd contacts = new ApiContactAdd(context, member);
					response = contacts.getHttpResponse();
					contactResponse.setRetCode(response.getRetCode());
					if (response.getRetCode() == 0) {
						ApiContactDb apiDb = new ApiContactDb(context);
						// After server success the entity is marked synced (1), given the server's
						// consumer id and inserted locally; the local row id, narrowed to int,
						// becomes contactId. On failure nothing is written locally and contactId
						// keeps its default.
						entity.setSync_state(1);
						entity.setServer_id(response.getConsumerId());
						long id = apiDb.addContact(entity);
						contactResponse.setContactId((int) id);
					}
				} else {
					ApiResourceAssign api = new ApiResourceAssign(context);
					ApiResourceAssign.UriAssignResponse assignResponse = api
							.getHttpResponse();
					if (assignResponse.getRetCode() == 0) {
						BaseResponse uploadResponse = uploadPicToFileServer(
								context, assignResponse.getUri(), new File(URI
										.create(path)));
						if (uploadResponse.getRetCode() == 0) {
							member.setCons_avatar(assignResponse.getUri());
							ApiContactAdd contacts = new ApiContactAdd(context,
									member);
							response = contacts.getHttpResponse();
							contactResponse.setRetCode(response.getRetCode());
							if (response.getRetCode() == 0) {
								// The local row stores the assigned URI as its avatar, matching
								// what was sent to the server.
								entity.setAvatalUrl(assignResponse.getUri());
								ApiContactDb apiDb = new ApiContactDb(context);
								entity.setSync_state(1);
								entity.setServer_id(response.getConsumerId());
								long id = apiDb.addContact(entity);
								contactResponse.setContactId((int) id);
							}
						} else {
							contactResponse.setRetCode(uploadResponse
									.getRetCode());
						}
					} else {
						contactResponse.setRetCode(assignResponse.getRetCode());
					}
				}
				if (listener != null) {
					if (mHandler != null) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								listener.onResult(contactResponse, true);
							}
						});
					} else {
						listener.onResult(contactResponse, true);
					}
				}
			}
		});
	}

	/**
	 * 添加小伙伴
	 * 
	 * @param context
	 * @param path
	 * @param entity
	 * @param listener
	 */
	public void addContact2(final Context context, final String path,
			final ContactEntity entity,
			final ApiResultListener<ApiContactAdd.ContactResponse> listener) {
		checkHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Same flow as addContact, with two differences: the server call is
				// ApiContactUpdate, and the server id comes from getId on the returned contact
				// rather than from a consumer id. The result is still inserted locally as a new
				// row through addContact.
				Member member = entity.toContact(context);
				ApiContactAdd.ContactResponse contactResponse = new ApiContactAdd.ContactResponse();
				if (TextUtils.isEmpty(path)) {
					ApiContactUpdate contacts = new ApiContactUpdate(context,
							member);
					ApiContactUpdate.ConsumerResponse response = contacts
							.getHttpResponse();
					contactResponse.setRetCode(response.getRetCode());
					if (response.getRetCode() == 0) {
						ApiContactDb apiDb = new ApiContactDb(context);
						entity.setSync_state(1);
						entity.setServer_id(response.getContacts().getId());
						long id = apiDb.addContact(entity);
						contactResponse.setContactId((int) id);
					}
				} else {
					ApiResourceAssign api = new ApiResourceAssign(context);
					ApiResourceAssign.UriAssignResponse assignResponse = api
							.getHttpResponse();
					if (assignResponse.getRetCode() == 0) {
						BaseResponse uploadResponse = uploadPicToFileServer(
								context, assignResponse.getUri(), new File(URI
										.create(path)));
						if (uploadResponse.getRetCode() == 0) {
							member.setCons_avatar(assignResponse.getUri());
							ApiContactUpdate contacts = new ApiContactUpdate(
									context, member);
							ApiContactUpdate.ConsumerResponse response = contacts
									.getHttpResponse();
							contactResponse.setRetCode(response.getRetCode());
							if (response.getRetCode() == 0) {
								entity.setAvatalUrl(assignResponse.getUri());
								ApiContactDb apiDb = new ApiContactDb(context);
								entity.setSync_state(1);
								entity.setServer_id(response.getContacts()
										.getId());
								long id = apiDb.addContact(entity);
								contactResponse.setContactId((int) id);
							}
						} else {
							contactResponse.setRetCode(uploadResponse
									.getRetCode());
						}
					} else {
						contactResponse.setRetCode(assignResponse.getRetCode());
					}
				}
				if (listener != null) {
					if (mHandler != null) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								listener.onResult(contactResponse, true);
							}
						});
					} else {
						listener.onResult(contactResponse, true);
					}
				}
			}
		});
	}

	/**
	 * 更新小伙伴
	 * 
	 * @param context
	 * @param path
	 * @param entity
	 * @param listener
	 */
	public void updateContact(final Context context, final String path,
			final ContactEntity entity,
			final ApiResultListener<ApiContactAdd.ContactResponse> listener) {
		checkHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {
				// The server is updated first, and the local row changes only on retCode 0. A
				// service type of "B" turns the local step into a delete by phone number, and
				// contactId is then left unset.
				Member member = entity.toContact(context);
				ApiContactAdd.ContactResponse contactResponse = new ApiContactAdd.ContactResponse();
				ApiContactUpdate.ConsumerResponse response;
				if (TextUtils.isEmpty(path)) {
					ApiContactUpdate contacts = new ApiContactUpdate(context,
							member);
					response = contacts.getHttpResponse();
					contactResponse.setRetCode(response.getRetCode());
					if (response.getRetCode() == 0) {
						ApiContactDb apiDb = new ApiContactDb(context);
						// 服务类型为"B"时删除本地该条信息，否则更新
						if ("B".equals(entity.getServiceType())) {
							apiDb.deleteContactByNumber(entity.getNumber());
						} else {
							// The value returned by the local updateContact, not the entity's own
							// id, becomes contactId.
							int id = apiDb.updateContact(entity,
									(int) entity.getId(), false);
							contactResponse.setContactId(id);
						}
					}
				} else {
					ApiResourceAssign api = new ApiResourceAssign(context);
					ApiResourceAssign.UriAssignResponse assignResponse = api
							.getHttpResponse();
					if (assignResponse.getRetCode() == 0) {
						BaseResponse uploadResponse = uploadPicToFileServer(
								context, assignResponse.getUri(), new File(URI
										.create(path)));
						if (uploadResponse.getRetCode() == 0) {
							member.setCons_avatar(assignResponse.getUri());
							ApiContactUpdate contacts = new ApiContactUpdate(
									context, member);
							response = contacts.getHttpResponse();
							contactResponse.setRetCode(response.getRetCode());
							if (response.getRetCode() == 0) {
								ApiContactDb apiDb = new ApiContactDb(context);
								// 服务类型为"B"时删除本地该条信息，否则更新
								if ("B".equals(entity.getServiceType())) {
									apiDb.deleteContactByNumber(entity
											.getNumber());
								} else {
									// In the image path, the local avatar comes from the contact
									// returned by the server, not directly from the assigned URI.
									entity.setAvatalUrl(response.getContacts()
											.getCons_avatar());
									int id = apiDb.updateContact(entity,
											(int) entity.getId(), false);
									contactResponse.setContactId(id);
								}
							}
						} else {
							contactResponse.setRetCode(uploadResponse
									.getRetCode());
						}
					} else {
						contactResponse.setRetCode(assignResponse.getRetCode());
					}
				}
				if (listener != null) {
					if (mHandler != null) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								listener.onResult(contactResponse, true);
							}
						});
					} else {
						listener.onResult(contactResponse, true);
					}
				}
			}
		});
	}

	/**
	 * 查询所有原因
	 * 
	 * @param context
	 * @param listener
	 */
	public void getContactBackReasons(
			final Context context,
			final ApiResultListener<ApiContactBackReasons.ContactBackReasonsResponse> listener) {
		checkHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {
				ApiContactBackReasons backReasons = new ApiContactBackReasons(
						context);
				final ApiContactBackReasons.ContactBackReasonsResponse response = backReasons
						.getHttpResponse();
				Log.d(TAG, response.toString());
				if (listener != null) {
					if (mHandler != null) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								listener.onResult(response, true);
							}
						});
					} else {
						listener.onResult(response, true);
					}
				}
			}
		});
	}

	/**
	 * 上传电话通信记录
	 * 
	 * @param context
	 * @param consumerId
	 * @param call
	 * @param listener
	 */
	public void addCall(final Context context, final long consumerId,
			final ApiRecordCall.CallRecord call, final ApiResultListener<BaseResponse> listener) {
		checkHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {
				// The call record is sent as given; nothing is kept locally, so on failure the
				// caller must decide what to do with it.
				ApiRecordCall calls = new ApiRecordCall(context, consumerId,
						call);
				final BaseResponse response = calls.getHttpResponse();
				Log.d(TAG, response.toString());
				if (listener != null) {
					if (mHandler != null) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								listener.onResult(response, true);
							}
						});
					} else {
						listener.onResult(response, true);
					}
				}
			}
		});
	}

	/**
	 * 上传短信记录
	 * 
	 * @param context
	 * @param consumerId
	 * @param mms
	 * @param listener
	 */
	public void addMms(final Context context, final long consumerId,
			final ApiRecordMms.MmsRecord mms, final ApiResultListener<BaseResponse> listener) {
		checkHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {
				ApiRecordMms mmss = new ApiRecordMms(context, consumerId, mms);
				final BaseResponse response = mmss.getHttpResponse();
				Log.d(TAG, response.toString());
				if (listener != null) {
					if (mHandler != null) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								listener.onResult(response, true);
							}
						});
					} else {
						listener.onResult(response, true);
					}
				}
			}
		});
	}

	/**
	 * 获取所有提醒
	 * 
	 * @param context
	 * @param userAccessToken
	 * @param listener
	 */
	public void remindGet(final Context context, final String userAccessToken,
			final ApiResultListener<ApiRemindGet.RemindGetResponse> listener) {
		checkHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {
				// The access token is supplied by the caller, not read from preferences here.
				ApiRemindGet api = new ApiRemindGet(context, userAccessToken);
				final ApiRemindGet.RemindGetResponse response = api
						.getHttpResponse();
				Log.d(TAG, response.toString());
				if (listener != null) {
					if (mHandler != null) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								listener.onResult(response, true);
							}
						});
					} else {
						listener.onResult(response, true);
					}
				}
			}
		});

	}

	/**
	 * 提醒阅读
	 * 
	 * @param context
	 * @param ids
	 * @param listener
	 */
	public void remindSetRead(final Context context, final String[] ids,
			final ApiResultListener<BaseResponse> listener) {
		checkHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {
				// The ids array goes to the request unchanged; nothing in the local database is
				// marked read here.
				ApiRemindRead api = new ApiRemindRead(context, ids);
				final BaseResponse response = api.getHttpResponse();
				Log.d(TAG, response.toString());
				if (listener != null) {
					if (mHandler != null) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								listener.onResult(response, true);
							}
						});
					} else {
						listener.onResult(response, true);
					}
				}
			}
		});

	}

	/**
	 * 获取订单详情
	 * 
	 * @param context
	 * @param orderId
	 * @param isPush
	 * @param listener
	 */
	public void getOrder(final Context context, final long orderId,
			final boolean isPush,
			final ApiResultListener<ApiOrderGet.GetOrderResponse> listener) {
		checkHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {
				// How the local order table changes depends on isPush. For a pushed order, a
				// created order is added, a cancelled one is removed by its id, and any other
				// status changes nothing. For a non-push fetch, the stored order is updated with
				// whatever the server returned. A failed fetch never touches the table.
				ApiOrderGet api = new ApiOrderGet(context, orderId);
				final ApiOrderGet.GetOrderResponse response = api.getHttpResponse();
                if(response.getRetCode() == 0 && isPush){
                    ApiOrderDb apiOrderDb = new ApiOrderDb(context);
                    Order order = response.getOrder();
                    if(order != null && order.getOrderStatus() == OrderStatus.ORDER_CREATE.value()){
                        apiOrderDb.addOrder(response.getOrder());
                    }else if(order != null && order.getOrderStatus() == OrderStatus.ORDER_CANCEL.value()){
                        apiOrderDb.deleteByOrderId(order.getOrderId());
                    }
                }else if(response.getRetCode() == 0){
                    ApiOrderDb apiOrderDb = new ApiOrderDb(context);
                    apiOrderDb.updateOrder(response.getOrder());
                }
				// There is no listener null check in this method, so callers must pass a listener.
				if (mHandler != null) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							listener.onResult(response, true);
						}
					});
				} else {
					listener.onResult(response, true);
				}

			}
		});

	}

	/**
	 * 获取订单列表
	 * 
	 * @param context
	 * @param personId
	 * @param tag
	 * @param listener
	 */
	public void getOrderList(final Context context, final long personId,
			final int tag, final ApiResultListener<ApiOrderListGet.GetOrderListResponse> listener) {
		checkHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Only lists fetched with the unfinished tag are stored locally; lists for any
				// other tag only go to the listener.
				ApiOrderListGet api = new ApiOrderListGet(context, personId, tag);
				final ApiOrderListGet.GetOrderListResponse response = api.getHttpResponse();
                if(response.getRetCode() == 0  && tag == OrderTag.UNFINISHED.value()){
                    ApiOrderDb apiOrderDb = new ApiOrderDb(context);
                    apiOrderDb.addOrderList(response.getOrders());
                }
				if (mHandler != null) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							listener.onResult(response, true);
						}
					});
				} else {
					listener.onResult(response, true);
				}

			}
		});

	}

	/**
	 * 确保各级地区对象数据存于本地数据库
	 * 
	 * @param context
	 *            上下文
	 * @param type
	 *            地区的类型,将查询如下类型的地区列表，0:省；1:市；2:区/县；3:乡镇
	 * @param id
	 *            父地区ID
	 * @return 地区对象列表及相关状态信息。本地无缓存时从服务器获取并存入本地数据库
	 */
	private ApiPlaceGet.PlaceResponse getPlaceResponse(final Context context,
			final int type, final String id) {
		// Looks up each level in the local cache first. A non-empty local list is wrapped in a new
		// response with retCode 0. An empty or null list triggers a server fetch, and the fetched
		// places are stored under the parent id without checking retCode. For example, type 1 with
		// parent "10" and no cached cities fetches the cities of "10", stores them and returns the
		// server response unchanged. A type outside 0 to 3 returns null.
		ApiPlaceGet.PlaceResponse response = null;
		ApiAddressDb addressDb = new ApiAddressDb(context);
		switch (type) {
		case 0:
			List<ApiPlaceGet.Place> provinceList = addressDb.getProvinceList();
			if (provinceList == null || provinceList.size() == 0) {
				response = new ApiPlaceGet(context, type, id).getHttpResponse();

				addressDb.addProvinceList(response.getPlaces());
			} else {
				response = new ApiPlaceGet.PlaceResponse();

				response.setPlaces(provinceList);
				response.setRetCode(0);
			}
			break;
		case 1:
			List<ApiPlaceGet.Place> cityList = addressDb.getCityList(id);
			if (cityList == null || cityList.size() == 0) {
				response = new ApiPlaceGet(context, type, id).getHttpResponse();

				addressDb.addCityList(response.getPlaces(), id);
			} else {
				response = new ApiPlaceGet.PlaceResponse();

				response.setPlaces(cityList);
				response.setRetCode(0);
			}
			break;
		case 2:
			List<ApiPlaceGet.Place> areaList = addressDb.getAreaList(id);
			if (areaList == null || areaList.size() == 0) {
				response = new ApiPlaceGet(context, type, id).getHttpResponse();

				addressDb.addAreaList(response.getPlaces(), id);
			} else {
				response = new ApiPlaceGet.PlaceResponse();

				response.setPlaces(areaList);
				response.setRetCode(0);
			}
			break;
		case 3:
			List<ApiPlaceGet.Place> townList = addressDb.getTownList(id);
			if (townList == null || townList.size() == 0) {
				response = new ApiPlaceGet(context, type, id).getHttpResponse();

				addressDb.addTownList(response.getPlaces(), id);
			} else {
				response = new ApiPlaceGet.PlaceResponse();

				response.setPlaces(townList);
				response.setRetCode(0);
			}
			break;
		default:
			break;
		}

		return response;
	}

	/**
	 * 获取各级地区存于返回结果对象中
	 * 
	 * @param context
	 *            上下文
	 * @param type
	 *            地区的类型,将查询如下类型的地区列表，0:省；1:市；2:区/县；3:乡镇
	 * @param id
	 *            父地区ID
	 * @param listener
	 */
	public void placeGet(
			final Context context,
			final int type,
			final String id,
			final ApiResultListener<ApiPlaceGet.PlaceResponse> listener) {
		checkHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {

				// Runs on the pool thread because the lookup may hit both the database and the
				// server.
				final ApiPlaceGet.PlaceResponse response = getPlaceResponse(context, type,
						id);
				Log.d(TAG, response.toString());
				if (listener != null) {
					if (mHandler != null) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								listener.onResult(response, true);
							}
						});
					} else {
						listener.onResult(response, true);
					}
				}
			}
		});

	}

	/**
	 * 新增代金币或积分记录
	 * 
	 * @param context
	 * @param coin
	 * @param consumerId
	 * @param listener
	 */
	public void CoinRecordAdd(final Context context, final ApiCoinRecordAdd.CoinRecord coin,
			final String consumerId,
			final ApiResultListener<BaseResponse> listener) {
		checkHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {
				// A single record with no local fallback; CoinRecordAdds is the variant that keeps
				// failed records for later.
				ApiCoinRecordAdd api = new ApiCoinRecordAdd(context, coin,
						consumerId);
				final BaseResponse response = api.getHttpResponse();
				Log.d(TAG, response.toString());
				if (listener != null) {
					if (mHandler != null) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								listener.onResult(response, true);
							}
						});
					} else {
						listener.onResult(response, true);
					}
				}
			}
		});

	}

	/**
	 * 批量新增代金币或积分记录，上传失败的记录存入本地
	 * 
	 * @param context
	 * @param coins
	 * @param consumerId
	 * @param isNoSyncCoinLogs
	 * @param listener
	 */
	public void CoinRecordAdds(final Context context,
			final List<ApiCoinRecordAdd.CoinRecord> coins, final String consumerId,
			final boolean isNoSyncCoinLogs,
			final ApiResultListListener<BaseResponse> listener) {
		checkHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Sends each record on its own and collects the responses in input order. A failed
				// record is added to the local coin log. A successful one is removed from that log
				// only when isNoSyncCoinLogs is true, meaning the batch was read from it. Example:
				// with three records where the second fails, the listener sees codes [0, x, 0] and
				// the log gains one row.
				final List<BaseResponse> responses = new ArrayList<BaseResponse>();
				for (ApiCoinRecordAdd.CoinRecord coinRecord : coins) {
					ApiCoinLogDb coinLogDb = new ApiCoinLogDb(context);
					ApiCoinRecordAdd api = new ApiCoinRecordAdd(context,
							coinRecord, consumerId);
					BaseResponse response = api.getHttpResponse();
					responses.add(response);
					if (response.getRetCode() == 0) {
						if (isNoSyncCoinLogs) {
							coinLogDb.deleteCoinLog(coinRecord);
						}
					} else {
						coinLogDb.addCoinLog(coinRecord);
					}
				}
				if (listener != null) {
					if (mHandler != null) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								listener.onResult(responses, true);
							}
						});
					} else {
						listener.onResult(responses, true);
					}
				}
			}
		});

	}

	/**
	 * 获取代金币或积分记录列表
	 * 
	 * @param context
	 * @param consumerPhone
	 * @param listener
	 */
	public void CoinRecordGet(final Context context,
			final String consumerPhone,
			final ApiResultListener<ApiCoinRecordGet.CoinRecordResponse> listener) {
		checkHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Looks up records by phone number and relays the response without caching it.
				ApiCoinRecordGet api = new ApiCoinRecordGet(context,
						consumerPhone);
				final ApiCoinRecordGet.CoinRecordResponse response = api.getHttpResponse();
				Log.d(TAG, response.toString());
				if (listener != null) {
					if (mHandler != null) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								listener.onResult(response, true);
							}
						});
					} else {
						listener.onResult(response, true);
					}
				}
			}
		});

	}

	/**
	 * 获取指定消息
	 * 
	 * @param context
	 * @param id
	 * @param listener
	 */
	public void messageGet(final Context context, final long id,
			final ApiResultListener<ApiMessageGet.MessageResponse> listener) {
		checkHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Fetches a single message by id; the result is only relayed, not stored.
				ApiMessageGet api = new ApiMessageGet(context, id);
				final ApiMessageGet.MessageResponse response = api.getHttpResponse();
				Log.d(TAG, response.toString());
				if (listener != null) {
					if (mHandler != null) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								listener.onResult(response, true);
							}
						});
					} else {
						listener.onResult(response, true);
					}
				}
			}
		});
	}

	/**
	 * 分配一个上传资源并上传文件
	 * 
	 * @param context
	 * @param path
	 * @param listener
	 */
	public void uploadAvatar(
			final Context context,
			final String path,
			final ApiResultListener<ApiResourceAssign.UriAssignResponse> listener) {
		checkHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Assigns a resource URI, then uploads the file there. The listener always
				// receives the assignment response. Its URI is filled whenever assignment
				// succeeded, and an upload failure only overwrites its retCode, with -4 from
				// uploadPicToFileServer. Callers must check retCode before using the URI.
				ApiResourceAssign api = new ApiResourceAssign(context);
				final ApiResourceAssign.UriAssignResponse response = api
						.getHttpResponse();
				if (response.getRetCode() == 0) {
					final BaseResponse uploadResponse = uploadPicToFileServer(
							context, response.getUri(),
							new File(URI.create(path)));
					if (uploadResponse.getRetCode() == 0) {

					} else {
						response.setRetCode(uploadResponse.getRetCode());
					}
				}
				if (mHandler != null) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							listener.onResult(response, true);
						}
					});
				} else {
					listener.onResult(response, true);
				}

			}
		});

	}

	/**
	 * 上传文件到文件服务器
	 * 
	 * @param context
	 * @param webDavUrl
	 * @param file
	 * @return
	 */
	private BaseResponse uploadPicToFileServer(Context context,
			String webDavUrl, File file) {
		// Streams the local file to the given WebDAV URL and reports the outcome as a
		// BaseResponse: retCode 0 on success, or -4 when opening or uploading throws IOException;
		// retInfo is null in both cases. A missing file throws FileNotFoundException, an
		// IOException, and also ends as -4. The stream is closed in finally on both paths, and a
		// failure to close is ignored.
		WebDavClient client = new WebDavClient(context);
		BaseResponse response;
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			client.upload(webDavUrl, is, 0);
			response = new BaseResponse();
			response.setRetCode(0);
			response.setRetInfo(null);
			return response;
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "uploadAvatarToFileServer" + e.toString());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		response = new BaseResponse();
		response.setRetCode(-4);
		response.setRetInfo(null);
		return response;
	}

	/**
	 * 为指定营养师添加头像
	 * 
	 * @param context
	 * @param userId
	 * @param localPath
	 * @param listener
	 */
	public void addDietitianAvatar(
			final Context context,
			final String userId,
			final String localPath,
			final ApiResultListener<ApiUploadAvatar.AddAvatarResponse> listener) {
		checkHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Three steps in order: assign a resource URI, upload the local file to it, then
				// link that URI to userId. The first failure sets the reported code, with retInfo
				// "apply resource error" or "upload pic error" for the first two steps. avatar is
				// set only when the link request runs, and it is set even if that last request
				// fails.
				final ApiUploadAvatar.AddAvatarResponse response = new ApiUploadAvatar.AddAvatarResponse();
				ApiResourceAssign api = new ApiResourceAssign(context);
				final ApiResourceAssign.UriAssignResponse uriAssiginResposne = api
						.getHttpResponse();
				if (uriAssiginResposne.getRetCode() == 0) {
					final BaseResponse uploadResponse = uploadPicToFileServer(
							context, uriAssiginResposne.getUri(),
							new File(URI.create(localPath)));
					if (uploadResponse.getRetCode() == 0) {
						ApiUploadAvatar addAvatar = new ApiUploadAvatar(
								context, userId, uriAssiginResposne.getUri());
						BaseResponse addAvatarResponse = addAvatar
								.getHttpResponse();
						response.setRetCode(addAvatarResponse.getRetCode());
						response.setRetInfo(addAvatarResponse.getRetInfo());
						response.setAvatar(uriAssiginResposne.getUri());
					} else {
						response.setRetCode(uploadResponse.getRetCode());
						response.setRetInfo("upload pic error");
					}
				} else {
					response.setRetCode(uriAssiginResposne.getRetCode());
					response.setRetInfo("apply resource error");
				}
				if (mHandler != null) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							listener.onResult(response, true);
						}
					});
				} else {
					listener.onResult(response, true);
				}
			}
		});
	}

	/**
	 * 获取指定营养师的公告并存入本地
	 * 
	 * @param context
	 * @param personId
	 * @param postTab
	 * @param listener
	 */
	public void getNotices(
			final Context context,
			final long personId,
			final long postTab,
			final ApiResultListener<ApiGetNotices.GetNoticesResponse> listener) {
		checkHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {

				// Notices are stored locally only on retCode 0; the listener gets the server
				// response either way and must not be null.
				ApiGetNotices apiGetNotices = new ApiGetNotices(context,
						personId, postTab);
				final ApiGetNotices.GetNoticesResponse response = apiGetNotices
						.getHttpResponse();
				if (response.getRetCode() == 0) {
					ApiNoticeDb noticeDb = new ApiNoticeDb(context);

					noticeDb.addNoticeList(response.getNotices());
				}

				if (mHandler != null) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							listener.onResult(response, true);
						}
					});
				} else {
					listener.onResult(response, true);
				}

			}
		});

	}

	/**
	 * 添加多条盘点码到服务器
	 * 
	 * @param context
	 * @param listener
	 */
	public void addInventorys(final Context context, final String loginId,
			final long companyId, final boolean uploadAll,
			final ApiResultListener<BaseResponse> listener) {
		checkHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {
				// The class-wide lock runs concurrent uploads one at a time across all instances,
				// because each run deletes and rewrites the same local records. The same monitor
				// guards the group-message save in getWeixinWebGroupMsgs, so those two sections
				// never run at the same time.
				synchronized (NetRequestControl.class) {
					ApiInventoryCodeDb inventoryCodeDb = new ApiInventoryCodeDb(
							context);

					List<InventoryEntity> inventoryEntitys = null;

					// The shared document id is the current time in milliseconds as text. It is
					// set only on the in-memory entities, so it reaches the database only through
					// the failed records written back below.
					if (uploadAll) {
						String documentId = String.valueOf(System
								.currentTimeMillis());

						inventoryEntitys = inventoryCodeDb
								.getAllInventoryEntitys(loginId, companyId);
						// 没有文档号的记录使用同一个文档号
						for (InventoryEntity inventoryEntity : inventoryEntitys) {
							if (TextUtils.isEmpty(inventoryEntity
									.getDocumentId())) {
								inventoryEntity.setDocumentId(documentId);
							}
						}
					} else {
						// 只上传未同步的数据
						inventoryEntitys = inventoryCodeDb
								.getNoSyncInventoryEntitys(loginId, companyId);
					}

					// When there is nothing to send, no request is made and the listener gets this
					// fresh response; this method sets no retCode on it.
					BaseResponse response = new BaseResponse();
					if (null != inventoryEntitys
							&& inventoryEntitys.size() != 0) {
						List<InventoryEntity> addFailList = new ArrayList<InventoryEntity>();
						// 每次最多上传INVENTORYS_SIZE条

						for (int loop = 0; loop < inventoryEntitys.size(); loop += INVENTORYS_SIZE) {
							List<InventoryEntity> subList;
							if (inventoryEntitys.size() < (loop + INVENTORYS_SIZE)) {
								subList = inventoryEntitys.subList(loop,
										inventoryEntitys.size());
							} else {
								subList = inventoryEntitys.subList(loop, loop
										+ INVENTORYS_SIZE);
							}

							ApiAddInventorys apiAddInventorys = new ApiAddInventorys(
									context, subList);
							BaseResponse subResponse = apiAddInventorys
									.getHttpResponse();
							if (subResponse.getRetCode() != 0) {
								addFailList.addAll(subList);
							}
						}
						// deleteInventoryEntitys runs for this login and company whatever the
						// outcome, and then only the failed records are written back, with true as
						// the second argument. Example: 45 records with the middle slice failing
						// writes back 20 records and reports retCode -4, with retInfo giving 25
						// succeeded and 20 failed.
						inventoryCodeDb.deleteInventoryEntitys(loginId,
								companyId);
						if (null != addFailList && addFailList.size() != 0) {
							inventoryCodeDb.addInventoryEntitys(addFailList,
									true);
							response.setRetCode(-4);
							response.setRetInfo("此次盘点上传成功"
									+ (inventoryEntitys.size() - addFailList
											.size()) + "条，上传失败"
									+ addFailList.size() + "条");
						} else {
							response.setRetCode(0);
						}
					}

					if (listener != null) {
						if (mHandler != null) {
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									listener.onResult(response, true);
								}
							});
						} else {
							listener.onResult(response, true);
						}
					}
				}
			}
		});

	}

	/**
	 * 获取公司列表
	 * 
	 * @param context
	 * @param dietitianId
	 * @param listener
	 */
	public void getCompanies(
			final Context context,
			final long dietitianId,
			final ApiResultListener<ApiGetCompanies.GetCompaniesResponse> listener) {
		checkHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {

				// Relays the company list for the given dietitian without caching it; the listener
				// must not be null.
				ApiGetCompanies apiGetCompanies = new ApiGetCompanies(context,
						dietitianId);
				final ApiGetCompanies.GetCompaniesResponse response = apiGetCompanies
						.getHttpResponse();
				if (mHandler != null) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							listener.onResult(response, true);
						}
					});
				} else {
					listener.onResult(response, true);
				}
			}
		});

	}

	/**
	 * 获取手机通话记录
	 * 
	 * @param context
	 * @param loginId
	 *            用户登录ID
	 */
	public void getCallLogs(final Context context, final String loginId) {
		// Scans the device call log for outgoing calls to known contacts, stores the matches, and
		// then refreshes the communication reminders. Reading Calls.CONTENT_URI needs the
		// platform's call-log read permission.
		checkHandler();
		executor.execute(new Runnable() {
			@Override
			public void run() {

				// The new_call_log preference works as a run gate. It is read with a default of
				// true and cleared straight away, so a second call made while a scan is running
				// does nothing. It is set back to true here only when there are no contacts; after
				// a scan this method leaves it false.
				final boolean newCallLog = SharedPreferencesUtils
						.getBooleanPreference(context,
								"new_call_log", true);
				if (newCallLog) {
					SharedPreferencesUtils.setBooleanPreference(context,
							"new_call_log", false);
					Log.d(TAG, "getCallLogs");
					ApiContactDb apiContactDb = new ApiContactDb(context);
					List<ContactEntity> contacts = apiContactDb
							.getAllContacts();
					if (contacts != null && contacts.size() != 0) {
						List<CallLog> callLogs = new ArrayList<CallLog>();

						// 最近一次通信记录时间
						long lastDate = SharedPreferencesUtils
								.getLongPreference(context,
										"call_log_anchor_date", -1);
						// 当前时间
						long currDate = System.currentTimeMillis();
						// The anchor is the upper bound of the last successful scan, or -1 if
						// there has been none. If it lies in the future, the scan covers
						// everything before the anchor instead. Example: anchor 2000 and now 1500
						// give the window [-1, 2000).
						if (lastDate > currDate) {
							// 本地时间被人为修改了
							currDate = lastDate;
							lastDate = -1;
						}

						Uri uri = Calls.CONTENT_URI;
						String[] projection = new String[] { Calls.DATE,
								Calls.NUMBER, Calls.TYPE,
								Calls.DURATION };

						// Builds the selection "DATE < currDate AND DATE >= lastDate AND TYPE =
						// outgoing" with the numbers written in as text. Consecutive successful
						// scans meet without overlap, because the next scan's lower bound is this
						// scan's currDate.
						StringBuilder sbWhere = new StringBuilder();
						sbWhere.append(" ");
						sbWhere.append(Calls.DATE);
						sbWhere.append(" < ");
						sbWhere.append(currDate);
						sbWhere.append(" AND ");
						sbWhere.append(Calls.DATE);
						sbWhere.append(" >= ");
						sbWhere.append(lastDate);
						sbWhere.append(" AND ");
						sbWhere.append(Calls.TYPE);
						sbWhere.append(" = ");
						sbWhere.append(Calls.OUTGOING_TYPE);

						String where = sbWhere.toString();
						Cursor cursor = context.getContentResolver().query(uri,
								projection, where, null,
								Calls.DEFAULT_SORT_ORDER);

						try {
							// Each row is compared with every contact. For "0012345678901", which
							// is 13 characters, "12345678901" is compared with getNumber. Numbers
							// shorter than 11 never match. The first matching contact wins, so a
							// row gives at most one CallLog.
							while (null != cursor && cursor.moveToNext()) {
								final String number = cursor
										.getString(cursor
												.getColumnIndex(Calls.NUMBER));
								for (ContactEntity contactEntity : contacts) {
									final int length = number.length();
									// 取号码后11位与小伙伴号码比较
									if (length >= 11
											&& number
													.substring(
															length
																	- 11)
													.equals(contactEntity
															.getNumber())) {
										// Status is 1 for any nonzero duration and 0 otherwise;
										// getCommunicationReminds counts status 1 as a connected
										// call.
										int status = cursor.getLong(cursor
												.getColumnIndex(Calls.DURATION)) == 0 ? 0
												: 1;
										CallLog mCallLog = new CallLog();
										mCallLog.setDietitianLoginId(loginId);
										mCallLog.setContactId((int) contactEntity
												.getServer_id());
										mCallLog.setName(contactEntity.getName());
										mCallLog.setNumber(number);
										mCallLog.setDate(cursor.getLong(cursor
												.getColumnIndex(Calls.DATE)));
										mCallLog.setDuration(cursor.getLong(cursor
												.getColumnIndex(Calls.DURATION)));
										mCallLog.setStatus(status);
										callLogs.add(mCallLog);
										break;
									}
								}
							}

							ApiCallLogDb callLogDb = new ApiCallLogDb(context);
							// The anchor moves forward only when the batch insert reports success,
							// so after a failed insert the next scan covers the same window again.
							// Reminders are recomputed only in that success case, as a separate
							// task on the pool.
							boolean addResult = callLogDb.addCallLogs(callLogs);
							if (addResult) {
								SharedPreferencesUtils.setLongPreference(
										context,
										"call_log_anchor_date",
										currDate);
								getCommunicationReminds(context, loginId);
							}
						} catch (Exception e) {
							// Any exception while reading rows or saving is only printed. The
							// cursor is still closed in finally, and the anchor stays where it
							// was.
							e.printStackTrace();
						} finally {
							if (cursor != null)
								cursor.close();
						}
					} else {
						SharedPreferencesUtils.setBooleanPreference(context,
								"new_call_log", true);
					}
				}
			}
		});
	}

	/**
	 * 获取潜在用户通话提醒：统计最近7天的通话记录，无通话或通话不足的生成提醒
	 * 
	 * @param context
	 * @param loginId
	 */
	public void getCommunicationReminds(final Context context,
			final String loginId) {
		checkHandler();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Scores each potential contact bound seven or more days ago by the calls stored
				// since then. Each call counts 1, and a connected call adds 3 more, so one
				// connected call scores 4. A score of 0 gives a reminder with level 0, a score of
				// 1 or 2 gives level 1, and 3 or more gives none. For example, three unconnected
				// calls score 3 and produce no reminder. Contacts bound more recently are skipped.
				Calendar calendar = Calendar.getInstance();
				// Calendar subtracts seven calendar days in local time and keeps the time of day,
				// so fromDate is exactly one week before now.
				calendar.add(Calendar.DAY_OF_MONTH, -7);
				long fromDate = calendar.getTime().getTime();
				ApiCallLogDb callLogDb = new ApiCallLogDb(context);
				List<CallLog> callLogs = callLogDb.getAllCallLog(loginId,
						fromDate);

				ApiContactDb apiContactDb = new ApiContactDb(context);
				List<ContactEntity> contacts = apiContactDb
						.getPotentialContacts();
				List<CommunicationEntity> communicationReminds = new ArrayList<CommunicationEntity>();
				for (ContactEntity contact : contacts) {
					if (contact.getBindDate() <= fromDate) {
						int communicationCount = 0;
						for (CallLog callLog : callLogs) {
							// Calls are matched on the contact's server id, the value getCallLogs
							// stored as contactId after narrowing it to int.
							if (callLog.getContactId() == contact
									.getServer_id()) {
								communicationCount++;
								// 接通的通话额外计3次
								if (callLog.getStatus() == 1) {
									communicationCount = communicationCount
											+ 3;
								}
							}
						}
						if (communicationCount == 0) {
							CommunicationEntity communicationEntity = new CommunicationEntity(
									contact.getServer_id(), contact.getName(),
									contact.getNumber(),
									0);
							communicationReminds.add(communicationEntity);
						} else if (communicationCount > 0
								&& communicationCount < 3) {
							CommunicationEntity communicationEntity = new CommunicationEntity(
									contact.getServer_id(), contact.getName(),
									contact.getNumber(),
									1);
							communicationReminds.add(communicationEntity);
						}
					}
				}
				ApiCommunicationDb communicationDb = new ApiCommunicationDb(
						context);
				// All reminders are handed to the database in one call. No listener exists for
				// this method, so nothing is notified.
				communicationDb.addCommunications(communicationReminds);
			}
		});
	}

	/**
	 * 获取微信公众号的access token
	 * 
	 * @param context
	 * @param listener
	 */
	public void getWeixinAccessToken(
			final Context context,
			final ApiResultListener<ApiGetWeixinAccessToken.AccessTokenResponse> listener) {
		checkHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {
				// On success the token string is saved under weixin_accesstoken before the
				// callback; the listener gets the full response either way and must not be null.
				ApiGetWeixinAccessToken api = new ApiGetWeixinAccessToken(
						context);
				final ApiGetWeixinAccessToken.AccessTokenResponse response = api
						.getHttpResponse();

				if (response.getRetCode() == 0) {
					SharedPreferencesUtils.setStringPreference(context,
							"weixin_accesstoken", response
									.getAccess_token().getAccess_token());
				}
				if (mHandler != null) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							listener.onResult(response, true);
						}
					});
				} else {
					listener.onResult(response, true);
				}
			}
		});
	}

	/**
	 * 获取微信公众号所有用户
	 * 
	 * @param context
	 * @param listener
	 */
	public void getWeixinFollows(
			final Context context,
			final ApiResultListener<ApiGetWeixinFollows.FollowsResponse> listener) {
		checkHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Returns only the follower id list; getWeixinFollowUsers builds on the same
				// request to collect full profiles.
				ApiGetWeixinFollows api = new ApiGetWeixinFollows(context);
				final ApiGetWeixinFollows.FollowsResponse response = api
						.getHttpResponse();

				if (mHandler != null) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							listener.onResult(response, true);
						}
					});
				} else {
					listener.onResult(response, true);
				}
			}
		});
	}

	/**
	 * 获取微信用户资料
	 * 
	 * @param context
	 * @param openId
	 * @param listener
	 */
	public void getWeixinFollowUser(
			final Context context,
			final String openId,
			final ApiResultListener<ApiGetWeixinFollowUser.FollowUserResponse> listener) {
		checkHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {
				ApiGetWeixinFollowUser api = new ApiGetWeixinFollowUser(
						context, openId);
				final ApiGetWeixinFollowUser.FollowUserResponse response = api
						.getHttpResponse();

				if (mHandler != null) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							listener.onResult(response, true);
						}
					});
				} else {
					listener.onResult(response, true);
				}
			}
		});
	}

	/**
	 * 给指定用户发送消息
	 * 
	 * @param context
	 * @param chatEntity
	 * @param listener
	 */
	public void sendWeixinMsg(final Context context,
			final WXChatEntity chatEntity,
			final ApiResultListener<BaseResponse> listener) {
		checkHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {
				BaseResponse baseResponse = new BaseResponse();
				// Works on a clone, so putting the uploaded URI into the content does not change
				// the caller's entity. If clone returns null, no request is made and the listener
				// is never called.
				final WXChatEntity chatEntityClone = (WXChatEntity) chatEntity
						.clone();
				if (null != chatEntityClone) {
					// 如果不是文字类型的消息
					if (!"text".equals(chatEntityClone
							.getChat_content_type())) {
						// 先上传文件，再以文件地址作为消息内容发送
						String localPath = Utils.getFilePathfromUri(
								chatEntityClone.getChat_content());

						// For non-text content, the content is a local file URI. The file is
						// uploaded to an assigned resource, that URI replaces both content and
						// thumbnail, and only then is the message sent. The local file is deleted
						// only after the send succeeds, so after any failure it stays in place.
						ApiResourceAssign apiAssigin = new ApiResourceAssign(
								context);
						ApiResourceAssign.UriAssignResponse assiginResponse = apiAssigin
								.getHttpResponse();
						if (assiginResponse.getRetCode() == 0) {
							BaseResponse uploadResponse = uploadPicToFileServer(
									context, assiginResponse.getUri(),
									new File(URI.create(chatEntityClone
											.getChat_content())));
							if (uploadResponse.getRetCode() == 0) {
								chatEntityClone.setChat_content((assiginResponse
										.getUri()));
								chatEntityClone.setThumnail((assiginResponse
										.getUri()));
								ApiSendWeixinMsg api = new ApiSendWeixinMsg(
										context, chatEntityClone);
								baseResponse = api.getHttpResponse();
								if (baseResponse.getRetCode() == 0) {
									// 删除原始文件
									FileUtils.deleteFile(localPath);
								}
							} else {
								// An upload or assignment failure is reported by copying that
								// step's retCode, and no send is attempted.
								baseResponse.setRetCode(uploadResponse
										.getRetCode());
							}
						} else {
							baseResponse
									.setRetCode(assiginResponse.getRetCode());
						}
					} else {
						ApiSendWeixinMsg api = new ApiSendWeixinMsg(context,
								chatEntityClone);
						baseResponse = api.getHttpResponse();
					}

					final BaseResponse response = baseResponse;

					if (mHandler != null) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								listener.onResult(response, true);
							}
						});
					} else {
						listener.onResult(response, true);
					}
				}
			}
		});
	}

	/**
	 * 获取微信公众号所有关注用户的资料
	 * 
	 * @param context
	 * @param listener
	 */
	public void getWeixinFollowUsers(
			final Context context,
			final ApiResultListener<ApiGetWeixinFollowUser.FollowUsersResponse> listener) {
		checkHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Fetches the follower id list, then makes one profile request per id, in sequence
				// on this thread, so the time taken grows with the number of followers. Profiles
				// whose request fails are left out. If the list request fails, the listener
				// receives an empty list.
				ApiGetWeixinFollows api = new ApiGetWeixinFollows(context);
				final ApiGetWeixinFollows.FollowsResponse followsResponse = api
						.getHttpResponse();
				final List<FollowUser> users = new ArrayList<FollowUser>();
				if (followsResponse.getRetCode() == 0) {
					FollowOpenIds openIds = followsResponse.getFollows()
							.getData();
					for (String openId : openIds.getOpenid()) {
						ApiGetWeixinFollowUser apiGetUser = new ApiGetWeixinFollowUser(
								context, openId);
						ApiGetWeixinFollowUser.FollowUserResponse userResponse = apiGetUser
								.getHttpResponse();

						if (userResponse.getRetCode() == 0) {
							users.add(userResponse.getUser());
						}
					}

				}
				final ApiGetWeixinFollowUser.FollowUsersResponse response = new ApiGetWeixinFollowUser.FollowUsersResponse(
						users);

				if (mHandler != null) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							listener.onResult(response, true);
						}
					});
				} else {
					listener.onResult(response, true);
				}
			}
		});
	}

	/**
	 * 获取指定营养师所有未读微信消息
	 * 
	 * @param context
	 * @param user_id
	 *            营养师personId
	 * @param listener
	 */
	public void getWeixinMsgs(
			final Context context,
			final String user_id,
			final ApiResultListener<ApiGetWeixinMsgs.MessagesResponse> listener) {
		checkHandler();

		executor.execute(new Runnable() {
			@Override
			public void run() {
				// On success the list is reversed in place before it is stored, so the database
				// gets the messages in the opposite order to the server's list. The listener sees
				// that reversed list too, because it is the same object held by the response.
				ApiGetWeixinMsgs msgs = new ApiGetWeixinMsgs(context, user_id);
				final ApiGetWeixinMsgs.MessagesResponse response = msgs
						.getHttpResponse();
				List<WXMessage> messages = response.getMessages();
				if (response.getRetCode() == 0 && null != messages) {
					ApiWeixinMsgDb weixinMsgDb = new ApiWeixinMsgDb(context);
					Collections.reverse(messages);
					weixinMsgDb.addWexinFromMsgs(messages);
				}
				if (mHandler != null) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							listener.onResult(response, true);
						}
					});
				} else {
					listener.onResult(response, true);
				}
			}
		});
	}

	/**
	 * 向微信圈子发送消息（文本形式）
	 * 
	 * @param context
	 * @param groupId
	 * @param memberId
	 * @param chatEntity
	 * @param listener
	 */
	public void sendWeixinWebGroupMsg(
			final Context context,
			final long groupId,
			final long memberId,
			final WXWebGroupChatEntity chatEntity,
			final ApiResultListener<ApiSendWeixinWebGroupMsg.SendWebGroupMessageResponse> listener) {
		checkHandler();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// The request carries only the chat entity; its last two arguments are null.
				ApiSendWeixinWebGroupMsg apiSendWeixinWebGroupMsg = new ApiSendWeixinWebGroupMsg(
						context, chatEntity, null, null);
				final ApiSendWeixinWebGroupMsg.SendWebGroupMessageResponse response = apiSendWeixinWebGroupMsg
						.getHttpResponse();

				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onResult(response, true);
						}
					});
				} else {
					listener.onResult(response, true);
				}
			}
		});
	}

	/*
	 * 获取圈子消息记录
	 */
	public void getWeixinWebGroupMsgs(final Context context,
			final long groupId, final long groupMsgId, final int count,
			final long memberId, final long fromMemberId,
			final boolean isFromOtherGroupMember,
			final boolean isPullUpListended, final boolean bFirstGetMsg,
			final ApiResultListener<ApiGetWeixinWebGroupMsgs.GetWebGroupMessagesResponse> listener) {
		checkHandler();
		executor.execute(new Runnable() {

			@Override
			public void run() {
				// Fetches a page of group messages and fills in display fields from the local
				// group and member caches, fetching missing pieces from the server. It then saves
				// the messages newer than a per-group mark and returns the annotated list.
				ApiGetWeixinWebGroupMsgs apiGetWeixinWebGroupMsgs = new ApiGetWeixinWebGroupMsgs(
						context, groupId, groupMsgId, count, memberId,
						fromMemberId, isFromOtherGroupMember,
						isPullUpListended);

				ApiGetWeixinWebGroupMsgs.GetWebGroupMessagesResponse getWebGroupMessagesResponse = apiGetWeixinWebGroupMsgs
						.getHttpResponse();

				// The new response carries only the retCode and, on success with a message list,
				// the annotated messages; no other field of the server response is passed on.
				final ApiGetWeixinWebGroupMsgs.GetWebGroupMessagesResponse response = new ApiGetWeixinWebGroupMsgs.GetWebGroupMessagesResponse();
				response.setRetCode(getWebGroupMessagesResponse.getRetCode());
				if (getWebGroupMessagesResponse.getRetCode() == 0) {
					ApiWeixinWebGroupMsgDb weixinWebGroupMsgDb = new ApiWeixinWebGroupMsgDb(
							context);
					ApiWeixinWebGroupMemberDb webGroupMemberDb = new ApiWeixinWebGroupMemberDb(
							context);
					ApiWeixinWebGroupDb weixinWebGroupDb = new ApiWeixinWebGroupDb(
							context);

					List<WXWebGroupMessage> webGroupMessages = getWebGroupMessagesResponse
							.getMessages();

					if (null != webGroupMessages) {
						// The list is reversed in place before processing. The save step takes its
						// new mark from the last saved element, so this order decides which id is
						// recorded.
						Collections.reverse(webGroupMessages);
						List<WXWebGroupMessage> notMyWXGroupMessages = new ArrayList<WXWebGroupMessage>();
						String groupName = null;
						// 先确认圈子名称、成员是否缓存了。
						WXWebGroup webGroup = weixinWebGroupDb
								.getWebGroup(groupId);
						// The group name is looked up once per page. On a cache miss the group is
						// fetched and cached, along with its full member list, which also updates
						// contact avatars, so the member lookups below can find members in the
						// cache. If that fetch fails, groupName stays null and is still set on
						// every message.
						if (null != webGroup) {
							groupName = webGroup.getGroupName();
						} else {
							// 如果没找到圈子信息，从微信拉取一次。
							ApiGetWeixinWebGroup apiGetWeixinWebGroup = new ApiGetWeixinWebGroup(
									context, groupId);
							ApiGetWeixinWebGroup.GetWebGroupResponse getWebGroupResponse = apiGetWeixinWebGroup
									.getHttpResponse();
							if (getWebGroupResponse.getRetCode() == 0
									&& null != getWebGroupResponse
											.getGroupList()
									&& getWebGroupResponse.getGroupList().size() != 0) {
								WXWebGroup webGroup1 = (WXWebGroup) getWebGroupResponse
										.getGroupList().get(0);
								groupName = webGroup1.getGroupName();

								weixinWebGroupDb.addWebGroup(webGroup1);

								// 从微信拉取一次圈子成员，并缓存
								ApiGetWeixinWebGroupMembers apiGetWeixinWebGroupMembers = new ApiGetWeixinWebGroupMembers(
										context, webGroup1.getGroupId());
								ApiGetWeixinWebGroupMembers.GetWebGroupMembersResponse getWebGroupMembersResponse = apiGetWeixinWebGroupMembers
										.getHttpResponse();
								if (getWebGroupMembersResponse.getRetCode() == 0) {
									webGroupMemberDb.addGroupMembers(
											getWebGroupMembersResponse
													.getMembers(),
											webGroup1.getGroupId());

									ApiContactDb contactApi = new ApiContactDb(
											context);
									contactApi
											.updateListContactAvatar(getWebGroupMembersResponse
													.getMembers());
								}
							}

						}

						for (WXWebGroupMessage webGroupMessage : webGroupMessages) {
							// 如果不是我发送的消息，则缓存和显示。
							if (webGroupMessage.getMemberId() != memberId) {
								// Messages from other members get the sender's name, avatar and
								// role from the member cache. A miss triggers one member request,
								// and its result is cached for later pages. If that request fails,
								// the sender gets the unknown-member label and a null avatar.
								webGroupMessage.setGroupName(groupName);

								WXWebGroupMember webGroupMember = webGroupMemberDb
										.getWebGroupMember(
												webGroupMessage.getMemberId(),
												groupId);
								if (null != webGroupMember) {
									webGroupMessage.setMemberName(webGroupMember
											.getMemberName());
									webGroupMessage.setMemberAvatar(webGroupMember
											.getAvatar());
									webGroupMessage.setMemberTypeName(webGroupMember
											.getRole());
								} else {
									// 如果没找到，从微信拉取一次即可
									ApiGetWeixinWebGroupMember apiGetWeixinWebGroupMember = new ApiGetWeixinWebGroupMember(
											context, groupId,
											webGroupMessage.getMemberId());
									ApiGetWeixinWebGroupMember.GetWebGroupMemberResponse getWebGroupMemberResponse = apiGetWeixinWebGroupMember
											.getHttpResponse();
									WXWebGroupMember newWebGroupMember = getWebGroupMemberResponse
											.getMember();
									if (getWebGroupMemberResponse.getRetCode() == 0
											&& null != newWebGroupMember) {
										webGroupMessage
												.setMemberName(newWebGroupMember
														.getMemberName());
										webGroupMessage
												.setMemberAvatar(newWebGroupMember
														.getAvatar());
										webGroupMessage
												.setMemberTypeName(newWebGroupMember
														.getRole());

										webGroupMemberDb.addGroupMember(
												newWebGroupMember, groupId);
									} else {
										webGroupMessage
												.setMemberName(context
														.getResources()
														.getString(
																R.string.desc_chat_member_null));
										webGroupMessage.setMemberAvatar(null);
										webGroupMessage
												.setMemberTypeName(context
														.getResources()
														.getString(
																R.string.desc_chat_member_null));
									}
								}

								// A nonzero toMemberId marks a message addressed to one member.
								// The recipient is looked up only in the cache, never fetched, and
								// gets the unknown-member label if missing.
								if (webGroupMessage.getToMemberId() != 0) {
									// 如果是对某个人说的话
									WXWebGroupMember toWebGroupMember = webGroupMemberDb
											.getWebGroupMember(
													webGroupMessage
															.getToMemberId(),
													groupId);
									if (null != toWebGroupMember) {
										webGroupMessage
												.setToMemberName(toWebGroupMember
														.getMemberName());
										webGroupMessage
												.setToMemberAvatar(toWebGroupMember
														.getAvatar());
									} else {
										// 本地没找到该成员，显示为未知成员
										webGroupMessage
												.setToMemberName(context
														.getResources()
														.getString(
																R.string.desc_chat_member_null));
										webGroupMessage.setToMemberAvatar(null);
									}
								}

								notMyWXGroupMessages.add(webGroupMessage);

							} else {
								// 第一次拉消息的时候，需要显示自己发的消息。
								if (bFirstGetMsg) {
									// The user's own messages are included only on the first load,
									// and only when the user is in the member cache. They are
									// marked successful, so they never show as pending; on later
									// loads they are left out of the list.
									WXWebGroupMember webGroupMember = webGroupMemberDb
											.getWebGroupMember(memberId, groupId);

									if (null != webGroupMember) {
										webGroupMessage
												.setGroupName(groupName);
										webGroupMessage
												.setMemberName(webGroupMember
														.getMemberName());
										webGroupMessage
												.setMemberAvatar(webGroupMember
														.getAvatar());
										webGroupMessage
												.setMemberTypeName(webGroupMember
														.getRole());
										// 自己发的消息一定是发送成功了
										webGroupMessage
												.setChatStatus(ChatStatus.SUCESS
														.value());

										if (webGroupMessage.getToMemberId() != 0) {
											// 如果是对某个人说的话
											WXWebGroupMember toWebGroupMember = webGroupMemberDb
													.getWebGroupMember(
															webGroupMessage
																	.getToMemberId(),
															groupId);
											if (null != toWebGroupMember) {
												webGroupMessage
														.setToMemberName(toWebGroupMember
																.getMemberName());
												webGroupMessage
														.setToMemberAvatar(toWebGroupMember
																.getAvatar());
											} else {
												// 本地没找到该成员，显示为未知成员
												webGroupMessage
														.setToMemberName(context
																.getResources()
																.getString(
																		R.string.desc_chat_member_null));
												webGroupMessage
														.setToMemberAvatar(null);
											}
										}

										notMyWXGroupMessages
												.add(webGroupMessage);
									}
								}
							}
						}
						// 将比上次保存的消息更新的消息存入数据库
						synchronized (NetRequestControl.class) {
							// The mark is a long preference keyed by the group id as decimal text,
							// with a default of -1, so a first load saves everything. Only
							// messages with msgId above the mark are stored, and the mark moves to
							// the id of the last stored message. Example: with mark 100 and ids
							// 98, 101 and 105, messages 101 and 105 are stored and the mark
							// becomes 105. The lock stops two concurrent loads of one group from
							// both reading the old mark and saving the same messages twice.
							long mPreviousGroupMsgId = SharedPreferencesUtils
									.getLongPreference(
											context,
											String.valueOf(groupId),
											-1L);
							List<WXWebGroupMessage> wxGroupMessagesToSave = new ArrayList<WXWebGroupMessage>();
							for (WXWebGroupMessage webGroupMessage : notMyWXGroupMessages) {
								if (webGroupMessage.getMsgId() > mPreviousGroupMsgId) {
									wxGroupMessagesToSave.add(webGroupMessage);
								}
							}

							if (wxGroupMessagesToSave.size() > 0) {
								weixinWebGroupMsgDb
										.addWebGroupMsgs(wxGroupMessagesToSave);
								SharedPreferencesUtils.setLongPreference(
										context,
										String.valueOf(groupId),
										wxGroupMessagesToSave
												.get(wxGroupMessagesToSave
														.size() - 1).getMsgId());
							}
						}

						// The listener receives every annotated message on the page, including
						// ones saved on earlier loads.
						response.setMessages(notMyWXGroupMessages);
					}
				}

				if (mHandler != null) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							listener.onResult(response, true);
						}
					});
				} else {
					listener.onResult(response, true);
				}
			}
		});
	}

	/**
	 * 删除圈子消息
	 */
	public void deleteWeixinWebGroupMsg(
			final Context context,
			final long groupId,
			final long groupMsgId,
			final ApiResultListener<BaseResponse> listener) {
		checkHandler();
		executor.execute(new Runnable() {
			@Override
			public void run() {

				// Only the server is asked to delete; no local table is changed here, so the
				// caller must update its cached view itself.
				ApiDeleteWeixinWebGroupMsg apiDeleteWeixinWebGroupMsg = new ApiDeleteWeixinWebGroupMsg(
						context, groupId, groupMsgId);
				final BaseResponse response = apiDeleteWeixinWebGroupMsg
						.getHttpResponse();

				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onResult(response, true);
						}
					});
				} else {
					listener.onResult(response, true);
				}
			}
		});
	}

	/**
	 * 修改（禁言、开启）圈子成员发言功能
	 */
	public void changeWeixinWebGroupMemberStatus(
			final Context context,
			final long groupId,
			final long memberId,
			final int status,
			final ApiResultListener<BaseResponse> listener) {
		checkHandler();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				ApiChangeWeixinWebGroupMemberStatus apiChangeWeixinWebGroupMemberStatus = new ApiChangeWeixinWebGroupMemberStatus(
						context, groupId, memberId, status);
				// The new status value is passed unchanged to both the request and the local
				// update; it is not checked here.
				final BaseResponse response = apiChangeWeixinWebGroupMemberStatus
						.getHttpResponse();

				// 如果服务器端修改状态成功，则将本地也修改了。
				if (response.getRetCode() == 0) {
					ApiWeixinWebGroupMemberDb webGroupMemberDb = new ApiWeixinWebGroupMemberDb(
							context);
					webGroupMemberDb.updateGroupMemberStatus(groupId, memberId,
							status);
				}
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onResult(response, true);
						}
					});
				} else {
					listener.onResult(response, true);
				}
			}
		});
	}

	/**
	 * 获取用户在哪些圈子中
	 */
	public void getWeixinWebGroupMembers(
			final Context context,
			final long memberId,
			final int memberType,
			final ApiResultListener<ApiGetWeixinWebGroups.GetWebGroupsResponse> listener) {
		checkHandler();
		executor.execute(new Runnable() {
			@Override
			public void run() {

				// On success the group list is cached, then each group's members are fetched with
				// one request per group, cached, and used to update contact avatars. A failing
				// group is skipped without affecting the others. The listener receives the
				// original group-list response.
				ApiGetWeixinWebGroups apiGetWeixinWebGroups = new ApiGetWeixinWebGroups(
						context, memberId, memberType);
				final ApiGetWeixinWebGroups.GetWebGroupsResponse getWebGroupsResponse = apiGetWeixinWebGroups
						.getHttpResponse();
				List<WXWebGroup> webGroups = getWebGroupsResponse
						.getGroupList();
				if (getWebGroupsResponse.getRetCode() == 0 && null != webGroups) {
					ApiWeixinWebGroupDb webGroupDb = new ApiWeixinWebGroupDb(
							context);
					webGroupDb.addWebGroups(webGroups);

					// 如果圈子获取成功，就去拉取各圈子成员
					ApiContactDb contactApi = new ApiContactDb(context);
					for (WXWebGroup webGroup : webGroups) {
						ApiGetWeixinWebGroupMembers apiGetWeixinWebGroupMembers = new ApiGetWeixinWebGroupMembers(
								context, webGroup.getGroupId());
						ApiGetWeixinWebGroupMembers.GetWebGroupMembersResponse getWebGroupMembersResponse = apiGetWeixinWebGroupMembers
								.getHttpResponse();
						if (getWebGroupMembersResponse.getRetCode() == 0) {
							ApiWeixinWebGroupMemberDb weixinWebGroupMemberDb = new ApiWeixinWebGroupMemberDb(
									context);
							weixinWebGroupMemberDb.addGroupMembers(
									getWebGroupMembersResponse.getMembers(),
									webGroup.getGroupId());

							contactApi
									.updateListContactAvatar(getWebGroupMembersResponse
											.getMembers());
						}
					}
				}
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onResult(getWebGroupsResponse, true);
						}
					});
				} else {
					listener.onResult(getWebGroupsResponse, true);
				}
			}
		});
	}

	/**
	 * 获取圈子中某个成员信息
	 */
	public void getWeixinWebGroupMember(
			final Context context,
			final long groupId,
			final long memberId,
			final ApiResultListener<ApiGetWeixinWebGroupMember.GetWebGroupMemberResponse> listener) {
		checkHandler();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// 如果本地没有该圈子，则先将该圈子拉取到本地一遍
				ApiWeixinWebGroupDb webGroupDb = new ApiWeixinWebGroupDb(
						context);
				// The member is always requested from the server, even when it is already cached.
				// The group fetch before it only fills in a missing group and that group's member
				// list.
				WXWebGroup webGroup = webGroupDb.getWebGroup(groupId);
				if (null == webGroup) {
					// 如果没找到圈子信息，再从微信拉取一次。
					ApiGetWeixinWebGroup apiGetWeixinWebGroup = new ApiGetWeixinWebGroup(
							context, groupId);
					ApiGetWeixinWebGroup.GetWebGroupResponse getWebGroupResponse = apiGetWeixinWebGroup
							.getHttpResponse();
					if (getWebGroupResponse.getRetCode() == 0
							&& null != getWebGroupResponse.getGroupList()
							&& getWebGroupResponse.getGroupList().size() != 0) {
						WXWebGroup webGroup1 = (WXWebGroup) getWebGroupResponse
								.getGroupList().get(0);
						webGroupDb.addWebGroup(webGroup1);

						// 从微信拉取一次圈子成员，并缓存
						ApiGetWeixinWebGroupMembers apiGetWeixinWebGroupMembers = new ApiGetWeixinWebGroupMembers(
								context, webGroup1.getGroupId());
						ApiGetWeixinWebGroupMembers.GetWebGroupMembersResponse getWebGroupMembersResponse = apiGetWeixinWebGroupMembers
								.getHttpResponse();
						if (getWebGroupMembersResponse.getRetCode() == 0) {
							ApiWeixinWebGroupMemberDb weixinWebGroupMemberDb = new ApiWeixinWebGroupMemberDb(
									context);
							weixinWebGroupMemberDb.addGroupMembers(
									getWebGroupMembersResponse.getMembers(),
									webGroup1.getGroupId());

							ApiContactDb contactApi = new ApiContactDb(context);
							contactApi
									.updateListContactAvatar(getWebGroupMembersResponse
											.getMembers());
						}
					}
				}
				ApiGetWeixinWebGroupMember apiGetWeixinWebGroupMember = new ApiGetWeixinWebGroupMember(
						context, groupId, memberId);
				final ApiGetWeixinWebGroupMember.GetWebGroupMemberResponse response = apiGetWeixinWebGroupMember
						.getHttpResponse();
				// On success the member is cached for this group, and updateContactAvatar runs
				// with memberId and the member's avatar.
				if (response.getRetCode() == 0 && null != response.getMember()) {
					ApiWeixinWebGroupMemberDb weixinWebGroupMemberDb = new ApiWeixinWebGroupMemberDb(
							context);
					weixinWebGroupMemberDb.addGroupMember(response.getMember(),
							groupId);

					ApiContactDb contactApi = new ApiContactDb(context);
					contactApi.updateContactAvatar(memberId, response
							.getMember().getAvatar());
				}
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onResult(response, true);
						}
					});
				} else {
					listener.onResult(response, true);
				}
			}
		});
	}

	/**
	 * 在微信消息列表 中显示圈子以及@消息以及普通微信消息。
	 */
	public void getChatList(final Context context, final String loginId,
			final long personId,
			final ApiResultListener<GetChatListResponse> listener) {
		checkHandler();
		executor.execute(new Runnable() {

			@Override
			public void run() {
				// Builds the home chat list from local data only, in a fixed order: groups, then @
				// conversations, then one-to-one chats. Each helper appends its raw objects to
				// mListDatas and one Chat per object to mChats, and returns its unread count; the
				// counts are added up. Only mChats is sorted afterwards, so after sorting,
				// positions in mChats no longer match positions in mListDatas.
				List<Object> mListDatas = new ArrayList<Object>();
				List<Chat> mChats = new ArrayList<Chat>();
				int unReadMsgTotalCount = 0;

				// 加载当前营养师的所有圈子
				unReadMsgTotalCount += setWeixinGroupMsg(context, loginId,
						mListDatas, mChats);

				// 加载所有和该营养师有关的圈子@消息
				unReadMsgTotalCount += setWeixinGroupMsgAt(context, loginId,
						personId, mListDatas, mChats);

				// 加载和该营养师有关的微信普通消息
				unReadMsgTotalCount += setWeixinMsg(context, loginId, mListDatas,
						mChats);

				// 经过综合处理的mChats通过要显示的时间先后顺序排列
				ListComparator comparator = new ListComparator();
				Collections.sort(mChats, comparator);
				final GetChatListResponse response = new GetChatListResponse();
				response.setListDatas(mListDatas);
				response.setChats(mChats);
				response.setUnReadMsgTotalCount(unReadMsgTotalCount);

				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onResult(response, true);
						}
					});
				} else {
					listener.onResult(response, true);
				}
			}

		});
	}

	/**
	 * 列出营养师的微信圈子，并获取每个圈子的未读消息数和最后一条消息。用来显示在微信首页。
	 * 
	 * @param context
	 * @param loginId
	 * @param listDatas
	 * @param chats
	 * @return 未读消息总数
	 */
	private int setWeixinGroupMsg(Context context, String loginId,
			List<Object> listDatas, List<Chat> chats) {
		// For each group of this login, counts the unread messages and uses the last message as
		// the preview ("name:content" with its receive time). With no messages, the preview is the
		// no-chat text with date 0. Every group chat gets the current user's avatar and type 1,
		// and its title is the group name, two spaces, then the group id; for example, name "Team"
		// and id 42 give "Team  42".
		int unReadWXGroupMsgTotalCount = 0;
		ApiWeixinWebGroupDb apiWeixinWebGroupDb = new ApiWeixinWebGroupDb(
				context);
		List<WXWebGroup> webGroups = apiWeixinWebGroupDb.getWebGroups(loginId);

		ApiWeixinWebGroupMsgDb apiWeixinWebGroupMsgDb = new ApiWeixinWebGroupMsgDb(
				context);
		if (null != webGroups) {
			String userAvatar = Utils.getUserHeader(context, loginId);
			for (WXWebGroup webGroup : webGroups) {
				int unReadWXGroupMsgCount = apiWeixinWebGroupMsgDb
						.getUnReadWebGroupMsgCount(webGroup.getGroupId());
				unReadWXGroupMsgTotalCount += unReadWXGroupMsgCount;
				// 默认群中没有聊天信息
				String chatContent = context.getString(R.string.warn_no_chat);
				long chatDate = 0;
				// 获取该群的最后一条消息
				WXWebGroupMessage webGroupMessage = apiWeixinWebGroupMsgDb
						.getLastWXWebGroupMessage(loginId,
								webGroup.getGroupId());
				if (null != webGroupMessage) {
					chatContent = new StringBuilder().append(
							webGroupMessage.getMemberName()).append(":")
							.append(webGroupMessage.getMsgContent()).toString();
					chatDate = webGroupMessage.getReceiveTimes();
				}

				Chat chat = new Chat();
				chat.setChatId(String.valueOf(webGroup.getGroupId()));
				chat.setChatAvatar(userAvatar);
				chat.setChatTitle(new StringBuilder().append(
						webGroup.getGroupName()).append("  ").append(webGroup.getGroupId()).toString());
				chat.setChatContent(chatContent);
				chat.setChatCount(unReadWXGroupMsgCount);
				chat.setChatDate(chatDate);
				chat.setChatType(1);

				chats.add(chat);
			}
			// The groups are appended in one block, in the same order as the Chat entries built
			// from them.
			listDatas.addAll(webGroups);
		}
		return unReadWXGroupMsgTotalCount;
	}

	/**
	 * 列出圈子中与该营养师相关的@消息及未读消息数/抬头/人名，用来显示在微信首页。
	 * 
	 * @param context
	 * @param loginId
	 * @param personId
	 * @param listDatas
	 * @param chats
	 * @return 未读消息总数
	 */
	private int setWeixinGroupMsgAt(Context context, String loginId,
			long personId, List<Object> listDatas, List<Chat> chats) {
		// Each row from getWXWebGroupMessagesGroupByToMember becomes one type-2 chat. If someone
		// else sent it, the sender is the counterpart; if the user sent it, the addressee is. The
		// counterpart id selects the unread count, the chat id is the message id, and the preview
		// always begins with the sender's name, for example "Ann:hello".
		int unReadWXGroupMsgAtTotalCount = 0;
		ApiWeixinWebGroupMsgDb apiWeixinWebGroupMsgDb = new ApiWeixinWebGroupMsgDb(
				context);
		List<WXWebGroupMessage> wxWebGroupMessages = apiWeixinWebGroupMsgDb
				.getWXWebGroupMessagesGroupByToMember(loginId, personId);
		if (null != wxWebGroupMessages) {
			for (WXWebGroupMessage webGroupMessage : wxWebGroupMessages) {
				String chatTitle;
				String chatContent;
				String chatAvatar;
				long fromMemberId;
				Chat chat = new Chat();
				if (webGroupMessage.getMemberId() != personId) {// @消息
					chatTitle = webGroupMessage.getMemberName();
					chatContent = new StringBuilder().append(
							webGroupMessage.getMemberName()).append(":")
							.append(webGroupMessage.getMsgContent()).toString();
					chatAvatar = webGroupMessage.getMemberAvatar();
					fromMemberId = webGroupMessage.getMemberId();
				} else {// 营养师自己发出的消息
					chatTitle = webGroupMessage.getToMemberName();
					chatContent = new StringBuilder().append(
							webGroupMessage.getMemberName()).append(":")
							.append(webGroupMessage.getMsgContent()).toString();
					chatAvatar = webGroupMessage.getToMemberAvatar();
					fromMemberId = webGroupMessage.getToMemberId();
				}

				int unReadWXGroupMsgAtCount = apiWeixinWebGroupMsgDb
						.getUnReadGroupMsgAtCount(webGroupMessage.getGroudId(),
								fromMemberId, personId);
				unReadWXGroupMsgAtTotalCount += unReadWXGroupMsgAtCount;

				chat.setChatId(String.valueOf(webGroupMessage.getMsgId()));
				chat.setChatAvatar(chatAvatar);
				chat.setChatTitle(chatTitle);
				chat.setChatContent(chatContent);
				chat.setChatCount(unReadWXGroupMsgAtCount);
				chat.setChatDate(webGroupMessage.getReceiveTimes());
				chat.setChatType(2);

				chats.add(chat);
			}
			listDatas.addAll(wxWebGroupMessages);
		}
		return unReadWXGroupMsgAtTotalCount;
	}

	/**
	 * 列出每个微信用户会话的未读消息数、抬头和最后一条消息，用来显示在微信首页。
	 * 
	 * @return 未读消息总数
	 */
	private int setWeixinMsg(Context context, String loginId,
			List<Object> listDatas, List<Chat> chats) {
		// Produces one type-0 chat per user conversation, counting that user's unread messages for
		// this login. The title falls back to the user's number when the name is empty, and image
		// or voice messages show fixed placeholder strings instead of their content.
		int unReadWXMsgTotalCount = 0;
		ApiWeixinMsgDb apiWeixinMsgDb = new ApiWeixinMsgDb(context);
		List<WXChatEntity> wxChatEntitys = apiWeixinMsgDb
				.getWXChatEntitysGroupByUser(loginId);
		if (null != wxChatEntitys) {
			for (WXChatEntity wxChatEntity : wxChatEntitys) {
				int unReadWXMsgCount = apiWeixinMsgDb.getUnReadMsgCountByUser(
						wxChatEntity.getChat_user_number(), loginId);
				unReadWXMsgTotalCount += unReadWXMsgCount;
				String chatTitle;
				if (TextUtils.isEmpty(wxChatEntity.getChat_user_name())) {
					chatTitle = wxChatEntity.getChat_user_number();
				} else {
					chatTitle = wxChatEntity.getChat_user_name();
				}

				String chatContent;
				if ("image".equals(wxChatEntity
						.getChat_content_type())) {
					chatContent = context.getString(R.string.image_msg);
				} else if ("voice".equals(wxChatEntity
						.getChat_content_type())) {
					chatContent = context.getString(R.string.voice_msg);
				} else {
					chatContent = wxChatEntity.getChat_content();
				}

				Chat chat = new Chat();
				chat.setChatId(wxChatEntity.getChat_user_id());
				chat.setChatAvatar(wxChatEntity.getChat_user_avatar());
				chat.setChatTitle(chatTitle);
				chat.setChatContent(chatContent);
				chat.setChatCount(unReadWXMsgCount);
				chat.setChatDate(wxChatEntity.getChat_date());
				chat.setChatType(0);
				chats.add(chat);
			}
			listDatas.addAll(wxChatEntitys);
		}
		return unReadWXMsgTotalCount;
	}

}
