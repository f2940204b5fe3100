#version 150

// A textured quad tinted by its vertex colours: the plain rim, the membrane and the outline.
uniform sampler2D Sampler0;
uniform vec4 ColorModulator;

in vec2 texCoord0;
in vec4 vertexColor;

out vec4 fragColor;

void main() {
    vec4 colour = texture(Sampler0, texCoord0) * vertexColor * ColorModulator;
    if (colour.a < 0.004) {
        discard;
    }
    fragColor = colour;
}
