/*
 * Base for end-to-end tests. Before each test it starts AnySdkServer on the port of
 * AnyConfig.LOGIN, registers a MediaStore provider, captures System.out in a buffer and sets
 * LocalChannel to unpaid. After each test it restores System.out, stops the server and clears the
 * singletons. Lua messages are read from stdout lines that start with "lua function 1 <- ". The
 * read offset makes each lua() call return only messages printed since the last call.
 */
package soltetec.anysdk;

import android.provider.MediaStore;

import com.soltetec.app.GameActivity;
import com.soltetec.app.stub.AnySdkServer;
import com.soltetec.app.stub.Device;
import com.soltetec.app.stub.LoopbackServer;
import com.soltetec.app.stub.MediaStoreProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.pelnolin.anysdk.DPSLuaHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import soltetec.anysdk.api.DPSAPI;
import soltetec.anysdk.api.account.AccountManager;
import soltetec.anysdk.api.bridge.DPSPlatformBridge;
import soltetec.anysdk.api.config.AnyConfig;
import soltetec.anysdk.channel.local.LocalChannel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the game as the app joins it: the Application and GameActivity from the manifest, Lua
 * through DPSLuaHelper, the SDK server stand-in on loopback; collects what Lua function 1 receives.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected ActivityController<GameActivity> controller;
    protected GameActivity activity;
    private LoopbackServer server;
    private PrintStream out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * Offset into the captured text up to which lines were already parsed.
     */
    private int read = 0;

    @Before
    public void startServer() throws Exception {
        // The port comes from the login URL, so the SDK's requests reach this server.
        server = new AnySdkServer(new URL(AnyConfig.LOGIN).getPort()).start();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        out = System.out;
        // Autoflush makes every println land in the buffer before lua() reads it.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        // The paid flag is static, so it is reset here to stop a test that set it from affecting
        // the next one.
        LocalChannel.setPaid(false);
    }

    @After
    public void stopServer() throws Exception {
        System.setOut(out);
        server.stop();
        // The singletons outlive a test; the next test's Application starts them anew.
        for (Class<?> type : new Class<?>[]{DPSAPI.class, DPSPlatformBridge.class, DPSLuaHelper.class, AccountManager.class}) {
            // Each listed class must declare a static field named INSTANCE; otherwise every test
            // fails here with NoSuchFieldException.
            Field field = type.getDeclaredField("INSTANCE");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    protected void startGame() {
        // setup() takes the activity through create, start and resume, so the Application and
        // channel are ready.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        // Id 1 matches the prefix that lua() parses. With any other id, lua() sees nothing, as
        // luaCallBackIsReplacedAndGettersAnswer shows with 2.
        DPSLuaHelper.setLuaCallBack(1);
    }

    /**
     * Sends a Lua command and returns what Lua receives by the time the requests are answered.
     */
    protected List<JSONObject> command(String cmd, String json) throws Exception {
        DPSLuaHelper.commandFunction(cmd, json);
        return lua();
    }

    protected List<JSONObject> lua() throws Exception {
        // Settling first lets pending server answers and posted work finish, so their output is in
        // the buffer.
        Device.settle();
        String text = printed.toString("UTF-8");
        List<JSONObject> received = new ArrayList<>();
        for (String line : text.substring(read).split("\n")) {
            if (line.startsWith("lua function 1 <- ")) {
                received.add(new JSONObject(line.substring("lua function 1 <- ".length())));
            }
        }
        // All text is marked read, including lines without the prefix, so the next call starts
        // after them.
        read = text.length();
        return received;
    }

    protected JSONObject one(String cmd, String json) throws Exception {
        List<JSONObject> received = command(cmd, json);
        // The received list is the failure message, so an unexpected count shows what actually
        // arrived.
        org.junit.Assert.assertEquals(received.toString(), 1, received.size());
        return received.get(0);
    }

    protected JSONObject login(String uid) throws Exception {
        // The uid is put into JSON by concatenation, so it must not contain quotes or backslashes.
        return one("login", "{\"uid\":\"" + uid + "\"}");
    }

    protected static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, so a field inherited from a superclass
        // is not found.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
