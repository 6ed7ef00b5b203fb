/*
 * SAX content handler that turns an XML sprite map into named TextureRegions on one texture.
 * parseData builds a namespace-aware parser with this object as the handler; startElement clears
 * the text buffer, characters fills it, and endElement acts on element local names. A name element
 * opens a sprite and resets its bounds, top, left, width and height set the bounds, and the sprite
 * element stores the finished region. Parse and I/O failures are logged and give null, while a
 * malformed map throws a RuntimeException out of parseData.
 */
package ie.ralvolin.game.graphics.texturing;

import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.utilities.UnitConverter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class SpriteSheetLoader extends DefaultHandler
{
    protected Texture currentTexture;
    protected Map<String, TextureRegion> sprites;
    protected String currentSprite;
    /**
     * x, y, width and height hold -1 while the current sprite has not set them yet.
     */
    protected float x;
    protected float y;
    protected float width;
    protected float height;

    /**
     * Text of the element being read; it is cleared at every element start, so for a leaf element
     * it holds exactly that element's text.
     */
    protected StringBuilder elementBuilder = new StringBuilder();

    public SpriteSheetLoader(Texture texture)
    {
        currentTexture = texture;
        height = -1;
        width = -1;
        y = -1;
        x = -1;
    }

    /**
     * Only regions built after this call use the new texture; regions already returned keep the
     * old one.
     */
    public void setTexture(Texture texture)
    {
        currentTexture = texture;
    }

    public Map<String, TextureRegion> parseData(InputStream stream)
    {
        try
        {
            // Held for the whole parse because the callbacks share the instance fields, so two
            // concurrent parses on one loader would corrupt each other.
            synchronized (this)
            {
                // Each call gets a new TreeMap, so returned maps are independent and ordered by
                // sprite name.
                sprites = new TreeMap<String, TextureRegion>();

                // Sets a process-wide system property naming the SAX driver class, which affects
                // any other SAX use in the process.
                System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
                SAXParserFactory parseFactory = SAXParserFactory.newInstance();
                parseFactory.setNamespaceAware(true);
                // don't resolve external entities, where the parser supports switching them off
                try {
                    parseFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    parseFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (Exception ignored) {}
                SAXParser xmlParser = parseFactory.newSAXParser();
                XMLReader xmlIn = xmlParser.getXMLReader();
                xmlIn.setContentHandler(this);

                // No charset is given, so the stream is read with the platform default charset.
                InputStreamReader xmlStream = new InputStreamReader(stream);
                BufferedReader xmlBuff = new BufferedReader(xmlStream);

                xmlIn.parse(new InputSource(xmlBuff));

                return sprites;
            }
        }
        catch (SAXException se) {
            Logger.error("Sprite Sheet Map Handler", "SAX Error " + se.getMessage());
        }
        catch (IOException ie) {
            Logger.error("Sprite Sheet Map Handler", "Input Error " + ie.getMessage());
        }
        catch (ParserConfigurationException e)
        {
            Logger.error("Sprite Sheet Map Handler", "XML Parser Configuration Error " + e.getMessage());
        }

        // Reached only after a logged failure, so callers have to handle a null map.
        return null;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException
    {
        elementBuilder.delete(0, elementBuilder.length());
        super.startElement(uri, localName, qName, attributes);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Matches on local names; with namespace awareness on, a prefix on the element does not
        // change the match.
        if ("name".equals(localName))
        {
            // Resetting the bounds stops values left from the previous sprite from being reused
            // when an element is missing.
            currentSprite = elementBuilder.toString();
            x = -1;
            y = -1;
            width = -1;
            height = -1;
        } else if ("top".equals(localName)) {
            if (currentSprite == null) {throw new RuntimeException("Malformed Sprite Sheet Map - No Name Specified");}

            // Example: <top>32</top> sets y to 32, and the later sprite element turns it into v1 =
            // 32 / texture.height.
            y = UnitConverter.parseFloat(elementBuilder.substring(0));
        } else if ("left".equals(localName)) {
            if (currentSprite == null)  {throw new RuntimeException("Malformed Sprite Sheet Map - No Name Specified");}

            x = UnitConverter.parseFloat(elementBuilder.substring(0));
        } else if ("width".equals(localName)) {
            if (currentSprite == null) { throw new RuntimeException("Malformed Sprite Sheet Map - No Name Specified"); }

            width = UnitConverter.parseFloat(elementBuilder.substring(0));
        } else if ("height".equals(localName)) {
            if (currentSprite == null) { throw new RuntimeException("Malformed Sprite Sheet Map - No Name Specified"); }

            height = UnitConverter.parseFloat(elementBuilder.substring(0));
        } else if ("sprite".equals(localName)) {
            if (currentSprite == null) { throw new RuntimeException("Malformed Sprite Sheet Map"); }
            // -1 is the not-set marker, so a coordinate written as -1 is reported as unspecified
            // too.
            if (x == -1 || y == -1 || width  == -1 || height == -1) { throw new RuntimeException("Malformed Sprite Sheet Map - Dimension Unspecified"); }

            // For a repeated sprite name the first definition wins and later ones are dropped.
            if (!sprites.containsKey(currentSprite))
                sprites.put(currentSprite, new TextureRegion(currentTexture, x, y, width, height));

            // Cleared so that a bound element appearing before the next name throws instead of
            // changing a finished sprite.
            currentSprite = null;
        }
    }
    @Override
    public void characters (char[] chars, int startPosition, int length) {
        // The parser may deliver one element's text in several pieces, so the pieces are appended,
        // not assigned.
        elementBuilder.append(chars, startPosition, length);
    }
}
