/*
 * Keeps raw layout text and, on attach, runs it through LayoutPreprocessor with the given
 * parameters, decodes the resulting XML into a LayoutAsset, and inflates its root under the parent
 * view using the layout manager's constructor. The parent's view controller serves as both manager
 * and binding target, and I/O or XML errors are logged instead of thrown, leaving nothing
 * attached.
 */
package ie.ralvolin.game.graphics.layout;

import ie.ralvolin.game.asset.Asset;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.graphics.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.xml.sax.SAXException;

public class ParameterizedTemplate extends Asset implements Template {

	private static final String TAG = "Parameterized Template";

	public static final String[] FILE_EXTENSIONS = {"tpl"};

	private String layout;

	public ParameterizedTemplate(String layout) {
		this.layout = layout;
	}

	@Override
	public void 	unload() {}

	/** Always loaded as it is a string - ready to be parsed **/
	@Override
	public boolean 	isLoaded() {
		return true;
	}

	@Override
	public void attach(View parent) {
		// A new mutable map is passed because the preprocessor writes loop variables into it.
		this.attach(parent, new HashMap<String, Object>());
	}

	@Override
	public void attach(View parent, Map<String, Object> parameters) {

		LayoutConstructor constructor = parent.getViewController().getLayoutManager().getConstructor();

		InputStream input = IOUtils.toInputStream(layout);

		try {
			InputStream output = LayoutPreprocessor.process(input, parameters);

			XMLLayoutDecoder decoder = new XMLLayoutDecoder();
			LayoutAsset root = decoder.decode(output);

			// Each attach inflates into a new Layout, so repeated calls add separate copies under
			// the parent.
			constructor.inflate(
					new Layout(), parent.getViewController(),
					parent.getViewController(), parent, null, root.getRoot());
			
		} catch (IOException | ParserConfigurationException | SAXException e) {
			Logger.error(TAG, "Failed to attach template: " + e);
		}
	}

	@Override
	public Template getChildTemplate(String name) {
		// Holds no nested templates.
		return null;
	}

}
