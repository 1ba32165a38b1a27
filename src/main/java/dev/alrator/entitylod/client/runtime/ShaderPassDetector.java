/*
 * Uses reflection to ask the Iris shader API, when it is present, whether a shader pack is in use
 * and whether the shadow pass is being rendered. create looks up the API instance and both methods
 * once, and each query then just invokes the stored method. If Iris is not loaded or the lookup
 * fails, all fields are null and both queries return false.
 */
package dev.alrator.entitylod.client.runtime;

import java.lang.reflect.Method;

public final class ShaderPassDetector {
    private final Object irisApi;
    private final Method shaderPackInUse;
    private final Method renderingShadowPass;

    private ShaderPassDetector(Object irisApi, Method shaderPackInUse, Method renderingShadowPass) {
        this.irisApi = irisApi;
        this.shaderPackInUse = shaderPackInUse;
        this.renderingShadowPass = renderingShadowPass;
    }

    public static ShaderPassDetector create(boolean irisLoaded) {
        if (!irisLoaded) return new ShaderPassDetector(null, null, null);
        try {
            Class<?> apiClass = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            Object api = apiClass.getMethod("getInstance").invoke(null);
            return new ShaderPassDetector(
                    api,
                    apiClass.getMethod("isShaderPackInUse"),
                    apiClass.getMethod("isRenderingShadowPass")
            );
        } catch (ReflectiveOperationException ignored) {
            return new ShaderPassDetector(null, null, null);
        }
    }

    public boolean shaderPackActive() {
        return invoke(shaderPackInUse);
    }

    public boolean shadowPass() {
        return invoke(renderingShadowPass);
    }

    /**
     * A failed reflective call also yields false, so callers treat any uncertainty as no shader
     * pack and no shadow pass.
     */
    private boolean invoke(Method method) {
        if (irisApi == null || method == null) return false;
        try {
            return (Boolean) method.invoke(irisApi);
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }
}
