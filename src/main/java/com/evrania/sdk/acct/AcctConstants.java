/*
 * Holds shared constants for the account flow. These are the success response code, the logout and
 * cancel operation results, string codes for each login account type, the outcomes of binding or
 * switching accounts, and the markers for where account management was opened from.
 */
package com.evrania.sdk.acct;

/**
 * @desc 记录变量参数
 */
public class AcctConstants {

    public static final int RESPONSE_OK = 200;

    // 注销
    public static final int OP_LOG_OUT = 100;
    // 取消本次
    public static final int OP_CANCELLED = -1;

    /**
     * Account types are string codes and are compared as strings, not numbers.
     */
    public final static String ACCOUNT_TYPE_GUEST = "5";
    public final static String ACCOUNT_TYPE_GOOGLE = "8";
    public final static String ACCOUNT_TYPE_FACEBOOK = "2";
    public final static String ACCOUNT_TYPE_GOOGLE_GAMES = "3";
    public final static String ACCOUNT_TYPE_TWITTER = "6";
    public final static String ACCOUNT_TYPE_LINE = "12";
    public final static String ACCOUNT_TYPE_MEMBER = "111";

    public static final int BOUND_SUCCESS = 1;
    public static final int SWITCH_TO_NEW_ACCOUNT = 2;
    public static final int SWITCH_TO_OLD_ACCOUNT = 3;

    public static final String ACCOUNT_MANAGEMENT_SOURCE_OUT = "out";
    public static final String ACCOUNT_MANAGEMENT_SOURCE_IN = "in";
}
