/*
 * Shows a splash screen and moves on only after two separate tasks have both settled: a timed
 * delay (plus a chat login for returning users) and a server version check. The delay runs on a
 * thread started in onStart and ends in timerOver, which sets isTimerOver. The version check, the
 * shared Handler messages and the auto-update error callback set checkUpdate. Each side tests the
 * other's flag, so whichever settles second calls jumpToActivity, which chooses GuideActivity,
 * CommunityNearbyActivity or MainActivity from the stored user and community. Returning users with
 * no stored phone skip both waits and leave straight from the thread.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.chat.utils.DemoHXSDKHelper;
import com.selsavan.dialog.AlertAddDlg;
import com.selsavan.dialog.VersionDialog;
import com.selsavan.interfaces.DlgBtnCallBackListnter;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.CommunityModel;
import com.selsavan.model.User;
import com.selsavan.model.Version;
import com.selsavan.msgs.UserMsgManager;
import com.selsavan.tools.T;
import com.selsavan.util.MyAutoUpdate;
import com.selsavan.util.OssFileUrlParser;

import java.util.List;

/**
 * 引导动画界面
 */

public class SplashActivity extends EmBaseActivity {

    /**
     * Splash delay in milliseconds; it is static, so onCreate resets it on every launch: 2500 for
     * a stored user with a non-blank password, 3500 otherwise.
     */
    private static int sleepTime = 3500;
    private VersionDialog vDlg;
    private Handler handle;
    /**
     * Set once the version check has settled without holding the user here; timerOver reads it to
     * decide whether it may jump at once.
     */
    private boolean checkUpdate = false;
    /**
     * Stays null when the check fails or returns nothing, which checkJump and the update error
     * callback treat as no update to enforce.
     */
    private Version version;					// 版本信息	
    private AlertAddDlg alertDlg;
    private MyAutoUpdate autoUpate;
    /**
     * Set by timerOver when the delay ends before the version check settles; the version side then
     * jumps as soon as it settles.
     */
    private boolean isTimerOver = false;
    /** The splash delay has run: jumps if the version check has settled, else leaves the jump to it. */
    private final Runnable timerOver = new Runnable() {
        @Override
        public void run() {
            if (checkUpdate) {
                jumpToActivity();
            } else {
                isTimerOver = true;
            }
        }
    };
    private boolean isLogin = false;            //是否已经登录
    private LinearLayout llUnlogin;
    private RelativeLayout rlLogin;            //免登录界面
    private Thread thread = null;
    /**
     * Set by onBackPressed; the splash thread checks it after sleeping, so a splash left with Back
     * does not navigate.
     */
    boolean isInterrupted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_guide1_activity);

        TextView leftTv = (TextView) findViewById(R.id.id_left);
        final TextView rightTv = (TextView) findViewById(R.id.id_right);
        llUnlogin = (LinearLayout) findViewById(R.id.ll_unlogin);
        rlLogin = (RelativeLayout) findViewById(R.id.rl_login);

        // The same logged-in test recurs in the thread and in jumpToActivity: a stored user whose
        // password is non-null and not blank after trimming.
        if (MyApp.getUser_2() != null && MyApp.getUser_2().getPassword() != null && !MyApp.getUser_2().getPassword().trim().equals("")) {
            isLogin = true;
            sleepTime = 2500;
        } else {
            isLogin = false;
            sleepTime = 3500;
        }
        // New users see two text views fade in one after the other, because anim2 is started only
        // from anim1's end callback.
        if (!isLogin) {
            llUnlogin.setVisibility(View.VISIBLE);
            rlLogin.setVisibility(View.GONE);
            Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.alpha_out1);
            final Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.alpha_out2);
            leftTv.startAnimation(anim1);
            anim1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    leftTv.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    leftTv.clearAnimation();
                    rightTv.startAnimation(anim2);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            anim2.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    rightTv.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rightTv.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            llUnlogin.setVisibility(View.GONE);
            rlLogin.setVisibility(View.VISIBLE);
            ImageView headIconIv = (ImageView) findViewById(R.id.user_head_iv);
            TextView nickNameTv = (TextView) findViewById(R.id.nick_name_tv);
            TextView communityNameTv = (TextView) findViewById(R.id.community_name_tv);
            User user = MyApp.getUser_2();
            if (null != user) {
                if (null != user.getHeadicon()) {
                    // The head icon address goes through the parser with 120 by 120 before the
                    // image loader displays it.
                    String headIcon = OssFileUrlParser.parseOssFileUrl(user.getHeadicon(), 120, 120);
                    MyApp.getCCBmp().display(headIconIv, headIcon);
                }
                if (null != user.getNickname()) {
                    nickNameTv.setText(user.getNickname());
                }
            }

            // The community line is filled only when both the current community and its name are
            // set.
            CommunityModel community = MyApp.getInstance().getCurCommunity();
            if (null != community && null != community.getCommunity_name()) {
                communityNameTv.setText(community.getCommunity_name());
            }
            final LinearLayout llAmin = (LinearLayout) findViewById(R.id.ll_user_anim);
            final Animation startAnim = AnimationUtils.loadAnimation(this, R.anim.start_anim);
            final Animation startAnim2 = AnimationUtils.loadAnimation(this, R.anim.start_anim);
            llAmin.startAnimation(startAnim);
            communityNameTv.startAnimation(startAnim2);
            startAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    llAmin.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // After the animation is cleared, the block gets new wrap-content params with
                    // a 30 pixel top margin, so its resting place comes from the layout.
                    llAmin.clearAnimation();
                    LinearLayout.LayoutParams prams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    prams.topMargin = 30;
                    llAmin.setLayoutParams(prams);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            startAnim2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    communityNameTv.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    communityNameTv.clearAnimation();
                    // The community name is likewise pinned to the bottom, centred horizontally,
                    // 70 pixels above the edge.
                    RelativeLayout.LayoutParams prams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    prams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);//设置垂直居底部显示
                    prams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);//设置水平居中显示
                    prams.bottomMargin = 70;
                    communityNameTv.setLayoutParams(prams);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        }

        // Handler shared with VersionDialog and AlertAddDlg, which receive it below; message codes
        // drive closing, settling and downloading.
        handle = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 902 closes the splash outright.
                    case 902:
                        SplashActivity.this.finish();
                        break;
                    case 903:
                        // 903 marks the version check settled and jumps now only if the delay has
                        // already ended; otherwise timerOver will jump.
                        if (isTimerOver) {

                            jumpToActivity();
                        }
                        checkUpdate = true;
                        break;
                    case 904:
                        // 904 branches on MyAutoUpdate.isNetworkAvailable: 0 settles through
                        // checkJump without downloading, 1 downloads only after the user confirms
                        // the mobile-network prompt, 2 downloads at once; any other value does
                        // nothing.
                        if (MyAutoUpdate.isNetworkAvailable(SplashActivity.this) == 0) {
                            checkJump();
                        } else if (MyAutoUpdate.isNetworkAvailable(SplashActivity.this) == 1) {
                            alertDlg.Show("您当前网络为移动网络, 是否继续下载!", "确定", new DlgBtnCallBackListnter() {
                                @Override
                                public void OnBtnClick(View view) {
                                    autoUpate.showWaitDialog();
                                    //下载文件
                                    autoUpate.downloadTheFile(version.getDownload_url());
                                }
                            });

                        } else if (MyAutoUpdate.isNetworkAvailable(SplashActivity.this) == 2) {
                            autoUpate.showWaitDialog();
                            //下载文件
                            autoUpate.downloadTheFile(version.getDownload_url());
                        }
                        break;
                    case 909:
                        // 909 settles through checkJump, which finishes the activity on a forced
                        // update.
                        checkJump();
                        break;
                    default:
                        break;
                }
            }
        };
        vDlg = new VersionDialog(this, handle);
        alertDlg = new AlertAddDlg(this, handle);
        // The version check starts here, running alongside the delay thread that onStart launches.
        updateVersion();
        autoUpate = new MyAutoUpdate(this, new SelsaVanMsgListener() {
            @Override
            public void retuenResult(Object data, boolean isError) {
                // Only error results are acted on: the message is toasted and the check settles,
                // except that a forced update (update_mode 1) finishes the activity instead.
                if (isError) {
                    T.ShortToast((String) data);
                    if (version == null) {
                        checkUpdate = true;
                        if (isTimerOver) {
                            jumpToActivity();
                        }
                    } else {
                        if (version.getUpdate_mode() == 1) {
                            finish();
                        } else {
                            checkUpdate = true;
                            if (isTimerOver) {
                                jumpToActivity();
                            }
                        }
                    }
                }
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A returning activity with result code 101 also closes the splash.
        switch (resultCode) {
            case 101:
                finish();
                break;
        }
    }

    private void checkJump() {
        // With no version info or a non-forced update the check settles and jumps if the delay is
        // over; update_mode 1 finishes the activity instead of letting the user in.
        if (version == null) {
            checkUpdate = true;
            if (isTimerOver) {
                jumpToActivity();
            }
        } else {
            if (version.getUpdate_mode() == 1) {
                finish();
            } else {
                checkUpdate = true;
                if (isTimerOver) {
                    jumpToActivity();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When onStart runs again for the same activity the thread already exists, so the delay is
        // not restarted.
        if (thread != null) {
            return;
        }
        thread = new Thread(new Runnable() {

            @Override
            public void run() {
                long start = System.currentTimeMillis();
                // costTime is taken right after start, so it is close to zero and the thread
                // sleeps nearly the full sleepTime, about 2500 ms for a logged-in user.
                long costTime = System.currentTimeMillis() - start;
                if (sleepTime - costTime > 0) {
                    try {
                        Thread.sleep(sleepTime - costTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (!isInterrupted) {

                    if (MyApp.getUser_2() != null && MyApp.getUser_2().getPassword() != null && !MyApp.getUser_2().getPassword().trim().equals("")) {
                        // 进入主页面
                        if (MyApp.getInstance().getPhone() == null || MyApp.getInstance().getPhone().isEmpty()) {
                            Intent intent = new Intent();
                            if (MyApp.getInstance().getCommunityId() == 0) {

                                intent.setClass(SplashActivity.this, CommunityNearbyActivity.class);
                            } else {
                                intent.setClass(SplashActivity.this, MainActivity.class);
                            }
                            startActivity(intent);
                            finish();
                            return;
                        }

                        // If the chat SDK already reports a login, conversations are loaded and
                        // the delay is marked over; otherwise login posts timerOver itself on
                        // success or failure.
                        if (DemoHXSDKHelper.getInstance().isLogined()) {
                            EMChatManager.getInstance().loadAllConversations();
                            runOnUiThread(timerOver);

                        } else {

                            login(MyApp.getInstance().getUserName(), MyApp.getInstance().getPassword());
                        }
                    } else {
                        // Users without stored credentials have no chat login to wait for, so the
                        // delay ends here.
                        runOnUiThread(timerOver);

                    }
                }


            }
        });
        thread.start();

    }

    @Override
    public void onBackPressed() {
        // The flag keeps the sleeping thread from navigating once it wakes.
        isInterrupted = true;
        finish();
    }

    /**
     * 登陆聊天系统
     *
     * @param username
     * @param password
     */

    private void login(final String username, final String password) {

        // Both outcomes pass timerOver through runOnUiThread, so a rejected login is toasted but
        // still lets the splash move on.
        EMChatManager.getInstance().login(username, password, new EMCallBack() {
            @Override
            public void onError(int code, final String message) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        T.ShortToast(message);
                        timerOver.run();
                    }
                });
            }


            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onSuccess() {

                // 设置当前的用户的用户名和密码
                MyApp.getInstance().setUserName(username);
                // Username and password are stored only after the chat server accepts them.
                MyApp.getInstance().setPassword(password);
                // Failures while loading conversations or contacts are only logged; timerOver is
                // still posted after the catch.
                try {
                    EMChatManager.getInstance().loadAllConversations();
                    // 处理好友和群组
                    processContactsAndGroups();
                } catch (Exception e) {

                    e.printStackTrace();
                }

                runOnUiThread(timerOver);

            }
        });

    }

    /**
     * 解析好友和群组
     *
     * @throws EaseMobException
     */

    private void processContactsAndGroups() throws EaseMobException {
        // The blacklist is fetched from the server and saved through the same contact manager; an
        // EaseMobException from these calls ends in the catch in login's onSuccess.
        EMContactManager.getInstance().getContactUserNames();

        // 获取黑名单列表
        List<String> blackList = EMContactManager.getInstance().getBlackListUsernamesFromServer();
        // 保存黑名单
        EMContactManager.getInstance().saveBlackList(blackList);
    }

    /**
     * 版本升级
     */
    private void updateVersion() {

        // Settles at once on error, on a null version, or when the server's version_code is not
        // above the installed one; for example, server 12 against installed 11 shows vDlg and
        // leaves checkUpdate false until a handler message or the update callback settles it.
        UserMsgManager.checkUpdate(new SelsaVanMsgListener() {
            @Override
            public void retuenResult(Object data, boolean isError) {
                if (!isError) {
                    version = (Version) data;
                    if (version == null) {
                        checkUpdate = true;
                        if (isTimerOver) {
                            jumpToActivity();
                        }
                    } else {
                        int appCode = getVersionCode();
                        if (version.getVersion_code() > appCode) {
                            vDlg.show(version);
                        } else {
                            checkUpdate = true;
                            if (isTimerOver) {
                                jumpToActivity();
                            }
                        }
                    }
                } else {
                    checkUpdate = true;
                    if (isTimerOver) {
                        jumpToActivity();
                    }
                }
            }
        });

    }

    /**
     * 跳转到对应的Activity
     */
    private void jumpToActivity() {

        // A stored user with a non-blank password goes to CommunityNearbyActivity when the
        // community id is 0 and MainActivity otherwise; anyone else goes to GuideActivity, and the
        // splash finishes in every case.
        if (MyApp.getUser_2() != null && MyApp.getUser_2().getPassword() != null && !MyApp.getUser_2().getPassword().trim().equals("")) {
            if (MyApp.getInstance().getCommunityId() == 0) {
                Intent intent = new Intent();
                intent.setClass(this, CommunityNearbyActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
            }

        } else {
            Intent intent = new Intent();
            intent.setClass(this, GuideActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    private int getVersionCode() {
        // Stays 0 if the package lookup fails, so any positive server version_code then counts as
        // newer and shows the update dialog.
        int code = 0;
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getPackageName(), 0);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

}
