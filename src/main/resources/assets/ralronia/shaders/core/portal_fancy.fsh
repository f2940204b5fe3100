#version 150

// The animated rim, drawn on a quad 2.45 times the portal's opening. Pass 0 is the glow, the rim
// and the closed surface (faded out by CloseAlpha once the portal is paired); pass 1 brightens
// the rim.
uniform vec4 ColorModulator;
uniform vec3 PortalColor;
uniform float Time;
uniform float CloseAlpha;
uniform int Pass;

in vec2 texCoord0;

out vec4 fragColor;

const float SCALE = 2.45;

void main() {
    // 0 at the centre, 1 on the edge of the opening, SCALE at the quad's edge.
    vec2 p = (texCoord0 - 0.5) * 2.0 * SCALE;
    float d = length(p);
    float a = atan(p.y, p.x);
    float wave = 0.5 + 0.5 * sin(a * 6.0 + Time * 4.0) * sin(a * 3.0 - Time * 2.5);

    float rim = exp(-pow((d - 1.0) * (10.0 - 3.0 * wave), 2.0));
    vec3 colour = mix(PortalColor, vec3(1.0), 0.35 * rim);
    float alpha;
    if (Pass == 0) {
        float glow = d > 1.0 ? pow(max(0.0, 1.0 - (d - 1.0) / (SCALE - 1.0)), 3.0) * (0.3 + 0.2 * wave) : 0.0;
        float surface = d < 1.0 ? CloseAlpha * (0.75 + 0.15 * sin(d * 12.0 - Time * 3.0)) : 0.0;
        alpha = max(rim, max(glow, surface));
    } else {
        alpha = rim * 0.6;
        colour = mix(colour, vec3(1.0), 0.5);
    }
    if (alpha < 0.004) {
        discard;
    }
    fragColor = vec4(colour, alpha) * ColorModulator;
}
