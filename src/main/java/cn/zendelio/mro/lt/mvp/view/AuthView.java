/*
 * Declares the callbacks for machine registration, card login validation and raster error
 * reporting, each as a pair: one receives the BaseEntity response, the other a failure message
 * string.
 */
package cn.zendelio.mro.lt.mvp.view;

import cn.zendelio.mro.lt.entity.BaseEntity;
import cn.zendelio.mro.lt.entity.response.RegisterMachineBack;
import cn.zendelio.mro.lt.mvp.BaseView;

public interface AuthView extends BaseView {


    void onRegisterMachineCallback(BaseEntity<RegisterMachineBack> back);

    void LoginValidateCallback(BaseEntity<Boolean> back);
    void LoginValidateCallbackFail(String message);


    void onRegisterMachineFailCallback(String message);
    void  ReportRasterErrorCallback(BaseEntity<Boolean> back);
    void ReportRasterErrorCallbackFail(String message);
}
