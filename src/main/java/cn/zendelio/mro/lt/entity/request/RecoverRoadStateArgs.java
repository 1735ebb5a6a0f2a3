/*
 * Request body listing the road ids to recover on a given machine; neither field has a default, so
 * both stay null until set.
 */
package cn.zendelio.mro.lt.entity.request;

import java.util.List;

public class RecoverRoadStateArgs {

    //货道集合
    private List<Integer> RoadIDs;

    //机器号
    private String MachineCode;

    public String getMachineCode() {
        return MachineCode;
    }

    public void setMachineCode(String machineCode) {
        MachineCode = machineCode;
    }

    public List<Integer> getRoadIDs() {
        return RoadIDs;
    }

    public void setRoadIDs(List<Integer> roadIDs) {
        RoadIDs = roadIDs;
    }
}
