/*
 * Forwards a chat message to another account. sendMsg asks for confirmation in a dialog; on
 * confirm it picks a send path by msgtype and calls the native QihuaJni methods. Text goes
 * straight through SendMsgIM. Files and videos are sent with SendMsgFile from localpath or,
 * failing that, from the download folder under external storage. Images and sounds are sent from
 * localpath or, failing that, from a copy of the ImageLoader disk-cache entry. That copy is
 * written into the download folder on a background thread before sending. When no source file is
 * found, a toast is shown instead.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.tools.UIAlertView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 转发 即时通讯消息
 * 
 */
public class ForwardMsgHelper {
    /**
     * Used both for the dialogs and for the toasts.
     */
    private Context context;
    // C++ 接口
    public QihuaJni mQihuaJni;
    private FileUtils fileUtils;

    public ForwardMsgHelper(Context context, QihuaJni qihuaJni) {
        super();
        this.context = context;
        mQihuaJni = qihuaJni;
        fileUtils = new FileUtils();
    }

    public void sendMsg(final String account, final Message msg, String chatPerson, final ForwardMsgCallback callback) {
        // 当前账号是自己，不能发给自己
        if (QIhuaAPP.getUserInfor(QIhuaAPP.getInstance()).Account.equals(account)) {
            new UIAlertView().show("提示",
                    "不能转发消息给自己",
                    "",
                    "确定",
                    null, context);
            return;
        }
        // chatPerson must be non-null. Names of 6 or more characters keep their first 6 plus
        // "···", so "abcdefgh" becomes "abcdef···"; an exactly 6-character name also gets the
        // ellipsis.
        if (chatPerson.length() >= 6)
            chatPerson = chatPerson.substring(0, 6) + "···";
        new UIAlertView().show("发送到  " + chatPerson,
                getMsgContent(msg), "取消",
                "发送",
                new UIAlertView.AlertCallBack() {
                    @Override
                    public void onCallBack(boolean isConfirm) {
                        // Nothing is sent unless the user confirms. The callback then fires for
                        // any msgtype, including types with no send path. It also fires when a
                        // file send shows a not-found toast, or while a cache copy is still
                        // running.
                        if (isConfirm) {
                            if (msg.msgtype == 0) {
                                mQihuaJni.SendMsgIM("" + account,
                                        msg.content, 0, "");
                                Toast.makeText(context, "已发送", Toast.LENGTH_LONG).show();
                            } else if (msg.msgtype == 5
                                    || msg.msgtype == 8) {

                                // Types 5 and 8 share the file path; the constant 1 is passed as
                                // tagImage.
                                sendFileVideoMsg(account, msg,1);
                            } else if (msg.msgtype == 6) {
                                sendImageMsg(account, msg,1);
                            } else if (msg.msgtype == 7) {
                                sendSoundMsg(account, msg,1);
                            }
                            if (callback != null)
                                callback.callback(account, msg);
                        }
                    }
                }, context);
    }

    private String getMsgContent(Message msg) {
        // Text shorter than 17 characters is shown whole; anything longer keeps its first 17 plus
        // "···", e.g. 20 characters become 17 plus the ellipsis.
        if (msg.msgtype == 0) {
            if (msg.content.length() < 17)
                return msg.content;
            return msg.content.substring(0, 17) + "···";
        } else if (msg.msgtype == 5) {
            return "[文件]";
        } else if (msg.msgtype == 6) {
            return "[图片]";
        } else if (msg.msgtype == 7) {
            return "[音频]";
        } else if (msg.msgtype == 8) {
            return "[视频]";
        }
        // Unknown types get an empty dialog body.
        return "";
    }

    /**
     * 发送文件,视频
     */
    private void sendFileVideoMsg(final String account, final Message msg,int tagImage) {
        // Looks in the download folder for a file named after the last URL segment of
        // msg.filepath.
        String filePath = fileUtils.Path() + "/qihua/downloder/"
                + fileUtils.UrlFileName(msg.filepath);
        // A sender-side local copy takes priority over a downloaded one.
        if (fileUtils.isFilePathExist(msg.localpath)) {
            mQihuaJni.SendMsgFile(account,
                    msg.localpath, msg.msgtype, "",
                    0, 1, tagImage);
        } else if (fileUtils.isFilePathExist(filePath)) {
            mQihuaJni.SendMsgFile(account,
                    filePath, msg.msgtype, "",
                    0, 1, tagImage);
        } else {
            Toast.makeText(context, "文件不存在", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 发送图片
     */
    private void sendImageMsg(final String account, final Message msg,final int tagImage) {
        String download_address = "http://" + mQihuaJni.GetFileServer(msg.content+"")
                + msg.content;
        final File file = DiskCacheUtils.findInCache(download_address,
                ImageLoader.getInstance().getDiskCache());
        if (fileUtils.isFilePathExist(msg.localpath)) {
            mQihuaJni.SendMsgFile(account,
                    msg.localpath, msg.msgtype, "",
                    0, 1, tagImage);
        } else {
            // The temp name is built from msg.filepath. isInDownloadDir rejects it when its
            // canonical path falls outside the download folder, e.g. when filepath contains "../".
            final String tempPath = fileUtils.Path() + "/qihua/downloder/temp-"
                    + msg.filepath;
            // 未发送过，从缓存获取
            if (file != null && file.exists() && isInDownloadDir(tempPath)) {
                // The copy and send run off the calling thread; a failure there shows no toast.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        copyFile(file, tempPath);
                        // copyFile deletes partial output on error, so an existing file here means
                        // the copy finished or an earlier copy is being reused.
                        if (!new File(tempPath).exists()) return;
                        mQihuaJni.SendMsgFile(account,
                                tempPath,
                                msg.msgtype, "",
                                0, 1, tagImage);
                    }
                }).start();
            } else {
                Toast.makeText(context, "文件不存在", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * 发送声音
     */
    private void sendSoundMsg(final String account, final Message msg,final int tagImage) {
        String download_address = "http://" + mQihuaJni.GetFileServer(msg.content+"")
                + msg.content;
        final File file = DiskCacheUtils.findInCache(download_address,
                ImageLoader.getInstance().getDiskCache());
        if (fileUtils.isFilePathExist(msg.localpath)) {
            mQihuaJni.SendMsgFile(account,
                    msg.localpath, msg.msgtype, "",
                    Integer.valueOf(msg.duration), 1, tagImage);
        } else {
            final String tempPath = fileUtils.Path() + "/qihua/downloder/temp-"
                    + msg.filepath;
            // 未发送过，从缓存获取
            if (file != null && file.exists() && isInDownloadDir(tempPath)) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        copyFile(file, tempPath);
                        if (!new File(tempPath).exists()) return;
                        mQihuaJni.SendMsgFile(account,
                                tempPath,
                                msg.msgtype, "",
                                Integer.valueOf(msg.duration), 1, tagImage);
                    }
                }).start();

            } else {
                Toast.makeText(context, "文件不存在", Toast.LENGTH_LONG).show();
            }
        }
    }

    private boolean isInDownloadDir(String path) {
        try {
            // Canonical paths resolve ".." and symlinks. Requiring base plus a separator stops a
            // sibling such as ".../downloder2" from matching ".../downloder".
            String base = new File(fileUtils.Path() + "/qihua/downloder").getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // If either path cannot be canonicalised, it is treated as outside the folder.
            return false;
        }
    }

    private void copyFile(File sourceFile, String targetFile) {
        File file = new File(targetFile);
        // 如果需要更新临时文件，将下一句话注释掉即可
        if (file.exists()) {
            return;
        }
        InputStream input = null;
        FileOutputStream output = null;
        try {
            // 新建文件输入流
            if (sourceFile.exists()) {
                input = new FileInputStream(sourceFile);

                // 新建文件输出流
                output = new FileOutputStream(targetFile);

                // 缓冲数组
                byte[] b = new byte[1444];
                int len;
                int temp = 0;
                while ((len = input.read(b)) != -1) {
                    // The running byte total is printed after each 1444-byte chunk.
                    temp += len;
                    // 测试打印
                    System.out.println(temp);

                    output.write(b, 0, len);
                }

                // 关闭流
                input.close();
                output.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The output is closed before deletion so the partial target can be removed.
            IoUtils.closeSilently(output);
            file.delete();
        } finally {
            // closeSilently closes the streams again without throwing; on success they were
            // already closed above.
            IoUtils.closeSilently(input);
            IoUtils.closeSilently(output);
        }
    }

    /**
     * Lets the caller learn which account and message were forwarded after the user confirmed.
     */
    public interface ForwardMsgCallback {
        public void callback(String account, Message msg);
    }
}
