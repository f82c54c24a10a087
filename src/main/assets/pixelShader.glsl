// Tints the sprite by an ambient light: colour = texture * vertex colour * (ambientColor.rgb * ambientColor.a).
// Alpha is texture alpha times vertex alpha, so sprite fades keep working.
#ifdef GL_ES
precision mediump float;
#endif

varying vec4 v_color;
varying vec2 v_texCoords;

uniform sampler2D u_texture;  // texture unit 0, bound by SpriteBatch
uniform sampler2D u_lightmap; // texture unit 1; nothing is bound there yet, so it is read with zero weight
uniform vec4 ambientColor;    // rgb = tint, a = intensity

const float LIGHTMAP_WEIGHT = 0.0;

void main() {
    vec4 diffuse = texture2D(u_texture, v_texCoords);
    vec4 lightmap = texture2D(u_lightmap, v_texCoords);
    vec3 ambient = ambientColor.rgb * ambientColor.a;
    vec3 light = ambient + lightmap.rgb * LIGHTMAP_WEIGHT;
    gl_FragColor = vec4(diffuse.rgb * v_color.rgb * light, diffuse.a * v_color.a);
}
