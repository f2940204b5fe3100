// Stand-in for Iris's net.irisshaders.iris.compat.dh.DHCompat (plain host for the ralronia mod).
package net.irisshaders.iris.compat.dh;

public class DHCompat {
    private final int depthTex, depthTexNoTranslucent;

    public DHCompat(int depthTex, int depthTexNoTranslucent) {
        this.depthTex = depthTex;
        this.depthTexNoTranslucent = depthTexNoTranslucent;
    }

    public int getDepthTex() { return depthTex; }
    public int getDepthTexNoTranslucent() { return depthTexNoTranslucent; }
}
