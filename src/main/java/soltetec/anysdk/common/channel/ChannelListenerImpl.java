package soltetec.anysdk.common.channel;

/**
 * 渠道监听的基类
 */
public abstract class ChannelListenerImpl {
}
