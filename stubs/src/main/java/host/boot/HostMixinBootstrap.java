// Stand-in host: the sponge-mixin bootstrap entry that names HostMixinService.
package host.boot;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public final class HostMixinBootstrap implements IMixinServiceBootstrap {
    @Override
    public String getName() {
        return "VeinSimHost";
    }

    @Override
    public String getServiceClassName() {
        return "host.boot.HostMixinService";
    }

    @Override
    public void bootstrap() {
    }
}
