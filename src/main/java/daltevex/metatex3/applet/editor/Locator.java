package daltevex.metatex3.applet.editor;

/**
 * Named by SubequationsPanel so that the palette files are read through this package's
 * resources.
 */
public class Locator {
}
