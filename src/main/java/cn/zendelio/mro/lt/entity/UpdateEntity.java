/*
 * Read-only serializable record of an update package: its file locations, size, version, update
 * time, change notes and a latest flag.
 */
package cn.zendelio.mro.lt.entity;

import java.io.Serializable;

public class UpdateEntity  implements Serializable{

    private String FileOSS;
    private String FileUrl;
    private String FileSize;
    /**
     * Boxed Boolean, so getLast returns null when no value was ever set, and unboxing that null
     * throws.
     */
    private Boolean IsLast;
    private String UpdateTime;
    private String Ver;
    private String UpdateContent;
    public class d{
    }

    public String getFileOSS() {
        return FileOSS;
    }

    public String getFileSize() {
        return FileSize;
    }

    public String getFileUrl() {
        return FileUrl;
    }

    public Boolean getLast() {
        return IsLast;
    }

    public String getUpdateContent() {
        return UpdateContent;
    }

    public String getUpdateTime() {
        return UpdateTime;
    }

    public String getVer() {
        return Ver;
    }
}
