// Stand-in for a loader's Mixin service bootstrap (the loaders are not reachable here).
package stubs.launch;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public final class AgentServiceBootstrap implements IMixinServiceBootstrap {
    @Override
    public String getName() {
        return "stubs launch agent";
    }

    @Override
    public String getServiceClassName() {
        return AgentMixinService.class.getName();
    }

    @Override
    public void bootstrap() {
    }
}
