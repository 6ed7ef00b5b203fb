/*
 * Builds a SpriteSheet from one XML description and one image. The image is decoded through the
 * injected TextureDecoder, so its threading rules for the upload also apply here. getAssetList
 * does not produce a sheet entry: it asks XMLSpriteSheetDecoder for the sprite names in the XML
 * and returns one TextureRegion key per name, each listing both URIs as sources.
 */
package ie.ralvolin.game.asset.decoder;

import ie.ralvolin.game.asset.AssetManager;
import ie.ralvolin.game.core.io.Resource;
import ie.ralvolin.game.graphics.texturing.SpriteSheet;
import ie.ralvolin.game.graphics.texturing.TextureRegion;
import ie.ralvolin.game.graphics.texturing.XMLSpriteSheetDecoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpriteSheetDecoder implements AssetDecoder<SpriteSheet> {
    public static final String[] FILE_EXTENSIONS = {"xml", "png", "jpg"};

    /**
     * Shared with the caller; every sheet image goes through its decode, not through a private
     * copy.
     */
    protected TextureDecoder textureDecoder;

    public SpriteSheetDecoder(TextureDecoder textureDecoder) {
        this.textureDecoder = textureDecoder;
    }

    @Override
    public SpriteSheet decode(List<Resource> resources) throws DecodeException {
        // Exactly two resources are accepted, one XML description and one image.
        if (resources.size() != 2) {
            throw new DecodeException("Sprite Sheet Decoder Expected 2 Resource Inputs");
        }

        Resource xml, image;

        // The XML is picked by a substring test on the second URI: ["sheet.png", "sheet.xml"]
        // gives xml = index 1 and image = index 0. If the second URI does not contain "xml", the
        // first resource is taken as the XML.
        if (resources.get(1).getURI().lastIndexOf("xml") != -1) {
            xml = resources.get(1);
            image = resources.get(0);
        } else {
            xml = resources.get(0);
            image = resources.get(1);
        }

        // The image is decoded to a texture first, then parsed together with the XML into the
        // sheet.
        return new XMLSpriteSheetDecoder().decode(textureDecoder.decode(Arrays.asList(image)), xml);
    }

    @Override
    public List<AssetManager.AssetInfo> getAssetList(List<Resource> resources) throws DecodeException {
        if (resources.size() != 2) {
            throw new DecodeException("Sprite Sheet Decoder Expected 2 Resource Inputs");
        }

        Resource xml;

        // Uses the same rule as decode, so both methods choose the same file as the XML.
        if (resources.get(1).getURI().lastIndexOf("xml") != -1) {
            xml = resources.get(1);
        } else {
            xml = resources.get(0);
        }

        // Every sprite entry shares this pair of URIs, so each sprite depends on both files.
        List<String> uris = Arrays.asList(resources.get(0).getURI(), resources.get(1).getURI());
        List<String> spriteNames = new XMLSpriteSheetDecoder().list(xml);
        List<AssetManager.AssetInfo> list = new ArrayList<AssetManager.AssetInfo>();

        for (String sprite : spriteNames) {
            list.add(new AssetManager.AssetInfo(
                    new AssetManager.AssetKey(sprite, TextureRegion.class), uris, this, null));
        }

        return list;
    }

    @Override
    public Class<SpriteSheet> getAssetClass() {
        return SpriteSheet.class;
    }
}
