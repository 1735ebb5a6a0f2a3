/*
 * Mutable serializable product record: ID, SKU, name, description, remote and local picture paths,
 * type code, a limit quantity, a maximum count and a public Count. Cloning gives a shallow copy,
 * so a copy can change Count or any int field without touching the original, while the String
 * fields are shared but immutable.
 */
package cn.zendelio.mro.lt.entity.inner;

import java.io.Serializable;

public class MGoodEntity implements Serializable, Cloneable{
    private int LimitQty;
    /**
     * The only public field, read and written directly instead of through accessors; every new
     * instance starts at 0, and clone copies its current value.
     */
    public int Count =0;

    public int getLimitQty() {
        return LimitQty;
    }

    public void setLimitQty(int limitQty) {
        LimitQty = limitQty;
    }

    private int ProductID;
    private String SKU;
    private String Name;
    private String Describe;
    private String PicPath;
    private int MaxCount;
    private String TypeCode;
    private String LocalPicPath;

    public int getProductID() {
        return ProductID;
    }

    public void setProductID(int productID) {
        ProductID = productID;
    }

    public String getSKU() {
        return SKU;
    }

    public void setSKU(String SKU) {
        this.SKU = SKU;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getDescribe() {
        return Describe;
    }

    public void setDescribe(String describe) {
        Describe = describe;
    }

    public String getPicPath() {
        return PicPath;
    }

    public void setPicPath(String picPath) {
        PicPath = picPath;
    }

    public int getMaxCount() {
        return MaxCount;
    }

    public void setMaxCount(int maxCount) {
        MaxCount = maxCount;
    }

    public String getTypeCode() {
        return TypeCode;
    }

    public void setTypeCode(String typeCode) {
        TypeCode = typeCode;
    }

    public String getLocalPicPath() {
        return LocalPicPath;
    }

    public void setLocalPicPath(String localPicPath) {
        LocalPicPath = localPicPath;
    }

    /**
     * Public so callers outside the package can copy; the class implements Cloneable, so the
     * exception cannot occur here, yet callers still have to handle it.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
