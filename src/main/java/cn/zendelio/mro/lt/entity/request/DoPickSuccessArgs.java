package cn.zendelio.mro.lt.entity.request;

import cn.zendelio.mro.lt.entity.inner.MSuccessRoad;

import java.util.List;

/**
 * Body of ShopMode/DoPickSuccess2: who picked, on which machine, for which order, and the roads that
 * dispensed with their counts. Every field starts unset; callers fill all four.
 */
public class DoPickSuccessArgs {

    //订单id
    private int OrderID;
    //卡号
    private String CardNo;
    //机器码
    private String machineCode;
    //出货成功的货道
    private List<MSuccessRoad> mShopSuccessRoads;

    public int getOrderID() {
        return OrderID;
    }

    public void setOrderID(int orderID) {
        OrderID = orderID;
    }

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

    public List<MSuccessRoad> getmShopSuccessRoads() {
        return mShopSuccessRoads;
    }

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public void setmShopSuccessRoads(List<MSuccessRoad> mShopSuccessRoads) {
        this.mShopSuccessRoads = mShopSuccessRoads;
    }
}
