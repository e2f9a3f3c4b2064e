/*
 * Lists notices with their subject, time, the sender (for type 0), draft or failed-send markers
 * and an optional audio clip, and plays the clip of one row at a time. Tapping a row's sound icon
 * plays a local file directly; otherwise the file is downloaded through the native QihuaJni object
 * and played once updateProgress reports the download complete. While the recorder reports state
 * 2, a Handler ticks every 100 ms, advancing the elapsed time and percentage, and redraws only the
 * playing row. The playback fields are shared by these callbacks and cleared together by reset().
 * setListView must be called before playback starts, because each tick reads listView.
 */
package com.ixvivik.qihua.soft.telNotice;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.ListPopup;

import java.io.File;
import java.util.ArrayList;

public class TelNoticeListAdapter extends BaseAdapter implements AudioRecorder2Mp3Util.OnStateChangedListener {
	private TelNoticeActivity activity;
	private QihuaJni mQihuaJni;
	private ArrayList<TelNotice> telNotices;
	/**
	 * Adapter index of the row whose clip is playing or downloading; -1 means none.
	 */
	private int recordPostion = -1;
	private int progress = 0;
	/**
	 * Elapsed playback in milliseconds, raised by 100 on each handler tick.
	 */
	private int sec = 0;
	private AudioRecorder2Mp3Util mRecorder;
	private int usec = 0;
	/**
	 * Id returned by GetMsgFile for the pending download; 0 means no download is pending.
	 */
	private int downLoadId;
	/**
	 * Local file that webSound last chose, read later by updateProgress to start playback.
	 */
	private String path = "";
	private int type;
	private ListView listView;
	private ArrayList<String> popList = new ArrayList<>();

	public TelNoticeListAdapter(TelNoticeActivity activity, int type, QihuaJni mQihuaJni,
			ArrayList<TelNotice> telNotices) {
		this.activity = activity;
		this.type = type;
		this.mQihuaJni = mQihuaJni;
		this.telNotices = telNotices;
		mRecorder = new AudioRecorder2Mp3Util();
		mRecorder.setOnStateChangedListener(this);
		// Creates the audio cache directory so downloaded clips have somewhere to be written.
		File file = new File(Constent.AUDIO_PATH);
		if (!file.exists() || file.isFile())
			file.mkdirs();
	}

	@Override
	public int getCount() {
		return telNotices == null ? 0 : telNotices.size();
	}

	@Override
	public Object getItem(int position) {
		return telNotices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 更新数据
	 * 
	 * @param telNotices
	 */
	public void setList(ArrayList<TelNotice> telNotices) {
		this.telNotices = telNotices;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		View view = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.qihua_tel_notice_item, null);
			viewHolder.subject = (TextView) view.findViewById(R.id.tel_notice_subject);
			viewHolder.fail = (ImageView) view.findViewById(R.id.tel_notice_send_fail);
			viewHolder.draft = (ImageView) view.findViewById(R.id.tel_notice_draft);
			viewHolder.arrow = (ImageView) view.findViewById(R.id.tel_notice_arrow);
			viewHolder.from = (TextView) view.findViewById(R.id.tel_notice_from);
			viewHolder.telNoticeAudio = (LinearLayout) view.findViewById(R.id.tel_notice_audio);
			viewHolder.soundImage = (ImageView) view.findViewById(R.id.sound_image);
			viewHolder.audioDuration = (TextView) view.findViewById(R.id.audio_duration);
			viewHolder.audioProgress = (ProgressBar) view.findViewById(R.id.audio_progress);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		TelNotice telNotice = telNotices.get(position);
		// Tagging the duration view with its notice lets setRecordView find the row's notice from
		// the view alone.
		viewHolder.audioDuration.setTag(telNotice);
		viewHolder.arrow.setVisibility(View.GONE);

		viewHolder.subject.setText(telNotice.Subject);
		String from = StringUtils.getNewsData(telNotice.CreateTime);
		// type 0: received notices show the sender
		if (type == 0) {
			from += " 来自 " + telNotice.SendName;
		}
		viewHolder.from.setText(from);
		if (!TextUtils.isEmpty(telNotice.audiofile)) {
			viewHolder.audioDuration.setText(Utility.formatDuration(telNotice.audioduration));
			viewHolder.telNoticeAudio.setVisibility(View.VISIBLE);
		} else {
			viewHolder.telNoticeAudio.setVisibility(View.GONE);
		}
		// Both markers are hidden first because recycled rows keep their old visibility; a draft
		// wins over a failed send.
		viewHolder.draft.setVisibility(View.GONE);
		viewHolder.fail.setVisibility(View.GONE);
		if (telNotice.draftflag == 1) {
			viewHolder.draft.setVisibility(View.VISIBLE);
		} else if (telNotice.sendfail == 1) {
			viewHolder.fail.setVisibility(View.VISIBLE);
		}
		// The playing row shows the pause icon and elapsed time, e.g. a 30 s clip at progress 40
		// shows 30*40/100 = 12 s.
		if (position == recordPostion) {
			viewHolder.audioProgress.setProgress(progress);
			MLog.i("aaa", "progress:" + progress + "  audioduration:" + telNotice.audioduration);
			viewHolder.soundImage.setImageResource(R.drawable.collect_audio_pause);
			viewHolder.audioDuration.setText(Utility.formatDuration(telNotice.audioduration * progress / 100));
		} else {
			viewHolder.audioDuration.setText(Utility.formatDuration(telNotice.audioduration));
			viewHolder.audioProgress.setProgress(0);
			viewHolder.soundImage.setImageResource(R.drawable.collect_audio_play);
		}
		viewHolder.arrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showListPopup(v, position);
			}
		});

		viewHolder.soundImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The old index is saved because reset() sets recordPostion to -1; tapping the
				// playing row just stops it, tapping another row stops the old one and starts the
				// new one.
				int tempPoistion = recordPostion;
				reset();
				if (tempPoistion != position) {
					recordPostion = position;
					webSound(telNotices.get(position).audiofile);
				}
			}
		});
		return view;
	}

	private TelNotice operationNotice;

	private void showListPopup(View v, int position) {
		operationNotice = telNotices.get(position);
		// The list is rebuilt on every open, so a failed send offers resend and delete, and every
		// other notice offers delete only.
		popList.clear();
		if (operationNotice.draftflag == 1) {
			popList.add("删除");
		} else if (operationNotice.sendfail == 1) {
			popList.add("重发");
			popList.add("删除");
		} else {
			popList.add("删除");
		}
		new ListPopup(activity).show(v, popList, listener);
	}

	public ListPopup.ClickItemListener listener = new ListPopup.ClickItemListener() {

		@Override
		public void onClick(int position) {
			// Dispatches on the label text, so these strings must match those added in
			// showListPopup; it acts on operationNotice, the notice whose popup was last opened.
			String tag = popList.get(position);
			if (tag.equals("重发")) {
				activity.reSendNotice(operationNotice);
			} else if (tag.equals("删除")) {
				activity.deleteNotice(operationNotice, type);
			}
		}
	};

	public void reset() {
		recordPostion = -1;
		progress = 0;
		sec = 0;
		// Cancels an unfinished download so it cannot start playback after the user has moved on.
		if (downLoadId != 0)
			mQihuaJni.CancelFile(downLoadId);
		downLoadId = 0;
		// Removes pending ticks and the delayed playback Runnable posted by updateProgress.
		handler.removeCallbacksAndMessages(null);
		mRecorder.stopPlayback();
		notifyDataSetChanged();
	}

	public void stopPlay() {
		mRecorder.stopPlayback();
	}

	class ViewHolder {
		public TextView subject;
		public ImageView fail;
		public ImageView draft;
		public ImageView arrow;
		public TextView from;
		public LinearLayout telNoticeAudio;
		public ImageView soundImage;
		public TextView audioDuration;
		public ProgressBar audioProgress;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// recorder state 2: playing
			if (mRecorder.state() == 2) {
				sec += 100;
				TelNotice telNotice = telNotices.get(recordPostion);
				setProgress(telNotice.audioduration);
				handler.sendEmptyMessageDelayed(2, 100);
				setRecordView();
			}
		}
	};

	private void setProgress(int audioduration) {
		int paly = Integer.valueOf(audioduration);
		if (paly == 0) {
			progress = 0;
			return;
		}
		int temp = sec / 1000;
		int temp2 = paly - temp;
		int progressTemp = 0;
		// Percentage of elapsed milliseconds over the clip length, capped at 100; e.g. sec 4500
		// with a 10 s clip gives 4500*100/10000 = 45. A zero length returns early to avoid
		// dividing by zero.
		progressTemp = sec * 100 / (paly * 1000);
		progress = progressTemp > 100 ? 100 : progressTemp;
	}

	private void setRecordView() {
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int lastVisiblePosition = listView.getLastVisiblePosition();

		int header = listView.getHeaderViewsCount();

		// Header views occupy the first list positions, so the adapter index is shifted by their
		// count before comparing with visible positions.
		int postion = recordPostion + header;

		if (postion >= firstVisiblePosition && postion <= lastVisiblePosition) {
			// Child views are indexed from the first visible position, and only this row is
			// updated rather than redrawing the whole list every 100 ms.
			View view = listView.getChildAt(postion - firstVisiblePosition);
			if (view == null) {
				return;
			}
			ProgressBar otherProgressBar = (ProgressBar) view.findViewById(R.id.audio_progress);
			ImageView soundImage = (ImageView) view.findViewById(R.id.sound_image);
			TextView audioDuration = (TextView) view.findViewById(R.id.audio_duration);
			if (soundImage != null) {
				soundImage.setImageResource(R.drawable.collect_audio_pause);
			}
			if (audioDuration != null) {
				TelNotice telNotice = (TelNotice) audioDuration.getTag();
				if (telNotice != null) {
					audioDuration.setText(Utility.formatDuration(telNotice.audioduration * progress / 100));
				}
			}
			if (otherProgressBar != null) {
				otherProgressBar.setProgress(progress);
			}
		}
	}

	@Override
	public void onStateChanged(int state) {
		// State 0 clears all playback state; state 2 starts the 100 ms tick loop.
		switch (state) {
		case 0:
			reset();
			break;
		case 2:
			handler.sendEmptyMessageDelayed(2, 100);
			break;
		}
	}

	@Override
	public void onError(int error) {
		reset();
	}

	public void webSound(String audiofile) {
		if (TextUtils.isEmpty(audiofile)) {
			Toast.makeText(activity, "录音文件不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		// A value already inside the audio directory is a local path and is played directly;
		// otherwise it is treated as a server file name mapped to a cached copy.
		if (audiofile.contains(Constent.AUDIO_PATH)) {
			path = audiofile;
			File file = new File(path);
			if (file.exists()) {
				mRecorder.startPlayback(path);
			} else {
				// The row is no longer marked as playing.
				recordPostion = -1;
				Toast.makeText(activity, "录音文件不存在", Toast.LENGTH_SHORT).show();
			}
		} else {
			path = Constent.AUDIO_PATH + FileUtils.UrlFileName(audiofile);
			File file = new File(path);
			if (file.exists()) {
				mRecorder.startPlayback(path);
			} else {
				// Playback is deferred: updateProgress starts it when this download id reports
				// completion.
				downLoadId = mQihuaJni.GetMsgFile(getSeverUrl(audiofile) + audiofile, path, 1);
			}
		}
	}

	public void updateProgress(int id, int progress) {
		MLog.i("tag", "updateProgress id:" + id + " progress:" + progress);
		// A value of 1000 is treated as completion, and only the download started by webSound
		// triggers playback; stale ids are ignored.
		if (progress == 1000 && id == downLoadId) {
			handler.postDelayed(new Runnable() {
				public void run() {
					mRecorder.startPlayback(path);
				}
			}, 500);
			MLog.i("tag", "delay 500 startPlayback");
			// Clearing the id stops reset() from cancelling a download that has already finished.
			downLoadId = 0;
		}
	}

	public String getSeverUrl(String logoUrl) {
		return "http://" + mQihuaJni.GetFileServer(logoUrl + "");
	}
}
