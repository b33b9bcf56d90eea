/*
 * Payload screen that shows text through a read-only ItemCursor and can take further layout items
 * appended below it.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class TextAreaScreen extends Dialog {
	private int updateCount;
	private ItemCursor editor;

	public TextAreaScreen(Image defaultImage, int align) {
		super(defaultImage, align);
		updateCount = 0;
		editor = new ItemCursor();
	}

	public TextAreaScreen(String text) {
		this(text, AppState.defaultImage, AppState.getDefaultAlignment());
	}

	/**
	 * Null text leaves the screen sized, but with no editor item added and no image set.
	 */
	private TextAreaScreen(String text, Image defaultImage, int align) {
		updateCount = 0;
		editor = new ItemCursor();
		setSize(AppState.screenWidth, AppState.screenHeight);
		if (text == null) {
			Log.write(1, "failed to initialize textarea, text is null");
			return;
		}
		editor.setBounds(getWidth(), 0);
		editor.setText(text);
		editor.setWidth(getWidth());
		editor.setColor(-16711681);
		editor.setEditable(false);
		editor.setOpaque(false);
		addItemSelected(editor, true);
		setImage(defaultImage, align);
	}

	public final void handleAction(ImageAnimation animation) {
		updateCount++;
		addItem(animation);
	}

	public final void layoutItems(ProgressBar progressBar, ListItem listItem) {
		updateCount++;
		// Both items span the width less 4 pixels and are 4 pixels taller than their font height;
		// the list item is added before the progress bar, so it comes first.
		int i = getWidth() - 4;
		if (listItem != null) {
			listItem.setBackground(-1);
			listItem.setSelectable(true);
			listItem.setBold(false);
			listItem.setAlign(UiConfig.defaultStyle);
			listItem.setSize(i, listItem.getFont().getHeight() + 4);
			addItem(listItem);
		}
		if (progressBar != null) {
			progressBar.setBorderVisible(false);
			progressBar.setAlign(UiConfig.defaultStyle);
			progressBar.setSize(i, progressBar.getFont().getHeight() + 4);
			addItem(progressBar);
		}
	}

	public final void setFont(Font font) {
		editor.setFont(font);
	}

	/** Adds a row of a label and its progress bar. */
	public final void addProgressRow(ProgressBar progressBar, ListItem listItem) {
		layoutItems(progressBar, listItem);
	}
}
