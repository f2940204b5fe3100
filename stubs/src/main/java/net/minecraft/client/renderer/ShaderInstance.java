// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.ShaderInstance (plain host for the ralronia mod).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.*;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.io.*;
import java.util.*;
import java.util.regex.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

// Loads shaders/core/NAME.json (needs its "vertex" .vsh and "fragment" .fsh programs) and keeps its uniforms by name.
public class ShaderInstance {
    private static final AbstractUniform DUMMY_UNIFORM = new AbstractUniform();
    private static final Pattern OBJECT = Pattern.compile("\\{[^{}]*\\}");
    private final String name;
    private final VertexFormat vertexFormat;
    private final Map<String, Uniform> uniformMap = new LinkedHashMap<>();

    public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat format) throws IOException {
        this(location.toString(), format);
        ResourceLocation json = ResourceLocation.fromNamespaceAndPath(location.getNamespace(), "shaders/core/" + location.getPath() + ".json");
        String text = read(provider, json);
        try {
            // The program sources are only read here, to check that they exist, while the game
            // compiles and links them into a GL program.
            read(provider, program(field(text, "vertex"), ".vsh"));
            read(provider, program(field(text, "fragment"), ".fsh"));
            int at = text.indexOf("\"uniforms\""), from = text.indexOf('[', at) + 1;
            Matcher m = OBJECT.matcher(text);
            while (at >= 0 && m.find(from) && text.substring(from, m.start()).matches("[\\s,]*")) {
                String u = m.group();
                int type = Uniform.getTypeFromString(field(u, "type"));
                if (type < 0) throw new IOException("Invalid uniform type in " + u);
                Uniform uniform = new Uniform(field(u, "name"), type, Integer.parseInt(field(u, "count")));
                String[] values = field(u, "values").split(",");
                float[] v = new float[values.length];
                for (int i = 0; i < v.length; i++) v[i] = Float.parseFloat(values[i].trim());
                uniform.set(v);
                uniformMap.put(uniform.getName(), uniform);
                from = m.end();
            }
        } catch (RuntimeException e) { throw new IOException("Invalid shader " + json + ": " + e, e); }
    }

    // Host: a built-in shader without resource files.
    public ShaderInstance(String name, VertexFormat format) { this.name = name; this.vertexFormat = format; }

    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(\"([^\"]*)\"|\\[([^\\]]*)\\]|([-\\w.]+))").matcher(json);
        if (!m.find()) throw new IllegalArgumentException("missing \"" + key + "\"");
        return m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
    }
    private static ResourceLocation program(String name, String ext) {
        int i = name.indexOf(':');
        return ResourceLocation.fromNamespaceAndPath(i < 0 ? "minecraft" : name.substring(0, i), "shaders/core/" + name.substring(i + 1) + ext);
    }
    private static String read(ResourceProvider provider, ResourceLocation l) throws IOException {
        try (InputStream in = provider.getResourceOrThrow(l).open()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    public String getName() { return name; }
    public VertexFormat getVertexFormat() { return vertexFormat; }
    public AbstractUniform safeGetUniform(String name) { return uniformMap.containsKey(name) ? uniformMap.get(name) : DUMMY_UNIFORM; }

    /**
     * Here apply only copies four render-state values into uniforms; the game's apply also binds
     * the GL program, its samplers and uploads every uniform.
     */
    public void apply() {
        safeGetUniform("ModelViewMat").set(RenderSystem.getModelViewMatrix());
        safeGetUniform("ProjMat").set(RenderSystem.getProjectionMatrix());
        safeGetUniform("ColorModulator").set(RenderSystem.getShaderColor());
        safeGetUniform("FogColor").set(RenderSystem.getShaderFogColor());
    }

    public Map<String, float[]> uniformValues() {
        Map<String, float[]> out = new LinkedHashMap<>();
        uniformMap.forEach((k, u) -> out.put(k, u.values()));
        return out;
    }
}
