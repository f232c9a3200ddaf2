package r2server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static r2server.R2StandInServer.SIGN_KEY;
import static r2server.R2StandInServer.answer;
import static r2server.R2StandInServer.ok;

/**
 * Pay endpoints of the stand-in server: the Google place order and pay result (R2PayRequestURL,
 * signed with the key of the client's google.iab BaseRequest), the OneStore place order (signed as
 * PayBaseRequest signs), the gateway's pre-registration
 * reward (enplatPay/gameBooking) and third-party store order (enplatPay/sdkStoreOrder) with its
 * pay page. Orders (by cno), credited Google orders, paying users and claimed rewards are kept in
 * memory.
 */
public class R2PayEndpoints {

    /** sign key of the client's google.iab BaseRequest (R2PlaceOrder, R2PayResult) */
    static final String IAB_SIGN_KEY = "SIGN_KEY_PLACEHOLDER";
    private static final String PAGE = "/tppPay";

    private static Map<String, JSONObject> orders;
    private static Set<String> creditedGoogleOrders;
    private static Set<String> payingUsers;
    private static Map<String, JSONObject> claimedRewards;
    private static int lastOrder;

    static void register() {
        orders = new HashMap<>();
        creditedGoogleOrders = new HashSet<>();
        payingUsers = new HashSet<>();
        claimedRewards = new HashMap<>();
        lastOrder = 0;
        R2StandInServer.register("pay/placeOrder", IAB_SIGN_KEY, r -> placeOrder(r, "google"));
        R2StandInServer.register("pay/oneStorePlaceOrder", SIGN_KEY, r -> placeOrder(r, "onestore"));
        R2StandInServer.register("pay/payResult", IAB_SIGN_KEY, R2PayEndpoints::payResult);
        R2StandInServer.registerGateway("enplatPay", "gameBooking", SIGN_KEY, R2PayEndpoints::gameBooking);
        R2StandInServer.registerGateway("enplatPay", "sdkStoreOrder", SIGN_KEY, R2PayEndpoints::storeOrder);
        R2StandInServer.registerHandler(PAGE, R2PayEndpoints::payPage);
    }

    /** the order's state ("placed", "paid") and fields, or null for an unknown cno */
    public static JSONObject order(String cno) {
        synchronized (R2StandInServer.class) {
            return orders.get(cno);
        }
    }

    private static String newOrder(JSONObject order) throws Exception {
        String cno = "R2" + order.getString("gameid") + "-" + (System.currentTimeMillis() / 1000) + "-" + (++lastOrder);
        orders.put(cno, order.put("cno", cno).put("state", "placed"));
        return cno;
    }

    private static JSONObject placeOrder(R2StandInServer.Request r, String channel) throws Exception {
        if (r.get("productId").isEmpty()) {
            return answer("2001", "productId is empty");
        }
        String cno = newOrder(new JSONObject().put("channel", channel).put("gameid", r.get("gameid"))
                .put("productId", r.get("productId")).put("userid", r.get("userid")).put("server", r.get("server"))
                .put("role", r.get("role")).put("mobile_transid", r.get("mobile_transid"))
                .put("game_cno", r.get("game_cno")));
        return ok(new JSONObject().put("cno", cno));
    }

    /**
     * Credits a Google purchase to its order: code 0 (with isFirst 1 for the user's first pay), 1 for
     * a purchase already credited; other codes refuse it.
     */
    private static JSONObject payResult(R2StandInServer.Request r) throws Exception {
        JSONObject purchase;
        try {
            purchase = new JSONObject(r.get("order_json"));
        } catch (Exception e) {
            return answer("2002", "order_json is not a purchase");
        }
        // the Play stand-in signs a purchase with the SHA-256 digest of its JSON
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(r.get("order_json").getBytes(StandardCharsets.UTF_8));
        if (!Base64.getEncoder().encodeToString(digest).equals(r.get("signature"))) {
            return answer("2003", "purchase signature is invalid");
        }
        JSONObject order = orders.get(r.get("cno"));
        if (order == null && !("y".equals(r.get("missed")) && r.get("cno").isEmpty())) {
            return answer("2004", "unknown order " + r.get("cno"));
        }
        if (order != null && !order.getString("productId").equals(purchase.optString("productId"))) {
            return answer("2005", "the purchase is not of the ordered product");
        }
        if (!creditedGoogleOrders.add(purchase.optString("orderId"))) {
            return answer("1", "the purchase is already credited");
        }
        if (order != null) {
            order.put("state", "paid").put("google_order", purchase.optString("orderId"));
        }
        boolean first = payingUsers.add(r.get("userid"));
        return answer("0", "success").put("isFirst", first ? 1 : 0);
    }

    /** Grants the pre-registration reward of a purchase to the role, once per purchase. */
    private static JSONObject gameBooking(R2StandInServer.Request r) throws Exception {
        JSONObject purchase;
        try {
            purchase = new JSONObject(r.get("orderJson"));
        } catch (Exception e) {
            return answer("2002", "orderJson is not a purchase");
        }
        if (!r.get("productId").equalsIgnoreCase(purchase.optString("productId"))) {
            return answer("2005", "the purchase is not of the reward product");
        }
        if (r.get("roleId").isEmpty() || r.get("serverId").isEmpty()) {
            return answer("2006", "role and server are required");
        }
        String token = purchase.optString("purchaseToken");
        JSONObject reward = claimedRewards.get(token);
        if (reward == null) {
            reward = new JSONObject().put("productId", r.get("productId")).put("userId", r.get("userId"))
                    .put("roleId", r.get("roleId")).put("serverId", r.get("serverId"))
                    .put("extraData", r.get("extraData"));
            claimedRewards.put(token, reward);
        }
        return ok(reward);
    }

    /** Places a store order of the logged-in user and answers the url of its pay page. */
    private static JSONObject storeOrder(R2StandInServer.Request r) throws Exception {
        String muid = R2AccountEndpoints.muidOfToken(r.get("token"));
        if (muid == null) {
            return answer("1001", "login token is invalid");
        }
        if (r.get("productId").isEmpty()) {
            return answer("2001", "productId is empty");
        }
        String cno = newOrder(new JSONObject().put("channel", "store").put("gameid", r.get("gameid"))
                .put("productId", r.get("productId")).put("userid", muid).put("server", r.get("serverId"))
                .put("role", r.get("roleId")).put("extraData", r.get("extraData")).put("game_cno", r.get("gameCno"))
                .put("areaCode", r.get("areaCode")).put("payChannel", r.get("payChannel"))
                .put("payType", r.get("payType")));
        String url = "http://127.0.0.1:" + R2StandInServer.PORT + PAGE + "?cno=" + URLEncoder.encode(cno, "UTF-8");
        return answer("0", "success").put("cno", cno).put("url", url);
    }

    /**
     * The store's pay page: "?cno=" shows the order with pay and cancel links; "&pay=1" marks it paid.
     * Both end on the rtandroidsdk://jstosdk/ link that hands the result to the SDK.
     */
    private static void payPage(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> form = new HashMap<>();
        for (String pair : (query == null ? "" : query).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String cno = form.getOrDefault("cno", "");
        String done = "rtandroidsdk://jstosdk/?code=";
        String html;
        int status = 200;
        synchronized (R2StandInServer.class) {
            JSONObject order = orders.get(cno);
            if (order == null || !"store".equals(order.optString("channel"))) {
                status = 404;
                html = "<html><body>unknown order</body></html>";
            } else if ("1".equals(form.get("pay"))) {
                try {
                    order.put("state", "paid");
                } catch (Exception e) {
                    throw new IOException(e);
                }
                exchange.getResponseHeaders().set("Location", done + "0&msg=success&data=" + URLEncoder.encode(cno, "UTF-8"));
                status = 302;
                html = "";
            } else {
                html = "<html><body><h1>" + order.optString("productId") + "</h1><p>order " + cno + "</p>"
                        + "<a href=\"" + PAGE + "?cno=" + URLEncoder.encode(cno, "UTF-8") + "&pay=1\">Pay</a> "
                        + "<a href=\"" + done + "1&msg=cancelled\">Cancel</a></body></html>";
            }
        }
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
