package daltevex.editor;

import java.awt.Component;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * Shared lookups for the editor UI: localized texts from the Resources bundles and icons shipped
 * beside this class.
 */
public class Data {

	private static final String BUNDLE = "daltevex.editor.Resources";

	/**
	 * Text for key in the default locale, looked up on every call so a changed default locale is
	 * picked up. A key missing from every bundle throws MissingResourceException.
	 */
	public static String getString(String key) {
		return ResourceBundle.getBundle(BUNDLE).getString(key);
	}

	/**
	 * Icon from the resource name next to this class, e.g. "back.gif", or null when there is no
	 * such resource. component, if given, is told of animation frames.
	 */
	public static ImageIcon getIcon(String name, Component component) {
		URL url = Data.class.getResource(name);
		if(url == null) return null;
		ImageIcon icon = new ImageIcon(url);
		if(component != null) icon.setImageObserver(component);
		return icon;
	}
}
