/*
 * Drives a StepControl over the range 1 to 5, starting at 3, through its own buttons, its setValue
 * and its point field, and records the command of each ActionEvent it fires. The tests check the
 * value, which buttons are enabled at each end, and which inputs the point field keeps.
 */
package daltevex.editor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class StepControlTest {

	final StepControl sc = new StepControl(1, 5, 3);
	final List<String> events = new ArrayList<>();
	final List<JButton> buttons = new ArrayList<>(); // skip back, back, forward, skip forward
	JTextField point;

	/**
	 * Components are picked out by type; the point field is the one text field that has an input
	 * verifier, and the buttons keep their order in the panel.
	 */
	StepControlTest() {
		sc.addActionListener(e -> events.add(e.getActionCommand()));
		for (Component c : sc.getComponents()) {
			if (c instanceof JButton) buttons.add((JButton) c);
			if (c instanceof JTextField && ((JTextField) c).getInputVerifier() != null) point = (JTextField) c;
		}
	}

	void click(int i, int expected) {
		// doClick(0) presses and releases at once, with no delay.
		buttons.get(i).doClick(0);
		assertEquals(expected, sc.getValue());
	}

	/**
	 * The two back buttons are expected to share one enabled state, and the two forward buttons
	 * another.
	 */
	void assertEnabled(boolean back, boolean forward) {
		assertEquals(List.of(back, back, forward, forward),
				buttons.stream().map(JButton::isEnabled).toList());
	}

	@Test
	void buttonsNavigateClampAndNotify() {
		assertEquals(4, buttons.size());
		click(2, 4);
		assertEnabled(true, true);
		click(3, 5);
		assertEnabled(true, false);
		// Six clicks but four events: a click on a disabled button neither moves the value nor
		// fires.
		click(2, 5); // disabled at the end: nothing happens
		click(1, 4);
		click(0, 1);
		assertEnabled(false, true);
		click(1, 1);
		assertEquals(List.of("step", "step", "step", "step"), events);

		// Out-of-range values are clamped: 9 becomes 5, -2 becomes 1.
		sc.setValue(9);
		assertEquals(5, sc.getValue());
		assertEnabled(true, false);
		sc.setValue(-2);
		assertEquals(1, sc.getValue());
		assertEnabled(false, true);
	}

	@Test
	void pointVerifierAcceptsEmptyOrPositiveOnly() {
		// Each pair is the typed text and the point then expected: "0" and "abc" fall back to the
		// last accepted "12", while an empty text is kept.
		String[][] cases = { { "12", "12" }, { "0", "12" }, { "abc", "12" }, { "", "" }, { "7", "7" } };
		for (String[] c : cases) {
			point.setText(c[0]);
			// The verifier always yields focus; a rejected text is replaced rather than held.
			assertTrue(point.getInputVerifier().shouldYieldFocus(point));
			assertEquals(c[1], sc.getPoint(), c[0]);
			assertEquals(c[1], point.getText(), c[0]);
		}
		// One "point" event for each case, rejected inputs included.
		assertEquals(List.of("point", "point", "point", "point", "point"), events);
	}
}
