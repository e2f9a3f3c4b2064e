/*
 * The update flow is tested: the version check during login makes the app ask for
 * MyDialogActivity, and its buttons start or decline the download. phone() sets up mounted
 * storage, Wi-Fi, the install permission and the version the server offers before each test. Each
 * test changes one of these, or the server's file, to reach its case. The download's outcome is
 * read from the latest toast, and a successful one ends with an ACTION_VIEW intent for the package
 * installer.
 */
package com.ixvivik.qihua.background;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.update.MyDialogActivity;
import com.ixvivik.qihua.nativestub.QihuaServer;
import com.ixvivik.qihua.settings.SettingsTestCase;
import com.ixvivik.qihua.utils.Save;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A newer version that the server offers opens the update dialog, which downloads and installs the package. */
public class UpdateTest extends BackgroundCase {

    /** The phone: a storage card, Wi-Fi, and installs from this app allowed by the user. */
    @Before
    public void phone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) QIhuaAPP.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(QIhuaAPP.getInstance()).grantPermissions(Manifest.permission.REQUEST_INSTALL_PACKAGES);
        // The server offers version 3060, which the test's class takes as newer than the installed
        // one.
        QihuaServer.get().directory.version.number = "3060";
    }

    @Test
    public void aNewerVersionIsDownloadedAndInstalled() throws IOException {
        login();
        // The dialog was asked for during login, so open() only builds it from that request.
        MyDialogActivity dialog = open(MyDialogActivity.class);
        assertEquals("更新提示", text(dialog, R.id.tv_title));
        assertEquals("修复已知问题", text(dialog, R.id.tv_message));

        SettingsTestCase.tap(dialog, R.id.bt_ok);
        idleUntil(() -> "下载完成，请等待安装...".equals(ShadowToast.getTextOfLatestToast()));
        // The installer intent names no component, so it is matched by its action.
        Intent install = started("the installer", intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is handed over through the app's FileProvider rather than as a plain file
        // path.
        assertEquals("com.ixvivik.qihua.txl.fileprovider", install.getData().getAuthority());
        File apk = new File(Environment.getExternalStorageDirectory(), "qihua.apk");
        // The saved package must hold exactly the bytes that the file server serves for the
        // offered URL.
        assertArrayEquals(QihuaServer.get().files.get(QihuaServer.get().directory.version.url), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void withoutAStorageCardThePackageGoesToThePhoneAndIsInstalled() {
        login();
        MyDialogActivity dialog = open(MyDialogActivity.class);
        // The card is removed after the dialog opens but before the download starts, so the
        // download goes to the phone instead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        SettingsTestCase.tap(dialog, R.id.bt_ok);
        idleUntil(() -> "下载完成，请等待安装...".equals(ShadowToast.getTextOfLatestToast()));
        Intent install = started("the installer", intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
        assertEquals("com.ixvivik.qihua.txl.fileprovider", install.getData().getAuthority());
    }

    @Test
    public void aPackageTheServerDoesNotHaveIsNotInstalled() {
        // The URL is changed before login so that the version check offers a file the server does
        // not have.
        QihuaServer.get().directory.version.url = "http://localhost:18080/apk/missing.apk";
        login();
        MyDialogActivity dialog = open(MyDialogActivity.class);
        SettingsTestCase.tap(dialog, R.id.bt_ok);
        idleUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "qihua.apk").exists());
    }

    @Test
    public void aDownloadThatCannotReachTheServerSaysSo() {
        login();
        MyDialogActivity dialog = open(MyDialogActivity.class);
        // The file server is stopped after the dialog is up, so only the download fails to reach
        // it.
        QihuaServer.get().files.stop();
        SettingsTestCase.tap(dialog, R.id.bt_ok);
        idleUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void decliningAForcedUpdateEndsTheSession() {
        // A forced update is set before login, so the dialog's cancel ends the session.
        QihuaServer.get().directory.version.mustUpdate = 1;
        login();
        MyDialogActivity dialog = open(MyDialogActivity.class);
        SettingsTestCase.tap(dialog, R.id.bt_cancle);
        assertTrue(dialog.isFinishing());
        assertFalse(Save.isLogged(QIhuaAPP.getInstance()));
    }
}
