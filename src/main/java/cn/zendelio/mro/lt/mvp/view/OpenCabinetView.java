/*
 * Declares only the position-query callback pair: a BaseEntity list of QueryRoadBack on success
 * and a message on failure.
 */
package cn.zendelio.mro.lt.mvp.view;

import cn.zendelio.mro.lt.entity.BaseEntity;
import cn.zendelio.mro.lt.entity.response.QueryRoadBack;
import cn.zendelio.mro.lt.mvp.BaseView;

import java.util.List;

public interface OpenCabinetView extends BaseView {

    void QueryRoadCallback(BaseEntity<List<QueryRoadBack>> back);
    void QueryRoadFailCallback(String message);



}
