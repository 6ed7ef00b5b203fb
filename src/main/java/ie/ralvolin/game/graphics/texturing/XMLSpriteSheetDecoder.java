package ie.ralvolin.game.graphics.texturing;

import ie.ralvolin.game.asset.decoder.DecodeException;
import ie.ralvolin.game.core.io.Resource;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.utilities.UnitConverter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>A parser that loads XML files containing sprite sheet data.</p>
 * 
 * <p>The document format looks like the following:
 * <pre>{@code
 *	<?xml version='1.0'?>
 *	<textures>
 *		<sprite>
 *			<name>arm1.png</name>
 *			<left>297</left>
 *			<top>794</top>
 *			<width>18</width>
 *			<height>30</height>
 *		</sprite>
 *		<sprite>
 *			<name>arm2.png</name>
 *			<left>225</left>
 *			<top>771</top>
 *			<width>22</width>
 *			<height>71</height>
 *		</sprite>
 *	</textures>
 * }</pre>
 * </p>
 */
public class XMLSpriteSheetDecoder extends DefaultHandler {
	/**
	 * Tag passed to the logger for decode failures.
	 */
	private static final String TAG = "Sprite Sheet Decoder";
	
	protected Texture texture;
	protected Map<String,TextureRegion> sprites;

	/**
	 * Name of the sprite being read; null between sprites. A name element sets it and the closing
	 * sprite element clears it.
	 */
	protected String sprite;
	/**
	 * Pixel rectangle of the current sprite. -1 marks a field not yet read, and the closing sprite
	 * element checks for it.
	 */
	protected float x, y, width, height;
	/**
	 * Text of the innermost element. It is cleared on every start tag, so only text after the last
	 * opened element is kept.
	 */
	protected StringBuilder elementBuilder = new StringBuilder();

	/**
	 * Parses the XML and generate a {@link SpriteSheet} instance that pairs up the data from the sprite-sheet XML
	 * with a {@link Texture}
	 * 
	 * @param texture		The texture to pair with the map
	 * @param xml			The {@link Resource} to read the XML from
	 * @return	A {@link SpriteSheet} instance pairing the data from the XML with {@link TextureRegion}s.
	 * @throws DecodeException If the XML can't be read or parsed
	 */
	public SpriteSheet decode(Texture texture, Resource xml) throws DecodeException {
		this.texture = texture;
		try {
			// A fresh sorted map for each call. Parse state lives in fields, so one instance
			// should not decode two documents at once.
			sprites = new TreeMap<String, TextureRegion>();

			// This property is process-wide and stays set after the call returns.
			System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
			SAXParserFactory parseFactory =
					SAXParserFactory.newInstance();
			parseFactory.setNamespaceAware(true);
			SAXParser xmlParser = parseFactory.newSAXParser();
			XMLReader xmlIn = xmlParser.getXMLReader();
			xmlIn.setContentHandler(this);
			// Never resolve external entities.
			xmlIn.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// Every external entity resolves to an empty source, so a referenced DTD or
					// entity adds no text.
					return new InputSource(new StringReader(""));
				}
			});
			try (BufferedReader xmlBuff = new BufferedReader(new InputStreamReader( xml.getReadStream()))) {
				InputSource source = new InputSource(xmlBuff);

				xmlIn.parse(source);
			}

		} catch (SAXException | IOException | ParserConfigurationException e) {
			Logger.error(TAG,e.getMessage());
			throw new DecodeException("Error While Loading Sprite Sheet: " + xml.toString()+ " "+ e.getMessage(),e);
		}
		return new SpriteSheet(texture,sprites);
	}
	
	/**
	 * Parses the XML for the sprite names.
	 * 
	 * Useful when all sprites are needed but not the entire atlas and more control of the sprite regions are needed.
	 * @param xml {@link Resource} to read the XML from
	 * @return		List of sprite names specified in the XML
	 * @throws DecodeException If the XML can't be read or parsed
	 */
	public List<String> list(Resource xml) throws DecodeException {
		// With a null texture the regions only serve to collect their names.
		SpriteSheet sheet = decode(null, xml);
		List<String> names = new ArrayList<>();
		for(Map.Entry<String, TextureRegion> entry : sheet.getSprites().entrySet()) {
			names.add(entry.getKey());
		}
		return names;
	}
	
    public void startElement( String uri, String localName, String qName, Attributes attributes) throws SAXException {
    	// Text is reset on start tags only, so whitespace between sibling tags never reaches a
    	// value.
    	elementBuilder.delete(0, elementBuilder.length());
    	super.startElement( uri,  localName,  qName, attributes);
    }

    public void endElement( String uri, String name, String qName ) throws SAXException {
    	// Matches on the local name. Other elements, such as textures, are ignored.
    	switch(name) {
    	case "name":
    		sprite = elementBuilder.toString();
    		// Reset the rectangle so a sprite missing any dimension is rejected below instead of
    		// reusing the previous sprite's values.
    		this.x = this.y = this.width = this.height = -1;
    		break;
    	case "left":
    		// A RuntimeException is not caught by decode, so it reaches the caller unwrapped
    		// rather than as a DecodeException.
    		if (sprite == null) throw new RuntimeException("Malformed Sprite Sheet Map - No Name Specified");
    		this.x = UnitConverter.parseFloat(elementBuilder.substring(0));
    		break;
    	case "top":
    		if (sprite == null) throw new RuntimeException("Malformed Sprite Sheet Map - No Name Specified");
    		this.y = UnitConverter.parseFloat(elementBuilder.substring(0));
    		break;
    	case "width":
    		if (sprite == null) throw new RuntimeException("Malformed Sprite Sheet Map - No Name Specified");
    		this.width = UnitConverter.parseFloat(elementBuilder.substring(0));
    		break;
    	case "height":
    		if (sprite == null) throw new RuntimeException("Malformed Sprite Sheet Map - No Name Specified");
    		this.height = UnitConverter.parseFloat(elementBuilder.substring(0));
    		break;
    	case "sprite" :
    		if (sprite == null) throw new RuntimeException("Malformed Sprite Sheet Map");
    		// A literal -1 in the XML is also treated as missing.
    		if (x == -1 || y == -1 || width == -1 || height == -1) throw new RuntimeException("Malformed Sprite Sheet Map - Dimension Unspecified");
    		// With duplicate names the first sprite is kept and later ones are dropped.
    		if (!sprites.containsKey(sprite)) {
				TextureRegion region = new TextureRegion(texture,x, y, width, height);
				region.setAssetName(sprite);
				region.getSourceURIs().add(sprite);
    			sprites.put(sprite, region);
    		}
    		sprite = null;
    		break;
    	}
    }

    @Override
    public void characters( char ch[],int start,int length )
      throws SAXException {
        // The parser may split one text node over several calls, so text is appended rather than
        // replaced.
        elementBuilder.append(ch,start,length);
    }
}
