/*
 * Covers the SMS purchases: the revive after a death with no life left, and the next level after a
 * boss falls. Before each fresh game the emulator Connection's recorded address and text are
 * cleared, and Connection.paid, which decides whether a send is recorded, is cleared after every
 * test so that a failing test cannot leave it set. PlayTest's helpers place the enemies, and each
 * later level is reached by beating the one before.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** The premium-SMS purchases: the revive, the next level and the saved progress. */
public class PurchaseTest {
	@Before
	public void start() {
		Connection.sentAddress = Connection.sentText = null;
		Phone.startGame();
	}
	@After
	public void unpaid() {
		Connection.paid = false;
	}
	static void dieWithNoLife() {
		Phone.write(null, "playerBlood", 1);
		Phone.write(PlayTest.besidePlayer(20), "state", 2);
		assertTrue(Phone.waitFor("state", PlayTest.ST_SHOPPING, 20));
	}
	@Test
	public void paidReviveBringsALifeBack() {
		Connection.paid = true;
		dieWithNoLife();
		// CENTRE in the shop opens the confirm form; after its command the game must record one
		// message, show the canvas again and bring the player back with 180 blood and coinNum 0.
		Phone.press(Phone.CENTRE);
		assertEquals("是否发送?", Phone.formText());
		Phone.command("确定");
		assertEquals("sms://5550100", Connection.sentAddress);
		assertEquals("PLACEHOLDER_REVIVE_CODE" + "CH0001", Connection.sentText);
		assertEquals(PlayTest.ST_PLAY, Phone.getInt("state"));
		assertSame(Phone.get("instance"), Phone.current());
		assertTrue(Phone.waitFor("playState", PlayTest.STATE_STAND, 60));
		assertEquals(180, Phone.getInt("playerBlood"));
		assertEquals(0, Phone.getInt("coinNum"));
	}
	@Test
	public void unpaidReviveAsksAgainAndBackEndsTheGame() {
		dieWithNoLife();
		Phone.press(Phone.CENTRE);
		Phone.command("确定");
		// When unpaid, the form's text drops its '?' and nothing is recorded; back then returns to
		// the canvas and, with coinNum -1, to the menu.
		assertEquals("是否发送", Phone.formText());
		Phone.command("确定");
		assertEquals("是否发送", Phone.formText());
		assertNull(Connection.sentText);
		assertEquals(-1, Phone.getInt("coinNum"));
		Phone.command("返回");
		assertSame(Phone.get("instance"), Phone.current());
		assertTrue(Phone.waitFor("state", PlayTest.ST_MENU, 60));
		assertEquals(Boolean.FALSE, Phone.get("isInGame"));
	}
	/** Beats the level's boss, whose section is the given one, and waits for the key that goes on. */
	static void beatBoss(int sections, int type) throws Exception {
		knockOut(PlayTest.bossInView(sections, type));
	}
	static void knockOut(Object boss) {
		Phone.write(boss, "blood", 0, "state", 6, "actCyc", 1, "imageID", Phone.BOSS_FALL[Phone.npcInt(boss, "npcType") - 10]);
		assertTrue(Phone.waitFor("state", PlayTest.ST_BOSSDEAD, 40));
		// Waits 25 frames, or 2 seconds, after the boss falls before the next key.
		Phone.sleep(25 * Phone.FRAME);
	}
	static final int ST_ASKNEXTGATE = 10;

	@Test
	public void unpaidNextLevelAsksAgainAndCancelResetsTheGame() throws Exception {
		beatBoss(3, 10);
		Phone.press(53);
		// 53 opens state 10; SOFT_LEFT goes back to ST_BOSSDEAD, and after the wait, 53 and CENTRE
		// open the send form.
		assertEquals(ST_ASKNEXTGATE, Phone.getInt("state"));
		Phone.press(Phone.SOFT_LEFT);
		assertTrue(Phone.waitFor("state", PlayTest.ST_BOSSDEAD, 10));
		Phone.sleep(25 * Phone.FRAME);
		Phone.keys(53, Phone.CENTRE);
		assertEquals("是否发送", Phone.formText());
		Phone.command("发送");
		assertEquals("是否发送", Phone.formText());
		// An unpaid send keeps the form and leaves level at 0; cancel leaves the game for the
		// menu.
		assertEquals(0, Phone.getInt("level"));
		Phone.command("取消");
		assertEquals(PlayTest.ST_MENU, Phone.getInt("state"));
		assertEquals(Boolean.FALSE, Phone.get("isInGame"));
		assertSame(Phone.get("instance"), Phone.current());
	}
	/** Pays for the next level on the next-level screen and waits for it to load. */
	static void buyNextLevel() {
		Phone.keys(53, Phone.CENTRE);
		Phone.command("发送");
		// Waits up to 200 frames, or 16 seconds, for loading to finish and play to begin.
		assertTrue(Phone.until(() -> Boolean.TRUE.equals(Phone.get("loaded")) && Boolean.FALSE.equals(Phone.get("gameFirst")), 200));
	}
	static java.util.Set<Integer> enemyTypes() {
		java.util.Set<Integer> types = new java.util.TreeSet<Integer>();
		int[][] all = (int[][]) Phone.get("allNPCs");
		for (int i = 0; i < Phone.getInt("npcNum"); i++) {
			// Takes column 0 of the first npcNum rows; the TreeSet makes the comparison ignore
			// order and repeats.
			types.add(all[i][0]);
		}
		return types;
	}
	@Test
	public void paidNextLevelLoadsLevelTwoAndSavesIt() throws Exception {
		Connection.paid = true;
		beatBoss(3, 10);
		buyNextLevel();
		assertEquals("sms://5550100", Connection.sentAddress);
		assertEquals("PLACEHOLDER_LEVEL_CODE" + "CH0001", Connection.sentText);
		assertEquals(1, Phone.getInt("level"));
		assertEquals(63, PlayTest.scene("mapWidth"));
		// Level 2 has a 63-tile-wide map, enemy types 1, 2 and 11, and a boss full blood of 320.
		assertEquals(new java.util.TreeSet<Integer>(java.util.Arrays.asList(1, 2, 11)), enemyTypes());
		assertEquals(320, Phone.getInt("bsFullBlood"));
		javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("level", false);
		// Record 1 holds the level as a big-endian int.
		assertEquals(1, new java.io.DataInputStream(new java.io.ByteArrayInputStream(store.getRecord(1))).readInt());
		Connection.paid = false;
		dieWithNoLife();
		Phone.write(null, "countDown", -3);
		assertTrue(Phone.waitFor("state", PlayTest.ST_MENU, 60));
		// Ending the game puts bsFullBlood back to level 1's 250.
		assertEquals(250, Phone.getInt("bsFullBlood"));
	}
	@Test
	public void savedLevelIsReadBackAndGoesStraightOn() throws Exception {
		javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("level", true);
		// As the first record in a fresh store it gets ID 1, the record that readInt reads as
		// level 1.
		byte[] one = { 0, 0, 0, 1 };//what saveLevel writes after level 2 was bought on an earlier run
		store.addRecord(one, 0, 4);
		store.closeRecordStore();
		dieWithNoLife();
		Phone.write(null, "countDown", -3);
		assertTrue(Phone.waitFor("state", PlayTest.ST_MENU, 60));
		Phone.press(Phone.CENTRE);
		assertTrue(Phone.waitFor("gameFirst", Boolean.FALSE, 200));
		beatBoss(3, 10);
		Phone.press(53);
		// With the saved level, 53 after the boss goes straight to level 2 with no send form,
		// leaving a Canvas current.
		assertTrue(Phone.until(() -> Phone.getInt("level") == 1 && Boolean.FALSE.equals(Phone.get("gameFirst")), 200));
		assertTrue(Phone.current() instanceof javax.microedition.lcdui.Canvas);
	}
	/** Sets off the boss's special attack and returns the health it took. */
	static int specialAttack(Object boss, int act, int dx) {
		int blood = Phone.getInt("playerBlood");
		Phone.write(boss, "npcX", Phone.getInt("playerX") + dx, "state", -2, "actCyc", 0, "imageID", act);
		assertTrue(Phone.waitFor("playState", PlayTest.STATE_FALLDOWN, 10));
		return blood - Phone.getInt("playerBlood");
	}
	@Test
	public void levelsTwoToFourPlayAndTheLastBossEndsTheGame() throws Exception {
		Connection.paid = true;
		beatBoss(3, 10);
		buyNextLevel();
		Object boss = PlayTest.bossInView(4, 11);
		// Level 2's boss, with act 16 from 5 pixels away, takes 30 blood.
		assertEquals(30, specialAttack(boss, 16, 5));
		knockOut(boss);
		assertTrue(Phone.waitFor("state", PlayTest.ST_BOSSDEAD, 40));
		Phone.sleep(25 * Phone.FRAME);
		buyNextLevel();
		// Level 3 has types 0, 2 and 12 with boss blood 400; level 4 has types 3 and 13 with 500.
		assertEquals(new java.util.TreeSet<Integer>(java.util.Arrays.asList(0, 2, 12)), enemyTypes());
		assertEquals(400, Phone.getInt("bsFullBlood"));
		beatBoss(4, 12);
		buyNextLevel();
		assertEquals(new java.util.TreeSet<Integer>(java.util.Arrays.asList(3, 13)), enemyTypes());
		assertEquals(500, Phone.getInt("bsFullBlood"));
		boss = PlayTest.bossInView(5, 13);
		int far = Phone.getInt("playerX") + 100;
		assertEquals(40, specialAttack(boss, 14, 100));
		// Act 14 from 100 pixels away takes 40 blood, and the boss must end nearer than where it
		// started.
		assertTrue(Phone.npcInt(boss, "npcX") < far);
		assertEquals(52, Phone.getInt("imageID"));
		knockOut(boss);
		assertTrue(Phone.waitFor("state", PlayTest.ST_BOSSDEAD, 40));
		assertEquals(3, Phone.getInt("level"));
		Phone.sleep(25 * Phone.FRAME);
		Phone.press(53);
		// The last boss leaves level at 3; the next 53 goes to the menu with level 0 instead of a
		// send form.
		assertEquals(PlayTest.ST_MENU, Phone.getInt("state"));
		assertEquals(0, Phone.getInt("level"));
		Phone.press(Phone.CENTRE);
		assertTrue(Phone.waitFor("gameFirst", Boolean.FALSE, 200));
		dieWithNoLife();
		Phone.press(Phone.CENTRE);
		Phone.command("确定");
		assertTrue(Phone.waitFor("playState", PlayTest.STATE_STAND, 60));
		assertEquals(PlayTest.ST_PLAY, Phone.getInt("state"));
		assertEquals(250, Phone.getInt("bsFullBlood"));
	}
}
