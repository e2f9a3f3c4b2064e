/*
 * Second step of composing a news item: it receives the NewsVo built earlier under the extra
 * "sendnews", shows the chosen channel, reply and like switches and pin duration, and writes each
 * change straight back into that object. Channel names come from dbSevice.getNewsTitle() and are
 * held in name, whose order also indexes the channel popup. After the user confirms in a custom
 * dialog, NewsManager.sendNews starts the send. The outcome arrives later in HanderRecvMsg, which
 * either opens IssuedActivity and closes this screen or reports failure and leaves the screen
 * open.
 */
package com.ixvivik.qihua.soft.news;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.Companynewsbar;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.view.ListPopup;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class AddNewsSecondActivity extends BaseActivity implements View.OnClickListener, SwitchButton.OnCheckedChangeListener {

	/** 置顶时长 */
	private TextView zd_time;

	/** 发送刊物 */
	RelativeLayout set_fsgw;
	/**
	 * 置顶
	 */
	RelativeLayout set_zd;
	/**
	 * 是否允许回复的开关
	 */
	SwitchButton set_layout_yxhfBtn;
	/**
	 * 是否允许点赞的开关
	 */
	SwitchButton set_layout_yxdzBtn;
	/**
	 * 是否置顶的开关
	 */
	SwitchButton set_layout_szzdBtn;
	RelativeLayout titleleft;
	RelativeLayout titleright;
	TextView titlecontext;

	TextView tvRight;

	TextView selectcomtact_layout_hlist;
	/**
	 * Activity context, used to build the popups and the confirmation dialog.
	 */
	private Context context;

	/** 公众号刊物名称集合 */
	private ArrayList<Companynewsbar> name;

	/** 待发送的新闻对象 */
	private NewsVo sendnews;

	/**
	 * Created in onCreate with the base class's mQihuaJni; sendNews only starts the request, and
	 * the real outcome comes back through HanderRecvMsg.
	 */
	private NewsManager newsManager;

	/**
	 * item 点击事件监听 选择发送刊物
	 */
	private ListPopup.ClickItemListener listener2 = new ListPopup.ClickItemListener() {

		@Override
		public void onClick(int position) {
			// The position indexes name directly because the popup list in onClick is built from
			// name in the same order; storing NewsBarID in Type lets initView map it back to a
			// label later.
			selectcomtact_layout_hlist.setText(name.get(position).NewsBarName);
			sendnews.Type = name.get(position).NewsBarID;
		}
	};

	/**
	 * item 点击事件监听 设置置顶时长
	 */
	private ListPopup.ClickItemListener listener = new ListPopup.ClickItemListener() {
		@Override
		public void onClick(int position) {
			// Positions follow the order of labels added in onCheckedChanged, and toptime stores
			// the day count as a string, e.g. position 3 ("一周") gives "7"; any other position
			// changes nothing.
			switch (position) {
				case 0:
					zd_time.setText("1天");
					sendnews.toptime = "1";
					break;
				case 1:
					zd_time.setText("3天");
					sendnews.toptime = "3";
					break;
				case 2:
					zd_time.setText("5天");
					sendnews.toptime = "5";
					break;
				case 3:
					zd_time.setText("一周");
					sendnews.toptime = "7";
					break;
				case 4:
					zd_time.setText("两周");
					sendnews.toptime = "14";
					break;
				case 5:
					zd_time.setText("一个月");
					sendnews.toptime = "30";
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sencond_add_news);
		context = this;
		Intent intent = getIntent();
		// The channel list must be loaded before initView, which looks up sendnews.Type in it.
		name = dbSevice.getNewsTitle();
		sendnews = (NewsVo) intent.getSerializableExtra("sendnews");
		newsManager = new NewsManager(this, mQihuaJni);
		initView();
	}

	private void initView() {
		selectcomtact_layout_hlist = (TextView) findViewById(R.id.alltv);
		titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
		titleright = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
		tvRight = (TextView) findViewById(R.id.tvRight);
		titlecontext = (TextView) findViewById(R.id.title_layout_title);
		set_fsgw = (RelativeLayout) findViewById(R.id.set_fsgw);
		set_zd = (RelativeLayout) findViewById(R.id.set_zd);
		set_layout_yxhfBtn = (SwitchButton) findViewById(R.id.set_layout_yxhfBtn);
		set_layout_yxdzBtn = (SwitchButton) findViewById(R.id.set_layout_yxdzBtn);
		set_layout_szzdBtn = (SwitchButton) findViewById(R.id.set_layout_szzdBtn);
		zd_time = (TextView) findViewById(R.id.zd_time);

		titleright.setVisibility(View.VISIBLE);
		titleleft.setOnClickListener(this);
		tvRight.setText("发送");
		tvRight.setTextSize(16);
		titlecontext.setText("确认");

		// The label shows the channel whose NewsBarID equals Type; if none matches it keeps its
		// layout text, and the send button checks that text.
		if (name != null && name.size() > 0) {
			for (Companynewsbar cb : name) {
				if (cb.NewsBarID.intValue() == sendnews.Type) {
					selectcomtact_layout_hlist.setText(cb.NewsBarName);
					break;
				}
			}
		}

		// Reply and like flags are stored as 1 for on and 0 for off.
		set_layout_yxhfBtn.setChecked(sendnews.isHuifu == 1);
		set_layout_yxdzBtn.setChecked(sendnews.isZan == 1);
		int toptime = 0;
		if (sendnews != null) {
			for (Companynewsbar cb : name) {
				if (cb.NewsBarID.intValue() == sendnews.Type) {
					selectcomtact_layout_hlist.setText(cb.NewsBarName);
					break;
				}
			}
			// An empty or non-numeric toptime, such as the "" written when pinning is switched
			// off, leaves toptime at 0, which matches no case below, so the pin switch stays off.
			try {
				toptime = Integer.parseInt(sendnews.toptime);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			// Only the six day counts offered by the duration popup restore the pin state, e.g.
			// "14" shows "两周" and turns the switch on.
			switch (toptime) {
				case 1:
					zd_time.setText("1天");
					set_layout_szzdBtn.setChecked(true);
					break;
				case 3:
					zd_time.setText("3天");
					set_layout_szzdBtn.setChecked(true);
					break;
				case 5:
					zd_time.setText("5天");
					set_layout_szzdBtn.setChecked(true);
					break;
				case 7:
					zd_time.setText("一周");
					set_layout_szzdBtn.setChecked(true);
					break;
				case 14:
					zd_time.setText("两周");
					set_layout_szzdBtn.setChecked(true);
					break;
				case 30:
					zd_time.setText("一个月");
					set_layout_szzdBtn.setChecked(true);
					break;
			}
		}

		// Listeners are attached only after the initial setChecked calls, so restoring the saved
		// state reaches no listener and does not open the duration popup.
		titleright.setOnClickListener(this);
		set_fsgw.setOnClickListener(this);
		set_layout_szzdBtn.setOnCheckedChangeListener(this);
		set_layout_yxhfBtn.setOnCheckedChangeListener(this);
		set_layout_yxdzBtn.setOnCheckedChangeListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_layout_leftRel:
				finish();
				break;
			case R.id.set_fsgw:
				ListPopup popup = new ListPopup(context);
				List<String> mlist = new ArrayList<String>();
				for (int i = 0; i < name.size(); i++) {
					mlist.add(name.get(i).NewsBarName);
				}
				popup.show(findViewById(R.id.set_fsgw), mlist, listener2);
				break;
			case R.id.title_layout_rightRel:
				// The label text is the only check that a channel is set; an empty label blocks
				// sending with a toast.
				String getSelect = selectcomtact_layout_hlist.getText().toString().trim();
				if (getSelect.equals("") || getSelect.length() <= 0) {
					showToast("请选择发送频道");
					return;
				}
				showSendData();
				break;
		}

	}

	@Override
	public void onCheckedChanged(SwitchButton view, boolean isChecked) {
		switch (view.getId()) {
			case R.id.set_layout_yxhfBtn:
				sendnews.isHuifu = isChecked ? 1 : 0;
				break;
			case R.id.set_layout_yxdzBtn:
				sendnews.isZan = isChecked ? 1 : 0;
				break;
			// Turning pinning on opens the duration popup, and toptime changes only when an item
			// is picked there; turning it off clears both the label and toptime to "".
			case R.id.set_layout_szzdBtn:
				if (isChecked) {
					ListPopup popup = new ListPopup(context);
					List<String> list = new ArrayList<>();
					list.add("1天");
					list.add("3天");
					list.add("5天");
					list.add("一周");
					list.add("两周");
					list.add("一个月");
					popup.show(findViewById(R.id.set_layout_szzdBtn), list, listener);
				} else {
					zd_time.setText("");
					sendnews.toptime = "";
				}
				break;
		}
	}


	public void showSendData() {
		// The dialog is shown first, and then its window content is replaced with the custom
		// layout, from which the two buttons are looked up.
		final AlertDialog alert = new AlertDialog.Builder(context).create();
		alert.show();
		Window window = alert.getWindow();
		window.setContentView(R.layout.qihua_alertdialog_lauyout);
		TextView ok_btn = (TextView) window.findViewById(R.id.alertDialog_ok);
		TextView cancel_btn = (TextView) window.findViewById(R.id.alertDialog_cancel);

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});

		/**
		 * 点击确定按钮的监听
		 */
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading dialog appears only when the request was started, and HanderRecvMsg
				// dismisses it; the confirmation dialog closes either way.
				boolean sendRet = newsManager.sendNews(sendnews);
				if (sendRet) showLoadingDialog("发送中，请稍后");
				alert.dismiss();
			}
		});

	}

	@Override
	public void HanderRecvMsg(int MsgType, int errorCode, int paraml, String paramStr1, String paramStr2, String paramStr3) {
		super.HanderRecvMsg(MsgType, errorCode, paraml, paramStr1, paramStr2, paramStr3);
		if (MsgType == 200021) { // 发送新闻的回调
			if (errorCode == 0) {
				// On success the local copy is deleted by ID unless the ID is 10086, and then the
				// issued list opens; on failure the screen stays open so the user can send again.
				if (sendnews.ID != 10086) dbSevice.delNewsById(sendnews.ID);
				showToast("发送成功");
				dismissDialog();
				Intent intent = new Intent(this, IssuedActivity.class);

				startActivity(intent);
				this.finish();
			} else {
				dismissDialog();
				showToast("发送失败");
			}

		}
	}
}
