// Stand-in for KJFrame (org.kymjs.kjframe) HttpCallBack: the callbacks of one KJHttp request, called
// on the main thread: onPreStart, then onSuccess with the reply text or onFailure.
package org.kymjs.kjframe.http;

public abstract class HttpCallBack {

    public void onPreStart() {
    }

    public void onSuccess(String t) {
    }

    /** errorNo is the HTTP status of an error reply, -1 when no reply came. */
    public void onFailure(int errorNo, String strMsg) {
    }
}
