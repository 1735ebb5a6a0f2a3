/*
 * Loads the road list for one machine through ApiCenter and hands the wrapped result or failure
 * message to the attached OpenCabinetView, using the same pattern as the other presenters.
 */
package cn.zendelio.mro.lt.mvp.presenter;

import cn.zendelio.mro.lt.entity.BaseEntity;
import cn.zendelio.mro.lt.entity.response.QueryRoadBack;
import cn.zendelio.mro.lt.mvp.BasePresenter;
import cn.zendelio.mro.lt.mvp.view.OpenCabinetView;
import cn.zendelio.mro.lt.net.ApiCallback;
import cn.zendelio.mro.lt.net.api.ApiCenter;

import java.util.List;

public class OpenCabinetPresenter extends BasePresenter<OpenCabinetView> {
    public OpenCabinetPresenter(OpenCabinetView baseView) {
        super();
        // Attaching here ensures mvpView is set before QueryRoad builds its callback.
        attachView(baseView);
    }

    /**
     * The list of QueryRoadBack stays inside its BaseEntity. An empty list arrives as success, not
     * failure.
     */
    public void QueryRoad(String machineCode) {
        addSubscription(apiClient.getService(ApiCenter.class).QueryRoad(machineCode), new ApiCallback<BaseEntity<List<QueryRoadBack>>>(mvpView) {
            @Override
            public void onSuccess(BaseEntity<List<QueryRoadBack>> model) {
                mvpView.QueryRoadCallback(model);
            }

            @Override
            public void onFailure(String msg) {
                mvpView.QueryRoadFailCallback(msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }
}
