/*
 * Request body for disabling roads on a machine. Every list starts empty, and each set method
 * appends one item rather than replacing the list, so callers build the request with repeated set
 * calls. The getters hand out the live lists, and the machine code defaults to
 * Constant.MachineCode.
 */
package cn.zendelio.mro.lt.entity.request;

import java.util.ArrayList;
import java.util.List;

import utils.Constant;

public class QDisableRoadArgs {

    //产品名称集合
    private List<String> ProductName = new ArrayList<>();

    //货道编号集合
    private List<String> RoadNo = new ArrayList<>();

    //货道ID集合
    private List<Integer> RoadIDs = new ArrayList<>();

    private List<MDoDisableRoadInfo> Roads = new ArrayList<>();

    //机器号：下发机器号
    private String MachineCode = Constant.MachineCode;

    public List<String> getRoadNo() {
        return RoadNo;
    }

    /**
     * Appends, so calling it twice with the same code adds the code twice; nothing in the class
     * removes entries.
     */
    public void setRoadNo(String roadNo) {
        RoadNo.add(roadNo);
    }

    public List<String> getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName.add(productName);
    }

    public List<Integer> getRoadIDs() {
        return RoadIDs;
    }

    public void setRoadIDs(int roadID) {
        RoadIDs.add(roadID);
    }

    public void setRoads(MDoDisableRoadInfo mRoadInfo){
        Roads.add(mRoadInfo);
    }

    public List<MDoDisableRoadInfo> getRoads() {
        return Roads;
    }

    /**
     * One road to disable, paired with its reason; instances are collected through setRoads.
     */
    public static class MDoDisableRoadInfo{
        //货道ID
        private int RoadID;
        //禁用理由
        private String Reason;

        public int getRoadID() {
            return RoadID;
        }

        public void setRoadID(int roadID) {
            RoadID = roadID;
        }

        public String getReason() {
            return Reason;
        }

        public void setReason(String reason) {
            Reason = reason;
        }
    }
}
