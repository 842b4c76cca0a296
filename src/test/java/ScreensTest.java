/*
 * Drives the game's MIDlet with key presses through the Phone helper, then checks it by reading
 * fields by name: state, the highlighted menuNo, the MENU_NAME labels and the textBox scroll
 * position. start() runs before every test, so each test begins on the same first screen, which a
 * soft key or CENTRE leaves for the menu in state 2. The other states seen here are 6 for help, 5
 * for about and 3 for the exit question.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The screens outside play, from the start to the exit. */
public class ScreensTest {
	@Before
	public void start() {
		Phone.start();
	}
	static String menuItem(int i) {
		return ((String[]) Phone.get("MENU_NAME"))[i];
	}
	@Test
	public void leftSoftKeyAnswersNoToSound() {
		Phone.press(Phone.SOFT_LEFT);
		assertTrue(Phone.waitFor("state", 2, 10));
		assertEquals("开始游戏", menuItem(0));
		assertEquals("打开音效", menuItem(1));
	}
	@Test
	public void rightSoftKeyAnswersYesToSound() {
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(Phone.waitFor("state", 2, 10));
		assertEquals("关闭音效", menuItem(1));
	}
	@Test
	public void menuHighlightWrapsAround() {
		Phone.press(Phone.CENTRE);
		Phone.press(Phone.UP);
		assertEquals(4, Phone.getInt("menuNo"));
		// 56 is Canvas.KEY_NUM8, and from the last item, 4, it wraps down to 0.
		Phone.press(56);
		assertEquals(0, Phone.getInt("menuNo"));
		// 50 is Canvas.KEY_NUM2, so DOWN moves to 1 and the 2 key moves back up to 0.
		Phone.keys(Phone.DOWN, 50);
		assertEquals(0, Phone.getInt("menuNo"));
	}
	@Test
	public void secondItemFlipsTheSound() {
		// After the left soft key, item 1 reads 打开音效, and CENTRE on it flips the label while state
		// stays 2.
		Phone.keys(Phone.SOFT_LEFT, Phone.DOWN, Phone.CENTRE);
		assertEquals("关闭音效", menuItem(1));
		Phone.press(Phone.CENTRE);
		assertEquals("打开音效", menuItem(1));
		assertEquals(2, Phone.getInt("state"));
	}
	@Test
	public void helpScrollsToItsLastLinesAndBack() {
		Phone.keys(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.CENTRE);
		assertTrue(Phone.waitFor("state", 6, 10));
		// Forty presses run past the end of the text, so top must stop at lines.length minus rows.
		for (int i = 0; i < 40; i++) {
			Phone.press(Phone.DOWN);
		}
		Object box = Phone.get("textBox");
		String[] lines = (String[]) Phone.read(box, "lines");
		assertEquals(" ..", lines[lines.length - 1]);
		int top = ((Integer) Phone.read(box, "top")).intValue();
		assertTrue(top > 0);
		assertEquals(lines.length, top + ((Integer) Phone.read(box, "rows")).intValue());
		Phone.press(Phone.UP);
		assertEquals(top - 1, ((Integer) Phone.read(box, "top")).intValue());
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(2, Phone.getInt("state"));
	}
	@Test
	public void aboutShowsAndReturns() {
		Phone.keys(Phone.SOFT_LEFT, Phone.UP, Phone.UP, Phone.CENTRE);
		assertTrue(Phone.waitFor("state", 5, 10));
		Phone.press(Phone.DOWN);
		assertEquals(0, ((Integer) Phone.read(Phone.get("textBox"), "top")).intValue());
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(2, Phone.getInt("state"));
	}
	@Test
	public void exitAsksThenEndsTheMidlet() {
		Phone.keys(Phone.SOFT_LEFT, Phone.UP, Phone.CENTRE);
		assertEquals(3, Phone.getInt("state"));
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(2, Phone.getInt("state"));
		// menuNo is still 4, so the first CENTRE reopens the question and the second confirms it.
		Phone.keys(Phone.CENTRE, Phone.CENTRE);
		assertNull(org.microemu.MIDletBridge.getMIDletContext(Phone.midlet));
	}
	@Test
	public void hostPauseClosesTheSoundAndResumeShowsTheCanvas() throws Exception {
		Phone.press(Phone.SOFT_RIGHT);
		Object canvas = Phone.get("instance");
		Phone.access().pauseApp();
		assertEquals(Boolean.TRUE, Phone.get("pauseGame"));
		assertNull(Phone.get("GGSound"));
		assertNull(Phone.get("BZSound"));
		assertNull(Phone.get("TSSound"));
		// Another Displayable takes the screen while the game is paused, as an incoming call
		// would, so startApp must bring the canvas back.
		Phone.display().setCurrent(new javax.microedition.lcdui.Form("call"));
		Phone.sleep(2 * Phone.FRAME);
		Phone.access().startApp();
		assertEquals(Boolean.FALSE, Phone.get("pauseGame"));
		assertTrue(Phone.until(() -> Phone.current() == canvas, 5));
	}
}
