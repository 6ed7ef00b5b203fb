package ie.ralvolin.game.graphics.layout;

import ie.ralvolin.game.graphics.view.View;

import java.util.Map;
import java.util.TreeMap;

/**
 * This class represents a layout file for the drawing of Views on a Game Screen. A Layout is constructed using a Layout
 * Constructor from a single LayoutElement Parsed from an XML file. The resulting data model has the View Heirarchy made
 * for easy use
 */
public class Layout {
    /**
     * Members to store the View Heirarchical Tree for the Contents of the Game Screen. This members only maintain
     * a flat Tree of Templates for Views which may be used elsewhere in the Layout File.
     */
    private View sceneRoot;
    /**
     * A TreeMap keeps templates ordered by name. Adding a second template under an existing name
     * replaces the first, and a null name is not accepted.
     */
    private Map<String, Template> templates = new TreeMap<String, Template>();
    
    /**
     * This function is used to retrieve a Template by name.
     * @param name Name of the Template to be retrieved.
     * @return Template instance with the given name (if present).
     */
    public Template getTemplate(String name) {
        // Returns null when no template has this name.
        return templates.get(name);
    }
    
    public void addTemplate(String name, Template template) {
        templates.put(name, template);
    }
    
    public void removeTemplate(String name) {
        templates.remove(name);
    }
    
    /**
     * This function is used to get the Scene Tree Root View. This View Entry should always be the Root.
     * @return Root View Tree Element
     */
    public View getSceneRoot() {
        return sceneRoot;
    }
    
    /**
     * This function is used to set the Scene Root View.
     * 
     * @param root Root Element for the Scene
     */
    public void setSceneRoot(View root) {
        this.sceneRoot = root;
    }
    
    /**
     * This function is used to Load the Content for every View Element within the Layout.
     */
    public void loadContent() {
        // A layout whose file held only templates has no scene root. Load and unload are then
        // no-ops.
        if(sceneRoot != null) {
            sceneRoot.loadContent();
        }
    }
    
    /**
     * This function is used to unload the Content for every View Element within the Layout.
     */
    public void unloadContent() {
        if(sceneRoot != null) {
            sceneRoot.unloadContent();
        }
    }
}
