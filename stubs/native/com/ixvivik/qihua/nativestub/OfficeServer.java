/*
 * The server's side of the office applications (vehicle and seal requests with their approvals,
 * handling, dispatch and messages; cars, drivers and the driving restriction), the schedule, the
 * user's favourites and the company file cabinet. Like the real server it keeps the logged-in
 * user's local tables up to date and answers each request with the event the screens wait for.
 * What other users do (a request sent for this user's approval or handling) arrives through the
 * push methods, which tests call.
 */
package com.ixvivik.qihua.nativestub;

import static com.ixvivik.qihua.nativestub.QihuaServer.now;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class OfficeServer {

    private static OfficeServer instance;

    private final QihuaServer server;
    private final NativeDb db = NativeDb.get();
    /** Server ids of the requests and schedules this session creates. */
    private int nextServId = 5001;
    /** Each user's favourites as the server keeps them (rows of qihua_collection, without the local path). */
    private final Map<Integer, List<Object[]>> collections = new HashMap<Integer, List<Object[]>>();
    private int nextCollectionId = 1;

    private OfficeServer(QihuaServer server) {
        this.server = server;
    }

    /** The office side of the current server; a fresh one with each new server (each test). */
    public static synchronized OfficeServer get() {
        QihuaServer current = QihuaServer.get();
        if (instance == null || instance.server != current) {
            instance = new OfficeServer(current);
        }
        return instance;
    }

    private Directory.User me() {
        return server.user;
    }

    private Directory.Office office() {
        return server.company == null || server.company.office == null ? new Directory.Office() : server.company.office;
    }


    private long insert(String sql, Object... args) {
        return db.insert(sql, args);
    }

    private String[] row(String sql, String... args) {
        List<String[]> rows = db.read(sql, args);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static List<String> ids(String commaList) {
        List<String> list = new ArrayList<String>();
        if (commaList != null) {
            for (String id : commaList.split(",")) {
                if (id.trim().length() > 0) {
                    list.add(id.trim());
                }
            }
        }
        return list;
    }

    // ---- sync at login ----

    /**
     * The company's office settings into the local tables, as the server syncs them after login:
     * the request types with their rules pages and the driving restriction; then 200700.
     */
    public synchronized void syncCompany() {
        if (!server.loggedIn) {
            return;
        }
        final Directory.Office office = office();
        db.transaction(new Runnable() {
            @Override
            public void run() {
                db.write("DELETE FROM qihua_flowtype");
                for (Directory.FlowType type : office.flowTypes) {
                    db.write("INSERT OR REPLACE INTO qihua_flowtype (flowtype, subtype, name) VALUES (?,?,?)",
                            type.flowtype, type.subtype, type.name);
                }
                db.write("DELETE FROM qihua_flowconfig");
                for (Map.Entry<String, String> page : office.instructions.entrySet()) {
                    db.write("INSERT OR REPLACE INTO qihua_flowconfig (flowtype, url) VALUES (?,?)",
                            toInt(page.getKey()), "http://" + server.directory.fileServer + page.getValue());
                }
                db.write("DELETE FROM qihua_carlimit");
                if (office.carLimit != null && office.carLimit.length() > 0) {
                    db.write("INSERT INTO qihua_carlimit (id, content) VALUES (0, ?)", office.carLimit);
                }
                syncCars();
            }
        });
        server.send(200700, 0, 0, "", "", "");
    }

    // ---- requests ----

    /** GetFlowManager: the handler of a request type at that place (0 in charge, 1 deputy), 0 for none. */
    public synchronized int flowManager(int flowType, int index) {
        List<Integer> managers = office().managers.get(String.valueOf(flowType));
        return managers != null && index >= 0 && index < managers.size() ? managers.get(index) : 0;
    }

    public synchronized int isFlowManager(int flowType) {
        List<Integer> managers = office().managers.get(String.valueOf(flowType));
        return me() != null && managers != null && managers.contains(me().id) ? 1 : 0;
    }

    /** CreateFlow: the request as a local draft row; its id. */
    public synchronized int createFlow(int flowType, String reason, String approvers, String exeuser, int isFast, int draft) {
        if (me() == null) {
            return 0;
        }
        String time = now();
        return (int) insert("INSERT INTO qihua_flow (flowtype, reason, approvalUsers, exeuser, isFast, draftFlag, sendUser,"
                        + " sendname, sendFlag, seeFlag, sendStatus, crtime, updatetime) VALUES (?,?,?,?,?,?,?,?,1,1,1,?,?)",
                flowType, reason == null ? "" : reason, approvers == null ? "" : approvers, exeuser == null ? "" : exeuser,
                isFast, draft, me().id, me().name, time, time);
    }

    private static final String[] FLOW_TEXT_PARAMS = {null, "localDocFile", "driverMan", "startTime", "endTime", null,
            "fromPlace", "toPlace", "passPlace"};

    /** SetFlowParam: 1 attachment, 2 driver, 3 start, 4 return, 6 from, 7 to, 8 via. */
    public synchronized int setFlowParam(int id, int key, String value) {
        if (key < 0 || key >= FLOW_TEXT_PARAMS.length || FLOW_TEXT_PARAMS[key] == null) {
            return 0;
        }
        db.write("UPDATE qihua_flow SET " + FLOW_TEXT_PARAMS[key] + " = ? WHERE ID = ?", value == null ? "" : value, id);
        return 1;
    }

    /** SetFlowIntParam: 5 vehicle type, 9 passengers, 10 seal type, 11 seal count. */
    public synchronized int setFlowIntParam(int id, int key, int value) {
        String column;
        switch (key) {
            case 5:
                column = "useCarType";
                break;
            case 9:
                column = "personCount";
                break;
            case 10:
                column = "sealType";
                break;
            case 11:
                column = "sealCount";
                break;
            default:
                return 0;
        }
        db.write("UPDATE qihua_flow SET " + column + " = ? WHERE ID = ?", value, id);
        return 1;
    }

    /**
     * SendFlow: the server takes the request (or keeps the draft): a server id, the attachment
     * uploaded, and each approver's decision still open; 200701 with the id.
     */
    public synchronized int sendFlow(int id) {
        String[] flow = row("SELECT draftFlag, approvalUsers, exeuser, localDocFile, flowtype FROM qihua_flow WHERE ID = ?",
                String.valueOf(id));
        if (flow == null || me() == null) {
            server.send(200701, 1, id, "", "", "");
            return 1;
        }
        List<String> approvers = ids(flow[1]);
        boolean draft = "1".equals(flow[0]);
        // A draft stays on the device until it is sent, so it has no server id.
        int servId = draft ? 0 : nextServId++;
        String docfile = "";
        File attachment = new File(flow[3] == null ? "" : flow[3]);
        if (flow[3] != null && flow[3].length() > 0 && attachment.isFile()) {
            docfile = "url=/flow/attachment/" + servId + "/" + attachment.getName() + "&name=" + attachment.getName()
                    + "&size=" + attachment.length();
        }
        boolean handler = ids(flow[2]).contains(String.valueOf(me().id));
        db.write("UPDATE qihua_flow SET servID = ?, sendStatus = 0, docfile = ?, approvflag = ?, handleflag = ?,"
                        + " updatetime = ? WHERE ID = ?", servId, docfile, approvers.contains(String.valueOf(me().id)) ? 1 : 0,
                handler ? 1 : 0, now(), id);
        if (!draft) {
            for (String approver : approvers) {
                db.write("INSERT OR REPLACE INTO qihua_flowapproval (flowID, userid, state) VALUES (?,?,0)", id, toInt(approver));
            }
        }
        server.send(200701, 0, id, String.valueOf(id), "", "");
        return 1;
    }

    /** RevokeFlow: the applicant takes back a request that is still being approved; 200702. */
    public synchronized int revokeFlow(int id) {
        String[] flow = row("SELECT handlestate, revoke, sendUser FROM qihua_flow WHERE ID = ?", String.valueOf(id));
        if (flow == null || me() == null || !"0".equals(flow[0]) || !"0".equals(flow[1])
                || toInt(flow[2]) != me().id) {
            server.send(200702, 1, id, "", "", "");
            return 1;
        }
        String time = now();
        db.write("UPDATE qihua_flow SET revoke = 1, revokeTime = ?, revokeName = ?, updatetime = ? WHERE ID = ?",
                time, me().name, time, id);
        server.send(200702, 0, id, "", "", "");
        return 1;
    }

    /**
     * ApproveFlow: this approver's decision (1 agree, 2 disagree, 3 reject) with a comment. A
     * refusal ends the approval; the last agreement hands the request to the type's managers.
     * The approval item is marked decided; 200703.
     */
    public synchronized int approveFlow(int id, int state, String comment) {
        if (me() == null || !decide(id, me().id, state, comment)) {
            server.send(200703, 1, id, "", "", "");
            return 1;
        }
        db.write("UPDATE qihua_flow SET seeFlag = 1 WHERE ID = ?", id);
        server.send(200703, 0, id, "", "", "");
        return 1;
    }

    /** An approver's decision, when it is that approver's turn; false when it is not. */
    private boolean decide(int id, int approver, int state, String comment) {
        String[] flow = row("SELECT handlestate, revoke, approvalUsers, flowtype FROM qihua_flow WHERE ID = ?", String.valueOf(id));
        String[] turn = row("SELECT state FROM qihua_flowapproval WHERE flowID = ? AND userid = ?", String.valueOf(id),
                String.valueOf(approver));
        if (flow == null || turn == null || !"0".equals(flow[0]) || !"0".equals(flow[1]) || !"0".equals(turn[0])
                || state < 1 || state > 3) {
            return false;
        }
        String time = now();
        comment = comment == null ? "" : comment;
        db.write("UPDATE qihua_flowapproval SET state = ?, content = ?, crtime = ? WHERE flowID = ? AND userid = ?",
                state, comment, time, id, approver);
        List<String> approvers = ids(flow[2]);
        int next = approvers.indexOf(String.valueOf(approver)) + 1;
        if (state != 1) {
            db.write("UPDATE qihua_flow SET handlestate = ?, updatetime = ? WHERE ID = ?", state, time, id);
        } else if (next < approvers.size()) {
            db.write("INSERT OR IGNORE INTO qihua_flowapproval (flowID, userid, state) VALUES (?,?,0)", id,
                    toInt(approvers.get(next)));
            db.write("UPDATE qihua_flow SET updatetime = ? WHERE ID = ?", time, id);
        } else {
            db.write("UPDATE qihua_flow SET handlestate = 1, updatetime = ? WHERE ID = ?", time, id);
            addPendingHandlers(id, toInt(flow[3]));
        }
        db.write("UPDATE qihua_approvemsg SET State = ?, Reason = ? WHERE servtype = 3 AND LocalID = ?", state, comment, id);
        return true;
    }

    /**
     * An approved request waits for its type's managers, the first in charge, the others as
     * deputies; without managers, for the handler the applicant chose.
     */
    private void addPendingHandlers(int id, int flowType) {
        List<Integer> handlers = office().managers.get(String.valueOf(flowType));
        if (handlers == null || handlers.isEmpty()) {
            String[] flow = row("SELECT exeuser FROM qihua_flow WHERE ID = ?", String.valueOf(id));
            handlers = new ArrayList<Integer>();
            for (String user : ids(flow == null ? "" : flow[0])) {
                handlers.add(toInt(user));
            }
        }
        for (Integer handler : handlers) {
            db.write("INSERT INTO qihua_flowhandle (flowID, userid, state, crtime) VALUES (?,?,0,?)", id, handler, now());
        }
        if (me() != null && handlers.contains(me().id)) {
            db.write("UPDATE qihua_flow SET handleflag = 1 WHERE ID = ?", id);
        }
    }

    /**
     * Whether the request (handlestate, revoke, flowtype, ID) waits for a handler in the given
     * state, and this user is one of its handlers (a manager of the type, or named on a handle).
     */
    private boolean canHandle(String[] flow, int handlestate) {
        return flow != null && me() != null && toInt(flow[0]) == handlestate && "0".equals(flow[1])
                && (isFlowManager(toInt(flow[2])) == 1 || row("SELECT id FROM qihua_flowhandle WHERE flowID = ? AND userid = ?",
                flow[3], String.valueOf(me().id)) != null);
    }

    /** The handling record that replaces the pending ones once a handler acts. */
    private void handled(int id, int handler, int state, String content) {
        db.write("DELETE FROM qihua_flowhandle WHERE flowID = ? AND state = 0", id);
        db.write("INSERT INTO qihua_flowhandle (flowID, userid, state, content, crtime) VALUES (?,?,?,?,?)",
                id, handler, state, content, now());
    }

    /** FlowFinish: the handler ends an approved request, 1 handled (seal used), 0 cannot be handled; 200709. */
    public synchronized int flowFinish(int id, int result, String comment) {
        String[] flow = row("SELECT handlestate, revoke, flowtype, ID FROM qihua_flow WHERE ID = ?", String.valueOf(id));
        if (!canHandle(flow, 1)) {
            server.send(200709, 1, id, "", "", "");
            return 1;
        }
        comment = comment == null ? "" : comment;
        db.write("UPDATE qihua_flow SET handlestate = ?, handleFinish = 1, handletext = ?, seeFlag = 1, updatetime = ?"
                + " WHERE ID = ?", result == 1 ? 4 : 5, comment, now(), id);
        handled(id, me().id, 1, comment);
        server.send(200709, 0, id, "", "", "");
        return 1;
    }

    /** FlowCancel: the applicant calls off an approved request (before the car is back); 200708. */
    public synchronized int flowCancel(int id, String comment) {
        String[] flow = row("SELECT handlestate, revoke, sendUser FROM qihua_flow WHERE ID = ?", String.valueOf(id));
        if (flow == null || me() == null || toInt(flow[2]) != me().id || !"0".equals(flow[1])
                || !("1".equals(flow[0]) || "7".equals(flow[0]))) {
            server.send(200708, 1, id, "", "", "");
            return 1;
        }
        db.write("UPDATE qihua_flow SET handlestate = 6, handleFinish = 1, canceldesc = ?, updatetime = ? WHERE ID = ?",
                comment == null ? "" : comment, now(), id);
        server.send(200708, 0, id, "", "", "");
        return 1;
    }

    /** FlowOutCar: the handler sends a car with its driver; 200706. */
    public synchronized int flowOutCar(int id, int driverId, String carNumber, String comment) {
        String[] flow = row("SELECT handlestate, revoke, flowtype, ID FROM qihua_flow WHERE ID = ?", String.valueOf(id));
        if (!canHandle(flow, 1) || !"1".equals(flow[2])) {
            server.send(200706, 1, id, "", "", "");
            return 1;
        }
        outCar(id, me().id, driverId, carNumber, comment);
        server.send(200706, 0, id, "", "", "");
        return 1;
    }

    private void outCar(int id, int handler, int driverId, String carNumber, String comment) {
        String time = now();
        db.write("UPDATE qihua_flow SET handlestate = 7, seeFlag = 1, updatetime = ? WHERE ID = ?", time, id);
        handled(id, handler, 2, "desc=" + (comment == null ? "" : comment) + "&car=" + carNumber + "&time=" + time
                + "&driver=" + driverId);
    }

    /** FlowCloseCar: the car is back, with its mileage and cost; the request is done; 200707. */
    public synchronized int flowCloseCar(int id, String km, String cost, String time) {
        String[] flow = row("SELECT handlestate, revoke, flowtype, ID FROM qihua_flow WHERE ID = ?", String.valueOf(id));
        if (!canHandle(flow, 7)) {
            server.send(200707, 1, id, "", "", "");
            return 1;
        }
        db.write("UPDATE qihua_flow SET handlestate = 4, handleFinish = 1, seeFlag = 1, updatetime = ? WHERE ID = ?", now(), id);
        db.write("INSERT INTO qihua_flowhandle (flowID, userid, state, content, crtime) VALUES (?,?,1,?,?)", id, me().id,
                "km=" + km + "&cost=" + cost + "&closetime=" + time, now());
        server.send(200707, 0, id, "", "", "");
        return 1;
    }

    /** SendFlowText: a message left on a request; 200710 (on failure arg1 gives the text back). */
    public synchronized int sendFlowText(int flowId, String text) {
        if (me() == null || row("SELECT ID FROM qihua_flow WHERE ID = ?", String.valueOf(flowId)) == null) {
            server.send(200710, 1, flowId, text, "", "");
            return 1;
        }
        int msgId = (int) insert("INSERT INTO qihua_flowtext (flowID, userID, content, crtime) VALUES (?,?,?,?)",
                flowId, me().id, text, now());
        server.send(200710, 0, msgId, text, "", "");
        return 1;
    }

    /** RemoveFlowText: the writer takes back a message; 200711. */
    public synchronized int removeFlowText(int msgId) {
        String[] text = row("SELECT userID FROM qihua_flowtext WHERE msgID = ?", String.valueOf(msgId));
        if (text == null || me() == null || toInt(text[0]) != me().id) {
            server.send(200711, 1, msgId, "", "", "");
            return 1;
        }
        db.write("DELETE FROM qihua_flowtext WHERE msgID = ?", msgId);
        server.send(200711, 0, msgId, "", "", "");
        return 1;
    }

    // ---- cars, drivers, driving restriction ----

    /** Per company id, its cars (number to the qihua_car row) and drivers, as the server keeps them. */
    private final Map<Integer, Map<String, Object[]>> cars = new HashMap<Integer, Map<String, Object[]>>();
    private final Map<Integer, Set<Integer>> drivers = new HashMap<Integer, Set<Integer>>();
    /** The client's car and driver changes since its last upload: {"car" row | "-car" number | "driver" | "-driver" id}. */
    private final List<Object[]> edits = new ArrayList<Object[]>();

    private Map<String, Object[]> companyCars() {
        if (!cars.containsKey(server.company.id)) {
            cars.put(server.company.id, new LinkedHashMap<String, Object[]>());
        }
        return cars.get(server.company.id);
    }

    private Set<Integer> companyDrivers() {
        if (!drivers.containsKey(server.company.id)) {
            drivers.put(server.company.id, new LinkedHashSet<Integer>());
        }
        return drivers.get(server.company.id);
    }

    private static final String CAR_INSERT = "INSERT OR REPLACE INTO qihua_car (carNumber, carType, carState, carBrand, carModel,"
            + " kmValue, cardesc) VALUES (?,?,?,?,?,?,?)";

    public synchronized int addCar(String number, int type, int state, String brand, String model, int km, String desc) {
        Object[] car = {number, type, state, brand, model, km, desc};
        db.write(CAR_INSERT, car);
        edits.add(new Object[]{"car", car});
        return 1;
    }

    public synchronized int removeCar(String number) {
        db.write("DELETE FROM qihua_car WHERE carNumber = ?", number);
        edits.add(new Object[]{"-car", number});
        return 1;
    }

    public synchronized int addDriver(int userId) {
        db.write("INSERT OR IGNORE INTO qihua_driver (userid) VALUES (?)", userId);
        edits.add(new Object[]{"driver", userId});
        return 1;
    }

    public synchronized int removeDriver(int userId) {
        db.write("DELETE FROM qihua_driver WHERE userid = ?", userId);
        edits.add(new Object[]{"-driver", userId});
        return 1;
    }

    public synchronized int addCarLimit(int id, String numbers) {
        db.write("INSERT OR REPLACE INTO qihua_carlimit (id, content) VALUES (?,?)", id, numbers);
        return 1;
    }

    public synchronized int removeCarLimit(int id) {
        db.write("DELETE FROM qihua_carlimit WHERE id = ?", id);
        return 1;
    }

    /**
     * UploadUserFlowInfoToServer: the server takes the client's car and driver changes when it may:
     * a vehicle manager makes them, each car has its number and one of the company's vehicle types,
     * each driver is one of the company's people. All are taken (status 0) or none (1); either way
     * the client's tables then hold the company's cars and drivers; 200704.
     */
    public synchronized int uploadUserFlowInfo() {
        boolean ok = server.company != null && isFlowManager(1) == 1;
        for (Object[] edit : edits) {
            if (edit[0].equals("car")) {
                Object[] car = (Object[]) edit[1];
                ok = ok && String.valueOf(car[0]).length() > 0 && isVehicleType((Integer) car[1]);
            } else if (edit[0].equals("driver")) {
                ok = ok && isMember((Integer) edit[1]);
            }
        }
        for (Object[] edit : ok ? edits : new ArrayList<Object[]>()) {
            if (edit[0].equals("car")) {
                companyCars().put(String.valueOf(((Object[]) edit[1])[0]), (Object[]) edit[1]);
            } else if (edit[0].equals("-car")) {
                companyCars().remove(edit[1]);
            } else if (edit[0].equals("driver")) {
                companyDrivers().add((Integer) edit[1]);
            } else {
                companyDrivers().remove(edit[1]);
            }
        }
        edits.clear();
        if (server.company != null) {
            syncCars();
        }
        server.send(200704, ok ? 0 : 1, 0, "", "", "");
        return 1;
    }

    private boolean isVehicleType(int subtype) {
        for (Directory.FlowType type : office().flowTypes) {
            if (type.flowtype == 1 && type.subtype == subtype) {
                return true;
            }
        }
        return false;
    }

    private boolean isMember(int userId) {
        for (Directory.Member member : server.company.members) {
            if (member.user == userId) {
                return true;
            }
        }
        return false;
    }

    /** The company's cars and drivers into the client's tables. */
    private void syncCars() {
        db.write("DELETE FROM qihua_car");
        for (Object[] car : companyCars().values()) {
            db.write(CAR_INSERT, car);
        }
        db.write("DELETE FROM qihua_driver");
        for (Integer driver : companyDrivers()) {
            db.write("INSERT INTO qihua_driver (userid) VALUES (?)", driver);
        }
    }

    /** DecodeFileUrl: a field of an uploaded file's description: 0 address, 1 name, 2 size. */
    public static String decodeFileUrl(String code, int field) {
        String[] keys = {"url", "name", "size"};
        return field >= 0 && field < keys.length ? QihuaServer.decodeArgument(code, keys[field]) : "";
    }

    public static int isPictureFile(String file) {
        String name = file == null ? "" : file.toLowerCase(Locale.ROOT);
        for (String ext : Arrays.asList(".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp")) {
            if (name.endsWith(ext)) {
                return 1;
            }
        }
        return 0;
    }

    // ---- schedule ----

    /** CreateSchema: a new schedule as a local draft row; its id. */
    public synchronized int createSchedule(String subject, String content) {
        if (me() == null) {
            return 0;
        }
        return (int) insert("INSERT INTO Qihua_schedule (Subject, Content, SendUserID, SendName, SendFlag, SeeFlag, SendStatus,"
                + " CreateTime) VALUES (?,?,?,?,1,1,1,?)", subject == null ? "" : subject, content == null ? "" : content,
                me().id, me().name, now());
    }

    private static final String[] SCHEDULE_TEXT_PARAMS = {null, "RecvUser", "StartTime", "StopTime", null, "RepeatText",
            null, null, "RemindText", null, "EndText"};
    private static final String[] SCHEDULE_INT_PARAMS = {null, null, null, null, "RepeatType", null, "RepeatLast",
            "RemindType", null, "EndType"};

    /** SetScheduleParam: 1 shared with, 2 start, 3 stop, 5 repeat days, 8 remind, 10 end of repeat. */
    public synchronized int setScheduleParam(int id, int key, String value) {
        if (key < 0 || key >= SCHEDULE_TEXT_PARAMS.length || SCHEDULE_TEXT_PARAMS[key] == null) {
            return 0;
        }
        db.write("UPDATE Qihua_schedule SET " + SCHEDULE_TEXT_PARAMS[key] + " = ? WHERE ID = ?", value == null ? "" : value, id);
        return 1;
    }

    /** SetScheduleIntParam: 4 repeat type, 6 last day of month, 7 remind type, 9 end type. */
    public synchronized int setScheduleIntParam(int id, int key, int value) {
        if (key < 0 || key >= SCHEDULE_INT_PARAMS.length || SCHEDULE_INT_PARAMS[key] == null) {
            return 0;
        }
        db.write("UPDATE Qihua_schedule SET " + SCHEDULE_INT_PARAMS[key] + " = ? WHERE ID = ?", value, id);
        return 1;
    }

    /** SendSchedule: the server takes the schedule and shares it; 200801. */
    public synchronized int sendSchedule(int id) {
        if (row("SELECT ID FROM Qihua_schedule WHERE ID = ?", String.valueOf(id)) == null) {
            server.send(200801, 1, id, "", "", "");
            return 1;
        }
        db.write("UPDATE Qihua_schedule SET ServID = ?, SendStatus = 0, CreateTime = ? WHERE ID = ?", nextServId++, now(), id);
        server.send(200801, 0, id, "", "", "");
        return 1;
    }

    /** RevokeSchedule: the creator withdraws a schedule; 200802. */
    public synchronized int revokeSchedule(int id) {
        String[] schedule = row("SELECT SendUserID, RevokeFlag FROM Qihua_schedule WHERE ID = ?", String.valueOf(id));
        if (schedule == null || me() == null || toInt(schedule[0]) != me().id || !"0".equals(schedule[1])) {
            server.send(200802, 1, id, "", "", "");
            return 1;
        }
        db.write("UPDATE Qihua_schedule SET RevokeFlag = 1, RevokeTime = ? WHERE ID = ?", now(), id);
        server.send(200802, 0, id, "", "", "");
        return 1;
    }

    // ---- favourites ----

    private List<Object[]> myCollections() {
        int user = me() == null ? 0 : me().id;
        List<Object[]> list = collections.get(user);
        if (list == null) {
            list = new ArrayList<Object[]>();
            collections.put(user, list);
        }
        return list;
    }

    private static final String COLLECTION_INSERT = "INSERT OR REPLACE INTO qihua_collection (id, type, subject, content,"
            + " peeruser, peername, relationid, relationacc, picturefile, filesize, duration, createtime)"
            + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * A favourite of the logged-in user, as AddCollection stores it (type, sender account and name,
     * group account, the item's id, subject, content, picture, size, duration): 0 stored, 1 already
     * collected. Also the way a test gives the user a favourite saved elsewhere.
     */
    public synchronized int addCollection(int type, String peeruser, String peername, String relationacc, int relationid,
                                          String subject, String content, String picturefile, int filesize, int duration) {
        for (Object[] item : myCollections()) {
            if (((Integer) item[1]) == type && ((Integer) item[6]) == relationid && String.valueOf(item[3]).equals(content)) {
                return 1;
            }
        }
        Object[] item = {nextCollectionId++, type, subject == null ? "" : subject, content == null ? "" : content,
                peeruser == null ? "" : peeruser, peername == null ? "" : peername, relationid,
                relationacc == null ? "" : relationacc, picturefile == null ? "" : picturefile, filesize,
                String.valueOf(duration), now()};
        myCollections().add(item);
        db.write(COLLECTION_INSERT, item);
        return 0;
    }

    /** GetCollection: the user's favourites into the local table; 200104. */
    public synchronized int getCollection() {
        final List<Object[]> items = myCollections();
        db.transaction(new Runnable() {
            @Override
            public void run() {
                db.write("DELETE FROM qihua_collection");
                for (Object[] item : items) {
                    db.write(COLLECTION_INSERT, item);
                }
            }
        });
        server.send(200104, 0, 0, "", "", "");
        return 1;
    }

    /** RemCollection: a favourite removed; 200106 with its id. */
    public synchronized int remCollection(int id) {
        for (Object[] item : myCollections()) {
            if (((Integer) item[0]) == id) {
                myCollections().remove(item);
                db.write("DELETE FROM qihua_collection WHERE id = ?", id);
                server.send(200106, 0, id, "", "", "");
                return 1;
            }
        }
        server.send(200106, 1, id, "", "", "");
        return 1;
    }

    // ---- company file cabinet ----

    /** GetCompanyFile: the cabinet's folders and files into the local tables (keeping download paths); 200027. */
    public synchronized int getCompanyFile() {
        final Directory.Office office = office();
        db.transaction(new Runnable() {
            @Override
            public void run() {
                db.write("DELETE FROM qihua_fileclass");
                Map<Integer, String> names = new HashMap<Integer, String>();
                for (Directory.Folder folder : office.folders) {
                    db.write("INSERT INTO qihua_fileclass (id, parentid, fileclass, subject) VALUES (?,?,?,?)",
                            folder.id, folder.parent, folder.id, folder.name);
                    names.put(folder.id, folder.name);
                }
                List<String> kept = new ArrayList<String>();
                for (Directory.CabinetFile file : office.files) {
                    kept.add(String.valueOf(file.id));
                    String folderName = names.containsKey(file.folder) ? names.get(file.folder) : "文件柜";
                    db.write("INSERT OR IGNORE INTO qihua_companyfile (id) VALUES (?)", file.id);
                    db.write("UPDATE qihua_companyfile SET fileclass = ?, subject = ?, filename = ?, filepath = ?,"
                                    + " sendname = ?, createtime = ? WHERE id = ?", file.folder, folderName, file.name,
                            file.path, file.sender, file.time, file.id);
                }
                db.write("DELETE FROM qihua_companyfile WHERE id NOT IN (" + (kept.isEmpty() ? "0" : join(kept)) + ")");
            }
        });
        server.send(200027, 0, 0, "", "", "");
        return 1;
    }

    private static String join(List<String> values) {
        StringBuilder out = new StringBuilder();
        for (String value : values) {
            out.append(out.length() == 0 ? "" : ",").append(value);
        }
        return out.toString();
    }

    // ---- what other users do (the server's push) ----

    /** The details of a request that pushFlow takes from its "column=value&..." argument. */
    private static final String[] DETAILS = {"useCarType", "sealType", "sealCount", "startTime", "endTime", "fromPlace",
            "toPlace", "passPlace", "personCount"};

    /**
     * A request that another user has sent, reaching the logged-in user: as one of its approvers
     * (the approvers before this user have agreed; an approval item arrives with it), or, with
     * approved set, as a handler of a request that every approver has agreed to. Its details are
     * given as "useCarType=1&startTime=...&fromPlace=...&personCount=2" (or sealType, sealCount),
     * named as the columns of qihua_flow. Writes the rows, then sends 100029 (and for an approver
     * 100030 and 200031). Returns the request's local id.
     */
    public synchronized int pushFlow(int fromUserId, int flowType, String reason, String approvers, boolean approved,
                                     String details) {
        Directory.User from = server.directory.user(fromUserId);
        String time = now();
        List<String> approverIds = ids(approvers);
        String myId = me() == null ? "" : String.valueOf(me().id);
        int servId = nextServId++;
        int id = (int) insert("INSERT INTO qihua_flow (servID, flowtype, sendUser, sendname, recvFlag, seeFlag, sendFlag,"
                        + " approvflag, handleflag, handlestate, crtime, updatetime, reason, approvalUsers, exeuser)"
                        + " VALUES (?,?,?,?,1,0,0,?,0,?,?,?,?,?,?)",
                servId, flowType, fromUserId, from == null ? "" : from.name, approverIds.contains(myId) ? 1 : 0,
                approved ? 1 : 0, time, time, reason, approvers, String.valueOf(flowManager(flowType, 0)));
        for (String column : DETAILS) {
            String value = QihuaServer.decodeArgument(details, column);
            if (value.length() > 0) {
                db.write("UPDATE qihua_flow SET " + column + " = ? WHERE ID = ?", value, id);
            }
        }
        boolean reached = false;
        for (String approver : approverIds) {
            reached = reached || approver.equals(myId);
            boolean agreed = approved || !reached;
            db.write("INSERT OR REPLACE INTO qihua_flowapproval (flowID, userid, state, content, crtime) VALUES (?,?,?,?,?)",
                    id, toInt(approver), agreed ? 1 : 0, agreed ? "同意" : "", agreed ? time : "");
        }
        if (approved) {
            addPendingHandlers(id, flowType);
        }
        server.send(100029, 0, id, "", "", "id=" + id);
        if (!approved && approverIds.contains(myId)) {
            int msgId = (int) insert("INSERT INTO qihua_approvemsg (LocalID, ServID, servtype, State, fromuser, fromname,"
                            + " msgdesc, msgtime) VALUES (?,?,3,0,?,?,?,?)", id, servId, fromUserId,
                    from == null ? "" : from.name, reason, time);
            server.send(100030, 0, msgId, String.valueOf(msgId), "", "");
            server.send(200031, 0, 0, "", "", "");
        }
        return id;
    }

    /** Another manager of an approved vehicle request has sent a car for it; 100029. */
    public synchronized void pushOutCar(int id, int handlerId, int driverId, String carNumber) {
        outCar(id, handlerId, driverId, carNumber, "");
        db.write("UPDATE qihua_flow SET seeFlag = 0 WHERE ID = ?", id);
        server.send(100029, 0, id, "", "", "id=" + id);
    }

    /** A schedule that another user shares with this user (and the others listed); 100032. Its local id. */
    public synchronized int pushSchedule(int fromUserId, String subject, String start, String stop, String recvUsers) {
        Directory.User from = server.directory.user(fromUserId);
        int id = (int) insert("INSERT INTO Qihua_schedule (ServID, SendUserID, SendName, Subject, StartTime, StopTime,"
                        + " CreateTime, SendFlag, RecvFlag, SeeFlag, SendStatus, RecvUser) VALUES (?,?,?,?,?,?,?,0,1,0,0,?)",
                nextServId++, fromUserId, from == null ? "" : from.name, subject, start, stop, now(), recvUsers);
        server.send(100032, 0, id, "", "", "id=" + id);
        return id;
    }

    /** The creator of a shared schedule withdraws it; 100032. */
    public synchronized void pushRevokeSchedule(int id) {
        db.write("UPDATE Qihua_schedule SET RevokeFlag = 1, RevokeTime = ? WHERE ID = ?", now(), id);
        server.send(100032, 0, id, "", "", "id=" + id);
    }

    /** The reminder of a shared schedule falls due; 100033 with the reminder's id. Its id. */
    public synchronized int pushScheduleRemind(int scheduleId) {
        String[] schedule = row("SELECT ServID, SendUserID, SendName FROM Qihua_schedule WHERE ID = ?", String.valueOf(scheduleId));
        if (schedule == null) {
            return 0;
        }
        int id = (int) insert("INSERT INTO Qihua_schremind (SchID, ServID, SendUserID, RemindTime, SendName, SeeFlag)"
                + " VALUES (?,?,?,?,?,0)", toInt(schedule[0]), nextServId++, toInt(schedule[1]), now(), schedule[2]);
        server.send(100033, 0, id, String.valueOf(id), "", "");
        return id;
    }

    /** An approver (another user) decides on this user's request: 1 agree, 2 disagree, 3 reject; 100029. */
    public synchronized void pushApproval(int id, int approverId, int state, String comment) {
        if (decide(id, approverId, state, comment)) {
            db.write("UPDATE qihua_flow SET seeFlag = 0 WHERE ID = ?", id);
            server.send(100029, 0, id, "", "", "id=" + id);
        }
    }

    /** The applicant of a request that reached this user takes it back; 100029. */
    public synchronized void pushRevokeFlow(int id) {
        String time = now();
        db.write("UPDATE qihua_flow SET revoke = 1, revokeTime = ?, revokeName = sendname, seeFlag = 0, updatetime = ?"
                + " WHERE ID = ?", time, time, id);
        server.send(100029, 0, id, "", "", "id=" + id);
    }

    /**
     * For the natives of the news and meeting-leave approvals (which live with those areas): the
     * approval item of that news (servtype 1, the news' local id) is marked decided (1 approved,
     * 2 refused), and the approval centre is told (200031).
     */
    public synchronized void decideApprovalOf(int servtype, int localId, int state, String reason) {
        db.write("UPDATE qihua_approvemsg SET State = ?, Reason = ? WHERE servtype = ? AND LocalID = ?", state,
                reason == null ? "" : reason, servtype, localId);
        server.send(200031, 0, 0, "", "", "");
    }

    /** The same for an approval item given by its own id (ApproveConfLeave passes it): 1 agreed, 2 refused. */
    public synchronized void decideApprovalItem(int id, int state, String reason) {
        db.write("UPDATE qihua_approvemsg SET State = ?, Reason = ? WHERE ID = ?", state, reason == null ? "" : reason, id);
        server.send(200031, 0, 0, "", "", "");
    }
}
