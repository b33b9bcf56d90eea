package unnamed;

import javax.microedition.lcdui.Command;

/**
 * A softkey command carrying the action id its press runs. Its type and priority can be changed
 * before it is registered, for the device's softkey placement.
 */
public class ActionCommand extends Command {
    private final int id;
    private int commandType;
    private int priority;

    public ActionCommand(final String label, final int id) {
        this(label, Command.SCREEN, 1, id);
    }

    public ActionCommand(final String label, final int commandType, final int priority, final int id) {
        super(label, commandType, priority);
        this.id = id;
        this.commandType = commandType;
        this.priority = priority;
    }

    public int getId() {
        return id;
    }

    public int getCommandType() {
        return commandType;
    }

    public void setCommandType(final int commandType) {
        this.commandType = commandType;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(final int priority) {
        this.priority = priority;
    }
}
