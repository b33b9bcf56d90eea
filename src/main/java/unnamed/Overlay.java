/*
 * Panel with fixed colours set at construction; painting and command handling are passed straight
 * to Panel.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class Overlay extends Panel {
	private String title;

	public Overlay() {
		new Vector();
		title = null;
		setColors(-16711681, 255);
	}

	public final void paint(Graphics g) {
		super.paint(g);
	}

	public final void handleCommand(Command command) {
		super.handleCommand(command);
	}
}
