package com.inet.xportal.protocol.zalo;

import com.google.common.base.Strings;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.vng.zalo.sdk.APIException;
import com.vng.zalo.sdk.EndPoint;
import com.vng.zalo.sdk.oa.ZaloOaClient;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZaloServiceImpl extends ZaloAbstraction {
    private static final Logger logger = LoggerFactory.getLogger(ZaloServiceImpl.class);

    /**
     * Send a message using predefined template
     */
    public JsonObject messageSend(String templateId, String to, Map<String, String> params) {
        // The access token is read from params under "token". If it is missing or empty,
        // sendRequest uses the configured one.
        String accessToken = params.get("token");
        JsonObject message = buildMessageWithTemplate(templateId, params.get("organName"),
            params.get("industry"), params.get("returnType"), params.get("createDate"), params.get("appointmentDate"),
            params.get("gender"), params.get("procedureName"), params.get("status"), params.get("userName"),
            params.get("fee"), params.get("serialNo"), params.get("background"));
        logger.debug("phone : {}", to);
        logger.debug("message : {}", message);
        return sendRequest(accessToken, to, message);
    }

    /**
     * Send normal message
     */
    public JsonObject messageSend(String templateId, String accessToken, String to, String text) {
        JsonObject message = buildMessage(text);
        logger.debug("phone : {}", to);
        logger.debug("message : {}", message);
        return sendRequest(accessToken, to, message);
    }

    /**
     * Send LINK message
     */
    public JsonObject messageSend(String templateId, String accessToken, String to, String url, String image,
                                  String title, String subtitle) {
        JsonObject message = buildMessageLink(title, subtitle, image, url);
        logger.debug("phone : {}", to);
        logger.debug("message : {}", message);
        return sendRequest(accessToken, to, message);
    }

    /**
     * Main method of send request to Zalo
     *
     * @param token ZaloOA's token
     * @param phone Phone number of user
     * @param message Message content
     * @return The body of response
     */
    private JsonObject sendRequest(String token, String phone, JsonObject message) {
        Map<String, Object> params = new HashMap<>();
        // A null or empty token falls back to the zalo.token property, and then to the placeholder
        // default.
        if (Strings.isNullOrEmpty(token)) {
            token = getProperty("zalo.token", "YOUR_ZALO_OA_ACCESS_TOKEN");
        }
        JsonObject body = null;
        JsonObject getUserResponse = getUser(token, phone);
        // Nothing is sent, and null is returned, when the profile lookup failed or its response
        // has no data object.
        if (getUserResponse != null) {
            JsonObject data = getUserResponse.getAsJsonObject("data");
            if (data != null) {
                // The message is addressed by the Zalo user id from the profile lookup, not by the
                // phone number.
                String userId = data.get("user_id").getAsString();

                params.put("access_token", token);
                JsonObject recipient = new JsonObject();
                recipient.addProperty("user_id", userId);

                body = new JsonObject();
                body.add("recipient", recipient);
                body.add("message", message);

                ZaloOaClient client = new ZaloOaClient();
                try {
                    // body is replaced by the API response. The caller gets that response on
                    // success and null if the request throws.
                    body = client.excuteRequest(EndPoint.OA_SEND_MESSAGE, "POST", params, body);
                } catch (APIException e) {
                    e.printStackTrace();
                    body = null;
                }
            }
        }
        return body;
    }

    /**
     * Get information of user
     *
     * @param accessToken access token of Zalo Official Account
     * @param userId phone number of user that sends to
     * @return user's information
     */
    private JsonObject getUser(String accessToken, String userId) {
        JsonObject res = null;
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", accessToken);
        // The phone number is escaped so that quotes or backslashes in it cannot break the parsed
        // JSON.
        params.put("data", new JsonParser().parse("{\"user_id\":\"" + escapeJson(userId) + "\"}").getAsJsonObject());
        JsonObject body = new JsonObject();
        ZaloOaClient client = new ZaloOaClient();
        try {
            // On APIException the error is printed and null is returned.
            res = client.excuteRequest(EndPoint.OA_GET_USER_PROFILE, "GET", params, body);
        } catch (APIException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Escape a value for use inside a JSON string literal (null becomes "null")
     */
    private String escapeJson(String value) {
        // Gson writes the string quoted and escaped, so a"b becomes "a\"b"; the next line strips
        // the outer quotes so the result can be spliced into JSON text.
        String quoted = new JsonPrimitive(String.valueOf(value)).toString();
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Build message for send to Zalo
     *
     * @param msg The message that needs to build
     * @return JsonObject which is built
     */
    private JsonObject buildMessage(String msg) {
        return new JsonParser().parse("{\"text\":\"" + escapeJson(msg) + "\"}").getAsJsonObject();
    }

    /**
     * Build message as a LINK type
     *
     * @param title Title of link
     * @param subtitle Description of link
     * @param imageUrl Image will be display
     * @param mainUrl Url which is used when click on the message
     * @return JsonObject which is build
     */
    private JsonObject buildMessageLink(String title, String subtitle, String imageUrl, String mainUrl) {
        // Escaping keeps quotes or backslashes in a title or URL from breaking the parse. A null
        // field is sent as the text null.
        return new JsonParser().parse("{\n" +
            "  \"attachment\": {\n" +
            "    \"type\": \"template\",\n" +
            "    \"payload\": {\n" +
            "      \"template_type\": \"list\",\n" +
            "      \"elements\": [\n" +
            "        {\n" +
            "          \"title\": \"" + escapeJson(title) + "\",\n" +
            "          \"subtitle\": \"" + escapeJson(subtitle) + "\",\n" +
            "          \"image_url\": \"" + escapeJson(imageUrl) + "\",\n" +
            "          \"default_action\": {\n" +
            "            \"type\": \"oa.open.url\",\n" +
            "            \"url\": \"" + escapeJson(mainUrl) + "\"\n" +
            "          }\n" +
            "        }\n" +
            "      ]\n" +
            "    }\n" +
            "  }\n" +
            "}").getAsJsonObject();
    }

    /**
     * Build message using a business template
     *
     * @param templateId templateId created on Zalo OA
     * @param organName Organization's name  of user
     * @param industry Industry's name of user
     * @param returnType How to return
     * @param createDate Date which record is created
     * @param appointmentDate Appointment date to pickup record
     * @param gender Gender of user
     * @param procedureName Procedure's name of user
     * @param status Status of procedure
     * @param userName Name of user
     * @param fee Fee
     * @param serialNo Serial number of record
     * @param background Color of template
     * @return JsonObject which is build
     */
    private JsonObject buildMessageWithTemplate(String templateId, String organName, String industry,
                                                String returnType, String createDate, String appointmentDate,
                                                String gender, String procedureName, String status,
                                                String userName, String fee, String serialNo, String background) {
        /* Cut down the number of characters */
        if (procedureName != null && procedureName.length() > 100) {
            // Names over 100 characters become the first 95 plus " ..." (99 characters in all); a
            // name of exactly 100 is kept unchanged.
            procedureName = procedureName.substring(0, 95) + " ...";
        }

        // Resulting shape: attachment, then a business-template payload, then one element carrying
        // the template id and data.
        JsonObject data = new JsonObject();
        JsonObject attachment = new JsonObject();
        attachment.addProperty("type", "template");
        JsonObject payload = new JsonObject();
        payload.addProperty("template_type", "business");
        JsonArray elements = new JsonArray();

        JsonObject element = new JsonObject();
        element.addProperty("template_id", templateId);
        // Every value is escaped before being spliced into the JSON text. le_phi always gets "đ"
        // appended, so a fee of 50000 is sent as 50000đ.
        element.add("template_data", new JsonParser().parse("{\n" +
            "              \"co_quan_tiep_nhan\": \"" + escapeJson(organName) + "\",\n" +
            "              \"linh_vuc\": \"" + escapeJson(industry) + "\",\n" +
            "              \"hinh_thuc_tra\": \"" + escapeJson(returnType) + "\",\n" +
            "              \"ngay_tiep_nhan\": \"" + escapeJson(createDate) + "\",\n" +
            "              \"ngay_hen_tra\": \"" + escapeJson(appointmentDate) + "\",\n" +
            "              \"background\": \"" + escapeJson(background) + "\",\n" +
            "              \"gioi_tinh\": \"" + escapeJson(gender) + "\",\n" +
            "              \"ten_thu_tuc\": \"" + escapeJson(procedureName) + "\",\n" +
            "              \"tieu_de_trang_thai\": \"" + escapeJson(status) + "\",\n" +
            "              \"ten\": \"" + escapeJson(userName) + "\",\n" +
            "              \"le_phi\": \"" + escapeJson(fee) + "đ\",\n" +
            "              \"ma_ho_so\": \"" + escapeJson(serialNo) + "\"\n" +
            "            }").getAsJsonObject());
        // The element's payload field is always the fixed text callback_data.
        element.addProperty("payload", "callback_data");
        elements.add(element);

        payload.add("elements", elements);
        attachment.add("payload", payload);
        data.add("attachment", attachment);
        return data;
    }
}
