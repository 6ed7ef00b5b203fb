package ie.ralvolin.game.core.asset;

import ie.ralvolin.game.asset.Asset;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * This class is essentially a generic resource asset that can be used to create
 * a stream to read in text data.
 */
public class TextAsset extends Asset {

	private String text;

	public TextAsset(String text) {

		this.text = text;
	}

	/**
	 * Set the text data for this asset as a string
	 * 
	 * @param text
	 *            the text for this asset
	 */
	public void setText(String text) {
		this.text = text;
	}

	public InputStream getInputStream() {
		// Each call returns a new stream over the current text, encoded with the platform default
		// charset.
		return IOUtils.toInputStream(text);
	}

	@Override
	public void unload() {

	}

	@Override
	public boolean isLoaded() {
		
		// The text is held in memory from construction, so the asset always reports loaded and
		// unload has nothing to release.
		return true;
	}

	public String getText() {
		
		return text;
	}
}
