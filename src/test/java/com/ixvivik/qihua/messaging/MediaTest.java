/*
 * Tests sending and receiving media in a one-to-one chat through the real screens. On the sending
 * side it covers album pictures, a file from storage, a document from the app's document list,
 * recorded video and held-to-record voice; on the receiving side, a file, a voice clip and a
 * picture. Pictures is registered under the media store authority and answers queries with the
 * paths a test puts in its static array. Helpers write pictures and files to external storage,
 * read bytes back and press a view with raw touch events. Sends are checked through sent(), and
 * received content is compared byte for byte with the server's copy.
 */
package com.ixvivik.qihua.messaging;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.ffmpeg.FFmpegRecorderActivity;
import com.ixvivik.qihua.components.filechoose.FileChooserManageActivity;
import com.ixvivik.qihua.components.filechoose.FileDocomentFragment;
import com.ixvivik.qihua.components.filechoose.FileListActivity;
import com.ixvivik.qihua.db.DBContactHelper;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.components.imageselector.ImageSelectorActivity;
import com.ixvivik.qihua.components.photo.ImageChooserActivity;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.fragmentTab.MessageListPersonFragment;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;
import com.ixvivik.qihua.message.chat.ChatMessageGalleryActivity;
import com.ixvivik.qihua.nativestub.ChatServer;
import com.ixvivik.qihua.nativestub.QihuaServer;
import com.ixvivik.qihua.utils.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.ipaulpro.afilechooser.FileChooserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import uk.co.senab.photoview.PhotoView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pictures, files and video sent in a chat (file chooser, album), a received file downloaded and opened. */
public class MediaTest extends MessagingTestCase {

    /** The phone's media store, holding the pictures of the test. */
    public static class Pictures extends ContentProvider {
        /**
         * Static and shared by every provider instance, so a test must assign it before
         * registering the provider; while it is empty, every query returns a cursor with no rows.
         */
        static String[] paths = new String[0];

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns one DATA column with a row per path in array order, whatever the
            // uri, projection, selection or sort order; the write operations change nothing and
            // report zero rows or no uri.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static File picture(File dir, String name) throws IOException {
        // Creates the folder before the file is opened; if opening or compressing fails, the
        // IOException goes to the test and the stream is not closed.
        dir.mkdirs();
        File file = new File(dir, name);
        OutputStream out = new FileOutputStream(file);
        // Each picture is a blank 64 by 48 ARGB bitmap written as JPEG at quality 90, enough for
        // the album to list it and count it.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    private static File file(String name, byte[] content) throws IOException {
        // Files are written at the root of external storage, replacing any file of the same name.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        OutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
        return file;
    }

    private static List<String[]> sent(int msgtype) {
        // The type is bound to the placeholder as a string; each row holds sendfail, localpath and
        // content in that order, read below as [0], [1] and [2].
        return rows("select sendfail, localpath, content from qihua_chat where fromuser = 'zhangwei' and msgtype = ?", "" + msgtype);
    }

    @Test
    public void picturesFromTheAlbumAreSentAndShownInChatAndList() throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        Pictures.paths = new String[]{picture(camera, "a.jpg").getPath(), picture(camera, "b.jpg").getPath()};
        // The provider is registered after the paths are set and before login, so the album
        // queries see both pictures.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        InformationActivity main = loginAs("13800000001", "123456");
        ChatMessageAcivity chat = chatFromList(main, "lina", "照片发我一下");

        chat.findViewById(R.id.btnPhoto).performClick();
        // Picks the first entry of the popup that the photo button opens.
        pickFromPopup(0);
        ImageSelectorActivity selector = follow(chat, ImageSelectorActivity.class);
        ImageChooserActivity album = follow(selector, ImageChooserActivity.class);
        final GridView grid = (GridView) album.findViewById(R.id.child_grid);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        album.findViewById(R.id.tv_directory_name).performClick();
        ListView folders = (ListView) album.findViewById(R.id.lv_directory);
        assertEquals(2, folders.getAdapter().getCount());
        // The folder list has two entries, and the one at index 1 is Camera with a count of two;
        // it is selected before the two pictures are tapped.
        assertEquals("Camera", text(folders.getAdapter().getView(1, null, folders), R.id.group_title));
        assertEquals("2张", text(folders.getAdapter().getView(1, null, folders), R.id.group_count));
        folders.performItemClick(null, 1, 1);
        settle();
        grid.getAdapter().getView(0, null, grid).performClick();
        grid.getAdapter().getView(1, null, grid).performClick();
        album.findViewById(R.id.txtPlus).performClick();
        // Results are passed back one screen at a time, album to selector and then selector to
        // chat, the reverse of the order they opened.
        returnResult(album, selector);
        returnResult(selector, chat);

        // Both picture rows must exist and both must have sendfail "0" before the send counts as
        // complete.
        waitFor(() -> sent(6).size() == 2 && "0".equals(sent(6).get(0)[0]) && "0".equals(sent(6).get(1)[0]));
        waitForToast("发送图片成功");
        // The server's file stored under the row's content key must equal the bytes at the row's
        // local path.
        assertArrayEquals(QihuaServer.get().files.get(sent(6).get(0)[2]), read(new File(sent(6).get(0)[1])));
        final ListView bubbles = (ListView) chat.findViewById(R.id.listview);
        // Three bubbles are the pushed opening message and the two pictures; tapping bubble 2
        // opens the gallery with both pictures and selectedIndex 1.
        assertEquals(3, adapter(bubbles).getCount());
        row(bubbles, 2).findViewById(R.id.layoutRightContent).performClick();
        Intent gallery = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatMessageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(2, ((List<?>) gallery.getSerializableExtra("imgPathList")).size());
        assertEquals(1, gallery.getIntExtra("selectedIndex", -1));

        chat.findViewById(R.id.back).performClick();
        comeBackTo(main);
        MessageListPersonFragment page = openTab(main, R.id.tab_message, MessageListPersonFragment.class);
        final ListView list = (ListView) page.getView().findViewById(R.id.listview);
        // The conversation's list preview for a picture is the text "[图片]".
        waitFor(() -> "[图片]".equals(text(row(list, 0), R.id.txtContent)));
    }

    @Test
    public void fileFromStorageAndRecordedVideoAreSent() throws Exception {
        File report = file("周报.txt", "本周完成三项".getBytes("UTF-8"));
        InformationActivity main = loginAs("13800000001", "123456");
        ChatMessageAcivity chat = chatFromList(main, "lina", "周报呢");

        chat.findViewById(R.id.BtnOpenFilefoler_0).performClick();
        FileChooserManageActivity manage = follow(chat, FileChooserManageActivity.class);
        manage.findViewById(R.id.view_sdcard).performClick();
        FileChooserActivity browser = follow(manage, FileChooserActivity.class);
        ListView files = first(browser.findViewById(android.R.id.content), ListView.class);
        // Each adapter item is compared with the file name through equals, and only the matching
        // entry is clicked; if no entry matches, nothing is clicked.
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if ("周报.txt".equals(files.getAdapter().getItem(i))) {
                files.performItemClick(null, i, i);
            }
        }
        returnResult(browser, manage);
        returnResult(manage, chat);
        waitFor(() -> sent(5).size() == 1 && "0".equals(sent(5).get(0)[0]));
        waitForToast("发送文件成功");
        // The stored local path is the original file's path.
        assertEquals(report.getPath(), sent(5).get(0)[1]);

        chat.findViewById(R.id.BtnVideo).performClick();
        FFmpegRecorderActivity recorder = follow(chat, FFmpegRecorderActivity.class);
        // The record button is clicked twice before the result is returned; the stored path must
        // then name a file that exists.
        recorder.findViewById(R.id.recorder_button).performClick();
        recorder.findViewById(R.id.recorder_button).performClick();
        returnResult(recorder, chat);
        waitFor(() -> sent(8).size() == 1 && "0".equals(sent(8).get(0)[0]));
        waitForToast("发送视频文件成功");
        assertTrue(new File(sent(8).get(0)[1]).isFile());
    }

    @Test
    public void receivedFileIsDownloadedAndOpened() throws Exception {
        InformationActivity main = loginAs("13800000001", "123456");
        ChatMessageAcivity chat = chatFromList(main, "lina", "合同发你了");
        byte[] content = "合同全文".getBytes("UTF-8");
        server().pushFile("lina", 5, "合同.txt", content);
        final ListView bubbles = (ListView) chat.findViewById(R.id.listview);
        waitFor(() -> adapter(bubbles).getCount() == 2);
        // A received file starts as not downloaded; tapping it and confirming the alert downloads
        // it and starts a view intent.
        assertEquals("未下载", text(row(bubbles, 1), R.id.tv_filestatus_left));

        row(bubbles, 1).findViewById(R.id.layoutLeftContent).performClick();
        answerAlert(true);
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        File saved = new File(rows("select localpath from qihua_chat where filepath = '合同.txt'").get(0)[0]);
        assertArrayEquals(content, read(saved));
        // The opened uri must be built by FileProvider for the saved file under this authority,
        // and the bubble status then reads downloaded.
        assertEquals(FileProvider.getUriForFile(chat, "com.ixvivik.qihua.txl.fileprovider", saved), open.getData());
        assertEquals("已下载", text(row(bubbles, 1), R.id.tv_filestatus_left));
    }

    @Test
    public void receivedVoiceShowsItsLengthAndPlaysFromTheFileServer() throws Exception {
        List<MediaPlayer> players = new CopyOnWriteArrayList<MediaPlayer>();
        // The create listener records every MediaPlayer made, so the wait can check the latest
        // one; a CopyOnWriteArrayList lets the wait read the list while the listener adds to it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        InformationActivity main = loginAs("13800000001", "123456");
        ChatMessageAcivity chat = chatFromList(main, "lina", "听一下");
        byte[] clip = voiceClip(3);
        server().pushFile("lina", ChatServer.VOICE, "v.mp3", clip);
        final ListView bubbles = (ListView) chat.findViewById(R.id.listview);
        waitFor(() -> adapter(bubbles).getCount() == 2);
        // The clip is built with 3, and the bubble shows its length as 3".
        assertEquals("3\"", text(row(bubbles, 1), R.id.Lefttime));

        row(bubbles, 1).findViewById(R.id.layoutLeftContent).performClick();
        waitFor(() -> !players.isEmpty() && players.get(players.size() - 1).isPlaying());
        assertNotEquals("文件加载失败", toast());
        // The tag on the progress view holds the url, which is used to look up the cached copy in
        // the image loader's disk cache and compare it with the clip.
        String url = (String) row(bubbles, 1).findViewById(R.id.proLeft).getTag();
        assertArrayEquals(clip, read(DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache())));
    }

    /** Saving hands the picture to the phone's media store, which decodes it as a device does. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void receivedPictureShowsInTheGalleryIsSavedAndItsOriginalFetched() throws Exception {
        InformationActivity main = loginAs("13800000001", "123456");
        ChatMessageAcivity chat = chatFromList(main, "lina", "现场照片");
        BufferedImage photo = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream original = new ByteArrayOutputStream();
        // A 600 by 400 RGB image is written as BMP; its byte size later sets the label of the
        // view-original button.
        ImageIO.write(photo, "bmp", original);
        server().pushFile("lina", ChatServer.PHOTO, "现场.bmp", original.toByteArray());
        final ListView bubbles = (ListView) chat.findViewById(R.id.listview);
        waitFor(() -> adapter(bubbles).getCount() == 2);

        row(bubbles, 1).findViewById(R.id.layoutLeftContent).performClick();
        ChatMessageGalleryActivity gallery = follow(chat, ChatMessageGalleryActivity.class);
        // One received picture gives the counter text "1/1".
        assertEquals("1/1", text(gallery.getWindow().getDecorView(), R.id.tv_chat_message_gallery));
        PhotoView shown = first(gallery.findViewById(R.id.viewpager_chat_messsage_gallery), PhotoView.class);
        waitFor(() -> shown.getDrawable() != null);

        gallery.findViewById(R.id.save_to_gallery).performClick();
        waitFor(() -> "已保存到相册".equals(toast()));
        // The first file in the gallery folder is compared with the server file for the stored
        // content key, so what is saved is that server file, not the original BMP.
        File saved = new File(Environment.getExternalStorageDirectory(), "qihua/gallery/云信通").listFiles()[0];
        assertArrayEquals(QihuaServer.get().files.get(rows("select content from qihua_chat where msgtype = 6").get(0)[0]), read(saved));

        Button look = (Button) gallery.findViewById(R.id.btn_look);
        // The button label shows the original's size formatted by Utility.formatThemeSize.
        assertEquals("查看原图(" + Utility.formatThemeSize((long) original.size()) + ")", look.getText().toString());
        look.performClick();
        // Once the original is fetched the button is hidden, and the row's local path then holds
        // the original bytes.
        waitFor(() -> look.getVisibility() == View.GONE);
        String localpath = rows("select localpath from qihua_chat where msgtype = 6").get(0)[0];
        assertArrayEquals(original.toByteArray(), read(new File(localpath)));
    }

    static byte[] read(File file) throws IOException {
        return java.nio.file.Files.readAllBytes(file.toPath());
    }

    private static void press(View button, int action) {
        // The event has down time and event time 0, sits at (10, 10) and has no meta state; settle
        // runs after each press so the app reacts before the next one.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
        settle();
    }

    @Test
    public void voiceHeldTwoSecondsIsSentButATapIsTooShort() throws Exception {
        InformationActivity main = loginAs("13800000001", "123456");
        ChatMessageAcivity chat = chatFromList(main, "lina", "语音说吧");
        chat.findViewById(R.id.voice).performClick();
        View hold = chat.findViewById(R.id.chat_bottom_Play);
        assertEquals(View.VISIBLE, hold.getVisibility());

        press(hold, MotionEvent.ACTION_DOWN);
        press(hold, MotionEvent.ACTION_UP);
        // A press released straight away is refused with a too-short toast.
        waitForToast("录音时间太短");

        // The second recording begins only after 1100 ms of real time have passed since the short
        // one.
        Thread.sleep(1100);
        press(hold, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_press_on).getVisibility());
        // The main looper is advanced 2500 ms while the button is held, and the stored duration
        // then reads "2".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        press(hold, MotionEvent.ACTION_UP);
        waitFor(() -> sent(7).size() == 1 && "0".equals(sent(7).get(0)[0]));
        waitForToast("发送音频文件成功");
        assertEquals("2", rows("select duration from qihua_chat where msgtype = 7").get(0)[0]);
        assertTrue(new File(sent(7).get(0)[1]).length() > 0);
    }

    @Test
    public void documentFromTheDocumentListIsSent() throws Exception {
        File plan = file("方案.doc", "方案正文".getBytes("UTF-8"));
        Document document = new Document();
        document.fileName = plan.getName();
        document.filePath = plan.getPath();
        document.fileType = "doc";
        document.fileSize = plan.length();
        document.lastmodified = plan.lastModified();
        // The document row is inserted before login, so the document list can show it.
        new DBContactHelper(RuntimeEnvironment.getApplication()).insertFilesDatas(Arrays.asList(document));
        InformationActivity main = loginAs("13800000001", "123456");
        ChatMessageAcivity chat = chatFromList(main, "lina", "方案发我");

        chat.findViewById(R.id.BtnOpenFilefoler_0).performClick();
        FileChooserManageActivity manage = follow(chat, FileChooserManageActivity.class);
        manage.findViewById(R.id.view_doc).performClick();
        FileListActivity documents = follow(manage, FileListActivity.class);
        settle();
        ListView list = null;
        // Picks the document fragment whose "type" argument is 1; if none matches, list stays null
        // and the next line throws NullPointerException.
        for (Fragment page : documents.getSupportFragmentManager().getFragments()) {
            if (page instanceof FileDocomentFragment && page.getArguments().getInt("type") == 1) {
                list = (ListView) page.getView().findViewById(R.id.lv_listview);
            }
        }
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("方案.doc", text(list.getAdapter().getView(0, null, list), R.id.tv_file_name));
        list.performItemClick(null, 0, 0);
        // Clicking the document sets result code 10010 on the list screen before the results are
        // passed back through the file manager to the chat.
        assertEquals(10010, shadowOf(documents).getResultCode());
        returnResult(documents, manage);
        returnResult(manage, chat);
        waitFor(() -> sent(5).size() == 1 && "0".equals(sent(5).get(0)[0]));
        assertEquals(plan.getPath(), sent(5).get(0)[1]);
        waitForToast("发送文件成功");
    }
}
