/*
 * Loads level 1's resources directly through Scene after Phone.start, marking only the hit and
 * dart acts. The tests then check frame stepping, where paintAct draws and the walkable band.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Scene's animations, coordinates and the map's walkable band, on level 1's map. */
public class SceneTest {
	@BeforeClass
	public static void load() {
		Phone.start();
		Scene.initResource();
		Scene.clearImage();
		Scene.loadAct(GCanvas.ACT_HIT_ON);
		Scene.loadAct(GCanvas.ACT_暗器);
		Scene.loadScene(GCanvas.SCENE_地图1);
		Scene.loadImage();
	}
	@Test
	public void paintActReturnsTheNextFrameAndZeroAfterTheLast() {
		Graphics g = Image.createImage(176, 204).getGraphics();
		// ACT_HIT_ON has three frames, so frames 0 and 1 step on and frame 2 wraps to 0.
		assertEquals(1, Scene.paintAct(g, GCanvas.ACT_HIT_ON, 0, 0, 50, 50));
		assertEquals(2, Scene.paintAct(g, GCanvas.ACT_HIT_ON, 0, 1, 50, 50));
		assertEquals(0, Scene.paintAct(g, GCanvas.ACT_HIT_ON, 0, 2, 50, 50));
	}
	@Test
	public void paintActPutsTheFeetAtTheWorldPointMinusTheWindowAndMirrors() {
		Image dart = Image.createImage(10, 4);
		Graphics d = dart.getGraphics();
		d.setColor(0xff0000);
		d.fillRect(0, 0, 5, 4);
		d.setColor(0x0000ff);
		d.fillRect(5, 0, 5, 4);
		// The test relies on the dart act's frame being image 61.
		Scene.allImage[8 * 61] = Image.createImage(dart);
		Scene.windowX = 100;
		Scene.windowY = -24;
		assertArrayEquals(new int[] { 0xff0000, 0x0000ff, 0 }, paintDart(0));
		assertArrayEquals(new int[] { 0x0000ff, 0xff0000, 0 }, paintDart(2));
	}
	/** The colours left and right of the dart's centre, and just under its feet, painted at world (150, 50). */
	static int[] paintDart(int flip) {
		Image screen = Image.createImage(176, 204);
		Graphics g = screen.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 176, 204);
		Scene.paintAct(g, GCanvas.ACT_暗器, flip, 150, 50);
		int[] rgb = new int[3];
		// At world (150, 50), with windowX 100 and windowY -24, the image covers x 45 to 54 and y
		// 70 to 73. So x 46 and x 53 sample each half at y 72, and (50, 74) lies just below; flip
		// 2 swaps the halves.
		screen.getRGB(rgb, 0, 1, 46, 72, 1, 1);
		screen.getRGB(rgb, 1, 1, 53, 72, 1, 1);
		screen.getRGB(rgb, 2, 1, 50, 74, 1, 1);
		for (int i = 0; i < 3; i++) {
			rgb[i] &= 0xffffff;
		}
		return rgb;
	}
	@Test
	public void onlyTheBandIsWalkableWithOneTileLookAhead() {
		assertTrue(GCanvas.isLevelCanGo(16, 120, -2));
		assertTrue(GCanvas.isLevelCanGo(700, 120, 2));
		assertFalse(GCanvas.isLevelCanGo(720, 120, 2));
		// At y 84 a step down is allowed but not a step up, and at y 130 a step down is refused.
		assertTrue(GCanvas.isPlumbCanGo(16, 84, 2));
		assertFalse(GCanvas.isPlumbCanGo(16, 84, -2));
		assertFalse(GCanvas.isPlumbCanGo(16, 130, 2));
	}
}
