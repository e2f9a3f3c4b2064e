/*
 * Lets the user place phone calls by voice through an AIUIAgent. onCreate builds the views, asks
 * for permissions, creates the agent from an asset config and shows a loading dialog while
 * ContactsUtils uploads contacts; a command-return event in the listener dismisses that dialog.
 * Tapping the microphone image starts recognition and pulse animations, and a speech-end vad event
 * stops the audio. Result events are mapped to a ResultVo with Gson and then either open
 * CallUserinforActivity to pick among matches, dial a single match, or show a no-permission
 * dialog. mAIUIState is written by state events and read before each start.
 */
package com.ixvivik.qihua.soft.Voice.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.iflytek.aiui.AIUIAgent;
import com.iflytek.aiui.AIUIEvent;
import com.iflytek.aiui.AIUIListener;
import com.iflytek.aiui.AIUIMessage;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.Voice.bean.ResultVo;
import com.ixvivik.qihua.soft.Voice.bean.SemanticBean;
import com.ixvivik.qihua.soft.Voice.util.ContactsUtils;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.MLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CallMainActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();
    /**
     * Used only by setDiaglog to show its permission-denied message.
     */
    private UIAlertView uiAlertView = new UIAlertView();

    private TextView mAskText;

    private TextView imageBelowView;
    private TextView firstText;

    private ImageView iv_w;
    private ImageView iv_w_1;
    private ImageView iv_w_2;

    /**
     * Both permissions go out in one request with code 321, and onRequestPermissionsResult closes
     * the screen if either one is denied.
     */
    private String[] permissions = {
            android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.CALL_PHONE
            };


    @SuppressLint("ShowToast")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: the views must be bound before the agent can deliver events that
        // touch them, and checkAIUIAgent must set mAIUIAgent before uploadContacts receives it.
        // The loading dialog stays up until the listener's sync reply dismisses it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_call);
        initLayout();
        requestPermission();
        checkAIUIAgent();

        showLoadingDialog("数据初始化请稍后...");
        ContactsUtils.getInstance().uploadContacts(mAIUIAgent);
    }


    // AIUI 当前状态，初始为闲置
    private int mAIUIState = 1;
    // AIUI agent
    private AIUIAgent mAIUIAgent = null;

    /**
     * Reads the whole cfg/aiui_phone.cfg asset into a string for createAgent; on IOException it
     * prints the stack trace and returns the empty string.
     */
    private String getAIUIParams() {
        String params = "";
        AssetManager assetManager = getResources().getAssets();
        try {
            InputStream ins = assetManager.open("cfg/aiui_phone.cfg");
            // The buffer is sized from available() and filled by a single read, and the bytes are
            // decoded with the platform default charset.
            byte[] buffer = new byte[ins.available()];
            ins.read(buffer);
            ins.close();
            params = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * The agent is created only on the first call and reused after that; the return value tells
     * whether an agent exists, and onCreate does not use it.
     */
    private boolean checkAIUIAgent() {
        if (null == mAIUIAgent) {
            mAIUIAgent = AIUIAgent.createAgent(this, getAIUIParams(), mAIUIListener);

        }
        if (null == mAIUIAgent) {
            MLog.i(TAG, "create aiui agent  error");
        }

        return null != mAIUIAgent;
    }

    /**
     * Holds the sid from a successful contact sync and is reset to empty when the sync fails; here
     * it is only written to the log.
     */
    private String mSyncSid = "";
    private AIUIListener mAIUIListener = new AIUIListener() {
        @Override
        public void onEvent(AIUIEvent event) {
            MLog.i(TAG, "event.eventType " + event.eventType);
            // The code branches on raw event-type integers; the log text in each case shows how
            // the code treats it.
            switch (event.eventType) {
                case 4:
                    MLog.i(TAG, "进入识别状态 ");
                    break;

                // Stops both pulse rings and restores the "tap, then speak" prompt; case 12 does
                // the same thing.
                case 5: {
                    iv_w_1.clearAnimation();
                    iv_w_2.clearAnimation();
                    imageBelowView.setText("点击后说话");
                }
                break;
                case 1: {    // 识别结果
                    MLog.i(TAG, "EVENT_RESULT: " + event.eventType);

                    try {
                        // The result path is info JSON, then data[0], then content[0]. When cnt_id
                        // is present, it names a byte array in event.data that holds the UTF-8
                        // result JSON, and that JSON's intent object drives the rest.
                        JSONObject bizparamJson = new JSONObject(event.info);
                        JSONObject data = bizparamJson.getJSONArray("data").getJSONObject(0);
                        JSONObject params = data.getJSONArray("content").getJSONObject(0);

                        if (params.has("cnt_id")) {
                            String cnt_id = params.getString("cnt_id");
                            JSONObject cntJson = new JSONObject(new String(event.data.getByteArray(cnt_id), "utf-8"));

                            JSONObject jsonObject = cntJson.optJSONObject("intent");

                            String rc = jsonObject.optString("rc");
                            // An rc of "4" shows the "not sure what you said" prompt and returns
                            // at once, so the newline append at the end of this case is skipped.
                            if (rc.equals("4")) {
                                speakAnswer2();
                                return;
                            } else {
                                String service = jsonObject.optString("service");
                                // Gson maps the whole intent object to a ResultVo. result stays
                                // null and user_name stays empty when their parts are missing.
                                // user_name starts as the first slot value so that a not-found
                                // message can repeat the name the user asked for.
                                ResultVo resultVo = parseJsonWithGson(jsonObject.toString(), ResultVo.class);

                                List<ResultVo.DataBean.ResultBean> result = null;
                                String user_name = "";
                                if (null != resultVo && null != resultVo.data && null != resultVo.data.result) {
                                    result = resultVo.data.result;
                                }

                                List<SemanticBean> semantic = resultVo.semantic;
                                if (null != semantic && semantic.size() > 0 && null != resultVo.semantic.get(0).slots && resultVo.semantic.get(0).slots.size() > 0) {
                                    user_name = resultVo.semantic.get(0).slots.get(0).value;
                                }

                                // Only the telephone service is acted on; any other service goes
                                // straight to the newline append.
                                if (service.equals("telephone")) {

                                    ArrayList<UserInfor> userInfors = new ArrayList<>();
                                    userInfors.clear();
                                    if (null != resultVo && null != resultVo.used_state) {

                                        // For "moreContact", each returned phone number is looked
                                        // up in the local database. The list goes into a Bundle
                                        // and CallUserinforActivity is started with request code
                                        // 0, and onActivityResult resets the prompt when it
                                        // returns.
                                        if (resultVo.used_state.getState().equals("moreContact")) {

                                            // The lookup loop runs only when there are two or more
                                            // results.
                                            if (result != null && result.size() > 1) {
                                                for (int i = 0; i < result.size(); i++) {
                                                    UserInfor db_userInfo = QIhuaAPP.getInstance().dbSevice().getUserInforByMobile(result.get(i).phoneNumber);
                                                    userInfors.add(db_userInfo);
                                                }
                                            }

                                            speakAnswer("打电话给" + userInfors.get(0).Name + "...");
                                            Intent intent = new Intent(CallMainActivity.this, CallUserinforActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("userinfor", userInfors);
                                            intent.putExtras(bundle);
                                            startActivityForResult(intent, 0);

                                        } else if (resultVo.used_state.getState().equals("oneNumber")) {
                                            // For "oneNumber" with exactly one result, a known
                                            // local user is checked with PhoneVisible(UserID, 0).
                                            // A return of 0 shows the no-permission dialog and
                                            // stops. Any other value records the call through
                                            // WriteCall on a new thread, off the UI thread, and
                                            // then dials.
                                            if (null != result && result.size() == 1) {

                                                UserInfor db_userInfo = QIhuaAPP.getInstance().dbSevice().getUserInforByMobile(result.get(0).phoneNumber);

                                                if (db_userInfo != null) {
                                                    final QihuaJni mQihuaJni = QIhuaAPP.getInstance().getQIhuaJni();
                                                    final UserInfor userInfor = db_userInfo;
                                                    int visible = mQihuaJni.PhoneVisible(db_userInfo.UserID, 0);
                                                    if (visible == 0) {
                                                        if (userInfor != null)
                                                            user_name = userInfor.Name;
                                                        speakAnswer("打电话给" + user_name + "...");
                                                        showSendData(user_name);
                                                        return;
                                                    } else {
                                                        new Thread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                mQihuaJni.WriteCall(userInfor.Account, userInfor.Name, userInfor.Mobile);
                                                            }
                                                        }).start();

                                                    }

                                                }
                                                // This is reached when the local user has a non-zero
                                                // visibility or when no local user was found. Either
                                                // way it dials result[0] through ACTION_CALL.
                                                speakAnswer("打电话给" + result.get(0).name + "...");
                                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + result.get(0).phoneNumber));
                                                // ACTION_CALL needs CALL_PHONE granted at runtime,
                                                // and starting it without the grant throws a
                                                // SecurityException, so this check shows a toast
                                                // instead.
                                                if (ActivityCompat.checkSelfPermission(CallMainActivity.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                                    showToast("请开启电话权限");
                                                    return;
                                                } else
                                                    startActivity(intent);
                                            } else {
                                                // "oneNumber" with a result count other than one
                                                // ends in the not-found message.
                                                speakAnswer("通讯录中未找到“" + user_name + "”");
                                            }
                                        }
                                    }

                                    String text = jsonObject.optString("text");
                                    String answer = jsonObject.optString("answer");
                                    // This runs after the state branches that did not return. An
                                    // answer text containing "没有" ("none") also produces the
                                    // not-found message, which may replace text the branches set.
                                    if (answer.contains("没有")) {
                                        speakAnswer("通讯录中未找到“" + user_name + "”");
                                    }
                                }
                            }
                        }
                    } catch (Throwable e) {
                        // Any parse, lookup or index failure lands here, so the newline below is
                        // still appended.
                        e.printStackTrace();
                    }
                    // Appends a newline to the prompt after every result event that did not return
                    // early.
                    mAskText.append("\n");
                }
                break;
                case 2: {
                    MLog.i(TAG, "EVENT_ERROR");
                }
                break;
                case 6: {    // vad 事件
                    // arg1 of 0 is logged as the speech front and 2 as the speech end. Only the
                    // end stops feeding audio, through stopVoiceNlp.
                    if (0 == event.arg1) {
                        MLog.i(TAG, "vad事件 语音前端");
                    } else if (2 == event.arg1) {
                        MLog.i(TAG, "vad事件 语音结尾");
                        stopVoiceNlp();
                    } else {
                        MLog.i(TAG, "vad事件 else");
                    }
                }
                break;
                case 11: {
                    MLog.i(TAG, "开始录音事件");
                }
                break;
                case 12: {
                    MLog.i(TAG, "停止录音事件");
                    iv_w_1.clearAnimation();
                    iv_w_2.clearAnimation();
                    imageBelowView.setText("点击后说话");
                }
                break;

                case 3: {    // 状态事件
                    MLog.i(TAG, "EVENT_STATE");
                    // Stores arg1 in mAIUIState, which startVoiceNlp reads. Values 1, 2 and 3 are
                    // logged as idle, ready and working, as the comments below note.
                    mAIUIState = event.arg1;

                    if (1 == mAIUIState) {
                        // 闲置状态，AIUI未开启
                        MLog.i(TAG, "STATE_IDLE");
                    } else if (2 == mAIUIState) {
                        // AIUI已就绪，等待唤醒
                        MLog.i(TAG, "STATE_READY");
                    } else if (3 == mAIUIState) {
                        // AIUI工作中，可进行交互
                        MLog.i(TAG, "STATE_WORKING");
                    }
                }
                break;

                case 8: {    // 命令返回
                    // arg1 13 with sync_dtype 3 is treated as the contact-upload reply. It
                    // dismisses the onCreate loading dialog, and arg2 of 0 counts as success. Any
                    // other dtype breaks out early and leaves the dialog up.
                    if (13 == event.arg1) {
                        int dtype = event.data.getInt("sync_dtype", -1);
                        int retCode = event.arg2;

                        if (3 != dtype) {
                            break;
                        }
                        dismissDialog();
                        if (retCode == 0) {

                            mSyncSid = event.data.getString("sid");
                            String tag = event.data.getString("tag");
                            final long spendTime = event.data.getLong("time_spent", -1);
                            if (-1 != spendTime) {
                                MLog.i(TAG, "上传耗时：" + spendTime + "ms");
                            }
                            showToast("初始化成功");
                            MLog.i(TAG, "上传成功，sid=" + mSyncSid + "，tag=" + tag + "，你可以试着说“打电话给刘德华”");

                        } else {
                            mSyncSid = "";
                            showToast("初始化失败，关闭当前页面，重新进入");
                            MLog.i(TAG, "上传失败，错误码：" + retCode);
                        }
                    } else if (24 == event.arg1) {
                        // 查询同步状态结果
                        int syncType = event.data.getInt("sync_dtype", -1);
                        // arg1 24 with sync_dtype 4 only logs the query result string.
                        if (4 == syncType) {
                            String result = event.data.getString("result");
                            MLog.i(TAG, "同步结果 result " + result);
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }

    };


    // 开始录音识别
    private void startVoiceNlp() {
        MLog.i(TAG, "start voice nlp");
        imageBelowView.setText("识别中");

        // When mAIUIState is not 3, the state logged as working, the type-7 message in wakeupMsg
        // goes first. The type-22 message that follows carries the 16 kHz audio parameters.
        if (3 != this.mAIUIState) {
            AIUIMessage wakeupMsg = new AIUIMessage(7, 0, 0, "", null);
            mAIUIAgent.sendMessage(wakeupMsg);

        }

        AIUIMessage writeMsg = new AIUIMessage(22, 0, 0, "sample_rate=16000,data_type=audio", null);
        mAIUIAgent.sendMessage(writeMsg);
    }

    // 停止录音
    private void stopVoiceNlp() {
        // Returns quietly when there is no agent, for example after onDestroy has released it.
        if (null == mAIUIAgent) {
            return;
        }
        MLog.i(TAG, "stop voice nlp");

        // The type-23 message uses the same parameter string as the type-22 start message.
        AIUIMessage stopWriteMsg = new AIUIMessage(23, 0, 0, "sample_rate=16000,data_type=audio", null);
        mAIUIAgent.sendMessage(stopWriteMsg);

    }

    /**
     * Only updates the screen: the status text goes into mAskText in black, and firstText is
     * cleared.
     */
    public void speakAnswer(String text) {
        firstText.setText("");
        mAskText.setText(text);
        mAskText.setTextColor(ContextCompat.getColor(this, R.color.black));
    }

    /**
     * Differs from speakAnswer3 only in that firstText shows the "not sure" apology.
     */
    public void speakAnswer2() {
        firstText.setText("抱歉，不确定您说的内容。");
        mAskText.setText("请按如下格式，说出您要打的电话： \n 打电话给“xxx”");
        mAskText.setTextColor(ContextCompat.getColor(this, R.color.huise));
    }

    public void speakAnswer3() {
        firstText.setText("");
        mAskText.setText("请按如下格式，说出您要打的电话： \n 打电话给“xxx”");
        mAskText.setTextColor(ContextCompat.getColor(this, R.color.huise));
    }

    /**
     * Request code 0 matches the CallUserinforActivity launch, and the prompt resets whatever
     * result code comes back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            speakAnswer3();
        }
    }

    /**
     * Shows the permission-denied message through UIAlertView; confirming it restores the same
     * starting prompts as showSendData.
     */
    private void setDiaglog(String user_name) {

        uiAlertView.show("", "您没有权限给“" + user_name + "”拨打电话", "", "确定", isOk -> {
            if (isOk) {
                firstText.setText("说话就能打电话。");
                mAskText.setText("请按如下格式，说出您要打的电话： \n 打电话给“xxx”");
                mAskText.setTextColor(ContextCompat.getColor(CallMainActivity.this, R.color.huise));
            }
        }, this);
    }

    public void showSendData(String user_name) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        Window window = dialog.getWindow();
        // setContentView comes after show() because AlertDialog installs its own layout when it is
        // shown, which would replace a layout set earlier.
        dialog.show();
        window.setContentView(R.layout.qihua_alertdialog_call);

        TextView a_ok = (TextView) window.findViewById(R.id.a_ok);
        TextView a_content = (TextView) window.findViewById(R.id.a_content);
        a_content.setText("您没有权限给“" + user_name + "”拨打电话");

        // The OK button dismisses the dialog and puts both prompt texts back to their starting
        // state.
        a_ok.setOnClickListener(v -> {
            dialog.dismiss();
            firstText.setText("说话就能打电话。");
            mAskText.setText("请按如下格式，说出您要打的电话： \n 打电话给“xxx”");
            mAskText.setTextColor(ContextCompat.getColor(CallMainActivity.this, R.color.huise));
        });
    }

    /**
     * 使用Gson来解析Json数据
     */

    public static <T> T parseJsonWithGson(String jsonData, Class<T> type) {

        Gson gson = new Gson();

        // Gson returns null for empty input and throws on malformed JSON; the listener's catch
        // handles both.
        T result = gson.fromJson(jsonData, type);

        return result;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The type-6 message is sent before destroy(). Setting the field to null makes
        // stopVoiceNlp return early and lets checkAIUIAgent create a new agent.
        if (null != mAIUIAgent) {
            AIUIMessage stopMsg = new AIUIMessage(6, 0, 0, null, null);
            mAIUIAgent.sendMessage(stopMsg);
            mAIUIAgent.destroy();
            mAIUIAgent = null;
        }

    }

    public void requestPermission() {
        // Runtime permissions exist only from API 23. The first missing permission triggers one
        // request for the whole array, and break stops the dialog from being requested again.
        if (Build.VERSION.SDK_INT >= 23) {
            for (String permission : permissions) {
                int checkResult = checkSelfPermission(permission);
                if (checkResult != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(permissions, 321);
                    break;
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied entry in request 321 finishes the activity.
        if (requestCode == 321) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                    finish();
            }
        }
    }

    /**
     * Binds the views, sets the starting prompt texts, hides the right title button and makes the
     * microphone image and back area clickable.
     */
    private void initLayout() {
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        findViewById(R.id.title_layout_rightRel).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title_layout_title)).setText("");

        mAskText = (TextView) findViewById(R.id.tv_ask);
        mAskText.setText("请按如下格式，说出您要打的电话： \n 打电话给“xxx”");
        mAskText.setTextColor(ContextCompat.getColor(CallMainActivity.this, R.color.huise));

        imageBelowView = (TextView) findViewById(R.id.tv_ask2);
        firstText = (TextView) findViewById(R.id.tv_answer);
        firstText.setText("说话就能打电话。");

        iv_w = (ImageView) findViewById(R.id.iv_w);
        iv_w.setOnClickListener(this);
        iv_w_1 = (ImageView) findViewById(R.id.iv_w_1);
        iv_w_2 = (ImageView) findViewById(R.id.iv_w_2);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_w:
                // Without a connection only a toast appears; recognition and both animations start
                // only when ConUtil reports a connection.
                if (ConUtil.isConn(this)) {
                    startVoiceNlp();
                    setAnim1();
                    setAnim2();
                } else {
                    ConUtil.showToast(this, "请检查网络连接");
                }

                break;
            case R.id.title_layout_leftRel:
                finish();
                break;
            default:
                break;

        }
    }

    private void setAnim1() {

        // The inner ring grows from 1 to 1.4 around its centre and fades from 1 to 0.5 over 800
        // ms. It repeats until the listener's case 5 or 12 clears it.
        AnimationSet mOutAnimationSet = new AnimationSet(true);
//        动画扩展
        ScaleAnimation floatRememberOutAnim1Sa;
        floatRememberOutAnim1Sa = new ScaleAnimation(1, 1.4f, 1, 1.4f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

//       渐变
        AlphaAnimation floatRememberOutAnim1Aa = new AlphaAnimation(1, 0.5f);

        floatRememberOutAnim1Sa.setDuration(800);
        floatRememberOutAnim1Sa.setRepeatCount(Animation.INFINITE);

        floatRememberOutAnim1Aa.setRepeatCount(Animation.INFINITE);

        mOutAnimationSet.setDuration(800);
        mOutAnimationSet.addAnimation(floatRememberOutAnim1Sa);
        mOutAnimationSet.addAnimation(floatRememberOutAnim1Aa);
        iv_w_1.startAnimation(mOutAnimationSet);

    }

    private void setAnim2() {
//          扩散动画
        AnimationSet mOutAnimationSet = new AnimationSet(true);
//        动画扩展
        ScaleAnimation floatRememberOutAnim1Sa;
        // The outer ring picks up at 1.4 and grows to 1.8 while fading from 0.5 to 0.1, so the two
        // rings read as one widening wave.
        floatRememberOutAnim1Sa = new ScaleAnimation(1.4f, 1.8f, 1.4f, 1.8f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

//       渐变
        AlphaAnimation floatRememberOutAnim1Aa = new AlphaAnimation(0.5f, 0.1f);

        floatRememberOutAnim1Sa.setDuration(800);
        floatRememberOutAnim1Sa.setRepeatCount(Animation.INFINITE);

        floatRememberOutAnim1Aa.setRepeatCount(Animation.INFINITE);

        mOutAnimationSet.setDuration(800);
        mOutAnimationSet.addAnimation(floatRememberOutAnim1Sa);
        mOutAnimationSet.addAnimation(floatRememberOutAnim1Aa);
        iv_w_2.startAnimation(mOutAnimationSet);

    }

}
