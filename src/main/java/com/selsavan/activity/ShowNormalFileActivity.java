/*
 * Downloads a chat file attachment and then opens it. onCreate takes the FileMessageBody from the
 * "msgbody" extra and asks EMChatManager to fetch its remote URL into the body's local path. The
 * callbacks run on the UI thread: progress moves the bar; success opens the file and closes the
 * screen; failure deletes the partial file, shows a toast with the error and closes.
 */
package com.selsavan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.FileMessageBody;
import com.easemob.util.FileUtils;
import com.selsavan.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 打开文件
 */
public class ShowNormalFileActivity extends BaseActivity{
    private ProgressBar progressBar;
    /**
     * Holds the download target so that both the success and the error callbacks can reach it.
     */
    private File file;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_file);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        FileMessageBody messageBody = (FileMessageBody) getIntent().getParcelableExtra("msgbody");
        file = new File(messageBody.getLocalUrl());
       
    	// The header map stays empty when the body has no secret; otherwise the "share-secret"
    	// header carries the secret.
    	Map<String, String> maps = new HashMap<String, String>();
    	if(!TextUtils.isEmpty(messageBody.getSecret())){
    		maps.put("share-secret", messageBody.getSecret());
    	}
        EMChatManager.getInstance().downloadFile(messageBody.getRemoteUrl(),
                messageBody.getLocalUrl(), maps, new EMCallBack() {

                    @Override
                    public void onSuccess() {
                        // Each callback posts its work with runOnUiThread, so view, toast and
                        // activity calls happen on the UI thread whichever thread reports the
                        // event.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                FileUtils.openFile(file, ShowNormalFileActivity.this);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onProgress(final int progress, String arg1) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The reported progress goes straight to the bar without any
                                // scaling.
                                progressBar.setProgress(progress);
                            }
                        });
                    }
                    
                    @Override
                    public void onError(int error, final String msg) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Removes a partly written file so that no incomplete file is left
                                // at the local path.
                                if(file!=null && file.exists() && file.isFile())
                                    file.delete();
                                String str_download = getResources().getString(R.string.Failed_to_download_file);
                                // The library's error message is appended to the localized failure
                                // text.
                                Toast.makeText(ShowNormalFileActivity.this, str_download+msg, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                    }
                });
    }
}
