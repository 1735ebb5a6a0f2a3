package cn.zendelio.mro.lt.entity.request;

import cn.zendelio.mro.lt.entity.response.RodeBack;

import java.util.List;

/**
 * Body of ManageOperate/Replenish. All fields start null; the road list is stored as given.
 */
public class ReplenishmentArgs {

    //卡号
    private String CardNo;
    //机器号
    private String MachineCode;
    //补货货道及数量
    private List<RodeBack> RodeList;

    public void setCardNo(String cardNo) {
        CardNo = cardNo;
    }

    public void setMachineCode(String machineCode) {
        MachineCode = machineCode;
    }

    public void setRodeList(List<RodeBack> rodeList) {
        RodeList = rodeList;
    }
}
