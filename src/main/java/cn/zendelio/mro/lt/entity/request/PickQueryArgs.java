/*
 * Request body for a pick query, carrying a card number, a machine code and a list of product
 * conditions. All three fields start null and are set only through their setters.
 */
package cn.zendelio.mro.lt.entity.request;

import cn.zendelio.mro.lt.entity.inner.ShopProductDetailEntity;

import java.util.List;

public class PickQueryArgs {

    //卡号
    private String CardNo;
    //机器码
    private String MachineCode;
    //商品查询条件
    private List<ShopProductDetailEntity> Detail;

    public String getCardNo() {
        return CardNo;
    }

    public void setCardNo(String cardNo) {
        CardNo = cardNo;
    }

    public String getMachineCode() {
        return MachineCode;
    }

    public void setMachineCode(String machineCode) {
        MachineCode = machineCode;
    }

    public List<ShopProductDetailEntity> getDetail() {
        return Detail;
    }

    /**
     * Keeps the caller's list reference itself, so later changes the caller makes to that list
     * show up here.
     */
    public void setDetail(List<ShopProductDetailEntity> detail) {
        Detail = detail;
    }
}
