/*
 * Marker view type that adds no callbacks to BaseView.
 */
package cn.zendelio.mro.lt.mvp.view;

import cn.zendelio.mro.lt.mvp.BaseView;

public interface DebugView extends BaseView {
}
