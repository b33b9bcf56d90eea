/*
 * Screen holding one OptionsList on a white background, sized 200 by 400 and reporting its actions
 * to this screen; start lays the list out after the base start.
 */
package unnamed;

public final class OptionsScreen extends Payload
{

    public OptionsScreen()
    {
        list = new OptionsList();
        list.setBackgroundColor(0xffffffff);
        if(AppState.backgroundImage != null)
            list.setBackground(AppState.backgroundImage, AppState.getBackgroundY());
        list.setBounds(200, 400);
        list.setBordered(false);
        list.setActionTarget(this);
        addPanel(list, true);
    }

    public final void addItem(LayoutItem layoutitem)
    {
        list.addItem(layoutitem);
    }

    public final void addItemSelected(LayoutItem layoutitem, boolean flag)
    {
        list.addItem(layoutitem);
        list.setItemSelected(layoutitem, true);
    }

    public final void start()
    {
        super.start();
        list.layoutItems();
    }

    /**
     * The constructor replaces this list with a new one and configures only that one.
     */
    private OptionsList list = new OptionsList();
}
