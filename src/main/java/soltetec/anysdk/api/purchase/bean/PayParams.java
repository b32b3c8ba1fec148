/*
 * Plain holder of the game's payment fields with setters only, so its values are read by
 * reflection or serialization. For example, ObjectUtils.objectToMap keys each value by field name,
 * such as payMoney or tradeNo. If that map goes on to PurchaseManager.createOrderId, an unset
 * payMoney is still sent as "0", while an unset roleName is null and left out.
 */
package soltetec.anysdk.api.purchase.bean;

/**
 * 游戏传入的支付参数
 */
public class PayParams {
    private String appId;
    private String merchantId;
    private String productName;
    private String productDesc;
    private String productId;
    /**
     * payMoney, payTime and gameMoney cannot be null, so an unset one cannot be told apart from a
     * real 0.
     */
    private int payMoney;
    private int payTime;
    private int gameMoney;
    private String uid;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;
    private String notifyUrl;
    private String extensionInfo;
    private String tradeNo;
    private String sign;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPayMoney(int payMoney) {
        this.payMoney = payMoney;
    }

    public void setPayTime(int payTime) {
        this.payTime = payTime;
    }

    public void setGameMoney(int gameMoney) {
        this.gameMoney = gameMoney;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setExtensionInfo(String extensionInfo) {
        this.extensionInfo = extensionInfo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
