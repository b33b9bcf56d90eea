/*
 * A double-buffered screen that accepts a softkey screen as current, links it back, and applies
 * its softkeys.
 */
package unnamed;

public class VisitableItem extends GameScreen
{
    public VisitableItem()
    {
	super();
	GameScreen.setDoubleBuffered(true);
    }

    public final void accept(SoftkeyScreen visitor)
    {
	super.setCurrentScreen(visitor);
	visitor.setContainer(this);

	visitor.applySoftkeys();
    }
    
}
