/*
 * Guards a password-protected album (type 0) or photo (type 1) behind a typed password. The extras
 * needed for the chosen type are read in onCreate. The typed text is hashed with MD5Util.get32MD5
 * and compared with the password extra, and on a match the album detail or the photo comment
 * screen is opened for a result. Both the back icon and the system back key finish with result
 * code 1 and an activityClass extra.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.tools.MD5Util;
import com.selsavan.tools.T;
import com.selsavan.util.UIUtil;

/**
 * 密码验证
 *
 */
public class PassWordActivity extends BaseActivity {
    private TextView tv_head_title, tv_head_right;
    private EditText et_password;
    private ImageView iv_cancel;
    private String name, password;
    private long target_id, album_id, photo_id;
    private int type = 0, is_comment, is_parise;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_password_activity);
        // The type decides which extras are read and which check runs on confirm. Any other value
        // reads no extras, and confirm then does nothing.
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            album_id = getIntent().getLongExtra("album_id", 0);
            name = getIntent().getStringExtra("name");
            target_id = getIntent().getLongExtra("target_id", 0);
            password = getIntent().getStringExtra("password");
        }
        if (type == 1) {
            album_id = getIntent().getLongExtra("album_id", 0);
            photo_id = getIntent().getLongExtra("photo_id", 0);
            is_parise = getIntent().getIntExtra("is_parise", 0);
            is_comment = getIntent().getIntExtra("is_comment", 0);
            password = getIntent().getStringExtra("password");
        }
        init();
    }

    private void init() {
        findViewById(R.id.rl_back_icon).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setResult();
                    }
                }
        );
        tv_head_title = (TextView) findViewById(R.id.tv_head_title);
        tv_head_right = (TextView) findViewById(R.id.tv_head_right);
        et_password = (EditText) findViewById(R.id.et_password);
        iv_cancel = (ImageView) findViewById(R.id.iv_cancel);

        UIUtil.LimitWordNum(et_password, 16);

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                et_password.setText("");
            }
        });

        tv_head_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 0) confirmPswType0();
                else if (type == 1)
                    confirmPswType1();
            }
        });
    }

    //用户相册密匙验证
    private void confirmPswType0() {
        // Trimmed input is first checked for emptiness. A non-empty entry is hashed and compared
        // exactly with the password extra, so that extra must hold the digest in the same form
        // get32MD5 produces. If the extra is null, nothing happens and no message is shown.
        String content = et_password.getText().toString().trim();
        if (content.length() == 0)
            T.ShortToast("请输入密码");
        else if (null != password) {
            content = MD5Util.get32MD5(content);
            if (content.equals(password)) {
                Intent in = new Intent(this, UserAlbumDetailActivity.class);
                in.putExtra("album_id", album_id);
                in.putExtra("name", name);
                in.putExtra("target_id", target_id);
                // Opened with request code 1, leaving this screen open underneath.
                startActivityForResult(in, 1);
            } else
                T.ShortToast("密码错误");
        }
    }

    //相册照片密匙验证
    private void confirmPswType1() {
        // Same check as confirmPswType0, differing only in the target screen and the extras passed
        // on.
        String content = et_password.getText().toString().trim();
        if (content.length() == 0)
            T.ShortToast("请输入密码");
        else if (null != password) {
            content = MD5Util.get32MD5(content);
            if (content.equals(password)) {
                Intent it = new Intent(this,
                        AlbumCommentDetialActivity.class);
                it.putExtra("photo_id", photo_id);
                it.putExtra("album_id", album_id);
                // The value read from the extra is_parise is passed on under the key is_praise.
                it.putExtra("is_praise", is_parise);
                it.putExtra("is_comment", is_comment);
                startActivityForResult(it, 1);
            } else
                T.ShortToast("密码错误");
        }
    }

    /**
     * Replaces the default back behaviour, so leaving always reports result code 1 rather than a
     * cancel.
     */
    @Override
    public void onBackPressed() {
        setResult();
    }

    /**
     * Puts activityClass naming this screen into the result so the caller can tell which screen
     * returned.
     */
    private void setResult() {
        Intent bmintent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("activityClass", "PassWordActivity");
        bmintent.putExtras(bundle);
        setResult(1, bmintent);
        finish();
    }
}
