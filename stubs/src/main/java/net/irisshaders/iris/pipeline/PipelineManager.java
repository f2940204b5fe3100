// Stand-in for Iris's net.irisshaders.iris.pipeline.PipelineManager (plain host for the ralronia mod).
package net.irisshaders.iris.pipeline;

public class PipelineManager {
    public IrisRenderingPipeline pipeline;

    public IrisRenderingPipeline getPipelineNullable() { return pipeline; }
}
