package org.jalsavik.sdk.internal;

/**
 * Hooks for one network request. Biubiux2ActiveDialog shows its loading dialog in onStart and
 * removes it only in onComplete.
 */
public interface Biubiux2Callback<T> {

    /**
     * 开始
     *
     */
    void onStart();

    /**
     * 成功
     *
     * @param response response
     */
    void onSuccess(T response);

    /**
     * 错误
     *
     * @param code    code
     * @param message message
     */
    void onFailure(int code, String message);

    /**
     * 错误
     *
     * @param exception exception
     */
    void onError(Biubiux2Exception exception);

    /**
     * 接收结束
     *
     */
    void onComplete();

}
