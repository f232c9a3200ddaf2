package r2server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static r2server.R2StandInServer.SIGN_KEY;
import static r2server.R2StandInServer.answer;
import static r2server.R2StandInServer.ok;

/**
 * Account endpoints of the stand-in server (paths of R2RequestURL) and the gateway's gift code
 * and player report calls: accounts with their r2 uid (muid), login tokens, third-party bindings
 * (type + uid -> account), roles per account and server, activated devices, gift codes, reports.
 */
public class R2AccountEndpoints {

    /** third-party types and the login response field of each */
    private static final String[][] OPEN_TYPES = {{"2", "fbid"}, {"3", "gpid"}, {"8", "gaid"}, {"12", "lineid"}};

    private static final class Account {
        String muid;
        String email = "";
        String password = "";
        final Map<String, String> openIds = new HashMap<>();
        final Map<String, JSONObject> roles = new LinkedHashMap<>();
    }

    private static Map<String, Account> accounts;
    private static Map<String, String> tokens;
    private static Map<String, String> bindings;
    private static Map<String, String> webTokens;
    private static Map<String, Long> devices;
    private static Map<String, String> adjustDevices;
    private static Map<String, List<String>> giftCodes;
    private static List<JSONObject> reports;
    private static int lastUid;

    static void register() {
        accounts = new HashMap<>();
        tokens = new HashMap<>();
        bindings = new HashMap<>();
        webTokens = new HashMap<>();
        devices = new HashMap<>();
        adjustDevices = new HashMap<>();
        giftCodes = new HashMap<>();
        reports = new ArrayList<>();
        lastUid = 100000;
        R2StandInServer.register("user/login", SIGN_KEY, R2AccountEndpoints::login);
        R2StandInServer.register("user/webLogin", SIGN_KEY, R2AccountEndpoints::webLogin);
        R2StandInServer.register("game/login", SIGN_KEY, r -> roleLogin(r, false));
        R2StandInServer.register("game/createRole", SIGN_KEY, r -> roleLogin(r, true));
        R2StandInServer.register("game/roleList", SIGN_KEY, R2AccountEndpoints::roleList);
        R2StandInServer.register("user/queryIds", SIGN_KEY, R2AccountEndpoints::queryIds);
        R2StandInServer.register("user/bind", SIGN_KEY, R2AccountEndpoints::bind);
        R2StandInServer.register("user/unbind", SIGN_KEY, R2AccountEndpoints::unbind);
        R2StandInServer.register("device/activation", SIGN_KEY, R2AccountEndpoints::activation);
        R2StandInServer.register("device/adjustActivation", SIGN_KEY, R2AccountEndpoints::adjustActivation);
        R2StandInServer.registerGateway("enplatCode", "sendPackageCode", SIGN_KEY, R2AccountEndpoints::giftCode);
        R2StandInServer.registerGateway("enplatReport", "report", SIGN_KEY, R2AccountEndpoints::report);
    }

    /** Creates an email (member) account, as the maker's web site does; returns its r2 uid. */
    public static String addMemberAccount(String email, String password) {
        synchronized (R2StandInServer.class) {
            Account account = newAccount();
            account.email = email;
            account.password = password;
            return account.muid;
        }
    }

    /** Issues a gift code that each role may consume once. */
    public static void addGiftCode(String code) {
        synchronized (R2StandInServer.class) {
            giftCodes.put(code, new ArrayList<>());
        }
    }

    /** the r2 uid the login token belongs to, or null */
    static String muidOfToken(String token) {
        return tokens.get(token);
    }

    private static Account newAccount() {
        Account account = new Account();
        account.muid = "" + (++lastUid);
        accounts.put(account.muid, account);
        return account;
    }

    private static JSONObject login(R2StandInServer.Request r) throws Exception {
        Account account;
        boolean isNew = false;
        String openType = r.get("opentype");
        if (!openType.isEmpty()) {
            String openId = r.get("openid");
            if (openId.isEmpty()) {
                return answer("1005", "third party uid is empty");
            }
            account = accounts.get(bindings.get(openType + ":" + openId));
            if (account == null) {
                account = newAccount();
                account.openIds.put(openType, openId);
                bindings.put(openType + ":" + openId, account.muid);
                isNew = true;
            }
        } else if (!r.get("email").isEmpty()) {
            account = null;
            for (Account a : accounts.values()) {
                if (a.email.equalsIgnoreCase(r.get("email"))) {
                    account = a;
                }
            }
            if (account == null) {
                return answer("1002", "account does not exist");
            }
            if (!account.password.equals(r.get("password"))) {
                return answer("1003", "wrong password");
            }
        } else {
            account = accounts.get(tokens.get(r.get("token")));
            if (account == null) {
                return answer("1001", "login token is invalid");
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account.muid);
        String time = "" + System.currentTimeMillis() / 1000;
        JSONObject data = accountInfo(account).put("token", token).put("time", time)
                .put("sign", R2StandInServer.md5(account.muid + time + SIGN_KEY))
                .put("is_new", isNew ? 1 : 0).put("memberid", account.email);
        for (String[] type : OPEN_TYPES) {
            data.put(type[1], account.openIds.containsKey(type[0]) ? account.openIds.get(type[0]) : "");
        }
        return ok(data);
    }

    private static JSONObject accountInfo(Account account) throws Exception {
        return new JSONObject().put("muid", account.muid).put("r2", account.email).put("username", account.email)
                .put("fbid", account.openIds.containsKey("2") ? account.openIds.get("2") : "")
                .put("gpid", account.openIds.containsKey("3") ? account.openIds.get("3") : "");
    }

    private static JSONObject webLogin(R2StandInServer.Request r) throws Exception {
        Account account = accounts.get(r.get("muid"));
        if (account == null) {
            return answer("1004", "r2 account does not exist");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        webTokens.put(token, account.muid);
        return ok(new JSONObject().put("token", token).put("muid", account.muid));
    }

    private static JSONObject roleLogin(R2StandInServer.Request r, boolean create) throws Exception {
        Account account = accounts.get(r.get("muid"));
        if (account == null) {
            return answer("1004", "r2 account does not exist");
        }
        String key = r.get("serverid") + "/" + r.get("roleid");
        if (r.get("roleid").isEmpty()) {
            return answer("1005", "role id is empty");
        }
        if (create && account.roles.containsKey(key)) {
            return answer("1006", "role already exists");
        }
        JSONObject role = new JSONObject().put("roleid", r.get("roleid")).put("rolename", r.get("rolename"))
                .put("rolelevel", r.get("rolelevel")).put("serverid", r.get("serverid")).put("ext", r.get("ext"))
                .put("time", System.currentTimeMillis() / 1000);
        account.roles.put(key, role);
        return ok(role);
    }

    private static JSONObject roleList(R2StandInServer.Request r) throws Exception {
        Account account = accounts.get(r.get("muid"));
        if (account == null) {
            return answer("1004", "r2 account does not exist");
        }
        return ok(new JSONObject().put("list", new JSONArray(account.roles.values())));
    }

    private static JSONObject queryIds(R2StandInServer.Request r) throws Exception {
        String muid = r.get("muid").isEmpty() ? bindings.get(r.get("opentype") + ":" + r.get("openid")) : r.get("muid");
        Account account = muid == null ? null : accounts.get(muid);
        if (account == null) {
            return answer("1008", "no r2 account is bound to this account");
        }
        return ok(accountInfo(account)).put("rid", account.muid);
    }

    private static JSONObject bind(R2StandInServer.Request r) throws Exception {
        String type = r.get("opentype");
        String openId = r.get("openid");
        Account account = accounts.get(r.get("muid"));
        if (type.isEmpty() || openId.isEmpty()) {
            return answer("1005", "third party uid or type is empty");
        }
        if (account == null) {
            return answer("1008", "r2 account does not exist, a new account can be created");
        }
        String boundMuid = bindings.get(type + ":" + openId);
        if (boundMuid != null && !boundMuid.equals(account.muid)) {
            return answer("1009", "this third party account is bound to another r2 account");
        }
        String ownOpenId = account.openIds.get(type);
        if (ownOpenId != null && !ownOpenId.equals(openId)) {
            return answer("1010", "this r2 account is bound to another account of this type");
        }
        account.openIds.put(type, openId);
        bindings.put(type + ":" + openId, account.muid);
        JSONObject data = new JSONObject()
                .put("muid", new JSONObject().put("muid", account.muid).put("openid", openId))
                .put("openid", new JSONObject().put("openid", openId).put("openType", type).put("muid", account.muid));
        return ok(data).put("openid", openId);
    }

    private static JSONObject unbind(R2StandInServer.Request r) throws Exception {
        Account account = accounts.get(r.get("muid"));
        if (account == null) {
            return answer("1004", "r2 account does not exist");
        }
        String openId = account.openIds.remove(r.get("opentype"));
        if (openId == null) {
            return answer("1011", "no account of this type is bound");
        }
        bindings.remove(r.get("opentype") + ":" + openId);
        return answer("0", "success").put("openid", openId);
    }

    private static JSONObject activation(R2StandInServer.Request r) throws Exception {
        String flag = r.get("activationflag");
        if (flag.isEmpty()) {
            return answer("1005", "activation flag is empty");
        }
        if (!devices.containsKey(flag)) {
            devices.put(flag, System.currentTimeMillis() / 1000);
        }
        return ok(new JSONObject().put("activationflag", flag).put("time", devices.get(flag)));
    }

    private static JSONObject adjustActivation(R2StandInServer.Request r) throws Exception {
        if (r.get("aj_uid").isEmpty()) {
            return answer("1005", "adjust id is empty");
        }
        adjustDevices.put(r.get("aj_uid"), r.get("deviceid"));
        return ok(new JSONObject().put("aj_uid", r.get("aj_uid")));
    }

    private static JSONObject giftCode(R2StandInServer.Request r) throws Exception {
        List<String> usedBy = giftCodes.get(r.get("code"));
        String role = r.get("serverId") + "/" + r.get("roleId");
        if (usedBy == null) {
            return answer("1012", "gift code does not exist");
        }
        if (usedBy.contains(role)) {
            return answer("1013", "gift code already used");
        }
        usedBy.add(role);
        return ok(new JSONObject().put("code", r.get("code")).put("roleId", r.get("roleId")));
    }

    private static JSONObject report(R2StandInServer.Request r) throws Exception {
        JSONObject report = new JSONObject();
        for (String key : new String[]{"serverId", "roleId", "roleName", "type", "reportRid", "reportRoleId", "content", "recordType"}) {
            report.put(key, r.get(key));
        }
        if (report.getString("reportRoleId").isEmpty()) {
            return answer("1005", "reported role is empty");
        }
        reports.add(report.put("reportId", "" + (reports.size() + 1)));
        return ok(new JSONObject().put("reportId", report.getString("reportId")));
    }
}
