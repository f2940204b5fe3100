// Stand-in for Iris's net.irisshaders.iris.api.v0.IrisApi (plain host for the ralronia mod).
package net.irisshaders.iris.api.v0;

import net.irisshaders.iris.Iris;

public class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();

    public static IrisApi getInstance() { return INSTANCE; }
    public boolean isShaderPackInUse() { return Iris.currentPackName != null; }
}
