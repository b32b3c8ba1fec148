package org.cocos2dx.lib;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Cocos2d-x engine's Lua bridge (the engine and its Lua VM are not part of this
 * project). A Lua function is a handler id; what a retained function receives is printed.
 */
public class Cocos2dxLuaJavaBridge {
    private static final Set<Integer> sRetained = new HashSet<>();

    /**
     * Returns the id, where Cocos2d-x returns the retain count, and the set keeps no count, so one
     * release undoes any number of retains.
     */
    public static synchronized int retainLuaFunction(int luaFunctionId) {
        sRetained.add(luaFunctionId);
        return luaFunctionId;
    }

    public static synchronized int releaseLuaFunction(int luaFunctionId) {
        sRetained.remove(luaFunctionId);
        return luaFunctionId;
    }

    public static synchronized int callLuaFunctionWithString(int luaFunctionId, String value) {
        if (!sRetained.contains(luaFunctionId)) {
            System.out.println("lua function " + luaFunctionId + " is not retained, dropped: " + value);
            return -1;
        }
        System.out.println("lua function " + luaFunctionId + " <- " + value);
        return 0;
    }
}
