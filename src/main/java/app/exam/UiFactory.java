/*
 * Static helpers that create the labels, buttons, icons, scroll panes and grid-bag constraints the
 * panels use.
 */
package app.exam;

import java.awt.Component;
import java.awt.GridBagConstraints;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * Makes the plain Swing parts that the panels are built of.
 */
public class UiFactory {
	public static JLabel label(String text) {
		return new JLabel(text);
	}

	public static JButton button(String text) {
		return new JButton(text);
	}

	/**
	 * An image from the classpath, beside this class.
	 */
	public static ImageIcon icon(String name) {
		// getResource resolves a name without a leading slash against this class's package on the
		// classpath.
		return new ImageIcon(UiFactory.class.getResource(name));
	}

	public static JScrollPane scroll(Component c) {
		return new JScrollPane(c);
	}

	public static GridBagConstraints constraints(int gridx, int gridy, int gridwidth, int gridheight,
			double weightx, double weighty, int fill) {
		// Only the given fields are set; anchor, insets and padding keep their GridBagConstraints
		// defaults.
		GridBagConstraints g = new GridBagConstraints();
		g.gridx = gridx;
		g.gridy = gridy;
		g.gridwidth = gridwidth;
		g.gridheight = gridheight;
		g.weightx = weightx;
		g.weighty = weighty;
		g.fill = fill;
		return g;
	}
}
