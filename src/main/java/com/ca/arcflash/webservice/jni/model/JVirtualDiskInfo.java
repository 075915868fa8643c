/*
 * Serializable record describing one virtual disk: its controller type, id, index and UUID, the
 * disk's position, three separate path-related strings, a type code, and a maximum and current
 * size. Every field is a private value with a plain getter and setter and no validation, so any
 * combination of values is accepted. Nothing here keeps the fields consistent with each other.
 */
package com.ca.arcflash.webservice.jni.model;

import java.io.Serializable;

public class JVirtualDiskInfo implements Serializable
{

    /**
     * Fixed at 1L, so serialized instances stay readable while the field layout stays compatible.
     * Changing this value makes earlier serialized forms fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The controller fields are plain ints with no range check; unset ones read as 0, which cannot
     * be told apart from an explicit 0.
     */
    private int controllerType;
    private int controllerId;

    private int controllerIndex;

    private int diskPosition;
    /**
     * diskFilePath, diskFileName and diskFileLocation are independent strings; setting one never
     * updates the others.
     */
    private String diskFilePath;
    private String diskFileName;
    private String diskFileLocation;

    /**
     * The accessor names follow this field's spelling exactly, so renaming the field also renames
     * the bean property seen by reflection-based callers.
     */
    private String controlerUUID;

    private int diskType;
    /**
     * Both sizes are longs stored as given; this class defines no unit and never checks that the
     * current size is at most the maximum.
     */
    private long diskMaxSize;
    private long diskCurrentSize;

    public int getControllerType()
    {
        return controllerType;
    }

    public void setControllerType(int controllerType)
    {
        this.controllerType = controllerType;
    }

    public int getControllerId()
    {
        return controllerId;
    }

    public void setControllerId(int controllerId)
    {
        this.controllerId = controllerId;
    }

    public int getControllerIndex()
    {
        return controllerIndex;
    }

    public void setControllerIndex(int controllerIndex)
    {
        this.controllerIndex = controllerIndex;
    }

    public int getDiskPosition()
    {
        return diskPosition;
    }

    public void setDiskPosition(int diskPosition)
    {
        this.diskPosition = diskPosition;
    }

    public String getDiskFilePath()
    {
        return diskFilePath;
    }

    public void setDiskFilePath(String diskFilePath)
    {
        this.diskFilePath = diskFilePath;
    }

    public String getDiskFileName()
    {
        return diskFileName;
    }

    public void setDiskFileName(String diskFileName)
    {
        this.diskFileName = diskFileName;
    }

    public String getDiskFileLocation()
    {
        return diskFileLocation;
    }

    public void setDiskFileLocation(String diskFileLocation)
    {
        this.diskFileLocation = diskFileLocation;
    }

    public int getDiskType()
    {
        return diskType;
    }

    public void setDiskType(int diskType)
    {
        this.diskType = diskType;
    }

    public long getDiskMaxSize()
    {
        return diskMaxSize;
    }

    public void setDiskMaxSize(long diskMaxSize)
    {
        this.diskMaxSize = diskMaxSize;
    }

    public long getDiskCurrentSize()
    {
        return diskCurrentSize;
    }

    public void setDiskCurrentSize(long diskCurrentSize)
    {
        this.diskCurrentSize = diskCurrentSize;
    }

    public String getControlerUUID()
    {
        return controlerUUID;
    }

    public void setControlerUUID(String controlerUUID)
    {
        this.controlerUUID = controlerUUID;
    }
}
