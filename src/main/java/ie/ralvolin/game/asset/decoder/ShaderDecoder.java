/*
 * Compiles a vertex shader and a fragment shader from two text resources and links them into a
 * ShaderProgram. The role of each resource is chosen from the second URI, so the list may be in
 * either order. getAssetList reports one program keyed by the first URI, with both URIs listed as
 * its sources.
 */
package ie.ralvolin.game.asset.decoder;

import ie.ralvolin.game.asset.AssetManager;
import ie.ralvolin.game.core.io.Resource;
import ie.ralvolin.game.core.io.ResourceUtils;
import ie.ralvolin.game.graphics.shader.Shader;
import ie.ralvolin.game.graphics.shader.ShaderException;
import ie.ralvolin.game.graphics.shader.ShaderProgram;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class ShaderDecoder implements AssetDecoder<ShaderProgram> {
    @Override
    public ShaderProgram decode(List<Resource> resources) throws DecodeException {
        // At least two are required, and only indices 0 and 1 are read; any further resources are
        // ignored.
        if (resources.size() < 2) {
            throw new DecodeException("Shader Decoder Expects at least 2 Resources");
        }

        Resource vertexShaderRes;
        Resource fragmentShaderRes;

        // If the second URI contains "vsh" anywhere, it is the vertex source: ["a.fsh", "a.vsh"]
        // gives vertex = index 1 and fragment = index 0. Otherwise the first resource is taken as
        // the vertex shader.
        if (resources.get(1).getURI().toString().lastIndexOf("vsh") != -1) {
            vertexShaderRes = resources.get(1);
            fragmentShaderRes = resources.get(0);
        } else {
            vertexShaderRes = resources.get(0);
            fragmentShaderRes = resources.get(1);
        }

        Shader vertexShader = new Shader(Shader.Type.VERTEX);
        Shader fragmentShader = new Shader(Shader.Type.FRAGMENT);
        ShaderProgram program = new ShaderProgram();

        try {
            // The vertex shader is compiled before the fragment shader, and link runs only after
            // both compile without error.
            vertexShader.compile(ResourceUtils.getContentsAsString(vertexShaderRes));
            fragmentShader.compile(ResourceUtils.getContentsAsString(fragmentShaderRes));

            program.link(Arrays.asList(vertexShader, fragmentShader));
        } catch (ShaderException | IOException e) {
            throw new DecodeException(e);
        }

        return program;
    }

    @Override
    public List<AssetManager.AssetInfo> getAssetList(List<Resource> resources) throws DecodeException {
        if (resources.size() < 2) {
            throw new DecodeException("Shader Decoder Expects at least 2 Resources");
        }

        // The key uses only the first URI, but both URIs are recorded as sources of the one
        // program.
        return Arrays.asList(new AssetManager.AssetInfo(
                new AssetManager.AssetKey(resources.get(0).getURI(), ShaderProgram.class),
                Arrays.asList(resources.get(0).getURI(), resources.get(1).getURI()), this, null));
    }

    @Override
    public Class<ShaderProgram> getAssetClass() {
        return ShaderProgram.class;
    }
}
