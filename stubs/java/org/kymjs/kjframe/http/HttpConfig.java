// Stand-in for KJFrame (org.kymjs.kjframe) HttpConfig: the settings of a KJHttp; cacheTime is how
// long, in minutes, a reply stays readable through KJHttp.getStringCache.
package org.kymjs.kjframe.http;

public class HttpConfig {
    public int cacheTime = 5;
}
