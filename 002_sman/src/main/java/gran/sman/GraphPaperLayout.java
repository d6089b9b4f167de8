package gran.sman;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

/**
 * Lays components out on a grid of equal cells, gridSize.width columns by gridSize.height rows.
 * Each component is added with a Rectangle in cell units (column, row, columns spanned, rows
 * spanned) and fills those cells. Gaps of hgap and vgap pixels separate the cells and the edges.
 * The cells are as large as the largest size any component asks for its share of a cell.
 */
public class GraphPaperLayout implements LayoutManager2 {

    private final Dimension gridSize;
    private final int hgap;
    private final int vgap;
    private final Map constraints = new HashMap();

    public GraphPaperLayout(Dimension gridSize, int hgap, int vgap) {
        this.gridSize = gridSize;
        this.hgap = hgap;
        this.vgap = vgap;
    }

    public void addLayoutComponent(Component comp, Object constraint) {
        if (!(constraint instanceof Rectangle)) {
            throw new IllegalArgumentException("GraphPaperLayout takes a Rectangle of cells");
        }
        constraints.put(comp, new Rectangle((Rectangle) constraint));
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
        constraints.remove(comp);
    }

    public Dimension preferredLayoutSize(Container parent) {
        return layoutSize(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return layoutSize(parent, false);
    }

    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    public void invalidateLayout(Container target) {
    }

    /**
     * The cell size that gives every component at least its preferred (or minimum) size.
     */
    private Dimension cellSize(Container parent, boolean preferred) {
        Dimension cell = new Dimension(0, 0);
        Component[] comps = parent.getComponents();
        for (int i = 0; i < comps.length; i++) {
            Rectangle r = (Rectangle) constraints.get(comps[i]);
            if (r == null) continue;
            Dimension d = preferred ? comps[i].getPreferredSize() : comps[i].getMinimumSize();
            cell.width = Math.max(cell.width, (d.width - (r.width - 1) * hgap + r.width - 1) / r.width);
            cell.height = Math.max(cell.height, (d.height - (r.height - 1) * vgap + r.height - 1) / r.height);
        }
        return cell;
    }

    private Dimension layoutSize(Container parent, boolean preferred) {
        synchronized (parent.getTreeLock()) {
            Dimension cell = cellSize(parent, preferred);
            Insets in = parent.getInsets();
            return new Dimension(in.left + in.right + gridSize.width * cell.width + (gridSize.width + 1) * hgap,
                    in.top + in.bottom + gridSize.height * cell.height + (gridSize.height + 1) * vgap);
        }
    }

    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets in = parent.getInsets();
            int cellWidth = (parent.getWidth() - in.left - in.right - (gridSize.width + 1) * hgap) / gridSize.width;
            int cellHeight = (parent.getHeight() - in.top - in.bottom - (gridSize.height + 1) * vgap) / gridSize.height;
            Component[] comps = parent.getComponents();
            for (int i = 0; i < comps.length; i++) {
                Rectangle r = (Rectangle) constraints.get(comps[i]);
                if (r == null) continue;
                comps[i].setBounds(in.left + hgap + r.x * (cellWidth + hgap),
                        in.top + vgap + r.y * (cellHeight + vgap),
                        r.width * cellWidth + (r.width - 1) * hgap,
                        r.height * cellHeight + (r.height - 1) * vgap);
            }
        }
    }
}
