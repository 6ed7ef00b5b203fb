/*
 * Builds a tree of named elements that each carry a set of attributes, where addChild creates the
 * child list on first use and links each child back to its parent. search walks the tree
 * depth-first, testing a node before its children, and returns the first element whose attribute
 * matches the given value ignoring case and, when a class name is given, whose name also matches
 * it.
 */
package ie.ralvolin.game.graphics.layout;

import java.util.ArrayList;
import java.util.List;

public class LayoutElement {

	/**
	 * Stays null until the first addChild, so hasChildren checks for both null and empty before
	 * getChildren is used.
	 */
	private List<LayoutElement> children;
	private LayoutElement parent;

	private String name;
	private LayoutAttributes attributes;

	public LayoutElement(String name, LayoutAttributes attributes){
		this.name = name;
		this.attributes = attributes;
	}

	public void setName(String name){
		this.name = name;
	}

	public String getName(){
		return this.name;
	}

	public void setAttributes(LayoutAttributes attributes){
		this.attributes = attributes;
	}

	public LayoutAttributes getAttributes(){
		return this.attributes;
	}

	public void addChild(LayoutElement child){
		if(children == null)
			children = new ArrayList<LayoutElement>();
		children.add(child);
		// Only the parent link is set; the child is not removed from any list it was already in.
		child.setParent(this);
	}

	public LayoutElement search(String key, String value, String className){
		return search(this, key, value, className);
	}

	protected LayoutElement search(LayoutElement current, String key, String value, String className) {
        // A match needs the key to be present and its value to equal the wanted value ignoring
        // case; a null className accepts any name, while an element with a null name never matches
        // a non-null className.
        if (current.getAttributes().contains(key) && current.getAttributes().getValue(key).equalsIgnoreCase(value) && (className == null || (current.name != null && className.equalsIgnoreCase(current.name)))){
            // found element
        } else {
            if (current.hasChildren()) {
                List<LayoutElement> children = current.getChildren();
                int size = children.size();
                for (int i = 0; i < size; i++) {
                    LayoutElement result = search(children.get(i), key, value, className);
                    if (result != null) {
                        return result;
                    }
                }
            }
            // Reached only when neither this node nor any descendant matched, so clearing it makes
            // the caller see null.
            current = null;
        }
        return current;
    }
	
	public boolean hasChildren(){
		return (children != null && children.size() > 0);
	}

	public List<LayoutElement> getChildren(){
		return this.children;
	}

	public void setParent(LayoutElement parent){
		this.parent = parent;
	}

	public LayoutElement getParent(){
		return this.parent;
	}
}
