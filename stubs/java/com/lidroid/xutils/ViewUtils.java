// Stand-in for xUtils 2 (com.lidroid.xutils) ViewUtils: sets the @ContentView layout, assigns the
// @ViewInject fields and binds the @OnClick / @OnItemClick / @OnCompoundButtonCheckedChange methods,
// through reflection, for an Activity or for any handler object over a root view.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {
    private static final String TAG = "ViewUtils";

    private ViewUtils() {
    }

    public static void inject(Activity activity) {
        ContentView contentView = findContentView(activity.getClass());
        if (contentView != null) {
            activity.setContentView(contentView.value());
        }
        injectObject(activity, activity.getWindow().getDecorView());
    }

    public static void inject(Object handler, View root) {
        injectObject(handler, root);
    }

    private static ContentView findContentView(Class<?> type) {
        for (Class<?> c = type; isOwnClass(c); c = c.getSuperclass()) {
            ContentView contentView = c.getAnnotation(ContentView.class);
            if (contentView != null) {
                return contentView;
            }
        }
        return null;
    }

    /** The handler's own classes, up to the first framework or JDK class. */
    private static boolean isOwnClass(Class<?> c) {
        if (c == null) {
            return false;
        }
        String name = c.getName();
        return !(name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax."));
    }

    private static void injectObject(Object handler, View root) {
        for (Class<?> c = handler.getClass(); isOwnClass(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Only @ViewInject fields are filled here; the resource and preference injection
                // that xUtils also does is absent from this stub.
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject == null) {
                    continue;
                }
                View view = root.findViewById(viewInject.value());
                try {
                    field.setAccessible(true);
                    field.set(handler, view);
                } catch (Exception e) {
                    Log.e(TAG, "cannot inject " + c.getName() + "." + field.getName() + " with " + view, e);
                }
            }
            // Only these three listener annotations are bound here, while xUtils also binds others
            // such as @OnLongClick and @OnItemLongClick, which have no counterpart in this stub.
            for (Method method : c.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick != null) {
                    for (int id : onClick.value()) {
                        View view = root.findViewById(id);
                        if (view != null) {
                            view.setOnClickListener(new EventListener(handler, method));
                        }
                    }
                }
                OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
                if (onItemClick != null) {
                    for (int id : onItemClick.value()) {
                        View view = root.findViewById(id);
                        if (view != null) {
                            // By name, so list wrappers that pass the setter on to their list also work.
                            try {
                                view.getClass().getMethod("setOnItemClickListener", AdapterView.OnItemClickListener.class)
                                        .invoke(view, new EventListener(handler, method));
                            } catch (Exception e) {
                                Log.e(TAG, "cannot bind " + method.getName() + " to " + view, e);
                            }
                        }
                    }
                }
                OnCompoundButtonCheckedChange onChecked = method.getAnnotation(OnCompoundButtonCheckedChange.class);
                if (onChecked != null) {
                    for (int id : onChecked.value()) {
                        View view = root.findViewById(id);
                        if (view instanceof CompoundButton) {
                            ((CompoundButton) view).setOnCheckedChangeListener(new EventListener(handler, method));
                        }
                    }
                }
            }
        }
    }

    private static class EventListener implements View.OnClickListener, AdapterView.OnItemClickListener,
            CompoundButton.OnCheckedChangeListener {
        private final Object handler;
        private final Method method;

        EventListener(Object handler, Method method) {
            this.handler = handler;
            this.method = method;
            method.setAccessible(true);
        }

        @Override
        public void onClick(View v) {
            call(v);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            call(parent, view, position, id);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            call(buttonView, isChecked);
        }

        private void call(Object... args) {
            try {
                method.invoke(handler, args);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
