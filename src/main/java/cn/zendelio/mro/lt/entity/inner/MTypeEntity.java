/*
 * Serializable category record: type code, name, remote and local picture paths, and an int index.
 */
package cn.zendelio.mro.lt.entity.inner;

import java.io.Serializable;

public class MTypeEntity implements Serializable {
    private String TypeCode;
    private String Name;
    private String PicPath;
    private String LocalPicPath;
    /**
     * The only field with a lowercase name; it stays 0 until setIndex is called, so an unset index
     * cannot be told from index 0.
     */
    private int index;

    public String getTypeCode() {
        return TypeCode;
    }

    public void setTypeCode(String typeCode) {
        TypeCode = typeCode;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getPicPath() {
        return PicPath;
    }

    public void setPicPath(String picPath) {
        PicPath = picPath;
    }

    public String getLocalPicPath() {
        return LocalPicPath;
    }

    public void setLocalPicPath(String localPicPath) {
        LocalPicPath = localPicPath;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
