package r2server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import static r2server.R2StandInServer.SIGN_KEY;
import static r2server.R2StandInServer.answer;
import static r2server.R2StandInServer.ok;

/**
 * Endpoints of the SDK's own screens: the ad image (gateway "enplatAd"/"getAdImage" describes the
 * current ad; the image itself is a plain PNG of the ad's size and colour under /ad/), the user
 * terms page (/terms), and invitations (gateway "enplatInvite": "share" gives the logged-in
 * role's invite code and link, "report" records the logged-in role that came through a code).
 */
public class R2ScreenEndpoints {

    private static final String BASE = "http://127.0.0.1:" + R2StandInServer.PORT + "/";

    /** the current ad: name (image file name), link, show, width, height, rgb */
    private static JSONObject ad;
    /** invite code -> the inviting role */
    private static Map<String, JSONObject> inviters;
    /** "serverId/roleId" of an invited role -> the code it came through */
    private static Map<String, String> invitedRoles;

    static void register() {
        inviters = new HashMap<>();
        invitedRoles = new HashMap<>();
        try {
            setAd("r2_ad_welcome.png", BASE + "terms", 600, 400, true);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        R2StandInServer.registerGateway("enplatAd", "getAdImage", SIGN_KEY, R2ScreenEndpoints::adImage);
        R2StandInServer.registerGateway("enplatInvite", "share", SIGN_KEY, R2ScreenEndpoints::share);
        R2StandInServer.registerGateway("enplatInvite", "report", SIGN_KEY, R2ScreenEndpoints::report);
        R2StandInServer.registerHandler("/ad/", R2ScreenEndpoints::adFile);
        R2StandInServer.registerHandler("/terms", exchange -> send(exchange, 200, "text/html",
                "<html><body><h1>Terms of use</h1><p>Play fair.</p></body></html>".getBytes(StandardCharsets.UTF_8)));
    }

    /** Sets the ad the server offers, as the maker's back office does. */
    public static void setAd(String imageName, String linkUrl, int width, int height, boolean show) throws Exception {
        synchronized (R2StandInServer.class) {
            ad = new JSONObject().put("name", imageName).put("linkUrl", linkUrl).put("show", show ? 1 : 0)
                    .put("width", width).put("height", height).put("rgb", imageName.hashCode() & 0xFFFFFF);
        }
    }

    /** how many roles came through the invite code */
    public static int invitationCount(String inviteCode) {
        synchronized (R2StandInServer.class) {
            int count = 0;
            for (String code : invitedRoles.values()) {
                count += code.equals(inviteCode) ? 1 : 0;
            }
            return count;
        }
    }

    private static JSONObject adImage(R2StandInServer.Request r) throws Exception {
        return ok(new JSONObject().put("imageUrl", BASE + "ad/" + ad.getString("name"))
                .put("linkUrl", ad.getString("linkUrl")).put("show", ad.getInt("show"))
                .put("width", ad.getInt("width")).put("height", ad.getInt("height")));
    }

    private static void adFile(HttpExchange exchange) throws IOException {
        byte[] png = null;
        synchronized (R2StandInServer.class) {
            if (exchange.getRequestURI().getPath().equals("/ad/" + ad.optString("name"))) {
                BufferedImage image = new BufferedImage(ad.optInt("width"), ad.optInt("height"), BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics2D g = image.createGraphics();
                g.setColor(new Color(ad.optInt("rgb")));
                g.fillRect(0, 0, image.getWidth(), image.getHeight());
                g.dispose();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ImageIO.write(image, "png", bytes);
                png = bytes.toByteArray();
            }
        }
        if (png == null) {
            send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "image/png", png);
        }
    }

    private static JSONObject share(R2StandInServer.Request r) throws Exception {
        String muid = R2AccountEndpoints.muidOfToken(r.get("token"));
        if (muid == null) {
            return answer("1001", "login token is invalid");
        }
        if (r.get("roleId").isEmpty()) {
            return answer("1005", "role id is empty");
        }
        String code = R2StandInServer.md5(muid + "/" + r.get("serverId") + "/" + r.get("roleId")).substring(0, 8).toUpperCase();
        inviters.put(code, new JSONObject().put("muid", muid).put("serverId", r.get("serverId"))
                .put("roleId", r.get("roleId")).put("roleName", r.get("roleName")).put("icon", r.get("icon")));
        String shareUrl = BASE + "invite?code=" + code;
        return ok(new JSONObject().put("inviteCode", code).put("shareUrl", shareUrl)
                .put("shareText", r.get("roleName") + " invites you to play: " + shareUrl));
    }

    private static JSONObject report(R2StandInServer.Request r) throws Exception {
        String muid = R2AccountEndpoints.muidOfToken(r.get("token"));
        JSONObject inviter = inviters.get(r.get("inviteCode"));
        String role = r.get("serverId") + "/" + r.get("roleId");
        if (muid == null) {
            return answer("1001", "login token is invalid");
        }
        if (inviter == null) {
            return answer("1014", "invite code does not exist");
        }
        if (inviter.getString("muid").equals(muid)) {
            return answer("1015", "a player cannot invite himself");
        }
        if (invitedRoles.containsKey(role)) {
            return answer("1016", "this role has already reported an invitation");
        }
        invitedRoles.put(role, r.get("inviteCode"));
        return ok(new JSONObject().put("inviteCode", r.get("inviteCode")).put("inviterRoleId", inviter.getString("roleId")));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
