/*
 * Robolectric tests that start EngineTestSuite on a fresh DeviceHost before each test and shut it
 * down after. They check that a layout is inflated, its views are bound to screen fields and a tap
 * reaches the handler. They also check that a sprite sheet decodes into named texture regions,
 * that both sprite shaders load and match their vertex sources, and that ApplicationSettings keep
 * values across instances.
 */
package ie.ralvolin.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ie.ralvolin.game.asset.decoder.DecoderFactory;
import ie.ralvolin.game.asset.decoder.SpriteSheetDecoder;
import ie.ralvolin.game.core.io.file.CacheFileResource;
import ie.ralvolin.game.core.settings.ApplicationSettings;
import ie.ralvolin.game.core.settings.Settings;
import ie.ralvolin.game.graphics.shader.ShaderAttribute;
import ie.ralvolin.game.graphics.shader.ShaderProgram;
import ie.ralvolin.game.graphics.shader.SpriteShader;
import ie.ralvolin.game.graphics.shader.TiledSpriteShader;
import ie.ralvolin.game.graphics.texturing.SpriteSheet;
import ie.ralvolin.game.graphics.texturing.TextureRegion;
import stubs.device.DeviceHost;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	private DeviceHost device;

	@Before
	public void launch() {
		device = DeviceHost.launch(EngineTestSuite.class);
	}

	@After
	public void close() throws InterruptedException {
		device.shutdown();
	}

	@Test
	public void layoutInflatesBindsAndTapReachesHandler() {
		assertNotNull("layout shown", device.waitForView("box", 10));
		EngineTestSuite.TestScreen screen = (EngineTestSuite.TestScreen) device.getTopScreen();
		// The public field box must be the very view with ID "box"; the field and the ID share the
		// name box.
		assertSame(screen.getViewById("box"), screen.box);
		assertNotNull(screen.getViewById("spacer"));

		device.tap(screen.box);
		// The handler may not have run when tap returns, so the test polls for up to 5 until
		// onBoxClicked has counted exactly one click.
		assertTrue(device.waitFor(() -> screen.clicks == 1, 5));
	}

	@Test
	public void spriteSheetDecodesIntoNamedRegions() throws Exception {
		// The decoder reads file resources, so both assets are copied out of the classpath into a
		// new temporary directory.
		File dir = Files.createTempDirectory("sheet").toFile();
		File xml = copy("/engine/sheet.xml", new File(dir, "sheet.xml"));
		File png = copy("/engine/sheet.png", new File(dir, "sheet.png"));
		DecoderFactory decoders = device.getSuite().getService("AssetDecoderFactory");
		SpriteSheetDecoder decoder = (SpriteSheetDecoder) decoders.decoder(SpriteSheet.class);

		SpriteSheet sheet = decoder.decode(Arrays.asList(new CacheFileResource(png.getPath()), new CacheFileResource(xml.getPath())));

		// Decoding completes later, so isLoaded is polled before the regions are read.
		assertTrue(device.waitFor(sheet::isLoaded, 5));
		assertEquals(2, sheet.getSprites().size());
		TextureRegion blue = sheet.getSprites().get("blue.png");
		// blue.png starts halfway across the texture (u1 0.5) and is 8 wide and 4 high.
		assertEquals(0.5f, blue.u1, 0.001f);
		assertEquals(8, blue.width, 0.001f);
		assertEquals(4, blue.height, 0.001f);
	}

	@Test
	public void shaderProgramsBuildFromTheirRawSources() throws Exception {
		assertSources(new SpriteShader(device.getSuite()), R.raw.sprite_vsh);
		assertSources(new TiledSpriteShader(device.getSuite()), R.raw.tiling_vsh);
	}

	@Test
	public void applicationSettingsKeepAValueAcrossInstances() {
		Settings first = new ApplicationSettings(RuntimeEnvironment.getApplication(), "EngineTest");
		first.setInt("level", 7);
		first.setString("name", "ada");

		// A second instance under the same name sees what the first stored, and a missing key
		// yields the given default, 3 here.
		Settings second = new ApplicationSettings(RuntimeEnvironment.getApplication(), "EngineTest");
		assertEquals(7, second.getInt("level", 0));
		assertEquals("ada", second.getString("name", null));
		assertEquals(3, second.getInt("missing", 3));
	}

	/**
	 * Passes only when the program is loaded, the source has the word attribute, each of the
	 * program's attributes appears as a space, its name and a semicolon (for x, " x;"), and the
	 * source declares the u_mvpMatrix uniform.
	 */
	private void assertSources(ShaderProgram program, int vertexSource) throws Exception {
		assertTrue(program.isLoaded());
		String source;
		try (InputStream in = device.getSuite().getResources().openRawResource(vertexSource)) {
			source = IOUtils.toString(in, "UTF-8");
		}
		for (ShaderAttribute attribute : program.getAttributes()) {
			assertTrue(attribute.getName(), source.contains("attribute") && source.contains(" " + attribute.getName() + ";"));
		}
		assertTrue(source.contains("uniform mat4 u_mvpMatrix;"));
	}

	private static File copy(String resource, File target) throws Exception {
		// A leading slash resolves from the classpath root, and REPLACE_EXISTING lets an existing
		// target be overwritten.
		try (InputStream in = EngineTest.class.getResourceAsStream(resource)) {
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return target;
	}
}
