// Stand-in for Fabric API's ClientTickEvents (Fabric API is not reachable here): callbacks run at
// the end of each tick of the running client.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.minecraft.client.Minecraft;

public final class ClientTickEvents {
    public static final Event<EndTick> END_CLIENT_TICK =
            callback -> Minecraft.getInstance().addEndTickListener(callback::onEndTick);

    private ClientTickEvents() {
    }

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(Minecraft client);
    }

    @FunctionalInterface
    public interface Event<T> {
        void register(T listener);
    }
}
