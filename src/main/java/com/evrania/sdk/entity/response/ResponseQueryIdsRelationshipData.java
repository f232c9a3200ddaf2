/*
 * Reads account ids from a relationship query reply. getR2Uid prefers the top-level "rid" and
 * falls back to data.muid. The Facebook, Google Play Games, email and user name getters read only
 * the "data" object and return "" when a key is absent.
 */
package com.evrania.sdk.entity.response;

import android.text.TextUtils;

import org.json.JSONObject;

public class ResponseQueryIdsRelationshipData extends ResponseData {

    private static final String _R2_UID_ = "muid";

    private static final String _FB_UID_ = "fbid";

    private static final String _GP_UID_ = "gpid";

    /**
     * R2 的邮箱帐号
     * */
    private static final String _R2_EMAIL_ACCOUNT_ = "r2";

    private static final String _R2_USER_NAME_ = "username";

    public ResponseQueryIdsRelationshipData(String originalServerResponseStr) {
        super(originalServerResponseStr);
    }

    @Override
    public void parseData(JSONObject dataJsonObject) {
    }


    //---------------------------- parsing specific data ---------------------------
    /**
     * @return Million uid
     * */
    public String getR2Uid() {
        String rid = rawJsonData.optString("rid","");
        if(!TextUtils.isEmpty(rid)){
            return rid;
        }else{
            JSONObject data = getData();
            // Reached only when rid is empty, so the fallback value here is "".
            return data!=null?data.optString(_R2_UID_,""):rid;
        }


    }

    /**
     * @return Facebook Uid
     * */
    public String getFBUid() {
        JSONObject data = getData();

        // Has no openRope or top-level fallback, unlike the ResponseLoginData getter of the same
        // name.
        return data!=null?data.optString(_FB_UID_,""):"";
    }

    /**
     * @return Google Play Games UID
     * */
    public String getGPUid() {
        JSONObject data = getData();

        return data!=null?data.optString(_GP_UID_,""):"";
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


}
