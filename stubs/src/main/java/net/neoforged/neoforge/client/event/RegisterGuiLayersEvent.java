// Stand-in for NeoForge's RegisterGuiLayersEvent (NeoForge is not reachable here).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;

public class RegisterGuiLayersEvent extends Event {
    public void registerAboveAll(Identifier id, Gui.Layer layer) {
        Minecraft.getInstance().gui.addLayer(layer);
    }
}
