/*
 * Runs the splash screen: a full-screen image scales from 110% down to 100% over one second, and
 * either the end of that animation or a tap on the image triggers jumpto. The animation's end
 * posts message 11 through the inherited mHandler, and handleMessage turns it into jumpto. The
 * isjump flag lets only the first trigger navigate. A first launch goes to the new-user guide;
 * later launches go to MainActivity, first opening the native database on a worker thread when a
 * full saved login exists.
 */
package com.ixvivik.qihua;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.utils.AppIconNumUtils;
import com.ixvivik.qihua.utils.DebugUtils;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.SharedUtil;
import com.ixvivik.qihua.welcome.NewHandActivity;

public class StartPageActivity extends BaseActivity {

    private ImageView imageView;
    /**
     * Set once in jumpto so a tap followed by the animation ending, or the reverse, cannot start
     * two activities.
     */
    private boolean isjump = false;
    private ScaleAnimation scaleAnimation;
    private SharedUtil mSharedUtil;

    public StartPageActivity() {
        mSharedUtil = new SharedUtil(this);
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            // Message 11 is sent only by onAnimationEnd below, through BaseActivity's mHandler.
            case 11:
                jumpto();
                break;
        }
        super.handleMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both flags are read in BaseActivity.onResume, so clearing them here keeps the splash
        // from registering the auth page or checking unread notices.
        checkNotice(false);
        checkAuth(false);

        DebugUtils.setServerIP(getIntent());
        setContentView(R.layout.activity_startpage);
        AppIconNumUtils.hineNum(this);
        // initData must run before setAnimation and initListener, since both use scaleAnimation
        // and would otherwise get null.
        initData();
        imageView = (ImageView) findViewById(R.id.activity_splish_img);
        imageView.setImageResource(R.drawable.startpage_bg);
        imageView.setAnimation(scaleAnimation);
        initListener();

    }

    public void initData() {
        // Pivots at half width and half height, so the image shrinks toward its center.
        scaleAnimation = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scaleAnimation.setDuration(1000);
    }

    public void initListener() {
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                jumpto();
            }
        });
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mHandler.sendEmptyMessage(11);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 跳到主页面
     */
    private void jumpto() {
        if (isjump) {
            return;
        }
        isjump = true;

        final boolean isUse = mSharedUtil.getBooleanValueByKey("isUseAlready");
        // A false flag marks a first launch; it is saved as true before the guide starts, so every
        // later launch takes the else branch.
        if (!isUse) {//新手引导
            mSharedUtil.saveBooleanValue("isUseAlready", true);
            startActivity(new Intent(this, NewHandActivity.class));
            finish();
        } else {
            switchToMain();
        }
    }


    private void deleteDb(String Account, int CompID) {
        // The database name is the account alone for CompID 0, otherwise account and ID joined by
        // a dash, e.g. "u1" and 7 give "u1-7".
        if (CompID != 0) {
            deleteDatabase(QihuaJni.getDbPath(Account + "-" + String.valueOf(CompID)));
        } else {
            deleteDatabase(QihuaJni.getDbPath(Account));
        }
    }

    private void switchToMain() {
        boolean isLogged = Save.isLogged(getApplicationContext());
        String username = Save.getUserInforName(this);
        String password = Save.getUserInforPw(this);
        int compID = Save.getCompID(QIhuaAPP.getInstance(), username);
        // All four must hold; a zero compID or empty password opens MainActivity without calling
        // UseDatabase.
        if (isLogged && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password) && compID != 0) {
            switchToMainWithInit(username, compID);
        } else {
            toMain();
        }
    }

    private void switchToMainWithInit(final String userName, final int compId) {
        // The native database setup runs off the UI thread, and startActivity and finish are
        // posted back to it only after init returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                init(userName, compId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toMain();
                    }
                });
            }
        }).start();
    }

    private void init(String userid, int compID) {
        mQihuaJni.UseDatabase(userid, compID);
        // From switchToMain compID is already nonzero, so SetUseCompID always runs on that path.
        if (compID != 0) {
            mQihuaJni.SetUseCompID(compID);
        }
    }

    private void toMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
