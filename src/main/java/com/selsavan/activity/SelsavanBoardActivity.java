/*
 * Lists stored notices of message types 18, 19, 20, 21 and 89 from MyApp, in pages of 20, in a
 * pull-to-refresh list. Opening the screen resets the unread counts for those types. Refresh
 * reloads from offset 0 and load-more appends the page at offset num; load-more is enabled only
 * after a full page arrives. A more-options dialog can clear every stored notice. The back arrow
 * and the back key both return result code 1 and finish.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.selsavan.R;
import com.selsavan.adapter.SelsavanBoardAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.dialog.MoreSelsaVanBoardDialog;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.JChildMessage;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.pulltorefresh.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 读尘公告
 */
public class SelsavanBoardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_selsavan_board_activity);
        MyApp.getInstance().resetJMessageCount(new int[] { 18, 19, 20, 21, 89 });// 重置通知未读消息
        MyApp.getInstance().resetCountContactMessage(6);// 重置通讯通知未读消息
        // The list is emptied only when the dialog reports no error.
        boardDlg = new MoreSelsaVanBoardDialog(this, new SelsaVanMsgListener() {

            @Override
            public void retuenResult(Object data, boolean isError) {
                if (!isError) {
                    clearSelsavanMsg();
                }
            }
        });
        findViewById(R.id.rl_back_icon).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult();
            }
        });
        findViewById(R.id.iv_more_operation).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                boardDlg.show();
            }
        });
        xListView = (XListView) findViewById(R.id.xlv_listview);
        adapter = new SelsavanBoardAdapter(this);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(new IXListViewListener() {

            @Override
            public void onRefresh() {
                loadFirst();
            }

            @Override
            public void onLoadMore() {
                LoadMoreData();
            }
        });
        xListView.setPullRefreshEnable(true);
        // Load-more stays off until the first refresh shows a full page.
        xListView.setPullLoadEnable(false);
        // autoRefresh fires onRefresh, which runs loadFirst for the initial page.
        xListView.autoRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called; setResult() finishes the activity itself after setting the result.
        setResult();
    }

    // 获取第一次组数据
    private void loadFirst() {
        final int types[] = new int[] { 18, 19, 20, 21, 89 };
        // The query runs right away on the UI thread; the background thread only delays the list
        // update by 200ms.
        num = 0;
        final List<JChildMessage> datas = MyApp.getInstance().getChildMessagesByMsgIds(types, 0, pageCount);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        xListView.stopRefresh();
                        if (datas != null) {
                            // msgs becomes the returned list itself, so later loads append to it.
                            msgs = datas;
                            adapter.setDatas(msgs);
                        }
                        // num was reset to 0, so it becomes the page size: 20 returned gives num
                        // 20 with load-more on, while 13 returned leaves num at 0 with load-more
                        // off.
                        if (datas != null && datas.size() >= pageCount) {
                            num = num + msgs.size();
                            xListView.setPullLoadEnable(true);
                        } else {
                            xListView.setPullLoadEnable(false);
                        }
                    }
                });

            }
        }).start();
    }

    private void LoadMoreData() {
        final int types[] = new int[] { 18, 19, 20, 21, 89 };
        // Rows are appended and shown right away; only stopLoadMore waits for the delay.
        final List<JChildMessage> datas = MyApp.getInstance().getChildMessagesByMsgIds(types, num, pageCount);
        if (datas != null) {
            msgs.addAll(datas);
        }
        adapter.setDatas(msgs);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        xListView.stopLoadMore();
                        // num grows only after a full page, so a second full page moves it from 20
                        // to 40, while a short page leaves it unchanged and turns load-more off.
                        if (datas != null && datas.size() >= pageCount) {
                            num = num + datas.size();
                            xListView.setPullLoadEnable(true);
                        } else {
                            xListView.setPullLoadEnable(false);
                        }
                    }
                });
            }
        }).start();

    }

    private void clearSelsavanMsg() {
        // Stored notices are cleared through MyApp, and the list is then emptied to match.
        MyApp.getInstance().clearAllSelsaVanNotify();
        msgs.clear();
        adapter.setDatas(msgs);
    }

    private void setResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // activityClass names this screen, so the caller can tell which child returned result code
        // 1.
        bundle.putString("activityClass", "SelsavanBoardActivity");
        intent.putExtras(bundle);
        this.setResult(1, intent);
        finish();
    }

    /**
     * Offset of the next page to query, equal to the number of rows loaded in full pages.
     */
    private int num = 0;
    /**
     * Page size; a page this size or larger signals that more may exist.
     */
    private int pageCount = 20;
    private XListView xListView;
    private List<JChildMessage> msgs = new ArrayList<JChildMessage>();
    private SelsavanBoardAdapter adapter;
    private MoreSelsaVanBoardDialog boardDlg;

}
