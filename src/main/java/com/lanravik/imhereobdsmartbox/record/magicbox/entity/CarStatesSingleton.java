/*
 * Process-wide holder of car device state, read and written only through plain getters and
 * setters. It keeps integer status codes for door, window, skylight, air conditioning, ignition
 * and engine-off. It also keeps a sequence string for each open or close command plus a box-state
 * query, and a boolean availability flag for each device and for the box. One instance is created
 * lazily by getInstance. setInstance and setNull replace or drop it, after which the next
 * getInstance builds a fresh object with every field back at its default.
 */
package com.lanravik.imhereobdsmartbox.record.magicbox.entity;

public class CarStatesSingleton {
    private static CarStatesSingleton instance = null;

    // 设备状态 车门 车窗 天窗 空调 电源
    private int st_door;
    /**
     * Status codes start at 0 and are stored as given; this class attaches no meaning to any
     * value, so the encoding is defined by whoever sets them.
     */
    private int st_carwindow;
    private int st_skylight;
    private int st_ac;
    /**
     * Ignition and engine-off are separate codes, and nothing here keeps them consistent with each
     * other.
     */
    private int st_run = 0;//点火
    private int st_shut_down = 0;//熄火

    // 指令
    private String door_open_seq = "1024";
    /**
     * Every sequence field starts at the same string "1024" and changes only through its setter;
     * nothing in this class generates or compares them.
     */
    private String carwd_open_seq= "1024";
    private String skywd_open_seq = "1024";
    private String ac_open_seq= "1024";
    private String run_seq= "1024";
    private String door_close_seq = "1024";
    private String carwd_close_seq= "1024";
    private String skywd_close_seq = "1024";
    private String ac_close_seq= "1024";
    private String stop_seq= "1024";
    private String get_box_state_seq = "1024";


    // 车门 车窗 天窗 空调 电源 魔镜是否可用
    private boolean canuse_door =false;
    /**
     * All availability flags start false, so every device, and the box itself, reads as unusable
     * until a setter turns it on.
     */
    private boolean canuse_carwindow = false;
    private boolean canuse_skylight=false;
    private boolean canuse_ac=false;
    private boolean canuse_run=false;
    private boolean canuse_shut_down = false;
    private boolean canuse_magicbox=false;

    /**
     * Replaces the shared instance without locking; passing null makes the next getInstance create
     * a new default object.
     */
    public static void setInstance(CarStatesSingleton instance) {
        CarStatesSingleton.instance = instance;
    }

    /**
     * Double-checked lazy creation: the unlocked null test skips the monitor once an instance
     * exists, and the second test inside the lock stops two threads that both saw null from each
     * creating one.
     */
    public static CarStatesSingleton getInstance() {
        if (instance == null) {
            synchronized (CarStatesSingleton.class) {
                if (instance == null) {
                    instance = new CarStatesSingleton();
                }
            }
        }
        return instance;
    }

    /**
     * Clears the static instance no matter which object it is called on, then returns the field,
     * which is null unless another thread recreated it in between. References already held to the
     * old object keep working but no longer see values set through getInstance.
     */
    public CarStatesSingleton setNull(){
        if(instance!=null){
            instance=null;
        }
        return instance;
    }

    public String getGet_box_state_seq() {
        return get_box_state_seq;
    }

    public void setGet_box_state_seq(String get_box_state_seq) {
        this.get_box_state_seq = get_box_state_seq;
    }

    public int getSt_door() {
        return st_door;
    }

    /**
     * No range check and no notification; readers see the new code only when they next call the
     * getter.
     */
    public void setSt_door(int st_door) {
        this.st_door = st_door;
    }

    public int getSt_carwindow() {
        return st_carwindow;
    }

    public void setSt_carwindow(int st_carwindow) {
        this.st_carwindow = st_carwindow;
    }

    public int getSt_skylight() {
        return st_skylight;
    }

    public void setSt_skylight(int st_skylight) {
        this.st_skylight = st_skylight;
    }

    public int getSt_ac() {
        return st_ac;
    }

    public void setSt_ac(int st_ac) {
        this.st_ac = st_ac;
    }

    public int getSt_run() {
        return st_run;
    }

    public void setSt_run(int st_run) {
        this.st_run = st_run;
    }

    public String getDoor_open_seq() {
        return door_open_seq;
    }

    public void setDoor_open_seq(String door_open_seq) {
        this.door_open_seq = door_open_seq;
    }

    public String getCarwd_open_seq() {
        return carwd_open_seq;
    }

    public void setCarwd_open_seq(String carwd_open_seq) {
        this.carwd_open_seq = carwd_open_seq;
    }

    public String getSkywd_open_seq() {
        return skywd_open_seq;
    }

    public void setSkywd_open_seq(String skywd_open_seq) {
        this.skywd_open_seq = skywd_open_seq;
    }

    public String getAc_open_seq() {
        return ac_open_seq;
    }

    public void setAc_open_seq(String ac_open_seq) {
        this.ac_open_seq = ac_open_seq;
    }

    public String getRun_seq() {
        return run_seq;
    }

    public void setRun_seq(String run_seq) {
        this.run_seq = run_seq;
    }

    public String getDoor_close_seq() {
        return door_close_seq;
    }

    public void setDoor_close_seq(String door_close_seq) {
        this.door_close_seq = door_close_seq;
    }

    public String getCarwd_close_seq() {
        return carwd_close_seq;
    }

    public void setCarwd_close_seq(String carwd_close_seq) {
        this.carwd_close_seq = carwd_close_seq;
    }

    public String getSkywd_close_seq() {
        return skywd_close_seq;
    }

    public void setSkywd_close_seq(String skywd_close_seq) {
        this.skywd_close_seq = skywd_close_seq;
    }

    public String getAc_close_seq() {
        return ac_close_seq;
    }

    public void setAc_close_seq(String ac_close_seq) {
        this.ac_close_seq = ac_close_seq;
    }

    public boolean isCanuse_door() {
        return canuse_door;
    }

    public void setCanuse_door(boolean canuse_door) {
        this.canuse_door = canuse_door;
    }

    public boolean isCanuse_carwindow() {
        return canuse_carwindow;
    }

    public void setCanuse_carwindow(boolean canuse_carwindow) {
        this.canuse_carwindow = canuse_carwindow;
    }

    public boolean isCanuse_skylight() {
        return canuse_skylight;
    }

    public void setCanuse_skylight(boolean canuse_skylight) {
        this.canuse_skylight = canuse_skylight;
    }

    public boolean isCanuse_ac() {
        return canuse_ac;
    }

    public void setCanuse_ac(boolean canuse_ac) {
        this.canuse_ac = canuse_ac;
    }

    public boolean isCanuse_run() {
        return canuse_run;
    }

    public void setCanuse_run(boolean canuse_run) {
        this.canuse_run = canuse_run;
    }

    public String getStop_seq() {
        return stop_seq;
    }

    public void setStop_seq(String stop_seq) {
        this.stop_seq = stop_seq;
    }

    public boolean isCanuse_magicbox() {
        return canuse_magicbox;
    }

    /**
     * Box availability is independent of the per-device flags; setting it false leaves each of
     * them unchanged.
     */
    public void setCanuse_magicbox(boolean canuse_magicbox) {
        this.canuse_magicbox = canuse_magicbox;
    }

    public boolean isCanuse_shut_down() {
        return canuse_shut_down;
    }

    public void setCanuse_shut_down(boolean canuse_shut_down) {
        this.canuse_shut_down = canuse_shut_down;
    }

    public int getSt_shut_down() {
        return st_shut_down;
    }

    /**
     * Like the ignition code this is only stored; setting it does not clear st_run.
     */
    public void setSt_shut_down(int st_shut_down) {
        this.st_shut_down = st_shut_down;
    }
}
