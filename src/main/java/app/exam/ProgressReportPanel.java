/*
 * Paints one horizontal bar per report entry, in the map's order, scaled so that 100 percent fills
 * the width left after the label column, green at or above the pass percent and red below it.
 * showReport swaps in the data, sizes the preferred height to fit every row, then asks for layout
 * and a repaint.
 */
package app.exam;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JPanel;

/**
 * A bar chart of the percent right in each exam objective, with a line at the pass percent.
 */
public class ProgressReportPanel extends JPanel {
	private static final int BAR = 30, GAP = 20, LABEL = 180, TOP = 20;
	private Map<String, Integer> report = new LinkedHashMap<String, Integer>();
	private int passPercent;

	public ProgressReportPanel() {
		setBackground(Color.white);
	}

	public void showReport(int passPercent, Map report) {
		this.passPercent = passPercent;
		this.report = report;
		setPreferredSize(new Dimension(LABEL + 300, TOP * 2 + report.size() * (BAR + GAP)));
		revalidate();
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// The bar area is the width less the label column and a margin, never under 100 pixels; at
		// 600 wide it is 360, so 50% draws 180.
		int width = Math.max(getWidth() - LABEL - 60, 100);
		int y = TOP;
		for (Map.Entry<String, Integer> e : report.entrySet()) {
			g.setColor(Color.black);
			g.drawString(e.getKey(), 10, y + BAR / 2 + 5);
			g.setColor(e.getValue() >= passPercent ? Color.green.darker() : Color.red);
			g.fillRect(LABEL, y, width * e.getValue() / 100, BAR);
			g.setColor(Color.black);
			g.drawString(e.getValue() + "%", LABEL + width * e.getValue() / 100 + 5, y + BAR / 2 + 5);
			y += BAR + GAP;
		}
		int x = LABEL + width * passPercent / 100;
		g.setColor(Color.blue);
		g.drawLine(x, TOP / 2, x, y);
		g.drawString("Pass " + passPercent + "%", x + 3, TOP / 2 + 2);
	}
}
