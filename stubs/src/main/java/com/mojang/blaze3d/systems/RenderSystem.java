// Stand-in for the game's RenderSystem (the game is not reachable here): knows the render thread
// and whether a device exists; fenced tasks run when the host ends a frame.
package com.mojang.blaze3d.systems;

import java.util.ArrayList;
import java.util.List;

public final class RenderSystem {
    private static Thread renderThread;
    private static GpuDevice device;
    private static final List<Runnable> FENCED_TASKS = new ArrayList<>();

    private RenderSystem() {
    }

    public static void initRenderThread() {
        renderThread = Thread.currentThread();
        device = new GpuDevice();
    }

    public static boolean isOnRenderThread() {
        return Thread.currentThread() == renderThread;
    }

    public static void assertOnRenderThread() {
        if (!isOnRenderThread()) {
            throw new IllegalStateException("Rendersystem called from wrong thread");
        }
    }

    public static GpuDevice tryGetDevice() {
        return device;
    }

    public static synchronized void queueFencedTask(Runnable task) {
        FENCED_TASKS.add(task);
    }

    public static void runFencedTasks() {
        List<Runnable> tasks;
        synchronized (RenderSystem.class) {
            tasks = new ArrayList<>(FENCED_TASKS);
            FENCED_TASKS.clear();
        }
        tasks.forEach(Runnable::run);
    }

    public static final class GpuDevice {
    }
}
