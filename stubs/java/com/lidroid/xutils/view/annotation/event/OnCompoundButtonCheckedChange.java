// Stand-in for xUtils 2 (com.lidroid.xutils) @OnCompoundButtonCheckedChange: marks a checked-change handler, method(CompoundButton, boolean)
// for the views with the given ids; ViewUtils.inject binds it.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnCompoundButtonCheckedChange {
    int[] value();
}
