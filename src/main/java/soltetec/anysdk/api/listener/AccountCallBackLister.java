/*
 * Receives each account event already serialized as a JSON string.
 */
package soltetec.anysdk.api.listener;

/**
 * 账号事件回调, 参数为json字符串
 */
public interface AccountCallBackLister {

    void onAccountEventCallBack(String json);
}
