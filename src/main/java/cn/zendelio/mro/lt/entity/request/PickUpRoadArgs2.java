/*
 * Request body holding only a card number and a machine code, both defaulted from Constant when
 * the object is created and replaceable through the setters.
 */
package cn.zendelio.mro.lt.entity.request;

import utils.Constant;

public class PickUpRoadArgs2 {

    //卡号
    private String CardNo = Constant.CardNO;

    private String machineCode = Constant.MachineCode;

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
