/*
 * Builds a small panel for stepping through a numbered sequence and entering a score for the
 * current step. Four buttons move the current value within a min–max range, and a read-only field
 * shows it. After each button press the panel notifies its own action listeners with the command
 * "step". A text field for the score is guarded by an integer verifier. When that field loses
 * focus, listeners get a "point" event. Button enabling is recomputed by setValue, which both the
 * buttons and setEnabled route through.
 */
package daltevex.editor;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class StepControl extends JPanel {

	private int min;
	private int max;
	/**
	 * Kept inside [min, max] by setValue. Changing min or max alone does not re-clamp it.
	 */
	private int value;
	
	private JButton skipBack;
	private JButton back;
	private JTextField field;
	private JButton forward;
	private JButton skipForward;
	private JTextField point;
	/**
	 * Holds the last accepted score text, which getPoint reports instead of the field's raw text.
	 */
	private IntegerInputVerifier verifier = new IntegerInputVerifier();

	/**
	 * Listeners are called in the order added. Adding the same one twice makes it fire twice.
	 */
	private ArrayList listeners = new ArrayList();

	/**
	 * init must run first because setValue enables and disables the buttons it creates, and min
	 * and max must be set before setValue clamps. For example, StepControl(1, 5, 9) shows 5, with
	 * the forward buttons disabled.
	 */
	public StepControl(int min, int max, int value) {
		super(new GridBagLayout());
		
		init();
		
		setMin(min);
		setMax(max);
		setValue(value);
	}

	protected void init() {
	
		Dimension btnSize = new Dimension(20, 20);
		Insets insets = new Insets(4, 2, 0, 2);

		skipBack = new JButton(Data.getIcon("skip_back.gif", this)) {
			// Overriding the button's own dispatch means listeners attached to the button itself
			// never run. Instead the value changes first, then the panel's listeners are told.
			protected void fireActionPerformed(ActionEvent e) {
				setValue(getMin());
				processActionEvent();
			}
		};
		skipBack.setToolTipText(Data.getString("to the first step"));
		skipBack.setPreferredSize(btnSize);
		add(skipBack, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));

		back = new JButton(Data.getIcon("back.gif", this)) {
			protected void fireActionPerformed(ActionEvent e) {
				// setValue clamps, so stepping back from min leaves the value at min.
				setValue(getValue()-1);
				processActionEvent();
			}
		};
		back.setToolTipText(Data.getString("prev step"));
		back.setPreferredSize(btnSize);
		add(back, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		
		field = new JTextField();
		field.setToolTipText(Data.getString("step number"));
		field.setPreferredSize(btnSize);
		add(field, new GridBagConstraints(2, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		// Read-only, so the shown number changes only through setValue.
		field.setEditable(false);
		
		forward = new JButton(Data.getIcon("forward.gif", this)) {
			protected void fireActionPerformed(ActionEvent e) {
				setValue(getValue()+1);
				processActionEvent();
			}
		};
		forward.setToolTipText(Data.getString("next step"));
		forward.setPreferredSize(btnSize);
		add(forward, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 0, 0));
		
		skipForward = new JButton(Data.getIcon("skip_forward.gif", this)) {
			protected void fireActionPerformed(ActionEvent e) {
				setValue(getMax());
				processActionEvent();
			}
		};
		skipForward.setToolTipText(Data.getString("to the last step"));
		skipForward.setPreferredSize(btnSize);
		add(skipForward, new GridBagConstraints(4, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 0, 0));
	
		// only the point field below may take the focus
		for(int i = 0; i < this.getComponentCount(); i++) this.getComponent(i).setFocusable(false);
		
		// Added after the focus loop, so the label and the score field stay focusable.
		add(new JLabel(Data.getString("point"), JLabel.RIGHT), new GridBagConstraints(0, 1, 2, 1, 0.5, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 0, 0));

		Insets insets1 = new Insets(2, 2, 4, 2);

		point = new JTextField();
		point.setToolTipText(Data.getString("step point"));
		point.setPreferredSize(btnSize);
		point.setInputVerifier(verifier);
		add(point, new GridBagConstraints(2, 1, 2, 1, 0.5, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets1, 0, 0));
	}

	/**
	 * Also disables the point field and the buttons, because disabling the panel alone does not
	 * disable its children.
	 */
	public void setEnabled(boolean enabled) {
		point.setEnabled(enabled);
		super.setEnabled(enabled);
		// Re-applying the current value recomputes the buttons against the new enabled state. It
		// must come after super.setEnabled, since setValue reads isEnabled().
		setValue(getValue());
	}

	public int getMin() {
		return min;
	}
	
	/**
	 * Neither setter refreshes the value or the buttons; call setValue afterwards.
	 */
	public void setMin(int min) {
		this.min = min;
	}
	
	public int getMax() {
		return max;
	}
	
	public void setMax(int max) {
		this.max = max;
	}
	
	public int getValue() {
		return value;
	}
	
	/**
	 * Worked example with min 1 and max 5: 0 becomes 1 with the back buttons off, and 7 becomes 5
	 * with the forward buttons off. If min > max the second check wins, so min 5, max 3 and value
	 * 4 gives 3 with all four buttons off. No listener is notified here.
	 */
	public void setValue(int value) {
		boolean canBack = true, canForward = true;
		if(value <= getMin()) {
			value = getMin();
			canBack = false;
		}
		if(value >= getMax()) {
			value = getMax();
			canForward = false;
		}
		this.value = value;
		skipBack.setEnabled(canBack && isEnabled());
		back.setEnabled(canBack && isEnabled());
		forward.setEnabled(canForward && isEnabled());
		skipForward.setEnabled(canForward && isEnabled());
		field.setText(""+getValue());
	}
	
	public void addActionListener(ActionListener l) {
		listeners.add(l);
	}
	
	public void removeActionListener(ActionListener l) {
		listeners.remove(l);
	}
	
	private void processActionEvent() {
		processActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "step"));
	}

	/**
	 * Iterates by index over the live list.
	 */
	private void processActionEvent(ActionEvent evt) {
		for(int i = 0; i < listeners.size(); i++) {
			((ActionListener)listeners.get(i)).actionPerformed(evt);
		}
	}
	
	/**
	 * Reports what the verifier last accepted, so text typed but not yet committed by a focus
	 * change is not included.
	 */
	public String getPoint() {
		return verifier.getLastValue();
	}

	/**
	 * Updates both the field and the verifier so getPoint agrees at once. The text is not checked.
	 */
	public void setPoint(String p) {
		point.setText(p);
		verifier.setLastValue(p);
	}

	/** Accepts an empty text or a positive integer; otherwise restores the last valid value. */
	public class IntegerInputVerifier extends InputVerifier {

		private String lastValue = "";
		
		public String getLastValue() {
			return lastValue;
		}
		
		public void setLastValue(String value) {
			lastValue = value;
		}

		/**
		 * Focus is always released. Text that failed verification is replaced by the last accepted
		 * value. A "point" event goes out on every focus loss, with this verifier rather than the
		 * panel as its source.
		 */
		public boolean shouldYieldFocus(JComponent input) {
			verify(input);
			JTextField tf = (JTextField) input;
			tf.setText(lastValue);
			processActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "point"));
			return true;
		}

		/**
		 * Examples: "" and "12" are accepted and stored. "abc", "0", "-3" and a number too large
		 * for int (parse fails) are rejected and leave lastValue unchanged.
		 */
		public boolean verify(JComponent input) {
			JTextField tf = (JTextField) input;
			String sval = tf.getText();
			if(sval.length() == 0) {
				lastValue = sval;
				return true;
			}
			int point;
			try {
				point = Integer.parseInt(sval);
			} catch (NumberFormatException ex) {
				return false;
			}
			if(point > 0) {
				lastValue = sval;
				return true;
			}
			return false;
		}
	}
}
