// Stand-in for the Iris API (Iris is not reachable here): whether a shader pack is in use and
// whether the shadow pass is being drawn, as the host sets them.
package net.irisshaders.iris.api.v0;

public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();
    private boolean shaderPackInUse;
    private boolean renderingShadowPass;

    private IrisApi() {
    }

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public boolean isShaderPackInUse() {
        return shaderPackInUse;
    }

    public boolean isRenderingShadowPass() {
        return renderingShadowPass;
    }

    public void setShaderPackInUse(boolean shaderPackInUse) {
        this.shaderPackInUse = shaderPackInUse;
    }

    public void setRenderingShadowPass(boolean renderingShadowPass) {
        this.renderingShadowPass = renderingShadowPass;
    }
}
