package com.galderio.utils;

/**
 * gps开关状态改变监听类
 */
public interface GPS_Interface {

    /**
     * 传回状态
     *
     * @param isOpen 是否开启
     */
    void gpsSwitchState(boolean isOpen);

}
