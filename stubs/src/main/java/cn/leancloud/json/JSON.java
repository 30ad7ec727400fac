package cn.leancloud.json;

import org.json.JSONObject;

/**
 * Stand-in for LeanCloud's JSON helper (cn.leancloud.json.JSON): encodes an object as JSON text
 * by handing it on to org.json.
 */
public class JSON {

    /** Maps become objects, collections and arrays become arrays, nested values likewise. */
    public static String toJSONString(Object object) {
        return String.valueOf(JSONObject.wrap(object));
    }
}
