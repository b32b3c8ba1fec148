package org.cocos2dx.lib;

/**
 * Stand-in for the Cocos2d-x engine's Cocos2dxHelper (the engine is not part of this project).
 * There is no GL thread here: a task runs at once on the calling thread.
 */
public class Cocos2dxHelper {

    /**
     * Cocos2d-x instead queues the runnable for the GL thread, so there it runs later and on
     * another thread.
     */
    public static void runOnGLThread(final Runnable runnable) {
        runnable.run();
    }
}
