package ie.ralvolin.game.graphics.texturing.text;

import android.util.Pair;

import ie.ralvolin.game.GameSuite;
import ie.ralvolin.game.asset.Asset;
import ie.ralvolin.game.core.task.GLTaskExecutor;
import ie.ralvolin.game.core.task.Task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shares FontTexture instances for one font name with reference counts. Textures no longer
 * referenced go to the victim cache instead of being disposed.
 */
public class FontGenerator extends Asset {
	private String fontName;
	/**
	 * Each texture paired with the number of generate calls not yet released.
	 */
	private List<Pair<FontTexture,AtomicInteger>> fonts;
	private GameSuite suite;
	private FontVictimCache victimCache;

	public FontGenerator(GameSuite suite, String fontName, FontVictimCache victimCache) {
		this.suite = suite;
		this.fontName = fontName;
		this.fonts = new ArrayList<>();
		this.victimCache = victimCache;
	}

	/**
	 * <p>Enqueue or retrieve an existing {@link FontTexture} loaded with the specified size.
	 * A new texture is loaded by a task on the {@link GLTaskExecutor}.
	 * @param size	The size to load
	 * @param smCaps  Generate small caps
	 * @return The shared {@link FontTexture} instance matching the specified parameters.
	 */
	public FontTexture generate(float size, boolean smCaps) {
		// The new instance is only a lookup key if a matching font is already held or cached.
		return generate(new FontTexture(fontName, size, smCaps));
	}

	/**
	 * <p>Enqueue or retrieve an existing {@link FontTexture} loaded with the specified size.
	 * Use generate(size,smallCaps) to generate a new FontTexture with specified parameters.
	 * If the generated texture is not in memory it will start a task to load the texture.
	 *
	 * @param in  FontTexture spec
	 * @return The shared {@link FontTexture} instance matching the specified parameters.
	 */
	public FontTexture generate(FontTexture in) {
		for (Pair<FontTexture,AtomicInteger> pair : fonts) {
			FontTexture font = pair.first;
			// compareTo treats heights within ACCEPTABLE_SIZE_TOLERANCE as equal, so the caller
			// may get a font of a slightly different height.
			if (font.compareTo(in) == 0) {
				pair.second.incrementAndGet();
				if (!font.isLoaded()) {
					final FontTexture texture = font;
					new Task(GLTaskExecutor.getInstance()) {
						@Override
						public void run() {
							// Checked again because an earlier queued task may have loaded it
							// already.
							if (!texture.isLoaded()) {
								texture.reload();
							}
						}
					}.start();
				}
				return font;
			}
		}
		// Not in use: revive it from the victim cache or load a new one
		if (victimCache.contains(in)) {
			in = victimCache.revive(in);
		} else {
			final FontTexture toLoad = in;
			new Task(GLTaskExecutor.getInstance()) {
				@Override
				public void run() {
					toLoad.reload();
				}
			}.start();
		}
		// The count starts at 1 for this caller. The texture is returned before its load task has
		// run.
		fonts.add(Pair.create(in, new AtomicInteger(1)));
		return in;
	}

	public void release(FontTexture font) {
		if (font == null) return;
		Pair<FontTexture,AtomicInteger> match = null;
		for (Iterator<Pair<FontTexture,AtomicInteger>> it = fonts.iterator(); it.hasNext();) {
			Pair<FontTexture,AtomicInteger> pair = it.next();
			if (pair.first == font) {
				match = pair;
				break;
			}
			if (match == null && pair.first.compareTo(font) == 0) {
				match = pair;
			}
		}
		if (match != null) {
			int count = match.second.decrementAndGet();
			if (count == 0) {
				// At zero the texture moves to the victim cache, which may dispose it at once
				// if the cache is over its limit.
				fonts.remove(match);
				victimCache.add(match.first);
			}
		}
	}

	@Override
	public void unload() {
		// Only held fonts are disposed; the victim cache is left as is.
		for (Pair<FontTexture,AtomicInteger> pair : fonts) {
			pair.first.dispose();
		}
		fonts.clear();
	}

	@Override
	public boolean isLoaded() {
		return true;
	}

	@Override
	public boolean requiresReload() {
		return true;
	}

}
