/*
 * The background part of the qihua server stand-in: the push tokens that the app registers for an
 * account (SetApnsToken), and whether the account's Windows client is logged in (IsDeviceLogin(1)),
 * which the server announces with event 100024 when it changes.
 */
package com.ixvivik.qihua.nativestub;

import java.util.HashMap;
import java.util.Map;

public class BackgroundServer {

    private static BackgroundServer instance;

    private final QihuaServer server;
    /** Per account: the push service's registration id and the push app's id. */
    private final Map<String, String[]> pushTokens = new HashMap<String, String[]>();
    private boolean pcLoggedIn;

    private BackgroundServer(QihuaServer server) {
        this.server = server;
    }

    /** The part of the current server: a reset server starts with a fresh one. */
    public static synchronized BackgroundServer get() {
        QihuaServer current = QihuaServer.get();
        if (instance == null || instance.server != current) {
            instance = new BackgroundServer(current);
        }
        return instance;
    }

    /** SetApnsToken(account, regId, appId): pushes for the account go to that registration. */
    public synchronized int setApnsToken(String account, String regId, String appId) {
        pushTokens.put(account, new String[]{regId, appId == null ? "" : appId});
        return 1;
    }

    /** The registration id that pushes for the account go to, or null. */
    public synchronized String pushTokenOf(String account) {
        String[] token = pushTokens.get(account);
        return token == null ? null : token[0];
    }

    /** IsDeviceLogin(flag): 1 when the device of that kind (1 the Windows client) is logged in. */
    public synchronized int isDeviceLogin(int flag) {
        return flag == 1 && pcLoggedIn ? 1 : 0;
    }

    /** The user logs in to (or out of) the Windows client: event 100024. */
    public synchronized void pushPcLogin(boolean loggedIn) {
        pcLoggedIn = loggedIn;
        server.send(100024, 0, 0, "", "", "");
    }
}
