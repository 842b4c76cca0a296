import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class StartTest {
	@Before
	public void start() {
		Phone.start();
	}
	@Test
	public void leftSoftKeyAnswersNoAndShowsTheMenu() {
		Phone.press(Phone.SOFT_LEFT);
		assertTrue(Phone.waitFor("state", 2, 10));
		assertEquals(Boolean.FALSE, Phone.get("isSound"));
	}
	@Test
	public void centreKeyAnswersYes() {
		Phone.press(Phone.CENTRE);
		assertTrue(Phone.waitFor("state", 2, 10));
		assertEquals(Boolean.TRUE, Phone.get("isSound"));
	}
}
