package daltevex.metatex3.applet.editor;

import java.awt.Image;

/**
 * An entry of a palette file: the equation it inserts and the model method, if any, that it calls
 * instead. The palette files name no images, so buttons draw their equation.
 */
public class EquationButton {
	private String equation;
	private String method;

	public EquationButton(String equation, String method) {
		this.equation = equation;
		this.method = method;
	}

	public String getEquation() {
		return equation;
	}

	/** "" when the entry is a plain insertion. */
	public String getMethod() {
		return method;
	}

	public Image getImage() {
		return null;
	}
}
