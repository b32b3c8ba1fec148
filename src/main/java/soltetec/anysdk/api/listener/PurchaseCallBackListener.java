/*
 * Payment callback covering the created order id, success, failure with code and message,
 * cancellation and completion.
 */
package soltetec.anysdk.api.listener;

/**
 * 支付回调
 */
public interface PurchaseCallBackListener {

    void onOrderId(String orderId);

    void onSuccess();

    void onFailure(int code, String msg);

    void onCancel();

    void onComplete();
}
