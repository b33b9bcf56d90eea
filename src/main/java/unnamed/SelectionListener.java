/*
 * Callback interface invoked with the GroupData whose item was selected.
 */
package unnamed;

public interface SelectionListener {
	public abstract void onItemSelected(GroupData groupData);
}
