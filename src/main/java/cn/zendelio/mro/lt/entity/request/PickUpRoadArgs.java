/*
 * Request body for picking goods from roads: an order id and a machine code, both preset from
 * Constant's shared values when the object is built, plus the goods list the caller picks.
 */
package cn.zendelio.mro.lt.entity.request;

import cn.zendelio.mro.lt.entity.inner.ShopProductDetailEntity;

import java.util.List;

import utils.Constant;

public class PickUpRoadArgs {

    //订单id
    private int OrderID = Constant.OrderID;
    //选择取货的商品
    private List<ShopProductDetailEntity> mNeedGoods;
    private String machineCode = Constant.MachineCode;

    public int getOrderID() {
        return OrderID;
    }

    public void setOrderID(int orderID) {
        OrderID = orderID;
    }

    public String getMachineCode() {
        return machineCode;
    }

    public void setMachineCode(String machineCode) {
        this.machineCode = machineCode;
    }

    public List<ShopProductDetailEntity> getmNeedGoods() {
        return mNeedGoods;
    }

    public void setmNeedGoods(List<ShopProductDetailEntity> mNeedGoods) {
        this.mNeedGoods = mNeedGoods;
    }
}
