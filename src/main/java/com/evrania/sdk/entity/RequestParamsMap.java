/*
 * Sorted map of request parameters that turns null values into empty strings and renders itself as
 * a UTF-8 URL-encoded query string in key order.
 */
package com.evrania.sdk.entity;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * Description : 请求参数表, 按参数名排序, 签名和服务端校验都按这个顺序拼接参数值
 */
public class RequestParamsMap extends TreeMap<String, String> {

    /**
     * null值保存为空串, 这样签名拼接的值和发送的值一致
     */
    @Override
    public String put(String key, String value) {
        // A null key still throws NullPointerException under TreeMap's natural ordering.
        return super.put(key, value == null ? "" : value);
    }

    /**
     * @return key1=value1&key2=value2... (UTF-8 url编码)
     */
    public String getURLEncodeRepresentation() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder writes a space as '+', so a value of "a b" goes out as key=a+b.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
