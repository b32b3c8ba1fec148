/*
 * Holds the SDK, app and merchant IDs and the payment-order URL as static values that initAnyInfo
 * overwrites and the getters read. It also builds a device identifier from Build fields. Until
 * initAnyInfo runs, the IDs are "0" and the order URL is the built-in default.
 */
package soltetec.anysdk.api.config;

import android.os.Build;
import android.text.TextUtils;

import java.util.UUID;

public class AnyConfig {

    private static String any_sdk_id = "0";
    private static String any_merchant_id = "0";
    private static String any_app_id = "0";

    // 登录地址
    public static final String LOGIN = System.getProperty("anysdk.login", "http://192.168.0.99:20001/any/login");
    private static String any_pay_order = "https://sdk-test.example/any/create_sign/";
    // 支付验证
    public static final String PAY_VERIFY = "http://192.168.0.99:20001/any/pay_verify";

    /**
     * A null or empty nPay_order selects the default order URL. Otherwise the fixed path is
     * appended, so base "X" becomes "X/any/create_sign/".
     */
    public static void initAnyInfo(String sdkId, String appId, String merchantId, String nPay_order){
        any_sdk_id = sdkId;
        any_app_id = appId;
        any_merchant_id = merchantId;

        if (TextUtils.isEmpty(nPay_order)){
            nPay_order = "https://sdk-test.example/any/create_sign/";
        }else{
            nPay_order =  nPay_order + "/any/create_sign/";
        }
        any_pay_order = nPay_order;
    }

    public final static String getAny_sdk_id(){
        return any_sdk_id;
    }

    public final static String getAny_app_id(){
        return any_app_id;
    }

    public final static String getAny_merchant_id(){
        return any_merchant_id;
    }

    public final static String getPayOrder(){
        return any_pay_order;
    }

    /**
     * Builds a 15-character string: "35" plus one digit per Build field, each the field's length
     * mod 10. For example, a BOARD of length 12 adds "2". The string's hashCode forms the UUID's
     * high half and the serial's hashCode its low half.
     */
    public static String getUniquePsuedoID() {
        //获取到所有的手机硬件信息
        String m_szDevIDShort = "35" +
                (Build.BOARD.length() % 10) +
                (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) +
                (Build.DEVICE.length() % 10) +
                (Build.DISPLAY.length() % 10) +
                (Build.HOST.length() % 10) +
                (Build.ID.length() % 10) +
                (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10) +
                (Build.PRODUCT.length() % 10) +
                (Build.TAGS.length() % 10) +
                (Build.TYPE.length() % 10) +
                (Build.USER.length() % 10);
        String serial = null;
        try {
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();
            //使用硬件信息拼凑出来的15位号码
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception exception) {
            // Reading SERIAL by reflection can fail, including a NullPointerException from
            // toString on a null value. In that case the fixed text "serial" gives the low half.
            serial = "serial"; // 随便一个初始化
        }
        //使用硬件信息拼凑出来的15位号码
        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }
}
