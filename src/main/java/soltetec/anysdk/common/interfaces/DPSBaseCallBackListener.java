/*
 * Result callback: a map of named values on success, or a code and message on failure.
 */
package soltetec.anysdk.common.interfaces;

import java.util.HashMap;

public interface DPSBaseCallBackListener {

    void onSuccess(HashMap<String, Object> params);

    void onFailure(int code, String msg);
}
