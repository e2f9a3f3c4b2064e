/*
 * Binds a list of saved (collected) items to rows of one shared layout for a ListView, with one
 * row per CollectInfo. Each row shows a header with the sender's avatar, name and time, then one
 * content section picked by the item's numeric type: text, image, file, audio, video, or a subject
 * for notices and news. getView reuses or inflates the row and caches its child views in a
 * ViewHolder. configContent then hides every section and shows only the one that fits the type.
 * The DBSevice resolves the sender and the source group, and QihuaJni supplies group names and
 * file-server addresses.
 */
package com.ixvivik.qihua.soft.collect;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.CollectInfo;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.io.File;
import java.util.List;

public class CollectAdapter extends BaseAdapter {
    private Context context;
    private List<CollectInfo> list;
    /**
     * Local database used on every bind to look up the sender's profile and, by relation account,
     * the chat group an item came from.
     */
    private DBSevice dbSevice;
    private QihuaJni qihuaJni;
    /**
     * Labels indexed by CollectInfo.type, so type 7 reads the eighth entry; getView only reads
     * entries 5 to 8.
     */
    private String[] types = {"消息", "图片", "文件", "音频", "视频", "通知", "公告", "新闻", "会议纪要"};

    public CollectAdapter(Context context, List<CollectInfo> list, DBSevice dbSevice, QihuaJni qihuaJni) {
        this.context = context;
        this.list = list;
        this.dbSevice = dbSevice;
        this.qihuaJni = qihuaJni;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable if the list is reordered or items
        // are removed.
        return i;
    }

    /**
     * Returns a row for position i, rebinding every header field each time because convertView may
     * still hold another item's data.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A fresh row is inflated and its children are looked up once and stored in the tag;
        // recycled rows skip the findViewById calls.
        if(view == null){
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_collect,null);
            holder.typeParent = (RelativeLayout) view.findViewById(R.id.type_parent);
            holder.typeIcon = (ImageView) view.findViewById(R.id.type_icon);
            holder.type = (TextView) view.findViewById(R.id.type);
            holder.userIcon = (ImageView) view.findViewById(R.id.user_icon);
            holder.username = (TextView) view.findViewById(R.id.user_name);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.subject = (TextView) view.findViewById(R.id.subject);
            holder.imageInfo = (ImageView) view.findViewById(R.id.image_info);
            holder.newsInfo = (LinearLayout) view.findViewById(R.id.news_info);
            holder.newsPic = (ImageView) view.findViewById(R.id.news_pic);
            holder.newsSubject = (TextView) view.findViewById(R.id.news_subject);
            holder.audioInfo = (RelativeLayout) view.findViewById(R.id.audio_info);
            holder.audioDuration = (TextView) view.findViewById(R.id.audio_duration);
            holder.fileInfo = (RelativeLayout) view.findViewById(R.id.file_info);
            holder.fileIcon = (ImageView) view.findViewById(R.id.file_icon);
            holder.fileName = (TextView) view.findViewById(R.id.file_name);
            holder.fileType = (TextView) view.findViewById(R.id.file_type);
            holder.videoInfo = (RelativeLayout) view.findViewById(R.id.video_info);
            holder.videoSize = (TextView) view.findViewById(R.id.video_size);
            holder.contentFrom = (TextView) view.findViewById(R.id.content_from);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        CollectInfo collectInfo = list.get(i);
        // Only notices, announcements, news and meeting minutes (types 5 to 8) get the type
        // banner; chat-derived types 0 to 4 hide it.
        boolean notice = collectInfo.type == 5 || collectInfo.type == 6 || collectInfo.type == 7 || collectInfo.type == 8;
        if(notice){
            holder.typeParent.setVisibility(View.VISIBLE);
            holder.type.setText(types[collectInfo.type]);
        }else{
            holder.typeParent.setVisibility(View.GONE);
        }
        // The stored peer name takes priority, and the profile name is used only when it is empty
        // and the sender exists in the database; otherwise the stored value is shown as it is.
        String name = collectInfo.peername;
        UserInfor userInfor = dbSevice.getUserInfor(collectInfo.peeruser);
        if (userInfor != null) {
            Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(userInfor.user_icon) + userInfor.user_icon)
                    .placeholder(R.drawable.moren_icon)
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(holder.userIcon);
            if(TextUtils.isEmpty(name)){
                name = userInfor.Name;
            }
        } else {
            // Cancels any Glide load still pending for this recycled ImageView so a previous row's
            // avatar cannot arrive late and replace the default icon.
            Glide.clear(holder.userIcon);
            holder.userIcon.setImageResource(R.drawable.moren_icon);
        }
        holder.username.setText(name);
        holder.time.setText(StringUtils.getNewsData(collectInfo.createtime));
        // Runs after the header so the content section reflects this item's type.
        configContent(collectInfo, holder);
        return view;
    }
    /**
     * Chooses which content section of the row is visible and fills it; the group-source line is
     * filled whenever a group is found but shown only for types 0 to 4.
     */
    private void configContent(final CollectInfo collectInfo, ViewHolder holder) {
        // Every section starts hidden because recycled rows keep the visibility left by the last
        // item bound to them.
        holder.subject.setVisibility(View.GONE);
        holder.imageInfo.setVisibility(View.GONE);
        holder.newsInfo.setVisibility(View.GONE);
        holder.audioInfo.setVisibility(View.GONE);
        holder.fileInfo.setVisibility(View.GONE);
        holder.videoInfo.setVisibility(View.GONE);
        holder.contentFrom.setVisibility(View.GONE);

        ChatGroup chatGroup = null;
        if(collectInfo != null && collectInfo.relationacc != null){
            // A non-null chatGroup here is the signal used below to reveal the "multi-person chat"
            // source line.
            chatGroup = dbSevice.GetChatGroupAccont(collectInfo.relationacc);
            if(chatGroup != null){
                if(chatGroup.Groupname != null &&
                        !chatGroup.Groupname.equals("")){
                    holder.contentFrom.setText("多人聊天: "+chatGroup.Groupname);
                }else{
                    // When the stored group name is empty, the name comes from the native layer
                    // and is cut to 14 characters plus "...", so a 20-character name shows its
                    // first 14 characters followed by the ellipsis.
                    String GroupName = qihuaJni.GetGroupName(chatGroup.GroupAccount);
                    holder.contentFrom.setText("多人聊天: "+(GroupName.length() > 14 ? GroupName.substring(0,14) + "...":GroupName));
                }
            }
        }
        // There is no default branch, so any other type leaves all content sections hidden and
        // shows only the header.
        switch (collectInfo.type){
            //消息
            case 0:
                holder.subject.setVisibility(View.VISIBLE);
                if(chatGroup != null ){
                    holder.contentFrom.setVisibility(View.VISIBLE);
                }
                holder.subject.setText(collectInfo.content);
                break;
            //图片
            case 1:
                holder.imageInfo.setVisibility(View.VISIBLE);
                if(chatGroup != null){
                    holder.contentFrom.setVisibility(View.VISIBLE);
                }
                Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(collectInfo.content)+collectInfo.content)
                        .placeholder(R.drawable.moren_icon).into(holder.imageInfo);
                break;
            //文件
            case 2:
                holder.fileInfo.setVisibility(View.VISIBLE);
                if(chatGroup != null){
                    holder.contentFrom.setVisibility(View.VISIBLE);
                }
                // The display name is taken from the subject URL, and the extension is everything
                // after the last dot: "report.pdf" has its dot at index 6, giving "pdf", while a
                // name with no dot gives an empty type label.
                String name = FileUtils.UrlFileName(collectInfo.subject);
                String type = "";
                int index = name.lastIndexOf(".");
                if(index != -1 && index <name.length()){
                    type = name.substring(index+1);
                }
                holder.fileName.setText(name);
                holder.fileType.setText(type);
                break;
            //音频
            case 3:
                holder.audioInfo.setVisibility(View.VISIBLE);
                if(chatGroup != null){
                    holder.contentFrom.setVisibility(View.VISIBLE);
                }
                // Duration is shown followed by a double-quote mark, so 12 renders as 12".
                holder.audioDuration.setText(collectInfo.duration + "\"");
                break;
            //视频
            case 4:
                holder.videoInfo.setVisibility(View.VISIBLE);
                if(chatGroup != null){
                    holder.contentFrom.setVisibility(View.VISIBLE);
                }
                String videoSize = "";
                // A null file size leaves the label empty instead of stale text from a recycled
                // row.
                if(collectInfo.filesize != null){
                    videoSize = Utility.formatThemeSize(collectInfo.filesize);
                }
                holder.videoSize.setText(videoSize);
                break;
            //通知
            case 5:
                holder.subject.setVisibility(View.VISIBLE);
                holder.subject.setText(collectInfo.subject);
                break;
            //公告
            case 6:
                holder.subject.setVisibility(View.VISIBLE);
                holder.subject.setText(collectInfo.subject);
                break;
            //新闻
            case 7:
                holder.newsInfo.setVisibility(View.VISIBLE);
                // The news picture path is prefixed with its server address, and a rounded default
                // image shows while it loads.
                Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(collectInfo.picturefile) + collectInfo.picturefile)
                        .placeholder(R.drawable.pic_default_round).into(holder.newsPic);
                holder.newsSubject.setText(collectInfo.subject);
                break;
            //会议纪要
            case 8:
                holder.subject.setVisibility(View.VISIBLE);
                holder.subject.setText(collectInfo.subject);
                break;
        }
    }
    /**
     * Builds an http address from the file server that the native layer returns for fileName; the
     * caller still has to append the file name itself.
     */
    public String getSeverUrl(String fileName) {
        return "http://"+qihuaJni.GetFileServer(""+fileName);
    }
    /**
     * Shows a thumbnail only when the video already exists on local storage under its URL file
     * name; if it does not, the ImageView is left unchanged.
     */
    private void setVideoImage(CollectInfo collectInfo,ImageView imageView){
        String path = Utility.CreatSdcard() +"/"+ FileUtils.UrlFileName(collectInfo.content);
        File file = new File(path);
        if(file.exists()){
            // Thumbnails are cached by full path, so a cache hit skips the costly decode of the
            // video frame.
            Bitmap bitmap = LruCacheUtil.getInstance().getBitmapFromCache(path);
            if(bitmap == null){
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                media.setDataSource(path);
                // Takes a default frame from the video and scales it to a 100 dp square, converted
                // to pixels for the current screen.
                bitmap = ThumbnailUtils.extractThumbnail(media.getFrameAtTime(),
                        Utility.dip2px(QIhuaAPP.getInstance(),100),
                        Utility.dip2px(QIhuaAPP.getInstance(),100));
                try {
                    // The retriever is released before the bitmap is cached; an exception from
                    // release is only logged.
                    media.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LruCacheUtil.getInstance().addBitmapToCache(path,bitmap);
            }
            imageView.setImageBitmap(bitmap);
        }
    }
    /**
     * Holds the child views of one inflated row, stored as the row's tag so recycled rows skip
     * repeated lookups.
     */
    class ViewHolder {
        //类型
        public RelativeLayout typeParent;
        public ImageView typeIcon;
        public TextView type;
        //头像 姓名 时间
        public ImageView userIcon;
        public TextView username;
        public TextView time;
        //文字标题
        public TextView subject;
        //图片
        public ImageView imageInfo;
        //新闻
        public LinearLayout newsInfo;
        public ImageView newsPic;
        public TextView newsSubject;
        //音频
        public RelativeLayout audioInfo;
        public TextView audioDuration;
        //文件
        public RelativeLayout fileInfo;
        public ImageView fileIcon;
        public TextView fileName;
        public TextView fileType;
        //视频
        public RelativeLayout videoInfo;
        public TextView videoSize;
        //来源 多人聊天
        public TextView contentFrom;
    }
}
