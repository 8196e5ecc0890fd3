/*
 * Turns incoming push payloads into JMessage records stored through MyApp, and keeps the current
 * community's join state in step with them. parseJMessage reads the outer "msgid" and the inner
 * "data" object, stamps the message with that id, a count of 1 and the current time in seconds,
 * then dispatches on the id to a save helper. A helper either updates an existing record by
 * assign_id or uid, or calls saveJMessage with a type and an id list, often followed by
 * saveJChildMessage. Some ids also rewrite is_join and role_id on the current community. The two
 * create methods build local messages and feed them through the same helpers.
 */
package com.selsavan.msgs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.activity.MainActivity;
import com.selsavan.app.MyApp;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.CommunityModel;
import com.selsavan.model.JMessage;

/**
 * 解析消息
 */
public class ParseJMessage {

	/**
	 * 解析推送消息，回调结果表示消息界面是否需要更新
	 * @param content
	 * @param listener
	 */
    public static void parseJMessage(String content,SelsaVanMsgListener listener) {
        // Only ids routed to the notification helpers (9 to 21 and 89) set this true.
        boolean isContactorMsg = false;  //通知消息界面是否需要更新
        try {        	
        	JSONObject obj = JSON.parseObject(content);
        	// A missing "msgid" reads as 0, which matches no branch below, so nothing is saved and
        	// the listener still gets false, false.
        	int msgId = obj.getIntValue("msgid");
        	String strJson = obj.getString("data");
        	JMessage msg = JSON.parseObject(strJson,JMessage.class);
        	// The outer msgid is set after parsing, so it overrides any msgid the data object
        	// carried.
        	msg.setMsgid(msgId);
        	msg.setMsgCount(1);
        	// Seconds, not milliseconds: 12,345 ms becomes 12.
        	long time = System.currentTimeMillis()/1000;
        	msg.setCreate_time(time);
			// Each branch tests exact equality, so their order does not matter; 22 sits among the
			// 150s yet still reaches parseActivitiesCheckNotify. Ids not listed are parsed but not
			// saved.
			if (msg.getMsgid() == 1) {
				parseActivitiesVote(msg);
			}
			else if (msg.getMsgid() == 2) {
				parseActivities(msg);
			}
			else if (msg.getMsgid() == 3) {
				parseActivities(msg);
			}
			else if (msg.getMsgid() == 4) {
				parseActivities(msg);
			}
			else if (msg.getMsgid() == 5) {
				parseCirclePost(msg);
			}
			else if (msg.getMsgid() == 6) {
				parseActivitiesPost(msg);
			}
			else if (msg.getMsgid() == 7) {
				parseUserPost(msg);
			}
			else if (msg.getMsgid() == 8) {
				parsePhotoComment(msg);
			}
			else if (msg.getMsgid() == 9) {
				parseCircleNotify(msg);
				isContactorMsg = true;
			}
			else if (msg.getMsgid() == 10) {
				parseCircleNotify(msg);
				isContactorMsg = true;
			}
			else if (msg.getMsgid() == 11) {
				parseCircleNotify(msg);
				isContactorMsg = true;
			}
			else if (msg.getMsgid() == 12) {
				parseCircleNotify(msg);
				isContactorMsg = true;
			}
			else if (msg.getMsgid() == 13) {
				parseCircleNotify(msg);
				isContactorMsg = true;
			}
			else if (msg.getMsgid() == 14) {
				parseCircleNotify(msg);
				isContactorMsg = true;
			}
			else if (msg.getMsgid() == 15) {
				parseCircleNotify(msg);
				isContactorMsg = true;
			}
			else if (msg.getMsgid() == 16) {
				parseCircleNotify(msg);
				isContactorMsg = true;
			}
			else if (msg.getMsgid() == 17) {
				parseUserAttentionNotify(msg);
				isContactorMsg = true;
			}
			else if (msg.getMsgid() == 18) {
				parseSelsavanMsgNotify(msg);
				isContactorMsg = true;
			}
			else if (msg.getMsgid() == 19) {
				parseSelsavanMsgNotify(msg);
				isContactorMsg = true;
			}
			else if (msg.getMsgid() == 20) {
				parseSelsavanMsgNotify(msg);
				isContactorMsg = true;
			}
			else if (msg.getMsgid() == 21) {
				parseSelsavanMsgNotify(msg);
				isContactorMsg = true;
			}
			else if (msg.getMsgid() == 80) {
				parseCommunityInfoNotify(msg);
				// Ids 80, 87, 156, 157 and 158 set is_join 1 and role_id 1 when the message's
				// assign_id equals the current community id; the changed model is written back
				// with setCommunity. A message about another community leaves it untouched.
				CommunityModel curModel = MyApp.getInstance().getCurCommunity();
				if (curModel != null && msg.getAssign_id() == curModel.getCommunity_id()) {
					//修改当前社区
					curModel.setIs_join(1);
					curModel.setRole_id(1);
					MyApp.getInstance().setCommunity(curModel);
				}
			}
			else if (msg.getMsgid() == 81) {
				parseCommunityInfoNotify(msg);
				CommunityModel curModel = MyApp.getInstance().getCurCommunity();
				// Ids 81 and 88 reset the matching current community to is_join 0 and role_id 0.
				if (curModel != null && msg.getAssign_id() == curModel.getCommunity_id()) {
					//修改当前社区
					curModel.setIs_join(0);
					curModel.setRole_id(0);
					MyApp.getInstance().setCommunity(curModel);
				}
			}
			else if (msg.getMsgid() == 82) {
				parseReportNotify(msg);
			}
			else if (msg.getMsgid() == 83) {
				parseManagerNotify(msg);
				CommunityModel curModel = MyApp.getInstance().getCurCommunity();
				// Ids 83 and 90 set the matching current community to is_join 1 with role_id 2,
				// unlike the 1 used by the community-info ids.
				if (curModel != null && msg.getAssign_id() == curModel.getCommunity_id()) {
					//修改当前社区
					curModel.setIs_join(1);
					curModel.setRole_id(2);
					MyApp.getInstance().setCommunity(curModel);
				}
			}
			else if (msg.getMsgid() == 84) {
				parseManagerNotify(msg);
			}
			else if (msg.getMsgid() == 85) {
				parseManagerNotify(msg);
			}
			else if (msg.getMsgid() == 86) {
				parseManagerNotify(msg);
			}
			else if (msg.getMsgid() == 87) {
				parseCommunityInfoNotify(msg);
				CommunityModel curModel = MyApp.getInstance().getCurCommunity();
				if (curModel != null && msg.getAssign_id() == curModel.getCommunity_id()) {
					//修改当前社区
					curModel.setIs_join(1);
					curModel.setRole_id(1);
					MyApp.getInstance().setCommunity(curModel);
				}
			}
			else if (msg.getMsgid() == 88) {
				parseCommunityInfoNotify(msg);
				CommunityModel curModel = MyApp.getInstance().getCurCommunity();
				if (curModel != null && msg.getAssign_id() == curModel.getCommunity_id()) {
					//修改当前社区
					curModel.setIs_join(0);
					curModel.setRole_id(0);
					MyApp.getInstance().setCommunity(curModel);
				}
			}
			else if (msg.getMsgid() == 89) {
				parseSelsavanMsgNotify(msg);
				isContactorMsg = true;
			}
			else if (msg.getMsgid() == 90) {
				parseManagerNotify(msg);
				CommunityModel curModel = MyApp.getInstance().getCurCommunity();
				if (curModel != null && msg.getAssign_id() == curModel.getCommunity_id()) {
					//修改当前社区
					curModel.setIs_join(1);
					curModel.setRole_id(2);
					MyApp.getInstance().setCommunity(curModel);
				}
			}
			else if (msg.getMsgid() == 91) {
				parseManagerNotify(msg);
			}
			else if (msg.getMsgid() == 92) {
				parseManagerNotify(msg);
			}
			else if (msg.getMsgid() == 93) {
				parseManagerNotify(msg);
			}
			else if (msg.getMsgid() == 150) {
				parseCommunityInfoNotify(msg);
			}
			else if (msg.getMsgid() == 151) {
				parseActivitiesCheckNotify(msg);
			}
			else if (msg.getMsgid() == 152) {
				parseActivitiesCheckNotify(msg);
			}
			else if (msg.getMsgid() == 153) {
				parseCommunityInfoNotify(msg);
			}
			else if (msg.getMsgid() == 154) {
				parseActivitiesCheckNotify(msg);
			}
			else if (msg.getMsgid() == 22) {
				parseActivitiesCheckNotify(msg);
			}
			else if (msg.getMsgid() == 155) {
				parseActivitiesCheckNotify(msg);
			}
			else if (msg.getMsgid() == 156) {
				parseCommunityInfoNotify(msg);
				CommunityModel curModel = MyApp.getInstance().getCurCommunity();
				if (curModel != null && msg.getAssign_id() == curModel.getCommunity_id()) {
					//修改当前社区
					curModel.setIs_join(1);
					curModel.setRole_id(1);
					MyApp.getInstance().setCommunity(curModel);
				}
			}
			else if (msg.getMsgid() == 157) {
				parseCommunityInfoNotify(msg);
				CommunityModel curModel = MyApp.getInstance().getCurCommunity();
				if (curModel != null && msg.getAssign_id() == curModel.getCommunity_id()) {
					//修改当前社区
					curModel.setIs_join(1);
					curModel.setRole_id(1);
					MyApp.getInstance().setCommunity(curModel);
				}
			}
			else if (msg.getMsgid() == 158) {
				parseCommunityInfoNotify(msg);
				CommunityModel curModel = MyApp.getInstance().getCurCommunity();
				if (curModel != null && msg.getAssign_id() == curModel.getCommunity_id()) {
					//修改当前社区
					curModel.setIs_join(1);
					curModel.setRole_id(1);
					MyApp.getInstance().setCommunity(curModel);
				}
			}
			// Reached only if nothing above threw; an exception instead reports e.getMessage(),
			// which can be null, with true.
			if (listener != null) {
				listener.retuenResult(isContactorMsg,false);
			}
        } catch (Exception e) {
        	if (listener != null) {
				listener.retuenResult(e.getMessage(),true);
			}
        }
    }
    
    /**
     * 保存消息对象 (类型 1，合并消息 2、3、4)
     * @param message
     */
    private static void parseActivities(JMessage message) {
    	if (message != null) {
			// Ids 2, 3 and 4 all route here and pass the same type and id list to saveJMessage.
			int type = 1;
			int[] msgId ={2,3,4};
			MyApp.getInstance().saveJMessage(message, type, msgId);
		}
    	
	}
    
    /**
     * 按 assign_id 更新消息
     * @param message
     */
    private static void parseActivitiesVote(JMessage message) {
    	if (message != null) {
    		// Updates an existing record by assign_id instead of saving a new one through
    		// saveJMessage.
    		MyApp.getInstance().updateJMessageByAssignId(message);
		}
    	
	}
    
    /**
     * 按 assign_id 更新消息
     * @param message
     */
    private static void parseCirclePost(JMessage message) {
		if (message != null) {
			MyApp.getInstance().updateJMessageByAssignId(message);
		}
	}
    
    /**
     * 按 assign_id 更新消息
     * @param message
     */
    private static void parseActivitiesPost(JMessage message) {
    	if (message != null) {
			MyApp.getInstance().updateJMessageByAssignId(message);
		}
    }
    
    /**
     * 按用户 id 更新消息
     * @param message
     */
    private static void parseUserPost(JMessage message) {
    	if (message != null) {
			// Keyed by the sender's uid rather than assign_id.
			MyApp.getInstance().updateJmessageByUid(message);
		}
    }
    /**
     * 更新消息并保存子消息
     * @param message
     */
    private static void parsePhotoComment(JMessage message){
    	if (message != null) {
    		
    		// The update by assign_id runs before the child record is saved.
    		MyApp.getInstance().updateJMessageByAssignId(message);
    		MyApp.getInstance().saveJChildMessage(message);
		}
    }
    
    /**
     * 保存通知消息 (合并消息 9 到 16) 及子消息
     * @param message
     */
    private static void parseCircleNotify(JMessage message) {
		if (message != null) {
			int type = 0; //通知消息
			// All eight ids 9 to 16 pass this same list, so they share one group in saveJMessage.
			int[] msgId ={9,10,11,12,13,14,15,16};
			MyApp.getInstance().saveJMessage(message, type, msgId);
			MyApp.getInstance().saveJChildMessage(message);
		}
	}
    
    /**
     * 关注我的用户
     * @param message
     */
    private static void parseUserAttentionNotify(JMessage message) {
		if (message != null) {
			// A one-element list of the message's own id, so id 17 is grouped only with itself.
			int[] msgId ={message.getMsgid()};
			MyApp.getInstance().saveJMessage(message, 0, msgId);
			MyApp.getInstance().saveJChildMessage(message);
		}
	}
    
    /**
     * 系统消息通知 (合并消息 18、19、20、21、89)
     * @param message
     */
    public static void parseSelsavanMsgNotify(JMessage message) {
		if (message != null) {
			// Includes 89, matching the dispatch that sends 89 here alongside 18 to 21.
			int[] msgId ={18,19,20,21,89};
			MyApp.getInstance().saveJMessage(message, 0, msgId);
			MyApp.getInstance().saveJChildMessage(message);
		}
	}
    
    /**
     * 违规举报通知
     * @param message
     */
    public static void parseReportNotify(JMessage message) {
		if (message != null) {
			int[] msgId ={message.getMsgid()};
			MyApp.getInstance().saveJMessage(message, 0, msgId);
			MyApp.getInstance().saveJChildMessage(message);
		}
	}
    
    /**
     * 管理员相关通知
     * @param message
     */
    public static void parseManagerNotify(JMessage message) {
		if (message != null) {
			// The manager, community-info and check helpers make this identical call: type 1 with
			// a null id list and no child save.
			MyApp.getInstance().saveJMessage(message, 1, null);
		}
	}
    
    /**
     * 社区信息通知
     * @param message
     */
    public static void parseCommunityInfoNotify(JMessage message) {
		if (message != null) {
			MyApp.getInstance().saveJMessage(message, 1, null);
		}
	}
    
    /**
     * 审核相关通知
     * @param message
     */
    public static void parseActivitiesCheckNotify(JMessage message) {
		if (message != null) {
			MyApp.getInstance().saveJMessage(message, 1, null);
		}
	}
    
    /**
	 * 创建一条本地系统消息
	 */
    public static void createSelsavanMessage(){
    	// Bypasses parseJMessage, so it sets the fields that method would stamp (id 21, count 1,
    	// time in seconds) and reports to no listener.
    	JMessage messge = new JMessage();
		long time = System.currentTimeMillis()/1000; 
		
		messge.setMsgid(21);
		messge.setTitle("2016：感谢一路有你！");
		messge.setCreate_time(time);
		messge.setMsgCount(1);
		parseSelsavanMsgNotify(messge);
    }

    /**
     * 根据当前社区创建加入社区消息并更新社区状态
     */
    public static void createOpMemberMessage(){
    	// Does nothing when no current community is set.
    	CommunityModel model = MyApp.getInstance().getCurCommunity();
    	if (model != null) {
			JMessage messge = new JMessage();
			long time = System.currentTimeMillis()/1000;
			messge.setCreate_time(time);
			messge.setMsgCount(1);
			messge.setMsgid(87);
			// assign_id is the current community's own id, so the id 87 message matches it, as
			// branch 87 in parseJMessage would; the join flags are therefore set directly below.
			messge.setAssign_id(model.getCommunity_id());
			messge.setName(model.getCommunity_name());
			messge.setContent(model.getDesc());
			//更新社区信息
			parseCommunityInfoNotify(messge);
			model.setIs_join(1);
			model.setRole_id(1);
			//修改当前社区
			MyApp.getInstance().setCommunity(model);
			// The UI is refreshed only when a MainActivity instance exists, passing false to
			// refreshUi.
			if (MainActivity.getInstance() != null) {
				MainActivity.getInstance().refreshUi(false);
			}
		}
    }

}
