/*
 * Declares an empty interface with no methods, a common type for views.
 */
package cn.zendelio.mro.lt.mvp;

public interface BaseView {

}
