/*
 * Callback interface that receives each LCDUI Command to handle.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public interface CommandHandler {
	public abstract void handleCommand(Command command);
}
