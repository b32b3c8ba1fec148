/*
 * Three outcomes of an exit request: confirmed, cancelled, or no exit dialog shown.
 */
package soltetec.anysdk.api.listener;

/**
 * 退出回调
 */
public interface ExitCallBackLister {

    void onExitDialogSuccess();

    void onExitDialogCancel();

    void onNotExitDialog();
}
