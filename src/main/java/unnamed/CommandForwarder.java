package unnamed;

import javax.microedition.lcdui.Command;

final class CommandForwarder implements CommandHandler {
	// Properties:
	private Connection2 owner;

	CommandForwarder(final Connection2 owner) {
		this.owner = owner;
	}

	// Proxied implementation:
	public final void handleCommand(final Command c) {
		// Every command goes to the owner; the Command itself is not passed on.
		Connection2.onCommand(this.owner);
	}
}
