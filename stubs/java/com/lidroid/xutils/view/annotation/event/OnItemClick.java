// Stand-in for xUtils 2 (com.lidroid.xutils) @OnItemClick: marks an item-click handler, method(AdapterView<?>, View, int, long)
// for the views with the given ids; ViewUtils.inject binds it.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnItemClick {
    int[] value();
}
