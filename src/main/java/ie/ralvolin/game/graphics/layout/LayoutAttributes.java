package ie.ralvolin.game.graphics.layout;

import ie.ralvolin.game.core.utilities.UnitConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class represents the Attributes within each node of the Layout File. These XML attributes can be used within
 * the ViewController for instantiation of Assets and the View as well.
 */
public class LayoutAttributes implements Serializable {
    private static final long serialVersionUID = 4709697947002725207L;
    
    private Map<String, String> attributes = new TreeMap<String, String>();
    private List<LayoutAttributes> children = new ArrayList<LayoutAttributes>();
    
    /**
     * Constructor the the Layout Attributes representing a Tag within the Layout File.
     * @param attributes Attributes of the Tag within the File.
     */
    public LayoutAttributes(Map<String, String> attributes) {
        // The given map is stored as it is, replacing the field's initial TreeMap. Later changes
        // through merge are therefore seen by whoever holds that map.
        this.attributes = attributes;
    }
    
    /**
     * Values from the other tag overwrite keys present in both. Its children are not copied.
     */
    public void merge(LayoutAttributes other) {
        attributes.putAll(other.attributes);
    }
    
    /**
     * All missing keys are reported together. For example, require("x", "y", "width") with only y
     * present throws a message ending in "x, width".
     */
    public void require(String... keys) {
        //Construct a List of Missing Keys..
        String missing = null;
        
        for(int i = 0; i < keys.length; i++) {
            if(!contains(keys[i])) {
                if(missing == null) {
                    missing = keys[i];
                } else {
                    missing += ", " + keys[i];
                }
            }
        }
        
        //If an error was made, throw it.
        if(missing != null) {
            throw new RuntimeException("One or More Required Attributes are Missing: " + missing);
        }
    }
    
    public void addChild(LayoutAttributes attributes) {
        children.add(attributes);
    }
    
    /**
     * This function is used to determine if a key within the given Tag.
     * @param key Key to be searched for.
     * @return Flag indicating if the Attribute Map Contains the Key.
     */
    public boolean contains(String key) {
        return attributes.containsKey(key);
    }
    
    public boolean containsAny(String...keys) {
        for(int i = 0; i < keys.length; i++) {
            if(attributes.containsKey(keys[i])) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * This function is used to get the value associated with a given key in the tag.
     * @param key Key to be searched for.
     * @return String Stored in the Attributes Under the Key.
     */
    public String getValue(String key) {
        return attributes.get(key);
    }
    
    /**
     * An empty value counts as missing, so width="" returns the default.
     */
    public String getValue(String key, String defaultValue) {
        //Get an Attribute Value.
        String value = attributes.get(key);
        
        //Fall back to the Default Value when Missing or Empty.
        if(value == null || value.length() <= 0) {
            value = defaultValue;
        }
        
        return value;
    }
    
    /**
     * parseBoolean gives false for any text other than "true" in any case. A value like "yes"
     * yields false, not the default.
     */
    public boolean getValue(String key, boolean defaultValue) {
        //Obtain the Value if it is Present.
        String value = getValue(key, null);
        
        //Parse it if it is Present, else return the Default Value.
        return (value != null)?Boolean.parseBoolean(value):defaultValue;
    }
    
    public int getValue(String key, int defaultValue) {
        String value = getValue(key, null);
        // Text that is not an integer, such as "1.5", makes parseInt throw NumberFormatException.
        // The default only covers absent or empty values.
        return (value != null)?Integer.parseInt(value):defaultValue;
    }
    
    public float getValue(String key, float defaultValue) {
        String value = getValue(key, null);
        return (value != null)?UnitConverter.parseFloat(value):defaultValue;
    }
}
