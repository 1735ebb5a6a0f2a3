/*
 * Response wrapping the list of road pick records for the goods to be picked; the list is null
 * until setmProcPicks is called.
 */
package cn.zendelio.mro.lt.entity.response;

import cn.zendelio.mro.lt.entity.inner.ProcPickRoads;

import java.util.List;

public class ProcPicksBack {

    //商品需要取货的信息
    private List<ProcPickRoads> mProcPicks;

    public List<ProcPickRoads> getmProcPicks() {
        return mProcPicks;
    }

    public void setmProcPicks(List<ProcPickRoads> mProcPicks) {
        this.mProcPicks = mProcPicks;
    }
}
