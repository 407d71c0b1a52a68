/*
 * Serializable holder for a list of type/state string pairs; each inner entry is non-static, so it
 * needs an enclosing CarStates.
 */
package com.lanravik.imhereobdsmartbox.record.magicbox.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CarStates implements Serializable{
    public ArrayList<Statelist> statelist;

    public class Statelist implements Serializable{
        public String type;
        public String state;
    }
}
