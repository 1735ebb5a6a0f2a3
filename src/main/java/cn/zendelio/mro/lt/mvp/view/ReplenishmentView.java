/*
 * Declares the callback pairs for replenishing positions and for querying positions, each with a
 * BaseEntity success form and a message-string failure form.
 */
package cn.zendelio.mro.lt.mvp.view;

import cn.zendelio.mro.lt.entity.BaseEntity;
import cn.zendelio.mro.lt.entity.response.QueryRoadBack;
import cn.zendelio.mro.lt.mvp.BaseView;

import java.util.List;

public interface ReplenishmentView extends BaseView {

    void ReplenishCallback(BaseEntity<Boolean> back);
    void ReplenishFailCallback(String message);

    void QueryRoadCallback(BaseEntity<List<QueryRoadBack>> back);
    void QueryRoadFailCallback(String message);


}
