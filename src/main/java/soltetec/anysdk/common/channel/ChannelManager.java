/*
 * Reads the channel list asset with Gson, builds every listed Channel by reflection, and then
 * picks the active one by name. loadAllChannels must run before loadChannel, which looks up
 * mChannelList.channel in the map it filled. getChannel returns null until both have run, or when
 * the name matches nothing. init replaces the singleton on each call.
 */
package soltetec.anysdk.common.channel;

import android.content.Context;

import com.google.gson.Gson;

import soltetec.anysdk.common.base.utils.LogUtils;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 读取assets中的渠道列表, 创建渠道并选出游戏使用的渠道
 */
public class ChannelManager {
    private static final String TAG = "ChannelManager";
    public static final String CHANNEL_LIST = "dps_channels.json";
    private static ChannelManager sInstance;
    private final Context mContext;
    /**
     * LinkedHashMap keeps channels in file order, and a repeated name replaces the earlier
     * channel.
     */
    private final Map<String, Channel> mChannels = new LinkedHashMap<>();
    private ChannelBeanList mChannelList;
    private Channel mChannel;

    private ChannelManager(Context context) {
        mContext = context;
    }

    public static ChannelManager init(Context context) {
        sInstance = new ChannelManager(context);
        return sInstance;
    }

    public static ChannelManager getInstance() {
        return sInstance;
    }

    public void loadAllChannels() {
        try (Reader reader = new InputStreamReader(mContext.getAssets().open(CHANNEL_LIST), StandardCharsets.UTF_8)) {
            mChannelList = new Gson().fromJson(reader, ChannelBeanList.class);
        } catch (Exception e) {
            LogUtils.e(TAG, "读取渠道列表失败: " + e);
            // On a read or parse failure mChannelList stays null, so loadChannel does nothing.
            return;
        }
        for (ChannelBeanList.ChannelBean bean : mChannelList.channels) {
            try {
                // A bad class name or failing constructor only skips that entry; the rest still
                // load.
                Channel channel = (Channel) Class.forName(bean.getChannel_class()).getDeclaredConstructor().newInstance();
                // channelBean is set before initChannel so the channel can read its own entry
                // while initializing. A missing params becomes an empty map.
                channel.channelBean = bean;
                channel.initChannel(bean.getParams() == null ? new HashMap<>() : bean.getParams());
                mChannels.put(bean.getName(), channel);
            } catch (Exception e) {
                LogUtils.e(TAG, "创建渠道失败: " + bean + " " + e);
            }
        }
    }

    public void loadChannel() {
        if (mChannelList != null) {
            mChannel = mChannels.get(mChannelList.channel);
        }
    }

    public Channel getChannel() {
        return mChannel;
    }

    public Channel getChannel(String name) {
        return mChannels.get(name);
    }
}
