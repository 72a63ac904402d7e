/*
 * Backend stand-in (package stub.server, test code only): the state that all areas share, in
 * memory: accounts, their tokens, verification codes sent to phones, uploaded files, and the seed
 * data (content that only an operator makes) read from stand-in-seed.json.
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class Store {

    /** the name of the seed data file, on the class path (stubs/server/data) */
    public static final String SEED = "stand-in-seed.json";
    /** uploaded files are served back under this path, on any host */
    public static final String UPLOAD_PATH = "/stand-in/upload/";
    /** the host of the URLs of uploaded files */
    public static final String FILE_HOST = "http://files.kidsapp.example";

    /** one member of the app */
    public static final class Account {
        public final String uid;
        public String username;
        public String password;
        public String phone = "";
        public String email = "";
        public String nickname = "";
        public String realName = "";
        public String avatar = "";
        /** 1 parent, 2 teacher, 3 head of school, as the app counts (Utilities.getUtypeInSchool) */
        public int uType = 1;
        /** made by the temporary registration, with a generated name */
        public boolean temporary;
        /** the rest of the member's profile, as the app sent it (gender, resideprovince, ...) */
        public final JSONObject profile = new JSONObject(true);

        Account(String uid, String username, String password) {
            this.uid = uid;
            this.username = username;
            this.password = password;
        }

        /** the member's "inf" as the app reads it after a login, with the token */
        public JSONObject inf(String token) {
            JSONObject inf = new JSONObject(true);
            inf.putAll(profile);
            inf.put("uid", uid);
            inf.put("username", username);
            inf.put("nickname", nickname);
            inf.put("realname", realName);
            inf.put("avatar", avatar);
            inf.put("mobile", phone);
            inf.put("email", email);
            inf.put("u_type", uType);
            if (token != null) {
                inf.put("token", token);
            }
            return inf;
        }
    }

    public final JSONObject seed;

    private final Map<String, Account> mAccounts = new LinkedHashMap<String, Account>();
    private final Map<String, String> mTokens = new LinkedHashMap<String, String>();
    private final Map<String, String> mCodes = new LinkedHashMap<String, String>();
    private final Map<String, Request.Upload> mUploads = new LinkedHashMap<String, Request.Upload>();
    private final List<String> mRequestLines = new ArrayList<String>();
    private final List<Request> mRequests = new ArrayList<Request>();
    private final Random mRandom = new Random();
    private int mNextId = 10001;

    Store() {
        seed = readSeed();
        JSONArray accounts = seed.getJSONArray("accounts");
        for (int i = 0; accounts != null && i < accounts.size(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            Account account = addAccount(a.getString("username"), a.getString("password"));
            account.phone = a.getString("mobile") == null ? "" : a.getString("mobile");
            account.nickname = a.getString("nickname") == null ? account.username : a.getString("nickname");
            account.uType = a.getIntValue("u_type") == 0 ? 1 : a.getIntValue("u_type");
            JSONObject profile = a.getJSONObject("profile");
            if (profile != null) {
                account.profile.putAll(profile);
            }
        }
    }

    /** a new id, counting up from 10001 */
    public synchronized int nextId() {
        return mNextId++;
    }

    public synchronized Account addAccount(String username, String password) {
        Account account = new Account(String.valueOf(nextId()), username, password);
        account.nickname = username;
        mAccounts.put(account.uid, account);
        return account;
    }

    public synchronized Account account(String uid) {
        return uid == null ? null : mAccounts.get(uid);
    }

    /** the account whose name, phone or email is login; null when none */
    public synchronized Account findAccount(String login) {
        if (login == null || login.isEmpty()) {
            return null;
        }
        for (Account a : mAccounts.values()) {
            if (login.equals(a.username) || login.equals(a.phone) || login.equals(a.email)) {
                return a;
            }
        }
        return null;
    }

    public synchronized List<Account> accounts() {
        return new ArrayList<Account>(mAccounts.values());
    }

    /** a new token for the account; its earlier tokens stay valid */
    public synchronized String issueToken(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        mTokens.put(token, account.uid);
        return token;
    }

    /** the account of the request's uid and token, or null when the token is not that uid's */
    public synchronized Account signedIn(Request req) {
        String token = req.param("token");
        String uid = req.param("uid");
        if (token == null || !mTokens.containsKey(token)) {
            return null;
        }
        String owner = mTokens.get(token);
        return uid == null || uid.isEmpty() || owner.equals(uid) ? mAccounts.get(owner) : null;
    }

    /** the account of the request's token, whatever uid it names; null when the token is unknown */
    public synchronized Account tokenOwner(Request req) {
        String token = req.param("token");
        return token == null ? null : mAccounts.get(mTokens.get(token));
    }

    /** sends a new six-digit code to phone (kept here; the stand-in has no SMS) */
    public synchronized String sendCode(String phone) {
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mCodes.put(phone, code);
        System.err.println("stand-in: code " + code + " sent to " + phone);
        return code;
    }

    /** whether code is the last one sent to phone; a code stays valid until the next is sent */
    public synchronized boolean checkCode(String phone, String code) {
        return phone != null && code != null && !code.isEmpty() && code.equals(mCodes.get(phone));
    }

    /** the last code sent to phone, or null */
    public synchronized String lastCode(String phone) {
        return mCodes.get(phone);
    }

    /** keeps an uploaded file and returns the URL that serves it */
    public synchronized String keepUpload(Request.Upload upload) {
        String name = upload.fileName == null ? "file" : upload.fileName.replaceAll(".*[/\\\\]", "");
        String path = UPLOAD_PATH + nextId() + "/" + name;
        mUploads.put(path, upload);
        return FILE_HOST + path;
    }

    /** the request lines (method and URI) received, as a server's access log keeps them */
    public synchronized List<String> requestLines() {
        return new ArrayList<String>(mRequestLines);
    }

    synchronized void logRequestLine(String line) {
        mRequestLines.add(line);
    }

    /** the requests received, parsed with the values of their bodies, which no request line shows */
    public synchronized List<Request> requests() {
        return new ArrayList<Request>(mRequests);
    }

    synchronized void logRequest(Request req) {
        mRequests.add(req);
    }

    synchronized Request.Upload upload(String path) {
        return mUploads.get(path);
    }

    private static JSONObject readSeed() {
        InputStream in = Store.class.getClassLoader().getResourceAsStream(SEED);
        if (in == null) {
            throw new IllegalStateException("stand-in: " + SEED + " is not on the class path");
        }
        try {
            return JSON.parseObject(new String(Request.readAll(in), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
