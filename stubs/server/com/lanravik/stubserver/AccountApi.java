// Stand-in for the app's back end: accounts. Validation codes (the "SMS" prints them on the
// console), registration, login by phone number, user id or alias with the password, logout,
// password change and reset, third-party identities and binding a phone to them, the user's
// profile (nickname, sex, avatar, emergency phone, one-time alias, phone number), push-channel
// registration of the user's devices, and the service terms.
//
// Result codes: "0" success; "8001" no such account; "8002" wrong password; "9001" a parameter
// is missing; "9003" no such user; "9054" no record; "9080" wrong or expired validation code;
// "9081" invalid phone number, or one already registered or bound to another account; "9083"
// wrong current password / alias refused; "9084" resetting: number not registered; "9090"
// third-party identity bound to another account.
package com.lanravik.stubserver;

import com.lanravik.stubserver.Http.Reply;
import com.lanravik.stubserver.Http.Request;
import com.lanravik.stubserver.Store.Terminal;
import com.lanravik.stubserver.Store.User;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class AccountApi {
    private static final long CODE_LIFETIME_MILLIS = 10 * 60 * 1000L;
    private final StubServer server;
    private final Store store;
    private final SecureRandom random = new SecureRandom();

    AccountApi(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        String t = StubServer.TSI;
        server.on(t, "api/userInfo/getMbValidCode", this::getMbValidCode);
        server.on(t, "api/userInfo/checkMbValidCode", this::checkMbValidCode);
        server.on(t, "api/userInfo/checkMobileNo", this::checkMobileNo);
        server.on(t, "api/userInfo/registUser", this::registUser);
        server.on(t, "appBaiDuCloudApi/loginBaiduCloudNew", this::login);
        server.on(t, "appBaiDuCloudApi/logoutBaiduCloud", this::logout);
        server.on(t, "appBaiDuCloudApi/verifyStatusBaiduCloud", this::verifyStatus);
        server.on(t, "appBaiDuCloudApi/updBaiduCloudLoginInfo", this::updatePushChannel);
        server.on(t, "appBaiDuCloudNewsApi/updBaiduCloudLoginInfo", this::updatePushChannel);
        server.on(t, "userThirdLoginApi/validateThirdLogin", this::validateThirdLogin);
        server.on(t, "api/userInfo/bindUserInfoForThird", this::bindUserInfoForThird);
        server.on(t, "api/userInfo/completeUserInfo", this::completeUserInfo);
        server.on(t, "api/userInfo/updateUserInfo", this::updateUserInfo);
        server.on(t, "api/userInfo/getUserInfo", this::getUserInfo);
        server.on(t, "api/userInfo/modifyUserPwd", this::modifyUserPwd);
        server.on(t, "api/userInfo/resetUserPwd", this::resetUserPwd);
        server.on(t, "api/userInfo/updateUserMobileNo", this::updateUserMobileNo);
        server.on(t, "api/userAccountApi/updateUserAlias", this::updateUserAlias);
        server.on(t, "api/userAccountApi/bindThirdAccount", this::bindThirdAccount);
        server.on(t, "api/userAccountApi/unBindThirdAccount", this::unBindThirdAccount);
        server.on(t, "api/serviceTerms/getServiceTerms", this::getServiceTerms);
    }

    // ---------------------------------------------------------------- validation codes

    private Reply getMbValidCode(Request r) {
        String phone = r.paramOrEmpty("mobileNo").trim();
        if (!Store.isPhone(phone)) {
            return Http.fail("9081", "手机号码格式不正确");
        }
        String type = r.paramOrEmpty("type");
        if ("0".equals(type) && store.userByPhone(phone) != null) {
            return Http.fail("9081", "该手机号已注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        store.codes.put(phone, new Store.Code(code, type, System.currentTimeMillis()));
        store.lastCodes.put(phone, code);
        System.out.println("[SMS] " + phone + ": 您的验证码是 " + code + "，10分钟内有效。");
        return Http.ok();
    }

    private boolean codeMatches(String phone, String code) {
        Store.Code c = store.codes.get(phone == null ? "" : phone.trim());
        return c != null && code != null && c.code.equals(code.trim())
                && System.currentTimeMillis() - c.issued < CODE_LIFETIME_MILLIS;
    }

    /** Checks the code and, when it matches, uses it up. */
    private boolean useCode(String phone, String code) {
        if (!codeMatches(phone, code)) {
            return false;
        }
        store.codes.remove(phone.trim());
        return true;
    }

    private Reply checkMbValidCode(Request r) {
        return codeMatches(r.param("mobileNo"), r.param("validCode")) ? Http.ok() : Http.fail("9080", "验证码错误");
    }

    private Reply checkMobileNo(Request r) {
        String phone = r.paramOrEmpty("mobileNo").trim();
        if (!Store.isPhone(phone)) {
            return Http.fail("9081", "手机号码格式不正确");
        }
        return store.userByPhone(phone) != null ? Http.fail("9081", "该手机号已注册") : Http.ok();
    }

    // ---------------------------------------------------------------- register, login, logout

    private Reply registUser(Request r) {
        String phone = r.paramOrEmpty("mobileNo").trim();
        if (!Store.isPhone(phone)) {
            return Http.fail("9081", "手机号码格式不正确");
        }
        if (store.userByPhone(phone) != null) {
            return Http.fail("9081", "该手机号已注册");
        }
        if (r.paramOrEmpty("passWord").isEmpty()) {
            return Http.fail("9001", "密码不能为空");
        }
        if (!useCode(phone, r.param("validCode"))) {
            return Http.fail("9080", "验证码错误");
        }
        User u = store.newUser();
        u.phone = phone;
        u.password = r.paramOrEmpty("passWord");
        return Http.ok(Http.map("userId", u.userId));
    }

    private Reply login(Request r) {
        User u = store.userByLogin(r.param("loginId"));
        if (u == null) {
            return Http.fail("8001", "账号不存在");
        }
        // an account made by a third-party login has no password until a phone is bound
        if (u.password.isEmpty() || !u.password.equals(r.paramOrEmpty("passWord"))) {
            return Http.fail("8002", "密码错误");
        }
        addBaiduChannel(u, r.param("channelId"));
        return Http.ok(userData(u));
    }

    private Reply logout(Request r) {
        User u = store.user(r.param("userId"));
        if (u == null) {
            return Http.fail("9003", "用户不存在");
        }
        u.baiduChannels.remove(r.paramOrEmpty("channelId"));
        return Http.ok(Boolean.TRUE);
    }

    private Reply verifyStatus(Request r) {
        User u = store.user(r.param("userId"));
        if (u == null) {
            return Http.fail("9003", "用户不存在");
        }
        addBaiduChannel(u, r.param("channelId"));
        return Http.ok();
    }

    /**
     * A device's push channel: JPush posts its registration id as userAppId with appType 6;
     * Baidu push posts its channel id.
     */
    private Reply updatePushChannel(Request r) {
        User u = store.user(r.param("userId"));
        if (u == null) {
            return Http.fail("9003", "用户不存在");
        }
        if ("6".equals(r.param("appType"))) {
            String regId = r.paramOrEmpty("userAppId");
            if (regId.isEmpty()) {
                return Http.fail("9001", "缺少注册ID");
            }
            for (User other : store.users.values()) {
                other.jpushIds.remove(regId);
            }
            u.jpushIds.add(regId);
        } else {
            addBaiduChannel(u, r.param("channelId"));
        }
        return Http.ok();
    }

    private void addBaiduChannel(User u, String channelId) {
        if (channelId == null || channelId.trim().isEmpty()) {
            return;
        }
        for (User other : store.users.values()) {
            other.baiduChannels.remove(channelId);
        }
        u.baiduChannels.add(channelId);
    }

    // ---------------------------------------------------------------- third-party identities

    private static final String[] THIRD_NAMES = {"", "QQ用户", "微博用户", "微信用户"};

    private Reply validateThirdLogin(Request r) {
        String type = r.paramOrEmpty("type");
        String openId = r.paramOrEmpty("openId");
        if (openId.isEmpty() || !type.matches("[123]")) {
            return Http.fail("9001", "参数错误");
        }
        User u = store.userByThird(type, openId);
        if (u == null) {
            u = store.newUser();
            u.third.put(type, openId);
            u.userName = THIRD_NAMES[Integer.parseInt(type)] + openId.substring(Math.max(0, openId.length() - 4));
        }
        addBaiduChannel(u, r.param("channelId"));
        return Http.ok(userData(u));
    }

    private Reply bindUserInfoForThird(Request r) {
        User u = store.user(r.param("userId"));
        if (u == null) {
            return Http.fail("9003", "用户不存在");
        }
        Reply refused = movePhone(u, r);
        if (refused != null) {
            return refused;
        }
        if (!r.paramOrEmpty("passWord").isEmpty()) {
            u.password = r.paramOrEmpty("passWord");
        }
        return Http.ok();
    }

    private Reply bindThirdAccount(Request r) {
        User u = store.user(r.param("userId"));
        if (u == null) {
            return Http.fail("9003", "用户不存在");
        }
        String type = r.paramOrEmpty("type");
        String openId = r.paramOrEmpty("openId");
        if (openId.isEmpty() || !type.matches("[123]")) {
            return Http.fail("9001", "参数错误");
        }
        User holder = store.userByThird(type, openId);
        if (holder != null && holder != u) {
            return Http.fail("9090", "该账号已被绑定");
        }
        u.third.put(type, openId);
        return Http.ok();
    }

    private Reply unBindThirdAccount(Request r) {
        User u = store.user(r.param("userId"));
        if (u == null) {
            return Http.fail("9003", "用户不存在");
        }
        String type = r.paramOrEmpty("type");
        String bound = u.third.get(type);
        if (bound == null || !bound.equals(r.paramOrEmpty("openId"))) {
            return Http.fail("9054", "未绑定该账号");
        }
        u.third.remove(type);
        return Http.ok();
    }

    // ---------------------------------------------------------------- profile

    private Reply completeUserInfo(Request r) {
        User u = store.user(r.param("userId"));
        if (u == null) {
            return Http.fail("9003", "用户不存在");
        }
        if (!r.paramOrEmpty("nickName").isEmpty()) {
            u.userName = r.paramOrEmpty("nickName");
        }
        if (!r.paramOrEmpty("sex").isEmpty()) {
            u.sex = r.paramOrEmpty("sex");
        }
        String photo = FileApi.photoUrl(store, r, r.paramOrEmpty("userPhoto"));
        if (photo != null) {
            u.headImgPath = photo;
        }
        if (!r.paramOrEmpty("carId").isEmpty()) {
            store.setCarModel(u.car, r.paramOrEmpty("carId"));
        }
        if (!r.paramOrEmpty("carNumber").isEmpty()) {
            u.car.carNumber = r.paramOrEmpty("carNumber");
        }
        return Http.ok();
    }

    /** The fields of the app's UserInfo (all but the password, which has its own request). */
    private Reply updateUserInfo(Request r) {
        User u = store.user(r.param("userId"));
        if (u == null) {
            return Http.fail("9003", "用户不存在");
        }
        String phone = r.param("phoneNumber");
        if (phone != null && !phone.trim().equals(u.phone)) {
            String p = phone.trim();
            User holder = store.userByPhone(p);
            if (!p.isEmpty() && (!Store.isPhone(p) || (holder != null && holder != u))) {
                return Http.fail("9081", "手机号码不可用");
            }
        }
        String[][] thirds = {{"1", "qqUid"}, {"2", "sinaUid"}, {"3", "wxUid"}};
        for (String[] t : thirds) {
            String v = r.param(t[1]);
            User holder = v == null || v.isEmpty() ? null : store.userByThird(t[0], v);
            if (holder != null && holder != u) {
                return Http.fail("9090", "该账号已被绑定");
            }
        }
        if (phone != null) {
            u.phone = phone.trim();
        }
        for (String[] t : thirds) {
            String v = r.param(t[1]);
            if (v != null && v.isEmpty()) {
                u.third.remove(t[0]);
            } else if (v != null) {
                u.third.put(t[0], v);
            }
        }
        if (r.param("userName") != null) {
            u.userName = r.param("userName");
        }
        if (r.param("sex") != null) {
            u.sex = r.param("sex");
        }
        if (r.param("age") != null) {
            u.age = r.param("age");
        }
        if (r.param("emergencyMobile") != null) {
            u.emergencyMobile = r.param("emergencyMobile");
        }
        String photo = FileApi.photoUrl(store, r, r.paramOrEmpty("headImgPath"));
        if (photo != null) {
            u.headImgPath = photo;
        }
        if (r.param("carId") != null && !r.param("carId").equals(u.car.carId)) {
            store.setCarModel(u.car, r.param("carId"));
        }
        return Http.ok();
    }

    /** By user id, or by terminal id (the app posts the terminal's id here). */
    private Reply getUserInfo(Request r) {
        User u = store.user(r.param("userId"));
        if (u == null) {
            Terminal t = store.terminal(r.param("userId"));
            u = t == null ? null : store.user(t.owner);
        }
        return u == null ? Http.fail("9003", "用户不存在") : Http.ok(userData(u));
    }

    private Reply modifyUserPwd(Request r) {
        User u = store.user(r.param("userId"));
        if (u == null) {
            return Http.fail("9003", "用户不存在");
        }
        if (!u.password.equals(r.paramOrEmpty("curPassWord"))) {
            return Http.fail("9083", "原密码错误");
        }
        if (r.paramOrEmpty("newPassWord").isEmpty()) {
            return Http.fail("9001", "新密码不能为空");
        }
        u.password = r.paramOrEmpty("newPassWord");
        return Http.ok();
    }

    private Reply resetUserPwd(Request r) {
        String phone = r.paramOrEmpty("mobileNo").trim();
        if (!Store.isPhone(phone)) {
            return Http.fail("9081", "手机号码格式不正确");
        }
        User u = store.userByPhone(phone);
        if (u == null) {
            return Http.fail("9084", "该手机号未注册");
        }
        if (r.paramOrEmpty("newPassWord").isEmpty()) {
            return Http.fail("9001", "新密码不能为空");
        }
        if (!useCode(phone, r.param("validCode"))) {
            return Http.fail("9080", "验证码错误");
        }
        u.password = r.paramOrEmpty("newPassWord");
        return Http.ok();
    }

    private Reply updateUserMobileNo(Request r) {
        User u = store.user(r.param("userId"));
        if (u == null) {
            return Http.fail("9003", "用户不存在");
        }
        Reply refused = movePhone(u, r);
        return refused != null ? refused : Http.ok();
    }

    /** Gives the user the request's number (mobileNo), checked with its code (validCode); null when done, else the refusal. */
    private Reply movePhone(User u, Request r) {
        String phone = r.paramOrEmpty("mobileNo").trim();
        if (!Store.isPhone(phone)) {
            return Http.fail("9081", "手机号码格式不正确");
        }
        User holder = store.userByPhone(phone);
        if (holder != null && holder != u) {
            return Http.fail("9081", "该手机号已绑定其他账号");
        }
        if (!useCode(phone, r.param("validCode"))) {
            return Http.fail("9080", "验证码错误");
        }
        u.phone = phone;
        return null;
    }

    /** The alias can be set once; it must not be another account's alias, id or phone. */
    private Reply updateUserAlias(Request r) {
        User u = store.user(r.param("userId"));
        if (u == null) {
            return Http.fail("9003", "用户不存在");
        }
        String alias = r.paramOrEmpty("userAlias").trim();
        if (alias.isEmpty()) {
            return Http.fail("9001", "账号ID不能为空");
        }
        if (!u.alias.isEmpty()) {
            return Http.fail("9083", "账号ID只能设置一次");
        }
        User holder = store.userByLogin(alias);
        if (holder != null && holder != u) {
            return Http.fail("9083", "该账号ID已被使用");
        }
        u.alias = alias;
        return Http.ok();
    }

    private Reply getServiceTerms(Request r) {
        if (store.terms == null) {
            return Http.fail("9054", "记录不存在");
        }
        return Http.ok(Http.map("termsDetail", store.terms));
    }

    // ---------------------------------------------------------------- the login answer

    /** The user as the login answers give it (loginBaiduCloundNew / ValidateThirdLogin ResultData). */
    Map<String, Object> userData(User u) {
        List<Map<String, Object>> terminals = new ArrayList<Map<String, Object>>();
        for (String id : u.terminals) {
            Terminal t = store.terminal(id);
            if (t != null) {
                terminals.add(TerminalApi.terminalInfo(t));
            }
        }
        Terminal first = store.terminalOf(u);
        return Http.map(
                "userID", u.userId,
                "userName", u.userName,
                "phoneNumber", u.phone,
                "userAlias", u.alias,
                "timinalSN", first == null ? "" : first.gsmsn,
                "age", u.age,
                "sex", u.sex,
                "emergencyMobile", u.emergencyMobile,
                "wxUid", orEmpty(u.third.get("3")),
                "sinaUid", orEmpty(u.third.get("2")),
                "qqUid", orEmpty(u.third.get("1")),
                // no picture yet: no path (an empty one would send the app after a file named "")
                "headImgPath", u.headImgPath.isEmpty() ? null : u.headImgPath,
                "timinalInfo", terminals);
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
