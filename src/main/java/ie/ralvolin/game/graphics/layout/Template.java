/*
 * Contract for reusable view fragments: attach inflates the fragment under a parent view, with or
 * without parameters, and getChildTemplate looks up a nested template by name.
 */
package ie.ralvolin.game.graphics.layout;

import ie.ralvolin.game.graphics.view.View;

import java.util.Map;

public interface Template {

	public void attach(View parent);

	public void attach(View parent, Map<String, Object> parameters);

	public Template getChildTemplate(String name);

}
