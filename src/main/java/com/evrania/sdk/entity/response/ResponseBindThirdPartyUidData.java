package com.evrania.sdk.entity.response;

import android.text.TextUtils;

import org.json.JSONObject;

public class ResponseBindThirdPartyUidData extends ResponseData {

    private static final String _THIRD_PARTY_USER_ID_ = "openid";
    private static final String _THIRD_PARTY_TYPE_ = "openType";
    private static final String _R2_UID_ = "muid";

    /**
     *  <b>كيفيّة استخدام بارمتراتها:</b><br>
     *  تحليل المفاتيح الواقعة تحت Data و حفض بياناتها بصيغة JSONObject
     *  و تحليلة النتائج الأخرى على مستوى كامل الرد لتحديد حالة الرد
     * */
    private static final String _INPUT_R2_UID_INFO_ = _R2_UID_;
    private static final String _TP_UID_INFO_ = _THIRD_PARTY_USER_ID_;

    public ResponseBindThirdPartyUidData(String originalServerResponseString){
        super(originalServerResponseString);
    }

    @Override
    public void parseData(JSONObject dataJsonObject) {
    }

    //----------------------------- specific methods ----------------------

    /**
     * @return r2 uid used to input-uid-relative operation
     * */
    public String getInputR2Uid() {
        JSONObject data = getData();
        if(data == null){
            return "";
        }
        JSONObject inputR2UidInfoJsonObj = data.optJSONObject(_INPUT_R2_UID_INFO_);
        return inputR2UidInfoJsonObj!=null?inputR2UidInfoJsonObj.optString(_R2_UID_,""):"";
    }

    /**
     * @return other TP uid of the input r2 uid
     * */
    public String getTpUidOfInputR2Uid() {
        JSONObject data = getData();
        if(data == null){
            return "";
        }
        JSONObject inputR2UidInfoJsonObj = data.optJSONObject(_INPUT_R2_UID_INFO_);
        return inputR2UidInfoJsonObj!=null?inputR2UidInfoJsonObj.optString(_TP_UID_INFO_,""):"";
    }


    //------------------------ specific methods ------------------------

    /**
     * @return  the TP uid of input tp uid
     * */
    public String getInputTPUid() {
        String thirdPartyUid = rawJsonData.optString(_THIRD_PARTY_USER_ID_,"");

        if(!TextUtils.isEmpty(thirdPartyUid)){
            return thirdPartyUid;
        }else{
            JSONObject data = getData();
            if(data == null){
                return "";
            }
            JSONObject _tpUidInfoJsonObj = data.optJSONObject(_TP_UID_INFO_);
            return _tpUidInfoJsonObj!=null?_tpUidInfoJsonObj.optString(_THIRD_PARTY_USER_ID_,""):thirdPartyUid;
        }

    }

    /**
     * @return  the type of "_TP_UID_INFO_" json
     * */

    public String getInputTPType(){
        JSONObject data = getData();
        if(data == null){
            return "";
        }
        JSONObject _tpUidInfoJsonObj = data.optJSONObject(_TP_UID_INFO_);
        return _tpUidInfoJsonObj!=null?_tpUidInfoJsonObj.optString(_THIRD_PARTY_TYPE_,""):"";
    }

    /**
     * @return  the Million UID of the input tp uid
     * */
    public String getR2UidOfInputTPUid() {
        JSONObject data = getData();
        if(data == null){
            return "";
        }
        JSONObject _tpUidInfoJsonObj = data.optJSONObject(_TP_UID_INFO_);
        return _tpUidInfoJsonObj!=null?_tpUidInfoJsonObj.optString(_R2_UID_,""):"";
    }

}
