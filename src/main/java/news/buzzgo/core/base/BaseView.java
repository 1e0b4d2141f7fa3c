/*
 * The contract a presenter uses to check connectivity before a request and to show the no-network
 * notice.
 */
package news.buzzgo.core.base;

/**
 * What every page view offers its presenter: whether the network is up, and the notice when not.
 */
public interface BaseView {
    boolean isNetWorkEnable();

    void showNetWorkUnable();
}
