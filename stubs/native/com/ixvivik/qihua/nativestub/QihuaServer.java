/*
 * Stand-in for the qihua server and the session part of the native library: it checks logins
 * against the Directory, copies the company directory into the local tables the way the server's
 * sync does, answers the session getters, and sends the events the native thread would send, through
 * QihuaJni.HanderRecvMsg. No network address is dialled; SetServerInfo is only recorded. The
 * server's HTTP side (the file server and the vendor's CMS) listens on this machine for as long as
 * the session lasts.
 */
package com.ixvivik.qihua.nativestub;

import com.ixvivik.qihua.jni.QihuaJni;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class QihuaServer {

    private static QihuaServer instance;

    public final Directory directory;
    public final NativeDb db = NativeDb.get();
    public final FileServer files;
    public final CmsServer cms;

    public String serverHost = "";
    public int serverPort;
    public String loginName = "";
    public String password = "";
    public int requestedCompId;
    public boolean loggedIn;
    public Directory.User user;
    public Directory.Company company;
    private int nextOnlineId = 1;
    /** The online periods the clients reported: {OPID, account, online time, offline time, reason}. */
    public final List<String[]> onlinePeriods = new java.util.ArrayList<String[]>();
    /** Per user id, what the server holds for that user until their next login (items sent to them meanwhile). */
    private final java.util.Map<Integer, List<Runnable>> waiting = new java.util.HashMap<Integer, List<Runnable>>();

    private QihuaServer(Directory directory) throws IOException {
        this.directory = directory;
        files = new FileServer(directory);
        cms = new CmsServer();
    }

    public static synchronized QihuaServer get() {
        if (instance == null) {
            try {
                instance = new QihuaServer(Directory.load());
            } catch (IOException e) {
                throw new IllegalStateException("server data can't be read", e);
            }
        }
        return instance;
    }

    /** A fresh server and session, with the directory read again from the data file. */
    public static synchronized void reset() {
        NativeDb.get().close();
        if (instance != null) {
            instance.files.stop();
            instance.cms.stop();
        }
        instance = null;
    }

    /** Listens on 127.0.0.1 at the port; a port already in use is reported, and null returned. */
    static HttpServer listen(int port, HttpHandler handler) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            http.createContext("/", handler);
            http.start();
            return http;
        } catch (IOException e) {
            System.err.println("server stand-in: port " + port + " can't be used (" + e.getMessage() + ")");
            return null;
        }
    }

    /** An event as the native thread delivers it. */
    public void send(int methodid, int status, int dialogid, String arg1, String arg2, String arg3) {
        QihuaJni.getInstance(null).HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
    }

    // ---- session ----

    public synchronized void makeLogin() {
        Directory.User found = directory.findLogin(loginName);
        if (found == null) {
            send(200002, 3, 0, "", "", "");
            return;
        }
        if (!found.password.equals(password)) {
            send(200002, 4, 0, "", "", "");
            return;
        }
        List<Directory.Company> companies = directory.companiesOf(found);
        Directory.Company chosen = null;
        if (requestedCompId != 0) {
            for (Directory.Company candidate : companies) {
                if (candidate.id == requestedCompId) {
                    chosen = candidate;
                }
            }
            if (chosen == null) {
                send(200002, 7, 0, "", "", "");
                return;
            }
        } else if (companies.size() == 1) {
            chosen = companies.get(0);
        } else if (companies.size() > 1) {
            send(200002, 15, 0, "", "", "");
            return;
        } else {
            send(200002, 7, 0, "", "", "");
            return;
        }
        user = found;
        company = chosen;
        loggedIn = true;
        requestedCompId = 0;
        // The library selects the company's own database before it syncs into it.
        QihuaJni.getInstance(null).UseCompany(loginName, company.id);
        send(200002, 0, 0, "", "", "");
        syncDirectory();
        // The office settings (request types, rules pages, driving restriction) follow (200700).
        OfficeServer.get().syncCompany();
        MeetingsServer.get().syncMeetingTypes();
        // The news channels and the carousel's banners (200004).
        NoticeServer.get().pushNewsBars();
        SettingsServer.get().recordLogin(user);
        List<Runnable> held = waiting.remove(user.id);
        for (Runnable delivery : held == null ? new java.util.ArrayList<Runnable>() : held) {
            delivery.run();
        }
    }

    /** Hands an item to a user: at once while that user is the one logged in, else at their next login. */
    public void deliverTo(int userId, Runnable delivery) {
        synchronized (this) {
            if (!loggedIn || user.id != userId) {
                if (!waiting.containsKey(userId)) {
                    waiting.put(userId, new java.util.ArrayList<Runnable>());
                }
                waiting.get(userId).add(delivery);
                return;
            }
        }
        delivery.run();
    }

    public synchronized void makeLogout() {
        loggedIn = false;
        user = null;
        company = null;
    }

    /** Writes the company's departments, members and users into the local tables, then reports 200003. */
    public synchronized void syncDirectory() {
        if (!loggedIn) {
            return;
        }
        final Directory.Company c = company;
        db.transaction(new Runnable() {
            @Override
            public void run() {
                db.write("DELETE FROM qihua_department");
                db.write("DELETE FROM qihua_employees");
                db.write("DELETE FROM qihua_userinfo");
                for (Directory.Dept d : c.departments) {
                    db.write("INSERT INTO qihua_department (DeptID, ParentID, Deptname, SortOrder, istop, topTime, CompID)"
                            + " VALUES (?,?,?,?,?,?,?)", d.id, d.parent, d.name, d.sort, d.istop, d.topTime, c.id);
                }
                for (Directory.Member m : c.members) {
                    db.write("INSERT OR REPLACE INTO qihua_employees (UserID, DeptID, Position, SortOrder, istop, topTime)"
                            + " VALUES (?,?,?,?,?,?)", m.user, m.dept, m.position, m.sort, m.istop, m.topTime);
                    Directory.User u = directory.user(m.user);
                    if (u != null) {
                        db.write("INSERT OR REPLACE INTO qihua_userinfo (UserID, Account, Name, Position, user_icon, user_bigicon,"
                                + " Mobile, Phone1, Phone2, Phone3, PhoneExt, Email, Gender, CompID, surname, InitSpell, FullSpell,"
                                + " firstspell, SeeFlag, deleted, userstate) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,0,?)",
                                u.id, u.account, u.name, m.position, u.icon, u.icon, u.mobile, u.phone1, u.phone2, u.phone3,
                                u.phoneExt, u.email, u.gender, c.id, u.surname, u.initSpell, u.fullSpell, u.firstspell,
                                u.seeFlag, u.userstate);
                    }
                }
            }
        });
        send(200003, 0, 0, "", "", "");
    }

    /**
     * SendOnlineStatis: 0 opens an online period at the time and answers its OPID; 1 is the offline
     * report, which closes the period of that OPID with its time and reason (4 to the background).
     */
    public synchronized void onlineStatis(int type, String time, int opid, int reason) {
        String account = user == null ? loginName : user.account;
        if (type == 0) {
            onlinePeriods.add(new String[]{String.valueOf(nextOnlineId), account, time, "", ""});
            send(200053, 0, 0, String.valueOf(nextOnlineId++), "", "");
            return;
        }
        String[] period = null;
        for (String[] open : onlinePeriods) {
            if (open[0].equals(String.valueOf(opid)) && open[1].equals(account) && open[3].length() == 0) {
                period = open;
            }
        }
        if (period == null) {
            period = new String[]{String.valueOf(opid), account, "", "", ""};
            onlinePeriods.add(period);
        }
        period[3] = time;
        period[4] = String.valueOf(reason);
        send(200053, 0, 0, "", "", "");
    }

    // ---- getters ----

    public synchronized int supportService(int service) {
        return company != null && company.services.contains(service) ? 1 : 0;
    }

    public synchronized int authServiceCreate(int service) {
        if (supportService(service) == 0) {
            return 0;
        }
        return user.createServices == null || user.createServices.contains(service) ? 1 : 0;
    }

    public synchronized int phoneVisible(int userId, int field) {
        Directory.User target = directory.user(userId);
        return target != null && target.hidden.contains(field) ? 0 : 1;
    }

    public synchronized List<Directory.Company> myCompanies() {
        Directory.User found = user != null ? user : directory.findLogin(loginName);
        return found == null ? new java.util.ArrayList<Directory.Company>() : directory.companiesOf(found);
    }

    public synchronized String departmentDisplay(int deptId, boolean withParents) {
        if (company == null) {
            return "";
        }
        Directory.Dept dept = directory.dept(company, deptId);
        if (dept == null) {
            return "";
        }
        if (!withParents) {
            return dept.name;
        }
        StringBuilder path = new StringBuilder(dept.name);
        Directory.Dept parent = directory.dept(company, dept.parent);
        while (parent != null) {
            path.insert(0, parent.name + "->");
            parent = directory.dept(company, parent.parent);
        }
        return path.toString();
    }

    /** The server's clock, as the tables store times. */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** Arguments travel as "key=value&key=value"; the value of one key, or "". */
    public static String decodeArgument(String arguments, String key) {
        if (arguments == null || key == null) {
            return "";
        }
        for (String pair : arguments.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return pair.substring(eq + 1);
            }
        }
        return "";
    }
}
