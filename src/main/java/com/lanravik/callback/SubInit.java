/*
 * Declares one hook, subInit, which receives a single untyped object from its caller.
 */
package com.lanravik.callback;

/**
 * describe :  被承继的类,一些成员变量的初始化最好在子类中进行.
 */
public interface SubInit {

    void subInit(Object obj);
}
