/*
 * Moves a request from an old endpoint to the configured new server. It keeps the old URL's path
 * and the unchanged parameter string.
 */
package com.evrania.sdk.network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evrania.sdk.config.R2Constants;

import java.util.HashMap;

/**
 * Description : 新的sdk服务器(R2_NEW_GAME_FLAG为200或1000的游戏): 把旧接口的请求转到新服务器
 * (R2Constants.getURL), 接口路径和请求参数不变
 */
public class NewNetworkService {

    /**
     * @return "url"和"data"; 新服务器地址没有配置或旧地址无法解析时返回null
     */
    public static HashMap<String, String> process(Context context, String url, String params) {
        String newServerUrl = R2Constants.getURL(context);
        String path = TextUtils.isEmpty(url) ? null : Uri.parse(url).getPath();
        if (TextUtils.isEmpty(newServerUrl) || TextUtils.isEmpty(path)) {
            return null;
        }
        HashMap<String, String> result = new HashMap<>();
        // Only the path is kept, so the old host and query are dropped. For example, path
        // "/user/login" becomes "user/login" and is appended directly, so newServerUrl is expected
        // to end with a slash.
        result.put("url", newServerUrl + (path.startsWith("/") ? path.substring(1) : path));
        result.put("data", params);
        return result;
    }
}
