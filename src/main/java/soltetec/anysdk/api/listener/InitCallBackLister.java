/*
 * Initialization ends in either onSuccess or onFailure with a numeric code and message.
 */
package soltetec.anysdk.api.listener;

/**
 * 初始化回调
 */
public interface InitCallBackLister {

    void onSuccess();

    void onFailure(int code, String msg);
}
