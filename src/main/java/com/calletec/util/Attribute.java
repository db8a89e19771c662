/*
 * Names the attribute tags of the account server protocol in wire order. A constant's position is
 * its tag, so UserName is 1 and UserPassword is 2.
 */
package com.calletec.util;

/**
 * Attribute tags of the account server protocol. A tag goes on the wire as ordinal() + 1, so the
 * order is fixed: ReplayStatus must stay third (tag 3, the one raw status byte).
 */
public enum Attribute {
	/**
	 * Add new tags after User_type. Inserting one earlier shifts every later tag; for example, one
	 * placed before CVV moves CVV from 10 to 11.
	 */
	UserName, UserPassword, ReplayStatus, ReplayMessage, AcceptLanguage, AdContent, AgentName,
	BusinessNote, Business_Websites, CVV, Callee, Callees, CardNo, Cardpwd, Country_Code,
	ExchangeChargesRule, Expire_date, Family_Phone, Family_Phones, Find_Pwd_way, GiftBalance,
	Group_Number, Group_Phone, Group_Phones, Group_Pwd, Idcard, Ip_voice_server, Mobile, Month_Type,
	Month_Type_List, Msg, Name, NewMobile, PayChannel, PayMoney, Phonemodel, RecommendationMobile,
	RecommendationName, Recommendation_Email, Recommendation_Type, Softwareversion, Trans_Phone,
	UserBalance, UserBusiness, UserBusinessAct, UserBusinessList, UserEmail, UserIntegral,
	UserNewPassword, UserNewPasswordConfirm, UserPer, UserPromotionList, User_message, User_type
}
