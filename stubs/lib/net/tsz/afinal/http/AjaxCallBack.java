// Stand-in for afinal's AjaxCallBack (net.tsz.afinal): afinal is not served by any package registry.
package net.tsz.afinal.http;

public class AjaxCallBack<T> {

    public AjaxCallBack<T> progress(boolean progress, int rate) {
        return this;
    }

    public void onStart() {
    }

    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
