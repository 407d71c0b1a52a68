/*
 * Posts a rescue-progress query for one order and maps the JSON reply onto Result. Result's
 * lat/lng pair gives the user's vehicle position, thirdLat/thirdLng give the rescuer's position,
 * and detail holds the timeline entries. post builds form pairs on top of the base class's user-id
 * list and hands them, with a JSON handler bound to Result, to the shared HTTP adapter, which
 * answers through the lite callback.
 */
package com.lanravik.http_protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravik.config.NetConfig;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 查询道路救援进度及救援人员位置
 */
public class queryRescueMessage extends HttpRequesterBase {

    /**
     * Returns the adapter's POST return value unchanged; the parsed Result arrives later through
     * callback.
     */
    public boolean post(String userId, String orderId, String userName, String telephone, String carNum,
                        final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = NetConfig.API_QUERY_RESCUE;
        // The base list is extended in place, so orderId, userName, telephone and carNum follow
        // the user-id pairs in the form body.
        List<NameValuePair> params = userid2PairParamsBythirdser(userId);
        params.add(new BasicNameValuePair("orderId", orderId));
        params.add(new BasicNameValuePair("userName", userName));
        params.add(new BasicNameValuePair("telephone", telephone));
        params.add(new BasicNameValuePair("carNum", carNum));

        return getHttpAdapter().POST(url, params, liteJsonHandler(Result.class, callback));
    }

    public static class Result {
        public int result;
        public String extMsg;
        public ArrayList<details> detail;
        /** 用户车辆位置 */
        public String lat;
        public String lng;
        /** 救援人员位置 */
        public String thirdLat;
        public String thirdLng;
        /** 255 无订单, -1 已取消, 0..7 进行中, 8 完成 */
        public int orderState;
        public int roadRescueRecId;

        /**
         * Parcelable so timeline entries can travel inside Intents or Bundles between screens.
         */
        public static class details implements Parcelable {
            /** 毫秒时间戳文本 */
            public String dateTime;
            public String state;
            public int orderState;

            public details() {
            }

            /**
             * Must read the fields in exactly the order writeToParcel writes them (dateTime,
             * state, orderState), or the values shift into the wrong fields.
             */
            private details(Parcel in) {
                dateTime = in.readString();
                state = in.readString();
                orderState = in.readInt();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(dateTime);
                dest.writeString(state);
                dest.writeInt(orderState);
            }

            /**
             * CREATOR is the static field Android looks up to rebuild a details object from a
             * Parcel; newArray only allocates an array of null slots.
             */
            public static final Parcelable.Creator<details> CREATOR = new Parcelable.Creator<details>() {
                @Override
                public details createFromParcel(Parcel in) {
                    return new details(in);
                }

                @Override
                public details[] newArray(int size) {
                    return new details[size];
                }
            };
        }
    }
}
