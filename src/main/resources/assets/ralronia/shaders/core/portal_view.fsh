#version 150

// The view through a portal: its target was rendered with the main camera's projection, so each
// fragment samples the texel under it, found from the window size in pixels.
uniform sampler2D Sampler0;
uniform vec4 ColorModulator;
uniform ivec2 ScreenSize;

out vec4 fragColor;

void main() {
    vec2 uv = gl_FragCoord.xy / vec2(ScreenSize);
    fragColor = vec4(texture(Sampler0, uv).rgb, 1.0) * ColorModulator;
}
