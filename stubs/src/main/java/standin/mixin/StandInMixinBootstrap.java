// Stand-in for the loader's Mixin bootstrap service: names the stand-in Mixin service.
package standin.mixin;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public class StandInMixinBootstrap implements IMixinServiceBootstrap {
    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public String getServiceClassName() {
        return StandInMixinService.class.getName();
    }

    @Override
    public void bootstrap() {
        // Nothing to prepare: classes come from the plain class path.
    }
}
