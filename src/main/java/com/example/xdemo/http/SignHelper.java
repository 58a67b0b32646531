/*
 * Produces a signed JSON string from a request object. The request is turned into a fastjson
 * object, and its non-blank leaf values are concatenated in ascending key order, recursing into
 * nested objects and arrays. The shared key is appended, the whole string is MD5-hashed as UTF-8,
 * and the hash is stored as the "sign" field before reserializing.
 */
package com.example.xdemo.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.xdemo.http.request.BaseVRequest;
import com.example.xdemo.util.MD5;

import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

/**
 * Description    :签名通用接口
 */

public class SignHelper {
    /**
     * @param request 通信请求包
     * @param key     认证密码
     * @return 认证后的通信包json字符串
     */
    public static String sign(BaseVRequest request, String key) {
        // Stays "" when request or key is null or when any step throws, so callers get an empty
        // string, not null.
        String json = "";
        if (request != null && key != null) {
            try {
                JSONObject jsonObject = (JSONObject) JSON.toJSON(request);
                StringBuffer sb = new StringBuffer();
                getSignRaw(jsonObject, sb);
                sb.append(key);
                String raw = MD5.Encrypt(sb.toString(), "UTF-8");
                // The sign field is added only after the raw string is built, so it is not part of
                // its own input.
                jsonObject.put("sign", raw);
                json = jsonObject.toJSONString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * 通过递归TreeSet排序并剔除空串生成认证原始串
     *
     * @param jsonObject 通信请求包json
     * @param raw        待认证的字符串（原始串）
     */
    private static void getSignRaw(JSONObject jsonObject, StringBuffer raw) {
        // Keys are sorted in natural String order, e.g. {b:"2", a:"1", c:"3"} yields "123"; only
        // values are appended, with no key names or separators.
        TreeSet<String> treeSet = new TreeSet<>(jsonObject.keySet());
        // key升序排序
        for (String key : treeSet) {
            try {
                // Each value is first tried as a nested object, then as an array of objects, and
                // only when both attempts throw is it appended as plain text; blank text is
                // skipped.
                JSONObject mJsonObject = jsonObject.getJSONObject(key);
                getSignRaw(mJsonObject, raw);
            } catch (Exception e) {
                try {
                    JSONArray mJsonArray = jsonObject.getJSONArray(key);
                    if (mJsonArray != null) {
                        for (int i = 0; i < mJsonArray.size(); i++) {
                            JSONObject mJsonObject = mJsonArray
                                    .getJSONObject(i);
                            getSignRaw(mJsonObject, raw);
                        }
                    }
                } catch (Exception ee) {
                    if (StringUtils.isNotBlank(jsonObject.getString(key))) {
                        raw.append(jsonObject.getString(key));
                    }
                }
            }
        }
    }

}
