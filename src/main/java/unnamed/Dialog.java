package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * A Payload screen with softkey buttons, an action processor as handler and a font: the base of
 * the text and alert screens.
 */
public class Dialog extends Payload {
    public Dialog() {
        super();
    }

    public Dialog(final Image background, final int align) {
        super(background, align);
    }

    public final void addButton(final String label, final int slot, final int actionId) {
        addCommand(label, slot, actionId);
    }

    public final void setHandler(final ActionProcessor processor) {
        attachLayout(processor);
    }

    public final void setAppearance(final Font font) {
        setFont(font);
    }
}
