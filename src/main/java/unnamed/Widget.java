package unnamed;

/**
 * The root widget (LayoutItem) of the containers, labels, pickers and animations.
 */
public abstract class Widget extends View {
}
