/*
 * Backend stand-in (package stub.server, test code only): the account area. Login, registration
 * (by name, email or phone, and the temporary account), verification codes, finding a password
 * by phone, binding a phone, changing the password, the token check, the member's profile and
 * avatar, the school web login, and the invite and agent codes of registration.
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AccountArea implements Area {

    /** the fields of a registration that are the account's own, not its profile */
    private static final Set<String> ACCOUNT_FIELDS = new HashSet<String>(Arrays.asList(
            "account", "password", "email", "mobile", "nickname", "ver", "uid", "token", "api", "r"));

    /** the classes, whose invite codes lead to their school */
    private final ClassArea mClasses;

    AccountArea(ClassArea classes) {
        mClasses = classes;
    }

    @Override
    public Reply handle(Request req, Store store) {
        if (req.path.equals(Paths.API)) {
            switch (String.valueOf(req.api())) {
                case "00001":
                    return login(req, store);
                case "00002":
                case "00142":
                    return register(req, store);
                case "00102":
                    return temporaryRegister(store);
                case "00103":
                    return checkEmail(req, store);
                case "00010":
                    return profile(req, store);
                case "00007":
                    return editInfo(req, store);
                case "00008":
                    return uploadAvatar(req, store);
                case "00150":
                    return checkToken(req, store);
                case "00096":
                    return phoneCode(req, store);
                default:
                    return null;
            }
        }
        if (req.path.equals(Paths.OPEN_API) && "00225".equals(req.api()) && "register".equals(req.opt())) {
            return schoolWebLogin(req, store);
        }
        if (req.path.equals(Paths.SHOP_API)) {
            switch (String.valueOf(req.api())) {
                case "00417":
                    return phoneAndPassword(req, store);
                case "00419":
                    return registerNewAccount(req, store);
                case "00400":
                    return inviteCodes(req, store);
                default:
                    return null;
            }
        }
        return null;
    }

    /** 00001: account (name, phone or email) and password */
    private Reply login(Request req, Store store) {
        String login = req.param("account", "");
        String password = req.param("password", "");
        if (login.isEmpty() || password.isEmpty()) {
            return Reply.refuse("请输入帐号和密码");
        }
        Store.Account account = store.findAccount(login);
        if (account == null) {
            return Reply.refuse("帐号不存在");
        }
        if (!password.equals(account.password)) {
            return Reply.refuse("密码错误");
        }
        return Reply.ok("登录成功").with("inf", account.inf(store.issueToken(account)));
    }

    /** 00002 and 00142: account, password, email, mobile, nickname and (00142) the profile */
    private Reply register(Request req, Store store) {
        String name = req.param("account", "");
        String password = req.param("password", "");
        String email = req.param("email", "");
        String mobile = req.param("mobile", "");
        if (name.isEmpty() && !mobile.isEmpty()) {
            name = mobile;
        }
        if (name.isEmpty() || password.isEmpty()) {
            return Reply.refuse("请输入帐号和密码");
        }
        if (password.length() < 6) {
            return Reply.refuse("密码太短了，至少要6个字符");
        }
        if (store.findAccount(name) != null) {
            return Reply.refuse("该帐号已被注册");
        }
        if (!email.isEmpty() && store.findAccount(email) != null) {
            return Reply.refuse("该邮箱已被注册");
        }
        if (!mobile.isEmpty() && store.findAccount(mobile) != null) {
            return Reply.refuse("该手机号已被注册");
        }
        Store.Account account = store.addAccount(name, password);
        account.email = email;
        account.phone = mobile;
        account.nickname = req.param("nickname", name);
        for (String key : req.names()) {
            if (!ACCOUNT_FIELDS.contains(key)) {
                account.profile.put(key, req.param(key));
            }
        }
        return Reply.ok("注册成功").with("inf", account.inf(store.issueToken(account)));
    }

    /** 00102: a temporary account with a generated name, signed in at once */
    private Reply temporaryRegister(Store store) {
        String name = "游客" + store.nextId();
        Store.Account account = store.addAccount(name, Long.toHexString(Double.doubleToLongBits(Math.random())));
        account.temporary = true;
        JSONObject inf = account.inf(store.issueToken(account));
        inf.put("password", account.password);
        return Reply.ok("已为您创建临时帐号").with("inf", inf);
    }

    /** 00103: whether an email is still free */
    private Reply checkEmail(Request req, Store store) {
        String email = req.param("email", "");
        if (email.isEmpty()) {
            return Reply.refuse("请输入邮箱");
        }
        if (store.findAccount(email) != null) {
            return Reply.refuse("该邮箱已被注册");
        }
        return Reply.ok("邮箱可以使用");
    }

    /**
     * 00010: the profile of uid (MineBusiness.getMemberProfile sends the member shown as uid and
     * the asker as quid), for a signed-in asker; the asker's own comes with its token, credits
     * and children, as the app stores it as the account
     */
    private Reply profile(Request req, Store store) {
        Store.Account me = store.tokenOwner(req);
        if (me == null) {
            return Reply.refuse("登录已失效，请重新登录");
        }
        Store.Account who = req.param("uid", "").isEmpty() ? me : store.account(req.param("uid"));
        if (who == null) {
            return Reply.refuse("该用户不存在");
        }
        if (who != me) {
            return Reply.ok("").with("inf", who.inf(null));
        }
        JSONObject inf = me.inf(req.param("token"));
        inf.put("credits", me.profile.getIntValue("credits"));
        // the children as the registration and the profile screens sent them (a JSON text or array)
        Object child = me.profile.get("child");
        inf.put("child", child instanceof String && ((String) child).startsWith("[")
                ? JSONArray.parseArray((String) child) : child instanceof JSONArray ? child : new JSONArray());
        return Reply.ok("").with("inf", inf);
    }

    /** 00007: the member's profile fields (userinfo) and, when given, the nickname */
    private Reply editInfo(Request req, Store store) {
        Store.Account me = store.signedIn(req);
        if (me == null) {
            return Reply.refuse("登录已失效，请重新登录");
        }
        String userinfo = req.param("userinfo", "");
        if (userinfo.startsWith("{")) {
            me.profile.putAll(JSONObject.parseObject(userinfo));
        }
        if (!req.param("nickname", "").isEmpty()) {
            me.nickname = req.param("nickname");
        }
        return Reply.ok("保存成功").with("inf", me.inf(null));
    }

    /** 00008: the member's new avatar (the file "avatar"), kept and served back by its URL */
    private Reply uploadAvatar(Request req, Store store) {
        Store.Account me = store.signedIn(req);
        if (me == null) {
            return Reply.refuse("登录已失效，请重新登录");
        }
        Request.Upload avatar = req.file("avatar");
        if (avatar == null || avatar.data.length == 0) {
            return Reply.refuse("请选择头像");
        }
        me.avatar = store.keepUpload(avatar);
        JSONObject inf = new JSONObject(true);
        inf.put("avatar", me.avatar);
        return Reply.ok("上传成功").with("inf", inf);
    }

    /** 00150: inf.ret is 1 while the uid's token is valid, 0 otherwise */
    private Reply checkToken(Request req, Store store) {
        JSONObject inf = new JSONObject(true);
        inf.put("ret", store.signedIn(req) != null ? 1 : 0);
        return Reply.ok("").with("inf", inf);
    }

    /**
     * 00096 (no sign-in): with tel alone, or with vcode_name and vcode, a code is sent to tel;
     * with tel and code, the code is checked; with tel, code and newpwd, the password of the
     * account of that phone is set.
     */
    private Reply phoneCode(Request req, Store store) {
        String tel = req.param("tel", "");
        String code = req.param("code", "");
        String newPassword = req.param("newpwd", "");
        if (tel.isEmpty()) {
            return Reply.refuse("请输入手机号");
        }
        if (req.param("vcode_name") != null || code.isEmpty()) {
            store.sendCode(tel);
            return sent();
        }
        if (!store.checkCode(tel, code)) {
            return Reply.refuse("验证码错误");
        }
        if (newPassword.isEmpty()) {
            return Reply.ok("验证成功");
        }
        Store.Account account = store.findAccount(tel);
        if (account == null || !tel.equals(account.phone)) {
            return Reply.refuse("该手机号未注册");
        }
        if (newPassword.length() < 6) {
            return Reply.refuse("密码太短了，至少要6个字符");
        }
        account.password = newPassword;
        return Reply.ok("密码已重置");
    }

    /** 00225 opt register: the school web's token for a member whose name and password match */
    private Reply schoolWebLogin(Request req, Store store) {
        Store.Account account = store.account(req.param("user_id"));
        if (account == null || !account.username.equals(req.param("user_name"))
                || !account.password.equals(req.param("password"))) {
            return Reply.refuse("帐号或密码错误");
        }
        JSONObject data = new JSONObject(true);
        data.put("token", store.issueToken(account));
        return Reply.ok("").with("data", data);
    }

    /** 00417, signed in: op 1 binds a phone, op 2 sends a code to it, op 3 changes the password */
    private Reply phoneAndPassword(Request req, Store store) {
        Store.Account me = store.signedIn(req);
        if (me == null) {
            return Reply.refuse("登录已失效，请重新登录");
        }
        String mobile = req.param("mobile", "");
        String captcha = req.param("captcha", "");
        switch (req.param("op", "")) {
            case "2": {
                if (mobile.isEmpty()) {
                    return Reply.refuse("请输入手机号");
                }
                Store.Account owner = store.findAccount(mobile);
                if (owner != null && owner != me) {
                    return Reply.refuse("该手机号已被绑定");
                }
                store.sendCode(mobile);
                return sent();
            }
            case "1": {
                if (!store.checkCode(mobile, captcha)) {
                    return Reply.refuse("验证码错误");
                }
                Store.Account owner = store.findAccount(mobile);
                if (owner != null && owner != me) {
                    return Reply.refuse("该手机号已被绑定");
                }
                me.phone = mobile;
                return Reply.ok("绑定成功");
            }
            case "3": {
                String newPassword = req.param("new_password", "");
                if (newPassword.length() < 6) {
                    return Reply.refuse("密码太短了，至少要6个字符");
                }
                if (!captcha.isEmpty()) {
                    if (!store.checkCode(me.phone, captcha)) {
                        return Reply.refuse("验证码错误");
                    }
                } else if (!me.password.equals(req.param("password"))) {
                    return Reply.refuse("原密码错误");
                }
                me.password = newPassword;
                return Reply.ok("修改成功");
            }
            default:
                return Reply.refuse("未知操作");
        }
    }

    /** 00419 op 1: a registration with the member's type, child and school */
    private Reply registerNewAccount(Request req, Store store) {
        Reply refused = register(req, store);
        if (refused.json().getJSONObject("res").getIntValue("code") != 1) {
            return refused;
        }
        JSONObject inf = refused.json().getJSONObject("inf");
        Store.Account account = store.account(inf.getString("uid"));
        account.uType = req.intParam("u_type", 1);
        account.realName = req.param("real_name", "");
        account.nickname = req.param("nick_name", account.username);
        account.profile.put("gender", req.param("gender", ""));
        account.profile.put("resideprovince", req.param("resideprovince", ""));
        account.profile.put("residecity", req.param("residecity", ""));
        account.profile.put("regtype", req.param("regtype", ""));
        account.profile.put("child_name", req.param("child_name", ""));
        account.profile.put("child_gender", req.param("child_gender", ""));
        account.profile.put("school_name", req.param("school_name", ""));
        JSONObject data = new JSONObject(true);
        data.put("uid", account.uid);
        data.put("username", account.username);
        data.put("token", inf.getString("token"));
        data.put("nickname", account.nickname);
        data.put("avatar", account.avatar);
        return Reply.ok("注册成功").with("data", data);
    }

    /**
     * 00400, the invite and agent codes of the seed's schools and of the classes: op 1 and 2 check
     * an invite code, op 3 binds the member to its school and class (a head to its agent), op 4
     * and 8 look up the kindergarten and class of a code (no sign-in: the registration asks before
     * the account exists), op 6 checks an agent code (no sign-in), op 9 completes the member's
     * real name with its agent code (a head) or invite code.
     */
    private Reply inviteCodes(Request req, Store store) {
        String op = req.param("op", "");
        if ("6".equals(op)) {
            JSONObject school = school(store, "agent_code", req.param("agent_code", ""));
            return school == null ? Reply.refuse("代理码无效") : Reply.ok("").with("data", seller(school, null));
        }
        JSONObject inClass = mClasses.byInviteCode(store, req.param("code", ""));
        if ("4".equals(op) || "8".equals(op)) {
            JSONObject school = invited(store, inClass, req.param("code", ""));
            if (school == null) {
                return Reply.refuse("邀请码无效");
            }
            JSONObject data = seller(school, store.signedIn(req));
            data.put("class_name", inClass == null ? "" : inClass.getString("class_name"));
            return Reply.ok("").with("data", data);
        }
        Store.Account me = store.signedIn(req);
        if (me == null) {
            return Reply.refuse("登录已失效，请重新登录");
        }
        switch (op) {
            case "1":
            case "2":
            case "3": {
                JSONObject school = invited(store, inClass, req.param("code", ""));
                if (school == null && "3".equals(op)) {
                    // a head binds to the agent whose code it was given (AgentCodeActivity)
                    school = school(store, "agent_code", req.param("code", ""));
                }
                if (school == null) {
                    return Reply.refuse("邀请码无效");
                }
                if ("3".equals(op)) {
                    me.uType = req.intParam("u_type", me.uType);
                    me.profile.put("school_id", school.getString("school_id"));
                    if (inClass != null) {
                        me.profile.put("class_id", inClass.getString("class_id"));
                    }
                    me.profile.put("parents_child_school_name", school.getString("name"));
                    if (!req.param("real_name", "").isEmpty()) {
                        me.realName = req.param("real_name");
                    }
                    if (!req.param("child_name", "").isEmpty()) {
                        me.profile.put("child_name", req.param("child_name"));
                    }
                }
                return Reply.ok("").with("data", seller(school, me));
            }
            case "9": {
                // u_type 3 (a head, as the app counts) gives an agent code; the others the
                // invite code of their school or class
                boolean head = "3".equals(req.param("u_type"));
                JSONObject school = head ? school(store, "agent_code", req.param("agent_code", ""))
                        : invited(store, inClass, req.param("code", ""));
                if (school == null) {
                    return Reply.refuse(head ? "代理码无效" : "邀请码无效");
                }
                if (req.param("real_name", "").isEmpty()) {
                    return Reply.refuse("请输入真实姓名");
                }
                me.realName = req.param("real_name");
                if (head) {
                    me.uType = 3;
                    me.profile.put("parents_child_school_name", req.param("school_name", ""));
                } else {
                    me.profile.put("school_id", school.getString("school_id"));
                    me.profile.put("parents_child_school_name", school.getString("name"));
                    if (inClass != null) {
                        me.profile.put("class_id", inClass.getString("class_id"));
                    }
                }
                return Reply.ok("提交成功");
            }
            default:
                return Reply.refuse("未知操作");
        }
    }

    private static JSONObject school(Store store, String key, String code) {
        JSONArray schools = store.seed.getJSONArray("schools");
        for (int i = 0; schools != null && i < schools.size(); i++) {
            if (!code.isEmpty() && code.equalsIgnoreCase(schools.getJSONObject(i).getString(key))) {
                return schools.getJSONObject(i);
            }
        }
        return null;
    }

    /** the school of a class's invite code (inClass, when the code is one) or of the school's own */
    private static JSONObject invited(Store store, JSONObject inClass, String code) {
        return inClass != null ? school(store, "school_id", inClass.getString("school_id")) : school(store, "invite_code", code);
    }

    /** the code's owner as the registration screens read it */
    private static JSONObject seller(JSONObject school, Store.Account me) {
        JSONObject data = new JSONObject(true);
        data.put("user_id", school.getString("seller_id"));
        data.put("kindergarten", school.getString("name"));
        data.put("my_parent_id", "");
        data.put("i_am_seller", me != null && me.uid.equals(school.getString("seller_id")) ? 1 : 0);
        return data;
    }

    /** a code was sent: data[0].error_code 0 (no picture code needed) */
    private static Reply sent() {
        JSONObject item = new JSONObject(true);
        item.put("error_code", 0);
        JSONArray data = new JSONArray();
        data.add(item);
        return Reply.ok("验证码已发送").with("data", data);
    }
}
