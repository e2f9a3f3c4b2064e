/*
 * The settings-and-account part of the qihua server stand-in: changes of the password, the numbers
 * and the e-mail (kept in the Directory, so the next login checks the changed password), the
 * forgotten-password SMS code and reset, the companies of an account before it logs in, the devices
 * that logged into an account, the version check, the log upload, the history sync and the client's
 * message alert settings. Results come back as the events the native thread sends.
 */
package com.ixvivik.qihua.nativestub;

import com.ixvivik.qihua.BuildConfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class SettingsServer {

    /** Codes that one number may be sent in a day; the next request answers "MAXTIMES". */
    public static final int MAX_CODES_PER_DAY = 5;

    private static SettingsServer instance;

    private final QihuaServer server;
    private final Random random = new Random();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, Integer> codeCounts = new HashMap<String, Integer>();
    /** Per user id, the devices that logged into the account (the data file's, then each login's), by device id. */
    private final Map<Integer, Map<String, Directory.Device>> devices = new HashMap<Integer, Map<String, Directory.Device>>();
    /** The client as the library last described it (SetMobileInfo, SetDeviceID) before a login. */
    private final Directory.Device client = new Directory.Device();
    /** The log files uploaded to the server (SendLogFile), by file name. */
    private final Map<String, byte[]> logs = new HashMap<String, byte[]>();
    private int ringType;
    private int msgShowType;

    private SettingsServer(QihuaServer server) {
        this.server = server;
    }

    /** The part of the current server: a reset server starts with a fresh one. */
    public static synchronized SettingsServer get() {
        QihuaServer current = QihuaServer.get();
        if (instance == null || instance.server != current) {
            instance = new SettingsServer(current);
        }
        return instance;
    }

    /** The code last sent to this number (what the user reads in the SMS), or null. */
    public synchronized String codeSentTo(String tel) {
        return codes.get(tel);
    }

    // ---- the client ----

    /** SetMobileInfo starts each login: the client's maker and model, and the login's time. */
    public synchronized int setMobileInfo(String brand, String model) {
        client.brand = brand == null ? "" : brand;
        client.model = model == null ? "" : model;
        return 1;
    }

    public synchronized int setDeviceId(String deviceId) {
        client.id = deviceId == null ? "" : deviceId;
        return 1;
    }

    // ---- own account ----

    public synchronized int changePassword(String password) {
        if (!server.loggedIn) {
            server.send(200009, 1, 0, "", "", "");
            return 1;
        }
        server.user.password = password;
        server.send(200009, 0, 0, "", "", "");
        return 1;
    }

    /** 手机2, 办公电话, 家庭电话: the columns Phone1, Phone2, Phone3. */
    public synchronized int changeMobile(String phone1, String phone2, String phone3) {
        if (!server.loggedIn) {
            server.send(200010, 1, 0, "", "", "");
            return 1;
        }
        server.user.phone1 = phone1;
        server.user.phone2 = phone2;
        server.user.phone3 = phone3;
        server.db.write("UPDATE qihua_userinfo SET Phone1 = ?, Phone2 = ?, Phone3 = ? WHERE UserID = ?",
                phone1, phone2, phone3, server.user.id);
        server.send(200010, 0, 0, "", "", "");
        return 1;
    }

    public synchronized int changePhoneExt(String ext) {
        if (!server.loggedIn) {
            server.send(200014, 1, 0, "", "", "");
            return 1;
        }
        server.user.phoneExt = ext;
        server.db.write("UPDATE qihua_userinfo SET PhoneExt = ? WHERE UserID = ?", ext, server.user.id);
        server.send(200014, 0, 0, "", "", "");
        return 1;
    }

    public synchronized int changeEmail(String email) {
        if (!server.loggedIn) {
            server.send(200047, 1, 0, "", "", "");
            return 1;
        }
        server.user.email = email;
        server.db.write("UPDATE qihua_userinfo SET Email = ? WHERE UserID = ?", email, server.user.id);
        server.send(200047, 0, 0, "", "", "");
        return 1;
    }

    /** The login number (手机1): 200043 with 0 and the new login name, 2 when another account has it. */
    public synchronized int changeLoginMobile(String mobile) {
        if (!server.loggedIn) {
            server.send(200043, 1, 0, "", "", "");
            return 1;
        }
        for (Directory.User other : server.directory.users) {
            if (other != server.user && (other.mobile.equals(mobile) || other.account.equals(mobile))) {
                server.send(200043, 2, 0, "", "", "");
                return 1;
            }
        }
        server.user.mobile = mobile;
        server.db.write("UPDATE qihua_userinfo SET Mobile = ? WHERE UserID = ?", mobile, server.user.id);
        server.send(200043, 0, 0, mobile, "", "");
        return 1;
    }

    // ---- forgotten password ----

    /** 6 to 16 (as asked) letters, digits and ASCII symbols: 1, else 0. */
    public int checkPasswordFormat(String password, int min, int max) {
        if (password == null || password.length() < min || password.length() > max) {
            return 0;
        }
        return password.matches("[\\x21-\\x7E]+") ? 1 : 0;
    }

    /** Sends a new code to the account's phone and returns it; "NOUSER" or "MAXTIMES" when it can't. */
    public synchronized String sendCheckCode(String tel) {
        if (server.directory.findLogin(tel) == null) {
            return "NOUSER";
        }
        Integer sent = codeCounts.get(tel);
        if (sent != null && sent >= MAX_CODES_PER_DAY) {
            return "MAXTIMES";
        }
        String code;
        do {
            code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        } while (code.equals(codes.get(tel)));
        codes.put(tel, code);
        codeCounts.put(tel, sent == null ? 1 : sent + 1);
        return code;
    }

    /** 0 when the code is the one last sent to the number and the password was set. */
    public synchronized int forgetChangePassword(String tel, String code, String password) {
        Directory.User user = server.directory.findLogin(tel);
        if (user == null || code == null || !code.equals(codes.get(tel))) {
            return 1;
        }
        user.password = password;
        codes.remove(tel);
        return 0;
    }

    /** The account's companies before login: GetMyCompany* then answer for it. 1 = downloaded. */
    public synchronized int downloadCompanyInfo(String account) {
        if (server.directory.findLogin(account) == null) {
            return 0;
        }
        server.loginName = account;
        return 1;
    }

    // ---- devices ----

    /** The devices that logged into the user's account, starting with those the data file gives. */
    private Map<String, Directory.Device> devicesOf(Directory.User user) {
        if (!devices.containsKey(user.id)) {
            devices.put(user.id, new LinkedHashMap<String, Directory.Device>());
            for (Directory.Device device : user.devices) {
                devices.get(user.id).put(device.id, device);
            }
        }
        return devices.get(user.id);
    }

    /** A login of the user succeeded: the server notes the client it came from, at the login's time. */
    public synchronized void recordLogin(Directory.User user) {
        Directory.Device seen = new Directory.Device();
        seen.id = client.id;
        seen.brand = client.brand;
        seen.model = client.model;
        seen.clientVersion = BuildConfig.VERSION_NAME;
        seen.loginTime = QihuaServer.now();
        devicesOf(user).put(seen.id, seen);
    }

    /** Writes the devices that logged into the account into qihua_device, then reports 200038. */
    public synchronized int getLoginDevice() {
        if (!server.loggedIn) {
            server.send(200038, 1, 0, "", "", "");
            return 1;
        }
        server.db.write("DELETE FROM qihua_device");
        for (Directory.Device device : devicesOf(server.user).values()) {
            server.db.write("INSERT INTO qihua_device (DeviceID, DevType, MBrand, MModel, MClientV, PClientV, PWinInfo, LoginTime)"
                    + " VALUES (?,?,?,?,?,?,?,?)", device.id, device.type, device.brand, device.model, device.clientVersion,
                    device.pcVersion, device.winInfo, device.loginTime);
        }
        server.send(200038, 0, 0, "", "", "");
        return 1;
    }

    // ---- version, log, history ----

    /** 100006: arg1 the newest release; arg3 "mustupdate=0|1&url1=..." only when it is newer than the client. */
    public synchronized int checkVersion() {
        Directory.Version offered = server.directory.version;
        String update = "";
        if (Integer.parseInt(offered.number) > Integer.parseInt(BuildConfig.VERSION)) {
            update = "mustupdate=" + offered.mustUpdate + "&url1=" + offered.url;
        }
        server.send(100006, 0, 0, offered.number, offered.description, update);
        return 1;
    }

    /** SendLogFile: the server receives the file and keeps its content; 200013 with the file's name (1 when unread). */
    public synchronized int sendLogFile(String path) {
        File file = new File(path == null ? "" : path);
        byte[] content = null;
        try {
            content = server.loggedIn ? Files.readAllBytes(file.toPath()) : null;
        } catch (IOException e) {
            content = null; // not received: the upload fails
        }
        if (content != null) {
            logs.put(file.getName(), content);
        }
        server.send(200013, content != null ? 0 : 1, 0, file.getName(), "", "");
        return 1;
    }

    /** The content of the log file of that name the server received last, or null. */
    public synchronized byte[] uploadedLog(String name) {
        return logs.get(name);
    }

    /** GetHistoryMessage: the chats the server holds for me that the phone lacks are synced back; 200044. */
    public synchronized int getHistoryMessage() {
        if (server.loggedIn) {
            ChatServer.get().restoreHistory();
        }
        server.send(200044, server.loggedIn ? 0 : 1, 0, "", "", "");
        return 1;
    }

    // ---- message alerts, wake protection ----

    public synchronized int setRingType(int type) {
        ringType = type;
        return 1;
    }

    public synchronized int getRingType() {
        return ringType;
    }

    public synchronized int setMsgShowType(int type) {
        msgShowType = type;
        return 1;
    }

    public synchronized int getMsgShowType() {
        return msgShowType;
    }

    public synchronized int getServerWakeMode() {
        return server.company == null ? 0 : server.company.wakeMode;
    }
}
