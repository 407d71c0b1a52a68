/*
 * Keeps one static code for which rescues are still open: -1 for none, 1 for human, 2 for road, 3
 * for both. onCreate resets the code and sends a road-rescue query and a human-rescue query, with
 * this service as the callback whose UpdateViews handles each reply. A finished order triggers a
 * comment query, and the comment reply then sets or clears that kind of rescue. Bound clients read
 * the current code through MyBinder.
 */
package com.lanravik.imhereobdsmartbox;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.http_protocol.getCommentRescue;
import com.lanravik.http_protocol.getRescue;
import com.lanravik.http_protocol.queryRescueMessage;
import com.lanravik.logic.HttpProtocolFactory;
import com.lanravik.views.ViewMgr;

public class RescusStatueService extends Service implements BaseViewCallBack {

	public static final String TAG = "com.lanravik.imhereobdsmartbox.rescusstatue_service";

	// 救援状态：-1无，1人工救援未完成，2道路救援未完成，3两者均未完成
	public static int RescusStatue = -1;

	/**
	 * The status is static, so it outlives this service instance; onCreate resets it before querying.
	 */
	private MyBinder binder = new MyBinder();

	@Override
	public void onCreate() {
		RescusStatue = -1;
		// The empty strings pass no filters. The false flag is passed unchanged to both queries.
		HttpProtocolFactory.getIns().queryRescueMessages("", "", "", "", this, false);
		HttpProtocolFactory.getIns().getHumanRescue(this, false);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes Android call onRebind, rather than onBind, when a client binds
		// again.
		return true;
	}

	public class MyBinder extends Binder {

		/**
		 * Reads the static field at call time, so repeated calls can return different codes as
		 * replies arrive.
		 */
		public int getRescusStatue() {
			return RescusStatue;
		}
	}

	@Override
	public void UpdateViews(int szCmd, Object resul, Object lParam) {
		switch (szCmd) {
		case ViewMgr.ROAD_RESCUS_Record:
			if (resul != null) {
				queryRescueMessage.Result roadResult = (queryRescueMessage.Result) resul;
				// orderState 255 (no service or ended) and -1 (cancelled) leave nothing pending.
				if (roadResult.result == 0 && roadResult.orderState != 255 && roadResult.orderState != -1) {
					// Any other live orderState marks road rescue as open. State 8 instead fetches
					// the comment record of kind "2" for this record id, and the RESCUS_GETComment
					// case then decides.
					if (roadResult.orderState != 8) {
						if (RescusStatue == 1) {
							RescusStatue = 3;
						} else {
							RescusStatue = 2;
						}
					} else {
						HttpProtocolFactory.getIns().getComentRescues("2", String.valueOf(roadResult.roadRescueRecId),
								this);
					}
				}
			}
			break;

		case ViewMgr.RESCUS_GETComment:
			if (resul != null) {
				getCommentRescue.Result roadCommentResult = (getCommentRescue.Result) resul;
				if (roadCommentResult != null && roadCommentResult.cr != null) {
					// cr.type 0 marks the rescue as unfinished; if the other kind is already
					// pending, the two combine into 3. A rated rescue clears only its own kind.
					if (roadCommentResult.cr.rescuetype == 1) {
						if (roadCommentResult.cr.type == 0) {
							if (RescusStatue == 2) {
								RescusStatue = 3;
							} else {
								RescusStatue = 1;
							}
						} else {
							// Clears only the human part. For example, 3 becomes 2, and 1 becomes
							// -1.
							RescusStatue = (RescusStatue == 2 || RescusStatue == 3) ? 2 : -1;
						}
					} else if (roadCommentResult.cr.rescuetype == 2) {
						if (roadCommentResult.cr.type == 0) {
							if (RescusStatue == 1) {
								RescusStatue = 3;
							} else {
								RescusStatue = 2;
							}
						} else {
							// Clears only the road part. For example, 3 becomes 1, and 2 becomes
							// -1.
							RescusStatue = (RescusStatue == 1 || RescusStatue == 3) ? 1 : -1;
						}
					}
				}
			}
			break;

		case ViewMgr.HUMAN_RESCUE_UPDATE:
			if (resul != null) {
				getRescue.Result result = (getRescue.Result) resul;
				if (result.result == 0) {
					// Only the last list entry decides. If its info differs from the literal,
					// human rescue counts as open; if it matches, the comment record of kind "1"
					// is fetched for that entry's alarmid. A null or empty list leaves the code
					// unchanged.
					if (result.list != null && result.list.size() != 0
							&& !"服务成功".equals(result.list.get(result.list.size() - 1).info)) {
						if (RescusStatue == 2) {
							RescusStatue = 3;
						} else {
							RescusStatue = 1;
							Log.d("devtag", "top" + result.list.size() + "result:" + result.list.get(0).handstatus);
						}
					} else if (result.list != null && result.list.size() != 0
							&& "服务成功".equals(result.list.get(result.list.size() - 1).info)) {
						HttpProtocolFactory.getIns().getComentRescues("1",
								String.valueOf(result.list.get(result.list.size() - 1).alarmid), this);
					}
				}
			}
			break;

		default:
			break;
		}
	}
}
