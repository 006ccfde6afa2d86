/*
 * Base for screens that route both soft commands into keyPressed as codes -20001 (OK) and -20002
 * (back), and that wrap each paint's Graphics in a Painter for drawScreen.
 */
package renvitia;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public abstract class BaseCanvas extends Canvas implements CommandListener {

	static Command okCommand = new Command("", Command.OK, 0);
	/**
	 * Both commands have type OK and differ only in label, so commandAction tells them apart by
	 * identity.
	 */
	static Command backCommand = new Command(" ", Command.OK, 0);

	public BaseCanvas() {
		addCommand(okCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		// commands are forwarded as synthetic key codes
		if (c == okCommand) {
			keyPressed(-20001);
		}
		if (c == backCommand) {
			keyPressed(-20002);
		}
	}

	public abstract void drawScreen(Painter g);

	public final void paint(Graphics og) {
		Painter g = new Painter(og);
		drawScreen(g);
	}
}
