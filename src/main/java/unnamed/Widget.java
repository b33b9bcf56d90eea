package unnamed;

/**
 * The root widget under the name the container, label, picker and animation classes extend.
 */
public abstract class Widget extends View {
}
