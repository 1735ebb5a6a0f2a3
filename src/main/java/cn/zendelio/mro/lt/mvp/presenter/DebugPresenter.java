/*
 * Holds no requests of its own and only attaches a DebugView through the base presenter.
 */
package cn.zendelio.mro.lt.mvp.presenter;

import cn.zendelio.mro.lt.mvp.BasePresenter;
import cn.zendelio.mro.lt.mvp.view.DebugView;

public class DebugPresenter extends BasePresenter<DebugView> {
    public DebugPresenter(DebugView baseView) {
        super();
        attachView(baseView);
    }
}
