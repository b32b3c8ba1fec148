/*
 * Gson target for the channel list asset. channel names the entry that ChannelManager selects, and
 * channels lists every entry it tries to build. Gson matches JSON keys to these field names
 * exactly, so channel_class, any_sdk_id and SDKInfo must keep these spellings.
 */
package soltetec.anysdk.common.channel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * assets中渠道列表的内容
 */
public class ChannelBeanList {
    /**
     * 游戏使用的渠道名
     */
    public String channel;
    public List<ChannelBean> channels;

    public static class ChannelBean {
        private String name;
        /**
         * Fully qualified class name that ChannelManager instantiates through its no-argument
         * constructor.
         */
        private String channel_class;
        private String any_sdk_id;
        private String any_app_id;
        private String any_merchant_id;
        private Map<String, Object> SDKInfo;
        /**
         * 渠道的初始化参数
         */
        private HashMap<String, String> params;

        public String getName() {
            return name;
        }

        public String getChannel_class() {
            return channel_class;
        }

        public String getAny_sdk_id() {
            return any_sdk_id;
        }

        public String getAny_app_id() {
            return any_app_id;
        }

        public String getAny_merchant_id() {
            return any_merchant_id;
        }

        public Map<String, Object> getSDKInfo() {
            return SDKInfo;
        }

        public HashMap<String, String> getParams() {
            return params;
        }

        @Override
        public String toString() {
            // Shows only name and class, so error logs that print a bean leave out ids, SDKInfo
            // and params.
            return "ChannelBean{name=" + name + ", channel_class=" + channel_class + '}';
        }
    }
}
