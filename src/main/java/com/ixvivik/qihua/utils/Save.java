/*
 * Persists app-wide settings and login data through static methods. Each group of values lives in
 * its own named private preferences file: login credentials and state, database name, server
 * address and version, chat state, image URL prefix, company name, and per-account integer IDs.
 * Every write is a synchronous commit(). Getters fall back to "", false or 0 when a value was
 * never stored. The cid and OPID removers use the stored login name as the key, so they affect
 * only entries saved under that same string.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class Save {

	/**
	 * The Boolean argument is auto-unboxed by putBoolean, so passing null throws
	 * NullPointerException.
	 */
	public static void putPersonAddressState(Context ctx, Boolean atate) {
		SharedPreferences pref = ctx.getSharedPreferences("personAddress",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("personAddress", atate);
		editor.commit();
	}

	public static boolean getPersonAddressState(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("personAddress",
				Context.MODE_PRIVATE);
		return pref.getBoolean("personAddress", false);
	}

	public static void putServerip(Context ctx, String ip) {
		SharedPreferences pref = ctx.getSharedPreferences("ServerIp",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("ServerIp", ip);
		editor.commit();
	}

	public static String getServerip(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("ServerIp",
				Context.MODE_PRIVATE);
		// Returns "" until putServerip has stored a value.
		return pref.getString("ServerIp", "");
	}

	public static String getServerVersion(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("ServerVersion",
				Context.MODE_PRIVATE);
		return pref.getString("ServerVersion", "");
	}

	public static void putServerVersion(Context ctx, String str) {
		SharedPreferences pref = ctx.getSharedPreferences("ServerVersion",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("ServerVersion", str);
		editor.commit();
	}

	public static String getUserInforName(Context ctx) {
		SharedPreferences p = ctx.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		// Reads the "name" entry that PutUserName, PutUserInfor and deleteUserInfor all write.
		return p.getString("name", "");
	}

	public static void PutUserName(Context ctx, String name) {
		SharedPreferences user = ctx.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = user.edit();
		editor.putString("name", name);
		editor.commit();
	}

	/**
	 * Stays false until PutCheckFirst runs; no method in this class sets it back to false.
	 */
	public static boolean getCheckFirst(Context ctx) {
		SharedPreferences pm = ctx.getSharedPreferences("checkFirst",
				Context.MODE_PRIVATE);
		return pm.getBoolean("first", false);
	}

	/**
	 * Always stores true; the flag can only be switched on here.
	 */
	public static void PutCheckFirst(Context ctx) {
		SharedPreferences pm = ctx.getSharedPreferences("checkFirst",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pm.edit();
		editor.putBoolean("first", true);
		editor.commit();
	}

	public static String getUserInforPw(Context ctx) {
		SharedPreferences p = ctx.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		return p.getString("pw", "");
	}

	public static String getUserInforAccount(Context ctx) {
		SharedPreferences p = ctx.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		return p.getString("account", "");
	}

	public static int getUserInforUid(Context ctx) {
		SharedPreferences p = ctx.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		// A value of 0 means no uid was stored, or it was cleared by deleteUserInfor.
		return p.getInt("uid", 0);
	}

	public static void putUserInforPw(Context ctx, String pw) {
		SharedPreferences user = ctx.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = user.edit();
		editor.putString("pw", pw);
		editor.commit();
	}

	public static String getUserInforHeadUrl(Context ctx) {
		SharedPreferences p = ctx.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		return p.getString("url", "");
	}

	public static void putUserInforHeadUrl(Context ctx, String url) {
		SharedPreferences user = ctx.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = user.edit();
		editor.putString("url", url);
		editor.commit();
	}

	/**
	 * All six values go into one commit, so they are saved together, and isLogin becomes true at
	 * the same time.
	 */
	public static void PutUserInfor(Context ctx, String userName, String pw,
			String url, int uid, String account) {
		SharedPreferences user = ctx.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = user.edit();
		editor.putBoolean("isLogin", true);
		editor.putString("name", userName);
		editor.putString("pw", pw);
		editor.putString("url", url);
		editor.putString("account", account);
		editor.putInt("uid", uid);
		editor.commit();
	}

	public static void PutDbName(Context ctx, String name) {
		SharedPreferences user = ctx.getSharedPreferences("db",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = user.edit();
		// The prefix is added on write and returned unchanged by getDBName, so PutDbName(ctx,
		// "42") makes getDBName return "qihua42".
		editor.putString("dbname", "qihua" + name);
		editor.commit();
	}

	public static String getDBName(Context ctx) {
		SharedPreferences p = ctx.getSharedPreferences("db",
				Context.MODE_PRIVATE);
		return p.getString("dbname", "");
	}

	/**
	 * isLogin is removed, so isLogged returns false. The other fields are overwritten with "" or 0
	 * rather than removed, which matches what their getters return by default.
	 */
	public static void deleteUserInfor(Context ctx) {
		SharedPreferences user = ctx.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = user.edit();
		editor.remove("isLogin");
		editor.putString("name", "");
		editor.putString("pw", "");
		editor.putString("url", "");
		editor.putInt("uid", 0);
		editor.putString("account", "");
		editor.commit();
	}

	public static boolean isLogged(Context ctx) {
		SharedPreferences p = ctx.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		return p.getBoolean("isLogin", false);
	}

	/**
	 * Changes only the flag and leaves the stored name, pw, url, account and uid as they are.
	 */
	public static void setLoginState(Context ctx, boolean state) {
		SharedPreferences user = ctx.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = user.edit();
		editor.putBoolean("isLogin", state);
		editor.commit();
	}

	public static boolean isChatting(Context ctx) {
		SharedPreferences p = ctx.getSharedPreferences("chatActivity",
				Context.MODE_PRIVATE);
		return p.getBoolean("ischat", false);
	}

	/**
	 * Kept in its own "chatActivity" file, separate from the login data.
	 */
	public static void setChatState(Context ctx, boolean state) {
		SharedPreferences user = ctx.getSharedPreferences("chatActivity",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = user.edit();
		editor.putBoolean("ischat", state);
		editor.commit();
	}

	/**
	 * The "configure" file holds both imageurlpre and corporateName.
	 */
	public static void setImageUrlPre(Context ctx, String pre) {
		SharedPreferences user = ctx.getSharedPreferences("configure",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = user.edit();
		editor.putString("imageurlpre", pre);
		editor.commit();
	}

	public static String getImageUrlPre(Context ctx) {
		SharedPreferences p = ctx.getSharedPreferences("configure",
				Context.MODE_PRIVATE);
		return p.getString("imageurlpre", "");
	}

	public static void setCorporateName(Context ctx, String name) {
		SharedPreferences user = ctx.getSharedPreferences("configure",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = user.edit();
		editor.putString("corporateName", name);
		editor.commit();
	}

	public static String getCorporateName(Context ctx) {
		SharedPreferences p = ctx.getSharedPreferences("configure",
				Context.MODE_PRIVATE);
		return p.getString("corporateName", "");
	}

	/**
	 * Stores one integer per account key in the "cid" file; getCompID returns 0 for an account
	 * with no entry.
	 */
	public static void PutCompID(Context ctx, String Account, int CID) {
		SharedPreferences user = ctx.getSharedPreferences("cid",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = user.edit();
		editor.putInt(Account, CID);
		editor.commit();
	}

	public static int getCompID(Context ctx, String Account) {
		SharedPreferences p = ctx.getSharedPreferences("cid",
				Context.MODE_PRIVATE);

		return p.getInt(Account, 0);
	}

	/**
	 * The key comes from the stored login name, not the "account" entry. Nothing happens when that
	 * name is empty.
	 */
	public static void removeCompID(Context ctx) {
		String Account = getUserInforName(ctx);
		if (TextUtils.isEmpty(Account)) {
			return;
		} else {
			SharedPreferences user = ctx.getSharedPreferences("cid",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = user.edit();
			editor.remove(Account);
			editor.commit();
		}
	}


	/**
	 * Same per-account pattern as PutCompID, but stored in the "OPID" file; the parameter named
	 * CID is the value written.
	 */
	public static void PutOPID(Context ctx, String Account, int CID) {
		SharedPreferences user = ctx.getSharedPreferences("OPID",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = user.edit();
		editor.putInt(Account, CID);
		editor.commit();
	}

	public static int getOPID(Context ctx, String Account) {
		SharedPreferences p = ctx.getSharedPreferences("OPID",
				Context.MODE_PRIVATE);

		return p.getInt(Account, 0);
	}

	/**
	 * Like removeCompID, this uses the stored login name as the key and does nothing when it is
	 * empty.
	 */
	public static void removeOPID(Context ctx) {
		String Account = getUserInforName(ctx);
		if (TextUtils.isEmpty(Account)) {
			return;
		} else {
			SharedPreferences user = ctx.getSharedPreferences("OPID",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = user.edit();
			editor.remove(Account);
			editor.commit();
		}
	}

	/**
	 * As with the other Boolean setters, null throws on unboxing.
	 */
	public static void PutClientState(Context context, Boolean atate) {
		SharedPreferences pref = context.getSharedPreferences("ClientState",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("ClientState", atate);
		editor.commit();
	}

	public static boolean getClientState(Context context) {
		SharedPreferences pref = context.getSharedPreferences("ClientState",
				Context.MODE_PRIVATE);
		return pref.getBoolean("ClientState", false);
	}

	/**
	 * GetNoReadContactState returns false until this has been called.
	 */
	public static void PutNoReadContactState(Context context, Boolean atate) {
		SharedPreferences pref = context.getSharedPreferences("NoRead",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("NoRead", atate);
		editor.commit();
	}

	public static boolean GetNoReadContactState(Context context) {
		SharedPreferences pref = context.getSharedPreferences("NoRead",
				Context.MODE_PRIVATE);
		return pref.getBoolean("NoRead", false);
	}
}
