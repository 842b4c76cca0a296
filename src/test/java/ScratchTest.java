import org.junit.Test;

public class ScratchTest {
	static void p(String... names) {
		StringBuilder sb = new StringBuilder();
		for (String n : names) sb.append(n).append('=').append(Phone.get(n)).append(' ');
		System.err.println(sb);
	}
	@Test
	public void play() {
		Phone.start();
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor("state", 2, 10);
		Phone.press(Phone.CENTRE);
		System.err.println("loaded " + Phone.waitFor("loaded", true, 100));
		Phone.sleep(500);
		p("state", "gameFirst", "playerX", "playerY", "currMinX", "currMaxX", "actNpcNum", "npcNum", "flagNo");
		Phone.hold(Phone.RIGHT, 20);
		p("state", "playerX", "playerY", "playerBlood", "playState");
		Phone.hold(Phone.DOWN, 20);
		p("state", "playerX", "playerY", "playerBlood", "playState");
		for (int i = 0; i < 20; i++) { Phone.press(53); p("playerX", "playerY", "playerBlood", "playerScore", "magic", "actNpcNum"); }
		Phone.sleep(5000);
		p("state", "playerX", "playerY", "playerBlood", "playState", "actNpcNum", "playerScore");
	}
}
