/*
 * Adapts a command callback to its owning processor, ignoring which command arrived and passing
 * only the owner to the static handler.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class CommandForwarder implements CommandHandler {
	// Properties:
	private ActionProcessor owner;

	CommandForwarder(final ActionProcessor owner) {
		this.owner = owner;
	}

	// Proxied implementation:
	public final void handleCommand(final Command c) {
		ActionProcessor.processCommand(this.owner);
	}
}
