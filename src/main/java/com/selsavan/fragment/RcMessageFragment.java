/*
 * Shows a message list merged from notification entries in MyApp, the latest received and sent
 * stranger entries, and friend contacts. Friends load in pages of 30, each wrapped as a type-1
 * ContactorMessage, and the whole list is sorted newest first. Pull to refresh rebuilds the list
 * from offset 0; pull to load appends the next page and stays enabled only while full pages come
 * back. While the fragment is stopped, refreshMsg defers the reload to onResume through isStop and
 * isRefresh. Removing an entry in the dialog clears the matching data in MyApp by message type,
 * resets chat unread counts and asks MainActivity to refresh.
 */
package com.selsavan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.selsavan.R;
import com.selsavan.activity.MainActivity;
import com.selsavan.adapter.MsgContactAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.dialog.RemoveMessageDialog;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.Contactor;
import com.selsavan.model.ContactorMessage;
import com.selsavan.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RcMessageFragment extends Fragment {

    /**
     * Passed in through the arguments by newInstance and handed on to the adapter.
     */
    private int height;
    private XListView msgListView;
    private MsgContactAdapter contactAdapter;
    /**
     * Offset of the next friend page; it only advances in the delayed UI callbacks after a full
     * page.
     */
    private int num = 0;
    private int pageSize = 30;
    private RemoveMessageDialog msgDialog;
    private ContactorMessage recvConMessage, sendConMessage;
    private List<ContactorMessage> jMessages = new ArrayList<>();
    /**
     * The merged list shown by the adapter: cleared and rebuilt by loadFirstMessage, appended to
     * by loadMoreMessage.
     */
    private List<ContactorMessage> messages = new ArrayList<ContactorMessage>();// 聊天Message集合

    /**
     * isStop is true between onStop and onResume; isRefresh records a refreshMsg call made in that
     * window.
     */
    private boolean isStop = false;
    private boolean isRefresh = false;

    public static final RcMessageFragment newInstance(int height) {
        RcMessageFragment fragment = new RcMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("height", height);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_rc_message_fragment, null);
        msgListView = (XListView) view.findViewById(R.id.list_view_msg_id);
        height = getArguments().getInt("height");
        // Types 1 and 3 also carry a Contactor whose chat unread count is reset; types 2, 4, 5 and
        // 6 only clear data in MyApp. Any other type clears nothing but still triggers refreshUI,
        // while an error or a null message does nothing.
        msgDialog = new RemoveMessageDialog(getActivity(), new SelsaVanMsgListener() {
            @Override
            public void retuenResult(Object obj, boolean isError) {
                if (!isError) {
                    ContactorMessage sMsg = (ContactorMessage) obj;
                    if (sMsg != null) {
                        int msgCode = sMsg.getMsgType();
                        if (msgCode == 1) {
                            MyApp.getInstance().clearFriend(sMsg);
                            Contactor contactor = (Contactor) sMsg.getObj();
                            resetContactorUnReadCount(contactor);
                        } else if (msgCode == 2) {
                            MyApp.getInstance().clearAllAttendedNotiy();
                        } else if (msgCode == 3) {
                            MyApp.getInstance().clearAllStangerContactors(sMsg);
                            Contactor contactor = (Contactor) sMsg.getObj();
                            resetContactorUnReadCount(contactor);
                        } else if (msgCode == 4) {
                            MyApp.getInstance().clearAllStangerContactors(sMsg);
                        } else if (msgCode == 5) {
                            MyApp.getInstance().clearAllCircleNotify();
                        } else if (msgCode == 6) {
                            MyApp.getInstance().clearAllSelsaVanNotify();
                        }
                        refreshUI();
                    }
                }
            }
        });
        contactAdapter = new MsgContactAdapter(getActivity(), msgDialog, height);
        msgListView.setAdapter(contactAdapter);

        msgListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                loadFirstMessage();
            }

            @Override
            public void onLoadMore() {
                loadMoreMessage();
            }
        });
        // Loading more starts disabled; loadFirstMessage enables it once a full page of friends
        // has arrived.
        msgListView.setPullRefreshEnable(true);
        msgListView.setPullLoadEnable(false);
        msgListView.autoRefresh();
        return view;
    }

    @Override
    public void onResume() {
        // Runs the reload that refreshMsg put off while the fragment was stopped.
        if (isRefresh) {
            loadFirstMessage();
            isRefresh = false;
        }
        isStop = false;
        super.onResume();
    }

    @Override
    public void onStop() {
        isStop = true;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Drops any pending reload.
        isRefresh = false;
        super.onDestroy();
    }

    /**
     * Rebuilds the whole list from notification messages filtered by the given type codes, the
     * last stranger entries if present, and the first friend page from offset 0.
     */
    private void loadFirstMessage() {
        messages.clear();
        jMessages = MyApp.getInstance().getJMessages(false, new int[]{9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 89});

        messages.addAll(jMessages);
        recvConMessage = MyApp.hxSDKHelper.getLastRecvStrangerContactor();
        if (recvConMessage != null) {
            messages.add(recvConMessage);
        }

        sendConMessage = MyApp.hxSDKHelper.getLastSendStrangerContactor();
        if (sendConMessage != null) {
            messages.add(sendConMessage);
        }

        num = 0;
        final List<Contactor> friendContactors = MyApp.hxSDKHelper.getFriendsContactor(num, pageSize);

        for (int index = 0; index < friendContactors.size(); index++) {
            ContactorMessage conMessage = new ContactorMessage();
            Contactor contactor = friendContactors.get(index);
            // The contact time divided by 1000 becomes the sort key, so 2500 gives 2; type 1
            // routes removal of this entry to clearFriend.
            conMessage.setCreate_time(contactor.getTime() / 1000);
            conMessage.setMsgType(1);
            conMessage.setObj(contactor);
            messages.add(conMessage);

        }

        // After a 200 ms pause, the refresh indicator is stopped on the UI thread and paging is
        // set up: a page of 30 or more enables load more and sets num to its size, and a shorter
        // page disables it. If the fragment is detached by then, nothing is updated.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            msgListView.stopRefresh();
                            if (friendContactors.size() >= pageSize) {
                                msgListView.setPullLoadEnable(true);
                                num = friendContactors.size();
                            } else {
                                msgListView.setPullLoadEnable(false);
                            }
                        }
                    });
                }
            }
        }).start();
        // Sorting and handing the list to the adapter happen at once on the calling thread, before
        // the delayed callback runs.
        sortContactors(messages);
        if (contactAdapter != null) {
            contactAdapter.setDatas(messages);
        }
    }

    /**
     * Appends the friend page at offset num and re-sorts the whole list, so the new friend entries
     * interleave with the notifications by time.
     */
    private void loadMoreMessage() {
        final List<Contactor> friendContactors = MyApp.hxSDKHelper.getFriendsContactor(num, pageSize);

        for (int index = 0; index < friendContactors.size(); index++) {
            ContactorMessage conMessage = new ContactorMessage();
            Contactor contactor = friendContactors.get(index);
            conMessage.setCreate_time(contactor.getTime() / 1000);
            conMessage.setMsgType(1);
            conMessage.setObj(contactor);
            messages.add(conMessage);
        }
        sortContactors(messages);

        contactAdapter.setDatas(messages);

        // Same delayed step as in loadFirstMessage, except that num grows by the page size: after
        // the first page and one more full page, num is 60.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            msgListView.stopLoadMore();
                            if (friendContactors.size() >= pageSize) {
                                msgListView.setPullLoadEnable(true);
                                num += friendContactors.size();
                            } else {
                                msgListView.setPullLoadEnable(false);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Sorts in place by create_time, descending: times 5 and 3 compare to -1, so 5 comes first;
     * equal times return 0 and keep their order because Collections.sort is stable.
     */
    private void sortContactors(List<ContactorMessage> list) {
        Collections.sort(list, new Comparator<ContactorMessage>() {
            @Override
            public int compare(ContactorMessage contactor1,
                               ContactorMessage contactor2) {
                long t1 = contactor1.getCreate_time();
                long t2 = contactor2.getCreate_time();
                if (t1 == t2)
                    return 0;
                return t1 > t2 ? -1 : 1;
            }
        });
    }

    /**
     * Public entry for reloading: while stopped it only sets isRefresh, so onResume reloads later.
     */
    public void refreshMsg() {
        if (isStop) {
            isRefresh = true;
        } else {
            loadFirstMessage();
        }
    }

    /**
     * Contactor type 0 takes getFromRcid and type 1 takes getToRcid to find the chat conversation;
     * any other type, or a null or blank id, leaves unread counts unchanged.
     */
    private void resetContactorUnReadCount(Contactor contactor) {
        if (contactor != null) {
            String friendNum = null;
            if (contactor.getContactorType() == 0) {
                friendNum = contactor.getFromRcid();
            } else if (contactor.getContactorType() == 1) {
                friendNum = contactor.getToRcid();
            }

            if (friendNum != null && !friendNum.trim().equals("")) {
                EMConversation conversation = EMChatManager.getInstance().getConversationByType(friendNum, EMConversation.EMConversationType.Chat);
                if (conversation != null) {
                    conversation.resetUnreadMsgCount();
                }
            }
        }
    }

    /**
     * Skipped when MainActivity's static instance is null.
     */
    private void refreshUI() {
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().refreshUi(true);
        }
    }
}
