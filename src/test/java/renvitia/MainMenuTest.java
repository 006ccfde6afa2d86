package renvitia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainMenuTest {

	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start();
	}

	@Test
	public void startLeavesSplashAndStartScreenForTheMainMenu() throws Exception {
		Object canvas = Phone.canvas();
		assertEquals(0, Phone.get(canvas, "menuState"));
		assertSame(Phone.get(canvas, "mainMenu"), Phone.overlay());
		assertArrayEquals(new String[] { "New game", "Continue", "Story", "Help", "Tips", "Credits", "Exit" },
				(String[]) Phone.get(Phone.overlay(), "items"));
		Phone.draw();
	}
}
