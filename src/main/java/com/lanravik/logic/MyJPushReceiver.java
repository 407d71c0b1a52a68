/*
 * Handles JPush broadcasts for the app: a new registration ID is uploaded for the stored user, and
 * custom messages are routed by a substring of their text. Messages containing "pushmsg" carry
 * remote-wake status updates. These may be appended to a per-user cache file and may update the
 * shared TimeCountProcess status, and they are then rebroadcast inside the app as
 * "action.pushwake.msg". Messages containing "channelid" carry box command replies. These update
 * CarStatesSingleton flags and the per-user ACache entry "CarStates", then go out as
 * "action.magincbox.msg". Notification, click, rich-push and connection intents are only logged.
 */
package com.lanravik.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.lanravik.data.DataMgr;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.imhereobdsmartbox.record.constant.KeyConstants;
import com.lanravik.imhereobdsmartbox.record.magicbox.bean.CarStates;
import com.lanravik.imhereobdsmartbox.record.magicbox.entity.CarStatesSingleton;
import com.lanravik.imhereobdsmartbox.record.remotewake.bean.WakeCachePushInfo;
import com.lanravik.imhereobdsmartbox.record.remotewake.bean.WakePushInfo;
import com.lanravik.imhereobdsmartbox.record.remotewake.entity.TimeCountProcess;
import com.lanravik.imhereobdsmartbox.record.utils.DateTimeUtil;
import com.lanravik.imhereobdsmartbox.record.utils.FileUtils;
import com.lanravik.imhereobdsmartbox.record.utils.LogTool;
import com.lanravik.imhereobdsmartbox.record.utils.ToastUtil;
import com.lanravik.smartboxhost.ProxyApplication;
import com.zenvonex.preferences.Preferences;
import com.zenvonex.tools.ACache;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJPushReceiver extends BroadcastReceiver {
	private static final String TAG = "MyJPushReceiver";
	/**
	 * Wake-message user ID, read lazily from Preferences the first time a wake message arrives.
	 * Once it is non-empty it is reused and never re-read by this instance, so it also sets the
	 * cache file name.
	 */
	private String userId = null;
	@Override
	public void onReceive(Context context, Intent intent) {
		// printBundle walks every extra for the log line before the action is dispatched.
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "receive Registration Id : " + regId);
			// If no USER_ID has been saved, the new registration ID is only logged and not
			// uploaded.
			String userLoginId = new Preferences(context).readSpDataString("USER_ID", "");
			if(!TextUtils.isEmpty(userLoginId)){
				HttpProtocolFactory.getIns().updateJPushRegisterInfo(userLoginId, regId);
			}
		}
		
		else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "receive message  " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			// Routing is by plain substring. "pushmsg" is tested first, so a message containing
			// both "pushmsg" and "channelid" takes the wake path, and one containing neither is
			// ignored.
			if(!TextUtils.isEmpty(message) && message.contains("pushmsg")){
			 WakePushInfo wPushInfo = null;
		     String pushing = null;
		     String content = null;
			// getString throws if either key is missing. If "pushmsg" parses but "custom_content"
			// does not, pushing is set, content stays null, wPushInfo stays null, and nothing is
			// cached or broadcast.
			try {
			            JSONObject jsonObject = new JSONObject(message);
			            pushing = jsonObject.getString("pushmsg").toString();
			            content = jsonObject.getString("custom_content").toString();
			            } catch (JSONException e) {
			            e.printStackTrace();
			            }
		    	   
			if (!TextUtils.isEmpty(pushing)) {
		            // Only the "wakestatus" kind, in any letter case, is handled; other pushmsg
		            // values are dropped silently.
		            if (pushing.equalsIgnoreCase("wakestatus")) {
		             if (!TextUtils.isEmpty(content)) {
		                     Gson gson = new Gson();
		                     wPushInfo = gson.fromJson(content, WakePushInfo.class);
		                    }

		                if (wPushInfo != null) {
		                        WakeCachePushInfo info = new WakeCachePushInfo();
		                        info.setMediaId(wPushInfo.getMediaId());
		                        info.setStatus(wPushInfo.getStatus());
		                        // A missing seq becomes "0" so the Long.valueOf comparisons below
		                        // always have a number. Such a push then matches only while
		                        // getCurRequestId() is 0.
		                        if(TextUtils.isEmpty(wPushInfo.getSeq())){
		                        	info.setRequestSeq("0");
		                        }else{
		                        	  info.setRequestSeq(wPushInfo.getSeq());
		                        }
		                        if(TextUtils.isEmpty(userId)){
		                           userId = new Preferences(context).readSpDataString("USER_ID", "");
		                        }
		                         LogTool.e("JPUSH", "----msgId =" + bundle.getString(JPushInterface.EXTRA_MSG_ID)+";  time ="+DateTimeUtil.getCurrentDateTime());
		                            // Statuses 10 and 20 are appended to the cache file and set
		                            // the current status whenever the seq matches. Statuses 11–13
		                            // may not overwrite a current 10, and 21–23 may not overwrite
		                            // a current 20. Example: with request id 42, status 10 on seq
		                            // "42" sets 10, and a later status 12 on seq "42" leaves it at
		                            // 10.
		                            if(info.getStatus().equals("10")){
		                              //读取已缓存的推送状态列表，加上本次推送后写回
		                            List<WakeCachePushInfo>  pushlist = FileUtils.getInstance().readObjectFromFile(KeyConstants.STORAGE_CACHE_WAKE_PUSH+"/filepush"+userId);
		                            pushlist.add(info);
		                            FileUtils.getInstance().writeObjectToFile(pushlist,KeyConstants.STORAGE_CACHE_WAKE_PUSH+"/filepush"+userId);
		                              // Only a push whose seq equals the request currently being
		                              // timed changes TimeCountProcess, so replies to older
		                              // requests are stored but do not alter the live status.
		                              if(Long.valueOf(info.getRequestSeq()) == TimeCountProcess.getInstance().getCurRequestId()){
		                                     TimeCountProcess.getInstance().setCurrentStatus(Integer.valueOf(info.getStatus()));
		                              }
		                            }else if(info.getStatus().equals("20")){
		                               // Same read-append-write as status 10, using the same
		                               // per-user file.
		                               List<WakeCachePushInfo>  pushlist = FileUtils.getInstance().readObjectFromFile(KeyConstants.STORAGE_CACHE_WAKE_PUSH+"/filepush"+userId);
		                                pushlist.add(info);
		                                FileUtils.getInstance().writeObjectToFile(pushlist,KeyConstants.STORAGE_CACHE_WAKE_PUSH+"/filepush"+userId);
		                                if(Long.valueOf(info.getRequestSeq()) == TimeCountProcess.getInstance().getCurRequestId()){
		                                        TimeCountProcess.getInstance().setCurrentStatus(Integer.valueOf(info.getStatus()));
		                                 }
		                            }else if(info.getStatus().equals("11")){
		                                 // The toast is shown whenever the seq matches, even when
		                                 // a current status of 10 keeps the stored value
		                                 // unchanged.
		                                 if(Long.valueOf(info.getRequestSeq()) == TimeCountProcess.getInstance().getCurRequestId()){
		                                	 if(TimeCountProcess.getInstance().getCurrentStatus()!=10){
		                                        TimeCountProcess.getInstance().setCurrentStatus(Integer.valueOf(info.getStatus()));
		                                	 }
		                                       ToastUtil.showToast(context,context.getResources().getString(R.string.wake_status_11));
		                                     }
		                                  }else if(info.getStatus().equals("12") || info.getStatus().equals("13")) {
		                                     // Statuses 12 and 13 change the status silently and
		                                     // show no toast.
		                                     if(Long.valueOf(info.getRequestSeq()) == TimeCountProcess.getInstance().getCurRequestId()){
		                                    	 if(TimeCountProcess.getInstance().getCurrentStatus()!=10){
		                                             TimeCountProcess.getInstance().setCurrentStatus(Integer.valueOf(info.getStatus()));
		                                    	 }
		                                       }
		                                  }else if(info.getStatus().equals("21")){
		                                      if(Long.valueOf(info.getRequestSeq()) == TimeCountProcess.getInstance().getCurRequestId()){
		                                    	  // Mirror of the 11 case: a current 20 is kept, and
		                                    	  // the toast below is shown regardless.
		                                    	  if(TimeCountProcess.getInstance().getCurrentStatus()!=20){
		                                          TimeCountProcess.getInstance().setCurrentStatus(Integer.valueOf(info.getStatus()));
		                                    	  }
		                                          ToastUtil.showToast(context,context.getResources().getString(R.string.wake_status_21));
		                                       }
		                                  }else if (info.getStatus().equals("22") ||
		                                          info.getStatus().equals("23")){
		                                      // Mirror of the 12/13 case for the 2x group.
		                                      if(Long.valueOf(info.getRequestSeq()) == TimeCountProcess.getInstance().getCurRequestId()){
		                                    	  if(TimeCountProcess.getInstance().getCurrentStatus()!=20){
		                                            TimeCountProcess.getInstance().setCurrentStatus(Integer.valueOf(info.getStatus()));
		                                    	  }
		                                       }
		                                }
		                            LogTool.e("RemoteWakeActivity","info = "+info.toString());
		                            // Every parsed wake message is rebroadcast, including statuses
		                            // not listed above. setPackage keeps the broadcast inside this
		                            // app, and the WakeCachePushInfo travels as the "wakeinfo"
		                            // extra.
		                            Intent pushIntent = new Intent("action.pushwake.msg");
		                            pushIntent.setPackage(context.getPackageName());
		                            pushIntent.putExtra("wakeinfo",info);
		                            context.sendBroadcast(pushIntent);
		                      }
		                }
			          }
			          }else if(!TextUtils.isEmpty(message) && message.contains("channelid")){
			              // Created before parsing because it is sent at the end in every case. If
			              // parsing fails, or the command adds no extras, receivers get the bare
			              // action.
			              final Intent pushIntent = new Intent("action.magincbox.msg");
			              pushIntent.setPackage(context.getPackageName());
			              JSONObject messageObject;
			              String mCmdListStr;
			              try {
			                    messageObject = new  JSONObject(message);
			                    // "content" must hold "cmd", "seq" and "retcode". If any is
			                    // missing, the JSONException skips all handling below, but the
			                    // intent is still sent.
			                    final JSONObject contentObject = messageObject.getJSONObject("content");
			                    String cmd = contentObject.getString("cmd");
			                    String seqStr = contentObject.getString("seq");
			                    String retcode = contentObject.getString("retcode");
			                    // A successful box-state reply starts the follow-up requests. Its
			                    // seq must contain the seq stored in CarStatesSingleton; a
			                    // contains check means stored "12" also matches "0123". Their
			                    // answers come back later as ST_ACK and CMDLIST_ACK.
			                    if("GET_BOX_STATE_ACK".equals(cmd)){
			                        if("0".equals(contentObject.getString("retcode"))
			                                && seqStr.contains(CarStatesSingleton.getInstance().getGet_box_state_seq())){
			                            com.lanravik.imhereobdsmartbox.record.IPCam.HttpProtocolFactory.getInstance(ProxyApplication.mAppContext).isExistGesturePwd("5030503");
			                            // Each request gets its own millisecond timestamp as seq,
			                            // plus this device's JPush registration ID.
			                            long seq = System.currentTimeMillis( );
			                            String jpid = JPushInterface.getRegistrationID(ProxyApplication.mAppContext);
			                            com.lanravik.imhereobdsmartbox.record.IPCam.HttpProtocolFactory.getInstance(ProxyApplication.mAppContext).magicSetCarState(DataMgr.mUserID, "ST", String.valueOf(seq),jpid);
			                            seq = System.currentTimeMillis( );
			                            com.lanravik.imhereobdsmartbox.record.IPCam.HttpProtocolFactory.getInstance(ProxyApplication.mAppContext).magicSetCarState(DataMgr.mUserID, "CMDLIST", String.valueOf(seq),jpid);

			                        }
			                    }else if("ST_ACK".equals(cmd)){

			                        // The raw content string is cached as-is under "CarStates".
			                        // Later ACK handling reads it back from that cache and edits
			                        // it.
			                        final CarStates mCarState = saveCarStates(messageObject.getString("content"));
			                        pushIntent.putExtra("magicboxstates",mCarState);
			                        CarStatesSingleton.getInstance().setCanuse_magicbox(true);
			                    }else if ("CMDLIST_ACK".equals(cmd)){

			                        // The command list is kept as a string: it sets capability
			                        // flags here and goes to the UI unparsed.
			                        mCmdListStr = contentObject.getString("cmdlist");
			                        saveCmdList(mCmdListStr);

			                        pushIntent.putExtra("magicboxcmdlist",mCmdListStr);
			                    }else if("D_ACK".equals(cmd) ||"4_ACK".equals(cmd) || "5_ACK".equals(cmd)
			                            ||"E_ACK".equals(cmd) || "F_ACK".equals(cmd) || "6_ACK".equals(cmd)
			                            || "A_ACK".equals(cmd) || "1_ACK".equals(cmd) && checkAckSeq(cmd,seqStr) ){

			                        // Reached for any of the eight ACK commands. Because && binds
			                        // tighter than ||, checkAckSeq is applied only to 1_ACK, and
			                        // for 1_ACK it always returns true.
			                        Log.d(TAG,"cmd"+cmd);
			                        // Only retcode "0" changes the cached car state. Codes 1, 2, 3
			                        // and 6 report the command with a toast. Any other code adds
			                        // no "Cmd_Record", and receivers get a bare intent.
			                        if("0".equals(retcode)){
			                            updateCarStates(cmd,seqStr);
			                            pushIntent.putExtra("Cmd_Record",cmd);
			                        }else if("1".equals(retcode)){
			                            pushIntent.putExtra("Cmd_Record",cmd);
			                            ToastUtil.show(context,"发送命令成功，功能响应失败");
			                        }else if("2".equals(retcode)){
			                            pushIntent.putExtra("Cmd_Record",cmd);
			                            ToastUtil.show(context, "车辆总线忙，多次尝试发送命令失败");
			                        }else if("3".equals(retcode)){
			                            pushIntent.putExtra("Cmd_Record",cmd);
			                            ToastUtil.show(context,"指令格式错误");
			                        }else if("6".equals(retcode)){
			                            pushIntent.putExtra("Cmd_Record",cmd);
			                            ToastUtil.show(context,"车辆当前状态不允许执行此命令");
			                        }
			                    }

			                 Log.d(TAG,"content:"+ contentObject.toString());
			            } catch (JSONException e) {
			                e.printStackTrace();
			            }
			            // Outside the try, so it is sent even after a parse failure.
			            context.sendBroadcast(pushIntent);

			          }
			
		}
		else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			// The notification ID is only logged; nothing acts on it.
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

		} 
			else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "Click notice");
		} 
			else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "receive RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, intent.getAction() + " connected state change to " + connected);
		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Parses the content into the CarStates sent with the broadcast, and stores the unparsed
	 * string in the ACache bucket named by DataMgr.mUserID. Replies received under another user ID
	 * therefore go to a separate cache.
	 */
	private CarStates  saveCarStates(String jsonString) {
		Gson gson = new Gson();
		CarStates mCarState = gson.fromJson(jsonString, CarStates.class);
		ACache aCache = ACache.get(ProxyApplication.getAppContext(), DataMgr.mUserID);
		aCache.put("CarStates",jsonString);

		return mCarState;
	}

	/**
	 * Reloads the cached "CarStates" JSON, changes at most one state entry for the given ACK, and
	 * writes the result back. It returns null and writes nothing when no state has been cached
	 * yet. The caller ignores the returned object; only the cache update matters.
	 */
	private CarStates updateCarStates(String cmdStr,String seqStr) {
		CarStates mCarState = null;
		ACache aCache = ACache.get(ProxyApplication.getAppContext(), DataMgr.mUserID);
		JSONObject contentJson = aCache.getAsJSONObject("CarStates");
		if(contentJson!=null){
			Gson gson = new Gson();

			mCarState = gson.fromJson(contentJson.toString(), CarStates.class);
			if(mCarState==null){
				mCarState = null;
			}else {
				// Each branch must match both the command and its stored seq. Example:
				// door_open_seq "77" with a "D_ACK" on seq "77" sets st_door to "1". A
				// non-matching seq changes nothing, but the state is still re-serialized and
				// stored.
				if("D_ACK".equals(cmdStr) && seqStr.contains(CarStatesSingleton.getInstance().getDoor_open_seq())){
					mCarState = setstate(mCarState,"st_door","1");
				}else if("4_ACK".equals(cmdStr) && seqStr.contains(CarStatesSingleton.getInstance().getDoor_close_seq())){
					mCarState = setstate(mCarState,"st_door","0");
				}else if("5_ACK".equals(cmdStr) && seqStr.contains(CarStatesSingleton.getInstance().getCarwd_open_seq())){
					mCarState = setstate(mCarState,"st_carwindow","1");
				}else if("E_ACK".equals(cmdStr) && seqStr.contains(CarStatesSingleton.getInstance().getCarwd_close_seq())){
					mCarState = setstate(mCarState,"st_carwindow","0");
				}else if("F_ACK".equals(cmdStr) && seqStr.contains(CarStatesSingleton.getInstance().getSkywd_open_seq())){
					mCarState = setstate(mCarState,"st_skylight","1");
				}else if("6_ACK".equals(cmdStr) && seqStr.contains(CarStatesSingleton.getInstance().getSkywd_close_seq())){
					mCarState = setstate(mCarState,"st_skylight","0");
				}else if("A_ACK".equals(cmdStr) && seqStr.contains(CarStatesSingleton.getInstance().getRun_seq())){
					// Starting also flips the singleton's run and shut-down flags so they agree
					// with the cached "st_run".
					CarStatesSingleton.getInstance().setSt_run(1);
					CarStatesSingleton.getInstance().setSt_shut_down(0);
					mCarState = setstate(mCarState,"st_run","1");
				}else if("1_ACK".equals(cmdStr)){
					CarStatesSingleton.getInstance().setSt_run(0);
					CarStatesSingleton.getInstance().setSt_shut_down(1);
					mCarState = setstate(mCarState,"st_run","0");
				}
				// Runs even when no branch matched, rewriting the cache with Gson's serialization
				// of the same state.
				String strCarStates = gson.toJson(mCarState);
				aCache.put("CarStates",strCarStates);
			}
		}
		return mCarState;
	}

	/**
	 * Applies the same command-to-seq pairs that updateCarStates tests, and returns true for 1_ACK
	 * regardless of seq.
	 */
	private boolean checkAckSeq(String cmdStr, String seqStr){

		return  "D_ACK".equals(cmdStr) && seqStr.contains(CarStatesSingleton.getInstance().getDoor_open_seq())
				||"4_ACK".equals(cmdStr) && seqStr.contains(CarStatesSingleton.getInstance().getDoor_close_seq())
				||"5_ACK".equals(cmdStr) && seqStr.contains(CarStatesSingleton.getInstance().getCarwd_open_seq())
				||"E_ACK".equals(cmdStr) && seqStr.contains(CarStatesSingleton.getInstance().getCarwd_close_seq())
				||"F_ACK".equals(cmdStr) && seqStr.contains(CarStatesSingleton.getInstance().getSkywd_open_seq())
				||"6_ACK".equals(cmdStr) && seqStr.contains(CarStatesSingleton.getInstance().getSkywd_close_seq())
				||"A_ACK".equals(cmdStr) && seqStr.contains(CarStatesSingleton.getInstance().getRun_seq())
				||"1_ACK".equals(cmdStr);
	}

	/**
	 * Changes the passed object in place, setting every non-null entry whose type matches. It
	 * returns the same instance, and a type with no entry leaves the list unchanged. statelist
	 * must be non-null.
	 */
	private CarStates setstate(CarStates mCarState, String type,String state) {

		for(int i=0;i<mCarState.statelist.size();i++){
			if(mCarState.statelist.get(i)!=null && type.equals(mCarState.statelist.get(i).type)){
				mCarState.statelist.get(i).state=state;
			}
		}
		return mCarState;
	}

	private void saveCmdList(String mCmdListStr) {
		// Flags are only ever set to true, never cleared, so a capability reported by an earlier
		// list stays enabled. Example: "ADE" enables run, door and car window, and leaves the
		// skylight flag as it was.
		if(mCmdListStr.contains("A")){
			CarStatesSingleton.getInstance().setCanuse_run(true);
		}
		if(mCmdListStr.contains("D")){
			CarStatesSingleton.getInstance().setCanuse_door(true);
		}
		if(mCmdListStr.contains("E")){
			CarStatesSingleton.getInstance().setCanuse_carwindow(true);
		}
		if(mCmdListStr.contains("F")){
			CarStatesSingleton.getInstance().setCanuse_skylight(true);
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Builds the log text for onReceive, reading each extra with its expected type.
		// Notification ID is read as an int and connection change as a boolean. Extra JSON is
		// expanded key by key, and everything else uses getString, which yields null for values of
		// another type.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				// An empty extra string adds nothing to the output; it is only noted in the log.
				if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
					Log.i(TAG, "This message has no Extra data");
					continue;
				}
				try {
					// Each JSON key gets its own line, in the form "key:<extra key>, value: [name
					// - value]".
					JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
					Iterator<String> it = json.keys();
					while (it.hasNext()) {
						String myKey = it.next().toString();
						sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					// If the extra is not valid JSON, only this error is logged, and any lines
					// already appended stay in the result.
					Log.e(TAG, "Get message extra JSON error!");
				}
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

}
