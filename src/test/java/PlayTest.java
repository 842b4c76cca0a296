/*
 * Plays level 1 through Phone. Each test starts a fresh game, writes GCanvas fields to set up a
 * situation, presses keys and polls for the expected values. Enemies are placed with besidePlayer
 * or knockOutAll instead of being reached by play. Most tests first write a large flickerTime; the
 * tests that expect the player to be hurt leave it alone, or set it to 0 through bossInView.
 */
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** Level 1 in play: moving, fighting, food, the boss, death and the menus. */
public class PlayTest {
	/**
	 * These match the values the tests expect in GCanvas's state field; the STATE_ constants match
	 * playState.
	 */
	static final int ST_MENU = 2, ST_PLAY = 4, ST_BOSSDEAD = 8, ST_UNIQUE = 9, ST_SHOPPING = 11;
	static final int STATE_STAND = 1, STATE_FALLDOWN = 2, STATE_OVER = 7;

	@Before
	public void start() {
		Phone.startGame();
	}
	static int scene(String name) {
		try {
			// Reads through the MIDlet's class loader, so it sees the running game's Scene rather
			// than the test's own Scene class.
			return Phone.field("Scene", name).getInt(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	/** Puts the first enemy beside the player, facing it, with its next own attack far off. */
	static Object besidePlayer(int dx) {
		// Always takes the first active enemy; the other one on level 1's opening section keeps
		// its own place.
		Object npc = Phone.npcs().get(0);
		Phone.write(npc, "npcX", Phone.getInt("playerX") + dx, "npcY", Phone.getInt("playerY"), "timer", 1,
				"state", 0, "actCyc", 0);
		return npc;
	}
	@Test
	public void levelOneStartsWithItsMapPlayerAndHud() {
		assertEquals(ST_PLAY, Phone.getInt("state"));
		assertEquals(16, Phone.getInt("playerX"));
		assertEquals(120, Phone.getInt("playerY"));
		assertEquals(48, scene("mapWidth"));
		assertEquals(2, Phone.npcs().size());
		assertEquals(2, Phone.getInt("actNpcNum"));
		// The entries step by 240, the same edges as the currMinX 240 and currMaxX 480 expected
		// once the first section is cleared.
		assertArrayEquals(new int[] { 0, 240, 480, 720, 0, 0, 0, 0, 0, 0 }, (int[]) Phone.get("screenFlag"));
		assertNotNull(Phone.get("imgState"));
		assertEquals(Boolean.FALSE, Phone.get("showBBlood"));
	}
	@Test
	public void walkRunAndStopAtTheBounds() {
		Phone.write(null, "flickerTime", 100000);
		Phone.hold(Phone.RIGHT, 10);
		int x = Phone.getInt("playerX");
		assertTrue(x > 30 && x < 50);
		assertEquals(Boolean.FALSE, Phone.get("isRun"));
		// Tapping 54 before holding it is what turns on isRun here; the hold then runs the player
		// to x 240 and scrolls the window.
		Phone.press(54);
		Phone.holdUntil(54, () -> Phone.getInt("playerX") == 240, 100);
		assertEquals(Boolean.TRUE, Phone.get("isRun"));
		assertEquals(240, Phone.getInt("playerX"));
		assertTrue(scene("windowX") > 0);
		Phone.hold(Phone.DOWN, 30);
		// DOWN must stop between 124 and 132, and UP at exactly 84, the band that SceneTest also
		// checks.
		assertTrue(Phone.getInt("playerY") > 124 && Phone.getInt("playerY") < 132);
		Phone.hold(Phone.UP, 40);
		assertEquals(84, Phone.getInt("playerY"));
		Phone.holdUntil(Phone.LEFT, () -> Phone.getInt("playerX") == 0, 200);
		assertEquals(0, Phone.getInt("playerX"));
	}
	@Test
	public void clearedSectionHandsOverToTheNext() {
		Phone.write(null, "flickerTime", 100000, "magic", 50);
		int score = Phone.getInt("playerScore");
		Phone.knockOutAll();
		// Two knocked-out enemies add 14 to the score, twice the 7 that one minion gives below,
		// and raise magic from 50 to 56.
		assertTrue(Phone.waitFor("flagNo", 2, 40));
		assertEquals(score + 14, Phone.getInt("playerScore"));
		assertEquals(56, Phone.getInt("magic"));
		assertEquals(240, Phone.getInt("currMinX"));
		assertEquals(480, Phone.getInt("currMaxX"));
		assertEquals(3, Phone.npcs().size());
		Phone.press(54);
		assertTrue(Phone.holdUntil(54, () -> scene("windowX") >= 240 && Phone.getInt("playerX") >= 240, 200));
	}
	@Test
	public void hitsMakeAMinionReelThenFallAndGo() {
		Phone.write(null, "flickerTime", 100000);
		Object npc = besidePlayer(20);
		int score = Phone.getInt("playerScore");
		Phone.press(53);
		// Blood falls from 70 to 61, so one plain hit takes 9.
		assertEquals(61, Phone.npcInt(npc, "blood"));
		assertEquals(Boolean.TRUE, Phone.get("geneHited"));
		// Before each hit the enemy is put back 20 pixels right with timer 1; the loop ends at
		// state 6 with no blood, or after 40 hits.
		for (int i = 0; i < 40 && (Phone.npcInt(npc, "state") != 6 || Phone.npcInt(npc, "blood") > 0); i++) {
			Phone.write(npc, "npcX", Phone.getInt("playerX") + 20, "npcY", Phone.getInt("playerY"), "timer", 1);
			Phone.press(53);
			Phone.sleep(4 * Phone.FRAME);
		}
		assertTrue(Phone.until(() -> !Phone.npcs().contains(npc), 40));
		assertEquals(score + 7, Phone.getInt("playerScore"));
	}
	@Test
	public void thirdHitInTimeIsTheCombo() {
		Phone.write(null, "flickerTime", 100000);
		Object npc = besidePlayer(20);
		Phone.press(53);
		Phone.sleep(4 * Phone.FRAME);
		Phone.press(53);
		Phone.sleep(4 * Phone.FRAME);
		Phone.press(53);
		assertEquals(6, Phone.npcInt(npc, "state"));
		// 70 - 27 = 43 equals three hits of 9 each, and state 6 marks the knockdown.
		assertEquals(70 - 27, Phone.npcInt(npc, "blood"));
	}
	@Test
	public void dartFliesAndKnocksAMinionDown() {
		Phone.write(null, "flickerTime", 100000);
		Object npc = besidePlayer(70);
		// Keys 52, 54, 53 reach the enemy 70 pixels away, which loses 25 blood, and the dart list
		// must be empty afterwards.
		Phone.keys(52, 54, 53);
		assertTrue(Phone.until(() -> Phone.npcInt(npc, "state") == 6, 20));
		assertEquals(70 - 25, Phone.npcInt(npc, "blood"));
		assertTrue(((java.util.Vector) Phone.get("dartBullet")).isEmpty());
	}
	@Test
	public void specialMoveCostsSeventyMagic() {
		Phone.write(null, "flickerTime", 100000);
		Phone.press(55);
		// From 100 magic, 55 leaves 30; a second press with only 30 left must spend nothing.
		assertTrue(Phone.until(() -> Phone.getInt("magic") == 30, 20));
		Phone.sleep(10 * Phone.FRAME);
		Phone.press(55);
		assertEquals(30, Phone.getInt("magic"));
		assertTrue(Phone.getInt("noMgcTime") < 20);
	}
	@Test
	public void enemiesWalkUpAndStrike() {
		Object npc = Phone.npcs().get(0);
		int far = Math.abs(Phone.npcInt(npc, "npcX") - 16);
		// With no flickerTime written, the enemy must close in and take the player below the full
		// 180 within 400 frames, or 32 seconds.
		assertTrue(Phone.until(() -> Phone.getInt("playerBlood") < 180, 400));
		assertTrue(Math.abs(Phone.npcInt(npc, "npcX") - Phone.getInt("playerX")) < far);
	}
	@Test
	public void walkingOntoBreadGivesHealth() {
		Phone.write(null, "flickerTime", 100000, "playerBlood", 50);
		// Walking to x 90 and then up to y 112 eats bread: blood goes from 50 to 140, and two food
		// items remain.
		Phone.holdUntil(Phone.RIGHT, () -> Phone.getInt("playerX") >= 90, 60);
		Phone.holdUntil(Phone.UP, () -> Phone.getInt("playerY") <= 112, 20);
		assertTrue(Phone.until(() -> Phone.getInt("playerBlood") == 140, 10));
		assertEquals(2, java.util.Arrays.stream((Object[]) Phone.get("eatable")).filter(f -> f != null).count());
	}
	@Test
	public void foodIsCappedAt180HealthAnd100Magic() {
		Phone.write(null, "flickerTime", 100000, "playerBlood", 100, "magic", 80);
		Object[] food = (Object[]) Phone.get("eatable");
		for (int i = 0; i < food.length; i++) {
			if (food[i] != null) {
				// Every food item is moved next to the player's start at (16, 120); 100 blood and
				// 80 magic must end at exactly the caps.
				Phone.write(food[i], "aureoleX", 20, "aureoleY", 120);
			}
		}
		assertTrue(Phone.until(() -> Phone.getInt("playerBlood") == 180 && Phone.getInt("magic") == 100, 10));
	}
	/** Clears the sections before the boss's, then puts the player beside the boss in view. */
	static Object bossInView(int sections, int type) throws Exception {
		Phone.write(null, "flickerTime", 100000);
		// Each pass clears one section and waits for flagNo to reach i, so with sections 3 the
		// player ends in the third section.
		for (int i = 2; i <= sections; i++) {
			Phone.knockOutAll();
			assertTrue(Phone.waitFor("flagNo", i, 40));
		}
		// Moving windowX to currMinX keeps the placed player and boss on screen; flickerTime 0
		// here is raised again by callers that must not be hurt.
		Phone.field("Scene", "windowX").setInt(null, Phone.getInt("currMinX"));
		Phone.write(null, "playerX", Phone.getInt("currMinX") + 20, "playerY", 108, "flickerTime", 0);
		Object boss = Phone.npcs().stream().filter(n -> Phone.npcInt(n, "npcType") == type).findFirst().get();
		Phone.write(boss, "npcX", Phone.getInt("playerX") + 5, "npcY", 108, "timer", 1);
		assertTrue(Phone.waitFor("showBBlood", Boolean.TRUE, 5));
		return boss;
	}
	@Test
	public void beatingTheBossEndsTheLevel() throws Exception {
		Phone.press(Phone.SOFT_RIGHT);
		Phone.hiddenMenu(3);
		Phone.keys(Phone.DOWN, Phone.CENTRE);
		Object boss = bossInView(3, 10);
		Phone.write(null, "flickerTime", 100000);
		// Allows at most 10 hits, each after putting the boss 20 pixels right with timer 1;
		// hiddenMenu(3) above set isPowerest.
		for (int i = 0; i < 10 && Phone.getInt("state") == ST_PLAY; i++) {
			Phone.write(boss, "npcX", Phone.getInt("playerX") + 20, "npcY", 108, "timer", 1);
			Phone.press(53);
			Phone.sleep(6 * Phone.FRAME);
		}
		assertTrue(Phone.waitFor("state", ST_BOSSDEAD, 40));
	}
	@Test
	public void bossOnesSpecialAttackKnocksThePlayerDown() throws Exception {
		Object boss = bossInView(3, 10);
		// State -2 with actCyc 0 and imageID 39 sets off the special attack, which must take 20 of
		// the 180 blood.
		Phone.write(boss, "state", -2, "actCyc", 0, "imageID", 39);
		assertTrue(Phone.waitFor("playState", STATE_FALLDOWN, 5));
		assertEquals(160, Phone.getInt("playerBlood"));
	}
	@Test
	public void deathWithNoLifeOpensTheShopThenEndsTheGame() {
		Phone.write(null, "playerBlood", 1);
		Object npc = besidePlayer(20);
		Phone.write(npc, "state", 2);
		assertTrue(Phone.waitFor("state", ST_SHOPPING, 20));
		// With no life left the shop opens with coinNum -1, and countDown -3 ends the game at the
		// menu.
		assertEquals(-1, Phone.getInt("coinNum"));
		Phone.write(null, "countDown", -3);
		assertTrue(Phone.waitFor("state", ST_MENU, 60));
		assertEquals(Boolean.FALSE, Phone.get("isInGame"));
	}
	@Test
	public void underEndlessLivesThePlayerBlinksBackIn() {
		Phone.press(Phone.SOFT_RIGHT);
		Phone.hiddenMenu(2);
		Phone.keys(Phone.DOWN, Phone.CENTRE);
		Phone.write(null, "playerBlood", 1, "magic", 10);
		Object npc = besidePlayer(20);
		Phone.write(npc, "state", 2);
		// hiddenMenu(2) clears isReduceCoin, so the player goes through STATE_OVER back to
		// STATE_STAND with full blood and magic and coinNum 0.
		assertTrue(Phone.waitFor("playState", STATE_OVER, 20));
		assertTrue(Phone.waitFor("playState", STATE_STAND, 60));
		assertEquals(180, Phone.getInt("playerBlood"));
		assertEquals(100, Phone.getInt("magic"));
		assertEquals(0, Phone.getInt("coinNum"));
		assertEquals(ST_PLAY, Phone.getInt("state"));
	}
	@Test
	public void rightSoftKeyAndHidingOpenTheMenu() {
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(ST_MENU, Phone.getInt("state"));
		assertEquals("继续游戏", ((String[]) Phone.get("MENU_NAME"))[0]);
		Phone.press(Phone.CENTRE);
		assertEquals(ST_PLAY, Phone.getInt("state"));
		Object canvas = Phone.current();
		// Showing another screen over the canvas must send the game to its menu; the canvas is
		// then put back.
		Phone.display().setCurrent(new javax.microedition.lcdui.Form("other"));
		assertTrue(Phone.waitFor("state", ST_MENU, 10));
		Phone.display().setCurrent((javax.microedition.lcdui.Displayable) canvas);
	}
	@Test
	public void hiddenMenuSetsAndResetsTheModes() {
		Phone.press(Phone.SOFT_RIGHT);
		Phone.hiddenMenu(1);
		// Items 1 to 3 each switch one mode, item 4 resets all three, and item 0 leaves the menu
		// showing.
		assertEquals(Boolean.FALSE, Phone.get("isReduceMagic"));
		Phone.hiddenMenu(2);
		assertEquals(Boolean.FALSE, Phone.get("isReduceCoin"));
		Phone.hiddenMenu(3);
		assertEquals(Boolean.TRUE, Phone.get("isPowerest"));
		Phone.hiddenMenu(4);
		assertEquals(Boolean.TRUE, Phone.get("isReduceMagic"));
		assertEquals(Boolean.TRUE, Phone.get("isReduceCoin"));
		assertEquals(Boolean.FALSE, Phone.get("isPowerest"));
		Phone.hiddenMenu(0);
		assertEquals(ST_MENU, Phone.getInt("state"));
	}
}
