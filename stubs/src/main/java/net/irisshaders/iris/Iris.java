// Stand-in for Iris's net.irisshaders.iris.Iris (plain host for the ralronia mod).
package net.irisshaders.iris;

import net.irisshaders.iris.pipeline.PipelineManager;

public class Iris {
    private static final PipelineManager pipelineManager = new PipelineManager();
    // Host: loaded pack name (null: shaders off).
    public static String currentPackName;

    public static PipelineManager getPipelineManager() { return pipelineManager; }
}
