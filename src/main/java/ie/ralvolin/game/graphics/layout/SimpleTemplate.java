/*
 * Represents a template declared as a Template element: it keeps the element's required name and
 * the child elements set on it. attach inflates each child under the given view through the
 * LayoutConstructor, bound to that view's controller. getChildTemplate matches its own name or
 * searches the children for a nested Template element and builds it on demand.
 */
package ie.ralvolin.game.graphics.layout;

import ie.ralvolin.game.graphics.view.View;

import java.util.List;
import java.util.Map;

public class SimpleTemplate implements Template {

	public static final String
		ELEMENT_NAME = "Template",
		LIST_NAME = "TemplateList";

	private static final String
		NAME_ATTRIBUTE_KEY = "name";

	private LayoutConstructor constructor;
	private List<LayoutElement> children;

	private String name;

	public SimpleTemplate(LayoutConstructor constructor, LayoutAttributes attributes){
		this.constructor = constructor;
		// The name attribute is required before it is read.
		attributes.require(NAME_ATTRIBUTE_KEY);
		this.name = attributes.getValue(NAME_ATTRIBUTE_KEY);
	}

	@Override
	public void attach(View view) {

		// With no children set, attach adds nothing.
		if(children != null){
			int size = children.size();
			for(int i = 0; i < size; i++){
				constructor.inflate(
						null,					// Local View Context
						view.getViewController(), 	// Manager
						view.getViewController(), 	// Local Binding Target
						view, 			// Parent(Container)
						null, 					// View Attributes
						children.get(i)); 		// Root of inflation tree
			}
		}
	}

	@Override
	public void attach(View view, Map<String, Object> parameters) {
		// Parameters are ignored; no substitution happens for this kind of template.
		this.attach(view);
	}

	public boolean hasChildren(){
		return children != null && children.size() > 0;
	}

	public void setChildren(List<LayoutElement> children){
		this.children = children;
	}

	public List<LayoutElement> getChildren(){
		return this.children;
	}

	public String getName(){
		return this.name;
	}

	@Override
	public Template getChildTemplate(String name) {

		// The comparison ignores case; a null requested name throws a NullPointerException here.
		if(name.equalsIgnoreCase(this.name))
			return this;

		LayoutElement match;
		if(children != null){
			int size = children.size();
			for(int i = 0; i < size; i++){

				// Each child subtree is searched depth-first for a Template element with this name
				// attribute; the first match wins and a new template is constructed on every call.
				match = children.get(i).search(NAME_ATTRIBUTE_KEY, name, ELEMENT_NAME);
				if(match != null)
					return constructor.constructTemplate(match);
			}
		}
		return null;
	}
}
