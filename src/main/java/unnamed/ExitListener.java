package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Handles actions for commands for the action processor. This routes the
 * commands to the processor.
 *
 */
final class ExitListener implements CommandHandler {
  private ActionProcessor processor;

  /** Construct an ExitListener */
  ExitListener(final ActionProcessor processor) {
    this.processor = processor;
  }

  /** Handle a command action */
  public final void handleCommand(final Command cmd) {
    // Every command, whatever its label, triggers the same processing; cmd is not consulted.
    ActionProcessor.processCommand(processor);
  }
}
