/*
 * Shows a fixed title and the text of the asset selsavan_notice.txt, decoded as UTF-8, in the
 * layout used by the user-protocol screen. Any error while reading is only logged, so the text
 * view then keeps the layout's own text. On destroy the screen also asks AppManager to finish it.
 */
package com.selsavan.activity;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.app.AppManager;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

/**
 * 读尘给我们每个人的一封信
 */
public class SelsaVanLetterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The protocol layout is reused; only its title and content views are filled here.
        setContentView(R.layout.layout_user_protocol_activity);

        findViewById(R.id.rl_back_icon).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titlaTv = (TextView) findViewById(R.id.activity_name);
        titlaTv.setText("2016：感谢一路有你！");
        TextView tvProtocolContent = (TextView) findViewById(R.id.tv_protocol_content);
        AssetManager assets = getAssets();
        String res = "";
        try {

            InputStream inputStream = assets.open("selsavan_notice.txt");
            int size = inputStream.available();
            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            // EncodingUtils, from the Apache HTTP classes, turns the bytes into a String using
            // UTF-8.
            res = EncodingUtils.getString(buffer, "UTF-8");
            inputStream.close();
            tvProtocolContent.setText(res);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy(), so AppManager sees this activity only as it finishes.
        AppManager.getAppManager().finishActivity(this);
    }

}
