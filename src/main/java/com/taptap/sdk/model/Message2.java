/*
 * Turns a JSON message into plain objects: the top level reads type, message_id and a data object,
 * data reads XUA and a CGPN object, and CGPN reads login and pay. Each parse returns a new object
 * even for null input, leaving its fields null. A missing nested object therefore still yields an
 * empty Payload or LoginPay, never null.
 */
package com.taptap.sdk.model;

import org.json.JSONObject;

public class Message2 {

    public String type;
    public String messageId;
    public Payload data;

    public static class Payload {
        public String xua;
        public LoginPay cgpn;

        public static Payload parse(JSONObject source) {
            Payload payload = new Payload();
            try {
                if (source != null) {
                    // optString gives an empty string, not null, when a key is absent.
                    payload.xua = source.optString("XUA");
                    payload.cgpn = LoginPay.parse(source.optJSONObject("CGPN"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return payload;
        }
    }

    public static class LoginPay {
        public String login;
        public String pay;

        public static LoginPay parse(JSONObject source) {
            LoginPay loginPay = new LoginPay();
            try {
                if (source != null) {
                    loginPay.login = source.optString("login");
                    loginPay.pay = source.optString("pay");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return loginPay;
        }
    }

    public static Message2 parse(JSONObject source) {
        Message2 message = new Message2();
        try {
            if (source != null) {
                message.type = source.optString("type");
                message.messageId = source.optString("message_id");
                message.data = Payload.parse(source.optJSONObject("data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }
}
