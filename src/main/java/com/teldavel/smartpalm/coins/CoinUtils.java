/*
 * Holds constants for the coin web service. Each endpoint is the base service address plus one
 * method path; for example, REGISTER_COIN is the base followed by "/UserRegister".
 */
package com.teldavel.smartpalm.coins;

public class CoinUtils {

	/**
	 * Base of every endpoint below, so changing it moves all eight endpoints together.
	 */
	public static final String COINSURL = "http://coins.example:8011/WebService/SellerAppService.asmx";
	public static final String REGISTER_COIN = COINSURL + "/UserRegister";
	public static final String VALIDATE_COIN = COINSURL + "/GetValidateCode";
	public static final String USER_COIN = COINSURL+ "/GetUserInfo";
	public static final String GIFT_COIN = COINSURL  + "/GetJinbiGiftList";
	public static final String ORDER_COIN = COINSURL + "/SubmitOrder";
	public static final String ADD_COIN = COINSURL + "/AddGold2";
	public static final String ADDRESS_COIN = COINSURL + "/GetUserAddress";
    public static final String GET_SELLER_MESSAGES = COINSURL + "/GetSellerMessageList";
	public static final String APPINFO = "smartpalm";
	public static final String COIN_KEY = "YOUR_COIN_KEY";
    private static final String TAG = "CoinUtils";

}
