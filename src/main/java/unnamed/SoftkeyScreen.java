/*
 * Holds up to three softkey commands (left, middle, right) for a screen and, when applySoftkeys
 * runs, registers them on the display or on a separate container. The per-device placement string
 * decides each command's type and priority. Commands that arrive back through handleCommand are
 * reduced to their action id and passed to the listener, along with shown, hidden and paused
 * events. Fill the slots with setSoftkey, set the container with setContainer for the placements
 * that use it, then call applySoftkeys.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * Screen that supports softkeys.
 * 
 */
public class SoftkeyScreen
        extends FlowLayout
{

    /**
     * Receives softkey ids and screen transition events; it is read under the screen's lock by
     * each notify method.
     */
    private ActionProcessor listener;

    /**
     * Slot 0 is left, slot 1 middle and slot 2 right, as the hasLeft, hasMiddle and hasRight
     * checks read them; an empty slot is null.
     */
    private ActionCommand[] softkeys = new ActionCommand[3];
    /**
     * Target for registration in the MT01, MT02, SM01, SK_K850i, SM01_1 and MT_W760r placements
     * instead of the display; set through setContainer.
     */
    private VisitableItem container = null;

    private TimeoutThread spare = null;

    /**
     * Constructs and initializes the screen.
     */
    protected SoftkeyScreen()
    {
        
        // The screen listens to its own commands so that handleCommand can turn them into listener
        // calls.
        this.addCommandListener(this);
        this.setBackgroundColor(-1);
        
        // The header container is placed before any item, so appended items come after it in the
        // flow.
        ScreenContainer s = new ScreenContainer();
        
        s.setBackgroundColor(-1);
        s.setBordered(false);
        
        // The header is sized only when a header image exists: 400 wide and as tall as the image;
        // otherwise it keeps its default size.
        if(AppData.headerImage != null) {
        	s.setBackgroundImage(AppData.headerImage, 1);
        	s.setSize(400, AppData.headerImage.getHeight());
        }
        
        super.place(s);
    }
    
    /**
     * Constructs and initializes the screen.
     */
    protected SoftkeyScreen(Image bgImage, int align)
    {
        // Unlike the default constructor, this one places no header container; the screen itself
        // carries the optional background image.
        this.addCommandListener(this);
        this.setBackgroundColor(-1);
        if(bgImage != null) {
            this.setOpaque(true);
            this.setBackgroundImage(bgImage, align);
        }
    }

    /**
     * Sets the listener.
     * 
     * @param l
     * 
     */
    public final void setListener(final ActionProcessor l)
    {
        this.listener = l;
    }

    /**
     * Inserts an item in the panel.
     * 
     * @param i
     *            the item
     * 
     * @param header
     *            not used.
     * @throws NullPointerException
     *             if the item is null.
     */
    public void appendItem(final Widget i, final boolean header)
    {
        // The item is placed in the layout and then marked as attached, so it is known as a child
        // of this screen.
        super.place(i);
        this.setChildAttached(i, true);
    }
    
    /**
     * True when there is no middle key but a left or right key exists; NK01 then fills the middle
     * with a blank key.
     */
    private boolean isMiddleMissing() {
        if((softkeys[1] == null) && (hasLeft() || hasRight()))  return true;
    
        return false;
    }
    
    private boolean hasMiddle() {
        if(softkeys[1] != null) return true;
        
        return false;
    }
    
    private boolean hasLeft() {
        if(softkeys[0] != null) return true;
        
        return false;
    }
    
    private boolean hasRight() {
        if(softkeys[2] != null) return true;
        
        return false;
    }
    
    /**
     * Registers the soft keys on the display according
     * to the configured softkey placement.
     */
    public final void applySoftkeys() {
        
        // Softkeys can only be registered once the screen is on a display; until then the call
        // does nothing and must be repeated later.
        GameScreen display = this.getDisplay();
        
        if (display == null) {
            // No display yet
            return;
        }
        
        // Erase all current commands before adding, else
        // each call to applySoftkeys may register duplicate commands.
        display.clearCommands();
        
        ActionCommand left = softkeys[0];
        ActionCommand middle = softkeys[1];
        ActionCommand right = softkeys[2];
        
        // The placement string selects one of the branches below; a missing value falls back to
        // SE01.
        String placement = AppData.getSoftKeyPlacement();
        if (placement == null) {
            Logger.log(3, "No softkey placement has been set.  Using default: SE01");
            placement = "SE01";
        }
        
        if (placement.equals("NK01")) {
            if( (isMiddleMissing()) || (hasMiddle())) {
                if (isMiddleMissing()) {
                    // if the middle is not defined, but the left or right are,
                    // set the middle to a blank key
                    middle = new ActionCommand(" ", -1);
                }
                // NK01 changes the stored commands in place, so their type and priority stay
                // altered after this call.
                middle.setCommandType(Command.OK);
                middle.setPriority(0x2);
                display.registerCommand(middle);
            }
            
            if(hasLeft()) {
                left.setCommandType(Command.OK);
                left.setPriority(0x1);
                display.registerCommand(left);
            }
            
            if(hasRight()) {
                right.setCommandType(Command.CANCEL);
                display.registerCommand(right);
            }
            
        } else if (placement.equals("NK02")) {
            // NK02 gives the right key type ITEM when a middle key exists and CANCEL otherwise;
            // for example, with all three keys set, the right key is registered as ITEM with
            // priority 3.
            int backKey = Command.CANCEL;
            if(hasMiddle()) {
                backKey = Command.ITEM;
                display.registerCommand(new ActionCommand(middle.getLabel(), Command.ITEM, 0x1, 
                        middle.getId()));
            }
            
            if(hasLeft()) {
                display.registerCommand(new ActionCommand(left.getLabel(), Command.ITEM, 0x2, 
                        left.getId()));
            }
            
            if(hasRight()) {
                display.registerCommand(new ActionCommand(right.getLabel(), backKey, 0x3, 
                        right.getId()));
            }
        } else if (placement.equals("NK03")) {
            // NK03 gives the left key type OK by default but CANCEL once a middle key takes OK,
            // unless fixCenterKeyIssue is "yes", in which case the left key becomes SCREEN with
            // priority 1.
            int backKey = Command.OK;
            if(hasMiddle()) {
                backKey = Command.CANCEL; // change the OK key to CANCEL
                display.registerCommand(new ActionCommand(middle.getLabel(), Command.OK,
                        0x1, middle.getId()));
            }
            
            if(hasLeft()) {
                String fixCenterKeyIssue;
                ActionCommand skLeft;
                if ((fixCenterKeyIssue = AppData.fixCenterKeyIssue) != null && fixCenterKeyIssue.equals("yes")) {
                    skLeft = new ActionCommand(left.getLabel(), Command.SCREEN,
                            0x1, left.getId());
                } else {
                    skLeft = new ActionCommand(left.getLabel(), backKey,
                            0x2, left.getId());
                }
                display.registerCommand(skLeft);
            }
            
            if(hasRight()) {
                display.registerCommand(new ActionCommand(right.getLabel(), Command.BACK,
                        0x3, right.getId()));
            }
        } else if (placement.equals("SE01")) {
            // SE01 never registers the middle key; when the left slot is empty but a middle or
            // right key exists, a blank left command with id -1 is registered in its place.
            if ((softkeys[0] == null) && (hasMiddle() || hasRight())) {
                display.registerCommand(new ActionCommand("", -1));
            } else if (hasLeft()) {
                display.registerCommand(left); // only add if something is marked
            }
            
            if(hasRight()) {
                display.registerCommand(right);
            }
        } else if(placement.equals("MT01")) {
            // This branch and the following named branches register on container rather than the
            // display, so setContainer must have been called first.
            if(hasLeft()) {
                left.setCommandType(Command.BACK);
                container.registerCommand(left);
            }
            
            if(hasRight()) {
                right.setCommandType(Command.OK);
                container.registerCommand(right);
            }
        } else if(placement.equals("MT02")) {
            if(hasLeft()) {
                left.setCommandType(Command.OK);
                container.registerCommand(left);
            }
            
            if(hasRight()) {
                right.setCommandType(Command.BACK);
                container.registerCommand(right);
            }
            
        } 
        else if(placement.equals("SM01")) {
            if(hasLeft()) {
            	 ActionCommand g = new ActionCommand(left.getLabel(), Command.CANCEL, 0x3, left.getId());
                 container.registerCommand(g);
               
            }
            
            if(hasRight()) {
            	ActionCommand g = new ActionCommand(right.getLabel(), Command.ITEM, 0x2, right.getId());
            	container.registerCommand(g);
            }
        } 
        else if(placement.equals("SK_K850i")) {
            if(hasLeft()) {
                left.setCommandType(Command.SCREEN);
                container.registerCommand(left);
            }
            
            if(hasRight()) {
                right.setCommandType(Command.EXIT);
                container.registerCommand(right);
            }
        } 
        else if(placement.equals("SM01_1")) {
            if(hasLeft()) {
                ActionCommand skLeft = new ActionCommand(left.getLabel(), Command.BACK, 0x3, left.getId());
                container.registerCommand(skLeft);
               
            }
            
            if(hasRight()) {
                ActionCommand skRight = new ActionCommand(right.getLabel(), Command.SCREEN, 0x2, right.getId());
                container.registerCommand(skRight);
            }
    
        }
        else if(placement.equals("MT_W760r")) {
            if(hasLeft()) {
                ActionCommand skLeft = new ActionCommand(left.getLabel(), Command.SCREEN, 0x3, left.getId());
                container.registerCommand(skLeft);
               
            }
            
            if(hasRight()) {
                ActionCommand skRight = new ActionCommand(right.getLabel(), Command.BACK, 0x2, right.getId());
                container.registerCommand(skRight);
            }
    
        }
        else {
            // An unknown placement registers only the stored left and right commands unchanged;
            // the middle key is dropped.
            Logger.log(3, "Found unrecognized softkey placement value: " + placement);
            
            if(hasLeft()) {
                display.registerCommand(left);
            }
            
            if(hasRight()) {
                display.registerCommand(right);
            }
        }

       
        
    }

   

    final void setContainer(VisitableItem container) {
        this.container = container;
    }
    
    /**
     * Sets the label and action id of one
     * of the softkeys.
     * 
     * @param label
     *            the softkey label
     * @param softkeyId
     *            the softkey id to fill-in, between 0 and 2.
     *            Other ids are ignored.
     * @param actionId
     *            the action id passed on when the softkey is pressed.
     */
    public final void setSoftkey(final String label, final int softkeyId, final int actionId)
    {
        // A label for an id outside 0 to 2 is dropped. A valid id replaces any earlier command in
        // that slot, and the change shows only after applySoftkeys runs again.
        if((softkeyId >= 0) && (softkeyId < 3)) {
            ActionCommand cmd = new ActionCommand(label, actionId);
            
            softkeys[softkeyId] = cmd;
        }
    }

    /**
     * Forwards the id of a received softkey command
     * to the listener.
     * 
     * @param c
     *            the command received.
     * 
     */
    public final void handleCommand(final Command c)
    {
        // Only ActionCommand carries an action id, so other commands are ignored; a blank key made
        // in applySoftkeys reaches the listener as id -1.
        if(!(c instanceof ActionCommand)) {
            
            return;
        }
        
        fireKey(((ActionCommand)c).getId());
    }

    

    
    /**
     * Notifies the listener of a softkey press.
     */
    protected final void fireKey(final int actionId)
    {
        ActionProcessor l = null;

        // The listener is read under the lock and called outside it, so the callback does not run
        // while this screen's monitor is held.
        synchronized (this)
        {
            l = this.listener;
        }

        if (l != null)
        {
            l.onSoftkey(actionId);
        }
    }
    /**
     * Fires showing transition.
     */
    protected final void notifyShown()
    {

        ActionProcessor l = null;

        synchronized (this)
        {
            l = this.listener;
        }

        if (l != null)
        {
            l.onShown();
        }
    }

    /**
     * Fires hiding transition.
     */
    protected final void notifyHidden()
    {

        ActionProcessor l = null;

        synchronized (this)
        {
            l = this.listener;
        }

        if (l != null)
        {
            l.onHidden();
        }
    }

    /**
     * Fires paused transition.
     */
    protected final void notifyPaused()
    {

        ActionProcessor l = null;

        synchronized (this)
        {
            l = this.listener;
        }

        if (l != null)
        {
            l.onPaused();
        }
    }

    

}
