/*
 * Serializable response describing a registered machine: card type, raster and warehouse flags,
 * numbers, contacts, machine number and an authorization flag. The accessor names drop the Is
 * prefix of the boolean fields, for example getRaster for IsRaster and isAuthorize for
 * IsAuthorize.
 */
package cn.zendelio.mro.lt.entity.response;

import java.io.Serializable;

public class RegisterMachineBack implements Serializable {
    private String CardType;
    /**
     * Boxed Boolean, so it can be null, and unboxing a null value in a condition throws
     * NullPointerException. IsWarehouse behaves the same way, while IsAuthorize is a primitive
     * that defaults to false.
     */
    private Boolean IsRaster;
    private String Numbers;
    private String Contacts;
    private String MachineNo;
    private Boolean IsWarehouse;
    public Boolean getWarehouse() {
        return IsWarehouse;
    }

    public void setWarehouse(Boolean warehouse) {
        IsWarehouse = warehouse;
    }

    public String getCardType() {
        return CardType;
    }

    public void setCardType(String cardType) {
        CardType = cardType;
    }

    public Boolean getRaster() {
        return IsRaster;
    }

    public void setRaster(Boolean raster) {
        IsRaster = raster;
    }

    public String getNumbers() {
        return Numbers;
    }

    public void setNumbers(String numbers) {
        Numbers = numbers;
    }

    public String getContacts() {
        return Contacts;
    }

    public void setContacts(String contacts) {
        Contacts = contacts;
    }

    public String getMachineNo() {
        return MachineNo;
    }

    public void setMachineNo(String machineNo) {
        MachineNo = machineNo;
    }

    public boolean isAuthorize() {
        return IsAuthorize;
    }

    public void setAuthorize(boolean authorize) {
        IsAuthorize = authorize;
    }

    private boolean IsAuthorize;



}
