/*
 * Callback interface whose single method receives a ChoiceField.
 */
package unnamed;

public interface Listener
{
    public void handle(ChoiceField e);
}
