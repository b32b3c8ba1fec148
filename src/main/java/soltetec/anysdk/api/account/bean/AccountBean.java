/*
 * Holds the uid, playerId and token that verify copies from the server's data object; having
 * setters only, it is read through reflection or serialization.
 */
package soltetec.anysdk.api.account.bean;

/**
 * 登录服务器返回的玩家信息
 */
public class AccountBean {
    private String uid;
    private String playerId;
    private String token;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
