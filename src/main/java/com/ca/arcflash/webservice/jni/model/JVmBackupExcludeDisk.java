/*
 * Mutable holder that names one disk by a bus type string, a controller id and a position. It
 * performs no validation, and unset ints read as 0.
 */
package com.ca.arcflash.webservice.jni.model;

public class JVmBackupExcludeDisk
{
    private String busType;
    private int controllerId;
    private int position;

    public String getBusType()
    {
        return busType;
    }

    public void setBusType(String busType)
    {
        this.busType = busType;
    }

    public int getControllerId()
    {
        return controllerId;
    }

    public void setControllerId(int controllerId)
    {
        this.controllerId = controllerId;
    }

    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }
}
