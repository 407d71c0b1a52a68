/*
 * Shows a short toast from either a text or a string resource id. The int overload resolves the id
 * through the context.
 */
package com.zenvonex.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * @Description 通用的弹出Toast的工具方法
 * 
 */
public class ToastUtil {
		public static void show(Context context, String info){
			Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
		}
		
		public static void show(Context context, int info){
			Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
		}
}
