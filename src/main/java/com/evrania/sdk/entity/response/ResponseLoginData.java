/*
 * Reads login results from a parsed server reply and accepts two reply layouts. Most id getters
 * look in the "data" object first, then fall back to a top-level key or to the JSON held in the
 * top-level "openRope" field. The isBoundTo checks and isPureGuestAccount are built on those
 * getters, so changing a getter's fallback changes those answers too. Nested token and third-party
 * objects are passed to LoginData for parsing.
 */
package com.evrania.sdk.entity.response;

import android.text.TextUtils;

import com.evrania.sdk.acct.AcctConstants;
import org.json.JSONObject;

public class ResponseLoginData extends ResponseData {
    private static final String _R2_UID_ = "muid";

    private static final String _FB_UID_ = "fbid";

    /**Twitter id*/
    private static final String _TWITTER_UID_ = "twitteruid";
    /**Google id*/
    private static final String _GP_UID_ = "gpid";
    /**Member id*/
    private static final String _MEMBER_ACCOUNT_UID_ = "memberid";
    /**google account id */
    private static final String _GP_ACCOUNT_UID_ = "gaid";

    private static final String _LINE_ACCOUNT_UID_ = "lineid";

    private static final String _RESPONSE_DATA_SIGN_ = "sign";

    private static final String _RESPONSE_TIME_STAMP_ = "time";
    /**
     * R2 的邮箱帐号
     * */
    private static final String _R2_EMAIL_ACCOUNT_ = "r2";

    private static final String _R2_USER_NAME_ = "username";

    private static final String _R2_ISNEW = "is_new";

    private static final String _TOKEN_ = "token";


    /**
     * token相关的登录数据
     * */
    private static final String _TOKEN_RELATED_LOGIN_DATA_ = "token";

    /**
     * Third party related login data
     * */
    private static final String _THIRD_PARTY_RELATED_LOGIN_DATA_ = "openid";

    /**
     * Bound Million Account
     * */
    private static final String _BOUND_R2_ACCOUNT_ = "boundR2Account";

    private static final String _AF_AD_SOURCE_INFO_ =  "af_ad_source";

    public ResponseLoginData(String originalServerResponseStr) {
        super(originalServerResponseStr);
    }

    /**
     * Left empty; the getters below read their values when called, and each call reads the JSON
     * again.
     */
    @Override
    public void parseData(JSONObject dataJsonObject) {
    }


    //---------------------------- parsing specific data ---------------------------
    /**
     * @return Million uid
     * */
    public String getR2Uid() {
        JSONObject data = getData();
        String r2Uid = data!=null?data.optString(_R2_UID_,""):"";
        // Example: if data lacks "muid" and the top level has "userId": "42", the result is "42";
        // if both are missing, it is "".
        return TextUtils.isEmpty(r2Uid)?rawJsonData.optString("userId",""):r2Uid;
    }
    /**
     *   token
     * */
    public String getToken() {
        JSONObject data = getData();
        String token = data!=null?data.optString(_TOKEN_,""):"";
        // The same "token" key also holds the object read by getTokenRelatedLoginData; when
        // data.token is an object, optString returns its JSON text rather than "".
        return TextUtils.isEmpty(token)?rawJsonData.optString(_TOKEN_,""):token;
    }

    /**
     * @return Facebook Uid
     * */
    public String getFBUid() {
        JSONObject data = getData();
        String fbUid = data!=null?data.optString(_FB_UID_,""):"";
        // When data has no fbid, the value comes from the openRope entry for the Facebook account
        // type.
        return TextUtils.isEmpty(fbUid)?getOpenIdByType(AcctConstants.ACCOUNT_TYPE_FACEBOOK):fbUid;
    }

    /**
     * @return Google Play Games UID
     * */
    public String getGPUid() {
        JSONObject data = getData();
        String gpUid = data!=null?data.optString(_GP_UID_,""):"";
        return TextUtils.isEmpty(gpUid)?getOpenIdByType(AcctConstants.ACCOUNT_TYPE_GOOGLE_GAMES):gpUid;
    }

    public String getGPAccountUid(){
        JSONObject data = getData();
        String gpAccountUid = data!=null?data.optString(_GP_ACCOUNT_UID_,""):"";
        return TextUtils.isEmpty(gpAccountUid)?getOpenIdByType(AcctConstants.ACCOUNT_TYPE_GOOGLE):gpAccountUid;
    }


    public String getLineAccountUid(){
        JSONObject data = getData();
        String lineAccountUid = data!=null?data.optString(_LINE_ACCOUNT_UID_,""):"";
        return TextUtils.isEmpty(lineAccountUid)?getOpenIdByType(AcctConstants.ACCOUNT_TYPE_LINE):lineAccountUid;

    }

    /**
     * @return Member Account UID
     * */
    public String getMemberAccountUid() {
        JSONObject data = getData();
        String memberAccountUid = data!=null?data.optString(_MEMBER_ACCOUNT_UID_,""):"";
        // Falls back to the top-level "email" field, so a reply that carries only an email still
        // counts as bound in isBoundToMemberAccount.
        return TextUtils.isEmpty(memberAccountUid)?rawJsonData.optString("email",""):memberAccountUid;
    }

    public String getTwitterUid() {
        JSONObject data = getData();
        // Unlike the other id getters, this one has no fallback, so only data.twitteruid counts.
        return data!=null? data.optString(_TWITTER_UID_,""):"";
    }

    /**
     * 根据type获取对应的uid
     */
    public String getOpenIdByType(String type) {

        // optString also returns an object's JSON text, so openRope is accepted whether it arrives
        // as a string or as a nested object; it is parsed again on each call.
        String openRope = rawJsonData.optString("openRope", "");
        if (!TextUtils.isEmpty(openRope)) {
            try {
                JSONObject openRopeJsonObject = new JSONObject(openRope);
                // Example: openRope {"x":"42"} with type "x" gives "42"; a missing type or an
                // unparsable openRope gives "".
                return openRopeJsonObject.optString(type, "");
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }

        } else {
            return "";
        }
    }

    /**
     * @return R2 email accounts
     * */
    public String getR2EmailAccount(){
        JSONObject data = getData();

        return data!=null?data.optString(_R2_EMAIL_ACCOUNT_,""):"";
    }
    /**
     * @return R2 user name
     * */
    public String getR2UserName(){
        JSONObject data = getData();

        return data!=null?data.optString(_R2_USER_NAME_,""):"";
    }


    public boolean isNewUser(){
        JSONObject data = getData();
        // A missing or non-numeric is_new reads as 0.
        int isNew = data!=null?data.optInt(_R2_ISNEW,0):0;

        // Only 0 triggers the top-level "isNew" fallback; for example, data.is_new 2 is kept and
        // the result is false, since only 1 means a new user.
        isNew = isNew==0?rawJsonData.optInt("isNew",0):isNew;

        return isNew==1;
    }

    public boolean isBoundToMemberAccount(){

        return !TextUtils.isEmpty(getMemberAccountUid());
    }

    public boolean isBoundToFbAccount(){
        return !TextUtils.isEmpty(getFBUid());
    }
    public boolean isBoundToGoogleGamesAccount(){
        return !TextUtils.isEmpty(getGPUid());
    }

    public boolean isBoundToTwitterAccount(){
        return !TextUtils.isEmpty(getTwitterUid());
    }

    public boolean isBoundToGoogleAccount(){
        return !TextUtils.isEmpty(getGPAccountUid());
    }

    public boolean isBoundToLineAccount(){
        return !TextUtils.isEmpty(getLineAccountUid());
    }

    /**
     * 是否是纯的游客账号
     */
    public boolean isPureGuestAccount(){
        // True only when all six getters return empty, each with its own fallback applied;
        // getBoundR2Account plays no part in this test.
        return TextUtils.isEmpty(getMemberAccountUid())
                &&TextUtils.isEmpty(getFBUid())
                &&TextUtils.isEmpty(getGPUid())
                &&TextUtils.isEmpty(getTwitterUid())
                &&TextUtils.isEmpty(getLineAccountUid())
                &&TextUtils.isEmpty(getGPAccountUid());
    }


    /**
     * @return the token-related login data
     * */
    public LoginData getTokenRelatedLoginData(){


        JSONObject data = getData();
        if(data!=null){
            // Only a JSON object here yields LoginData; a missing key or a plain string value
            // gives null, so callers have to check for null.
            JSONObject token = data.optJSONObject(_TOKEN_RELATED_LOGIN_DATA_);
            if(token!=null){
                LoginData loginData = new LoginData();
                loginData.parseData(token);
                return loginData;

            }
        }
        return null;
    }

    /**
     * @return timestamp
     * */
    public String getTimestamp() {

        JSONObject data = getData();
        String timeStamp = data!=null?data.optString(_RESPONSE_TIME_STAMP_,""):"";
        // Reads data.time first, then the top-level "timestamp".
        return TextUtils.isEmpty(timeStamp)?rawJsonData.optString("timestamp",""):timeStamp;
    }

    public String getSign() {

        JSONObject data = getData();
        String sign = data!=null?data.optString(_RESPONSE_DATA_SIGN_,""):"";
        // Reads data.sign first, then the top-level "vSign".
        return TextUtils.isEmpty(sign)?rawJsonData.optString("vSign",""):sign;
    }

    /**
     * @return the third-party-related login data
     * */
    public LoginData getThirdPartyRelatedLoginData(){
        JSONObject data = getData();
        if(data!=null){
            // Reads data.openid under the same rule as getTokenRelatedLoginData: the result is
            // null unless the value is an object.
            JSONObject token = data.optJSONObject(_THIRD_PARTY_RELATED_LOGIN_DATA_);
            if(token!=null){
                LoginData loginData = new LoginData();
                loginData.parseData(token);
                return loginData;

            }
        }
        return null;
    }

    /**
     * 获取绑定的Million账号
     * */
    public String getBoundR2Account(){
        JSONObject data = getData();

        // Empty when data lacks boundR2Account, which makes isBoundToR2Account false.
        return data!=null?data.optString(_BOUND_R2_ACCOUNT_,""):"";
    }

    /**
     * @return whether a Million account is bound
     * */
    public boolean isBoundToR2Account(){
        return !TextUtils.isEmpty(getBoundR2Account());
    }

    public String getAppsFlyerSourceInfo(){
        JSONObject data = getData();
        // No top-level fallback; only data.af_ad_source is read.
        return  data!=null?data.optString(_AF_AD_SOURCE_INFO_,""):"";
    }

}
