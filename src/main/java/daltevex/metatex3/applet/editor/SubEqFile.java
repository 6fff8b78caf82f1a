package daltevex.metatex3.applet.editor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A palette file, read through the resources of a locator class. Plain UTF-8 lines: a line
 * "#..." is a comment; before the first section, "default=", "prefix=" and "suffix=" lines set the
 * default equation and the prefix and suffix every equation must keep; "[name]" starts a section;
 * any other line is an entry of the section, its equation and, after a tab, a model method.
 */
public class SubEqFile {
	private List sections = new ArrayList();
	private Hashtable subequations = new Hashtable();
	private Hashtable settings = new Hashtable();

	public SubEqFile(String resourcePath, String locatorClassName) throws IOException, ClassNotFoundException {
		InputStream in = Class.forName(locatorClassName).getResourceAsStream(resourcePath);
		if (in == null) {
			throw new IOException("no resource " + resourcePath);
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		List section = null;
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			if (line.trim().length() == 0 || line.startsWith("#")) {
				continue;
			} else if (line.startsWith("[") && line.endsWith("]")) {
				String name = line.substring(1, line.length() - 1);
				sections.add(new EquationButton(name, ""));
				section = new ArrayList();
				subequations.put(name, section);
			} else if (section == null) {
				int i = line.indexOf('=');
				settings.put(line.substring(0, i), line.substring(i + 1));
			} else {
				int i = line.indexOf('\t');
				section.add(i < 0 ? new EquationButton(line, "") : new EquationButton(line.substring(0, i), line.substring(i + 1)));
			}
		}
		reader.close();
	}

	/** One EquationButton a section, its equation the section's name. */
	public List getSections() {
		return sections;
	}

	public EquationButton getSection(String name) {
		for (int i = 0; i < sections.size(); i++) {
			EquationButton b = (EquationButton)sections.get(i);
			if (b.getEquation().equals(name)) {
				return b;
			}
		}
		return null;
	}

	/** The entries of a section; an empty list when there is no such section. */
	public List getSubequations(String name) {
		List list = (List)subequations.get(name);
		return list == null ? new ArrayList() : list;
	}

	public String getDefEquation() {
		return getSetting("default");
	}

	public String getDefEqPrefix() {
		return getSetting("prefix");
	}

	public String getDefEqSuffix() {
		return getSetting("suffix");
	}

	private String getSetting(String key) {
		String value = (String)settings.get(key);
		return value == null ? "" : value;
	}
}
