/*
 * Draws a fading trail of pointer positions over a component. addPoint appends points and starts a
 * 70 ms Swing timer; each tick ages the points, drops expired ones and repaints the component, and
 * the timer stops on the first tick that finds the list empty. The newest point is frozen and does
 * not age until another point arrives or the trail is deactivated. Every method that touches the
 * point list holds the Trail's lock, either directly or through its synchronized caller.
 */
package com.syrolia.rpm.ui.style;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Arc2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Timer;

public final class Trail implements ActionListener {

    private List<TrailPoint> points;
    private BasicStroke narrowStroke, wideStroke;
    private Arc2D.Double head;
    private static final Color LIGHT_COLOR = new Color(0xFF, 0xFF, 0xFF);
    private static final Color SHADOW_COLOR = new Color(0x80, 0x80, 0x80);
    private Timer timer;
    private Component component;
    private boolean active;

    Trail(Component parent) {
        this.component = parent;
        this.points = new ArrayList<TrailPoint>(32);
        // Each width has one extra pixel; the wide gray stroke is drawn under the narrow white
        // one, leaving a gray edge about two pixels wide on each side.
        this.narrowStroke = new BasicStroke(5.0f + 1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
        this.wideStroke = new BasicStroke(9.0f + 1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
        this.head = new Arc2D.Double(Arc2D.OPEN);
        head.start = 0.0;
        head.extent = 360.0;
        // A 20-pixel circle that drawTrail shifts back by 10 so that it is centered on the newest
        // point.
        head.width = head.height = 19.0 + 1.0;
        timer = new Timer(70, this);
    }

    final synchronized boolean isActive() {
        return active;
    }

    final synchronized void setActive(boolean active) {
        // Activating discards any old trail, and deactivating lets the last point start fading.
        if (active) {
            points.clear();
        } else {
            if (!points.isEmpty()) {
                getHead().frozen = false;
            }
        }
        this.active = active;
    }

    final synchronized void addPoint(int x, int y) {
        if (!points.isEmpty()) {
            // The previous head is unfrozen so it can start aging now that a newer point follows
            // it.
            getHead().frozen = false;
        }
        points.add(new TrailPoint(this, x, y));
        if (!timer.isRunning()) {
            timer.start();
        }
    }

    final synchronized void paint(int offx, int offy, Graphics2D g2d) {
        if (!points.isEmpty()) {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setStroke(wideStroke);
            g2d.setColor(SHADOW_COLOR);
            drawTrail(offx, offy, g2d);
            g2d.setStroke(narrowStroke);
            g2d.setColor(LIGHT_COLOR);
            drawTrail(offx, offy, g2d);
        }
    }

    private void drawTrail(int offx, int offy, Graphics2D g2d) {
        // segments between consecutive points, faded by age
        if (points.size() >= 2) {
            // Each segment takes the alpha of its older end point.
            for (int cnt = 0; cnt < points.size() - 1; cnt++) {
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                        points.get(cnt).getAlpha()));
                g2d.drawLine(points.get(cnt).x + offx, points.get(cnt).y + offy,
                        points.get(cnt + 1).x + offx, points.get(cnt + 1).y + offy);
            }
        }

        // circle around the newest point
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                getHead().getAlpha()));
        head.x = offx + getHead().x - 10;
        head.y = offy + getHead().y - 10;
        g2d.draw(head);
    }

    private synchronized void tick() {
        if (points.isEmpty()) {
            timer.stop();
            return;
        }
        for (TrailPoint point : points) {
            if (!point.frozen) {
                point.life -= 1;
            }
        }
        // Removes from the end so that removals do not shift indices still to be checked. With a
        // life of 10, an unfrozen point lasts 10 ticks, about 700 ms.
        for (int cnt = points.size() - 1; cnt >= 0; cnt--) {
            if (points.get(cnt).life <= 0) {
                points.remove(cnt);
            }
        }
    }

    private TrailPoint getHead() {
        return points.get(points.size() - 1);
    }

    public final void actionPerformed(ActionEvent e) {
        this.tick();
        component.repaint();
    }
}
