package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Look shared by the canvas widgets: the default font, the alignment of the progress rows and the
 * font of the summary dialog.
 */
public interface UiConfig {
    Font DEFAULT_FONT = Font.getDefaultFont();

    Font font = DEFAULT_FONT;

    /** Alignment code: 2 left, 5 right, 8 centre. */
    int defaultStyle = 2;

    Font SUMMARY_STYLE = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
}
