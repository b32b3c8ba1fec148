/*
 * Gson turns each field name into a JSON key, so renaming eventType, statusCode, msg, cmd or
 * playerInfo changes what the game receives. playerInfo nests an AccountBean's uid, playerId and
 * token.
 */
package soltetec.anysdk.api.account.bean;

/**
 * 账号事件结果, 由Gson转成json交给游戏
 */
public class AccountEventResultInfo {
    private int eventType;
    private int statusCode;
    private String msg;
    private String cmd;
    private AccountBean playerInfo;

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setPlayerInfo(AccountBean playerInfo) {
        this.playerInfo = playerInfo;
    }
}
