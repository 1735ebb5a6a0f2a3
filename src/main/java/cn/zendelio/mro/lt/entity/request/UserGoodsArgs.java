/*
 * Serializable request body with a card number and a machine code; the fields are public, so they
 * can be set directly as well as through the accessors.
 */
package cn.zendelio.mro.lt.entity.request;

import java.io.Serializable;

public class UserGoodsArgs implements Serializable {

    //卡号
    public String CardNo;
    //机器码
    public String machineCode;

    public String getCardNo() {
        return CardNo;
    }

    public void setCardNo(String cardNo) {
        CardNo = cardNo;
    }

    public String getMachineCode() {
        return machineCode;
    }

    public void setMachineCode(String machineCode) {
        this.machineCode = machineCode;
    }
}
