package ie.ralvolin.game.graphics.layout;

import ie.ralvolin.game.asset.decoder.DecodeException;
import ie.ralvolin.game.core.io.Resource;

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
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/** A bare-bones parser of a layout file.
 *  Reads the file from an {@link InputStream} with a SAX reader
 *  and builds a tree of {@link LayoutElement}s, returned as a {@link LayoutAsset}.
 */
public class XMLLayoutDecoder extends DefaultHandler
{
    /**
     * The element whose children are being read. It is null before the first start tag.
     */
    private LayoutElement current = null;
    /**
     * Holds the first element read. It stays null when the input has no elements, and LayoutAsset
     * is then built with null.
     */
    private LayoutElement root = null;

    /** Parses a layout file into a {@link LayoutAsset}.
     *
     * @param stream The layout file's contents.
     * @return The element tree read from the file.
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public LayoutAsset decode(InputStream stream) throws ParserConfigurationException, SAXException, IOException {
        // Cleared so that a decoder reused after a parse that stopped midway does not attach the
        // new tree under the old file's elements.
        root = null;
        current = null;

        // This is a JVM-wide system property, so it applies to every SAX user in the process, not
        // only this decoder.
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");

        SAXParserFactory parseFactory = SAXParserFactory.newInstance();
        parseFactory.setNamespaceAware(true);
        SAXParser xmlParser = parseFactory.newSAXParser();

        XMLReader xmlIn = xmlParser.getXMLReader();
        // Do not resolve external entities where the reader allows turning them off.
        try {
            xmlIn.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            xmlIn.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
        } catch (SAXNotRecognizedException | SAXNotSupportedException e) {
            // The reader does not offer these features.
        }
        xmlIn.setContentHandler( this );

        // The reader decodes bytes with the platform default charset. Because a character stream
        // is passed, the encoding named in the XML declaration does not change how the bytes are
        // read.
        xmlIn.parse( new InputSource( new BufferedReader( new InputStreamReader( stream ) ) ) );
        return new LayoutAsset(root);
    }

    /** Opens the Resource for reading and parses it as a layout.
     *  Parse, input and parser configuration errors are wrapped in a {@link DecodeException}.
     *
     * @param layout A Resource holding a layout file.
     * @return The element tree read from the resource.
     * @throws DecodeException  If the Resource cannot be read or parsed.
     */
    public LayoutAsset decode(Resource layout) throws DecodeException
    {
        try (InputStream in = layout.getReadStream()) {
            return (decode( in ));
        } catch(SAXException se){
            throw new DecodeException( "Parse Error While Loading Layout: " + layout.toString() + " ( " + se.getMessage() + " )", se, layout );
        } catch(IOException ioe){
            throw new DecodeException( "Input Error " + ioe.getMessage(), ioe, layout );
        } catch (ParserConfigurationException e)  {
            throw new DecodeException( "Parser Configuration Error " + e.getMessage(), e, layout );
        }
    }

    /**
     * Attributes are keyed by local name. If two attributes share a local name, the later one
     * overwrites the earlier. The TreeMap keeps keys in sorted order, not document order.
     */
    protected static LayoutAttributes toLayoutAttributes( Attributes attributes ){
        Map<String,String> map = new TreeMap<String,String>();
        int size = attributes.getLength();
        for( int i = 0 ; i < size ; ++i ){
            map.put( attributes.getLocalName(i) , attributes.getValue(i) );
        }
        return new LayoutAttributes( map );
    }

    /** Creates an element for the tag and adds it below the current element.
     *
     * @param url           namespace URI of the element.
     * @param name          local name of the element, used as the element's name.
     * @param qName         qualified name of the element.
     * @param attributes    list of parameters
     * @throws SAXException
     */
    @Override public void startElement( String url , String name , String qName , Attributes attributes ) throws SAXException
    {
        // Each new element becomes current, so the tags that follow nest under it until its end
        // tag.
        LayoutElement newElement = new LayoutElement(name, toLayoutAttributes(attributes));
        // The first element read becomes the root.
        if( current == null ){
            current = newElement;
            root = newElement;
        }else{
            current.addChild( newElement );
            current = newElement;
        }
    }

    /** Counterpart of {@link #startElement}: steps back up to the parent element.
     *
     * @param url
     * @param name
     * @param qName
     * @throws SAXException
     */
    @Override public void endElement( String url , String name , String qName ) throws SAXException
    {
        // After the root's end tag, current becomes the root's parent.
        current = current.getParent();
    }
}
