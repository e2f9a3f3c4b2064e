/*
 * Covers the favourites list and the company file cabinet. Favourites are seeded on the
 * OfficeServer stub, and the static flag QIhuaAPP.hasGetCollection decides whether
 * MyCollectActivity fetches them from the server or uses the copy already on the phone, so the
 * test clears it whenever a fetch is wanted. The cabinet test walks the folder tree with row
 * clicks and the title's back button, then downloads a file and checks where it was written, what
 * it holds, and the view intent that opens it.
 */
package com.ixvivik.qihua.office;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Companyfile;
import com.ixvivik.qihua.nativestub.OfficeServer;
import com.ixvivik.qihua.nativestub.QihuaServer;
import com.ixvivik.qihua.soft.collect.CollectDetailActivity;
import com.ixvivik.qihua.soft.collect.MyCollectActivity;
import com.ixvivik.qihua.soft.filecabinet.CompanyFileCabinet;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The favourites, opened and removed; the company file cabinet, browsed and a file downloaded. */
public class CollectionAndCabinetTest extends OfficeTestCase {

    private static String rowTitle(ListView list, int index, int id) {
        return rowText(list, index, id);
    }

    @Test
    public void aCollectedChatMessageShowsInMyFavouritesAndIsRemoved() {
        loginAs("13800000001", "123456");
        // Cleared so the first screen fetches the seeded favourites from the server.
        QIhuaAPP.hasGetCollection = false;
        OfficeServer.get().addCollection(2, "lina", "李娜", "", 300, "/files/plan.doc", "/files/plan.doc", "", 2048, 0);
        OfficeServer.get().addCollection(0, "lina", "李娜", "", 301, "", "下午三点开会", "", 0, 0);
        // Adding the same text message again returns 1, and the list still shows two favourites.
        assertEquals(1, OfficeServer.get().addCollection(0, "lina", "李娜", "", 301, "", "下午三点开会", "", 0, 0));

        MyCollectActivity favourites = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        final ListView list = (ListView) favourites.findViewById(R.id.collect_list);
        idleUntil(() -> rows(list) == 2);
        // The text message is row 0 and the file row 1, the reverse of the order they were added.
        assertEquals("下午三点开会", rowTitle(list, 0, R.id.subject));
        assertEquals("李娜", rowTitle(list, 0, R.id.user_name));
        assertEquals("plan.doc", rowTitle(list, 1, R.id.file_name));

        tapRow(list, 0);
        CollectDetailActivity detail = follow(favourites, CollectDetailActivity.class);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.collect_msg).getVisibility());
        assertEquals("下午三点开会", text(detail, R.id.collect_msg));

        View row = list.getAdapter().getView(0, null, list);
        // Calling the long-click listener directly with an adapter-built row reaches the delete
        // popup without a gesture.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        // The delete popup is read as the application's latest PopupWindow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.delete).performClick();
        idleUntil(() -> rows(list) == 1);
        assertEquals("plan.doc", rowTitle(list, 0, R.id.file_name));

        // Opened again, the list comes from the phone, and the server has forgotten the message too.
        MyCollectActivity again = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        // With the flag still set the second screen uses the phone's list, which already has one
        // row without any wait.
        assertEquals(1, rows((ListView) again.findViewById(R.id.collect_list)));
        QIhuaAPP.hasGetCollection = false;
        // With the flag cleared the list is fetched again and still holds one row, so the removal
        // reached the server.
        again = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        final ListView fetched = (ListView) again.findViewById(R.id.collect_list);
        idleUntil(() -> rows(fetched) == 1);
    }

    private static void tapListRow(ListView list, int index) {
        // Clicks the row view built by the adapter instead of the ListView item, so the click goes
        // to listeners set on the row.
        list.getAdapter().getView(index, null, list).performClick();
    }

    @Test
    public void theCabinetListsFoldersAndFilesAndDownloadsOne() throws Exception {
        loginAs("13800000001", "123456");
        CompanyFileCabinet cabinet = Robolectric.buildActivity(CompanyFileCabinet.class).setup().get();
        final ListView list = (ListView) cabinet.findViewById(R.id.my_cabinet_list);
        // The root lists its two folders before its one file.
        idleUntil(() -> rows(list) == 3);
        assertEquals("规章制度", rowTitle(list, 0, R.id.file_name));
        assertEquals("表格模板", rowTitle(list, 1, R.id.file_name));
        assertEquals("公司简介.doc", rowTitle(list, 2, R.id.file_name));
        assertEquals("张伟", rowTitle(list, 2, R.id.file_user));

        // Opening a folder replaces the list in place and sets the title to the folder's name.
        tapListRow(list, 0);
        assertEquals("规章制度", text(cabinet, R.id.title_layout_title));
        assertEquals(2, rows(list));
        assertEquals("人事制度", rowTitle(list, 0, R.id.file_name));
        assertEquals("考勤管理办法.doc", rowTitle(list, 1, R.id.file_name));
        tapListRow(list, 0);
        assertEquals("人事制度", text(cabinet, R.id.title_layout_title));
        assertEquals("员工手册.txt", rowTitle(list, 0, R.id.file_name));
        // The title's back button goes up one level, not to the root.
        tap(cabinet, R.id.title_layout_leftRel);
        assertEquals("规章制度", text(cabinet, R.id.title_layout_title));
        assertEquals(2, rows(list));

        // The cabinet keeps its downloads under the storage card that the app's process first saw
        // (Constent); in this test JVM that is the card of the first test, so the phone's card is that one.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(Constent.ExternalStorageRootPath));
        // On a mobile network the download is asked for first.
        tapListRow(list, 1);
        assertEquals("您正在使用非wifi网络,继续下载吗?", alertText());
        confirmAlert();
        // The file comes from the file server, and opens.
        String path = Utility.CreatSdcard() + "/规章制度/考勤管理办法.doc";
        // The download is complete once the file record's localpath is set, so that is what the
        // test waits for.
        idleUntil(() -> path.equals(db().getCompanyfileByClass(1).get(0).localpath));
        assertEquals("考勤管理办法：每日九点前到岗。", new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
        // After the download the app starts a view intent with the .doc MIME type.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/msword", open.getType());
        Companyfile file = db().getCompanyfileByClass(1).get(0);
        // filepath keeps the server's path, apart from the local one.
        assertEquals("/cabinet/kaoqin.doc", file.filepath);

        // Back at the root the list reloads its three rows, and a further back finishes the
        // screen.
        tap(cabinet, R.id.title_layout_leftRel);
        assertEquals("文件柜", text(cabinet, R.id.title_layout_title));
        idleUntil(() -> rows(list) == 3);
        tap(cabinet, R.id.title_layout_leftRel);
        assertEquals(true, cabinet.isFinishing());
    }
}
