/*
 * A group of art styles, holding its styles in list order.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A group of art styles in the style list. The handle screens show the items of the first group.
 */
public class PrismaGroup {
    public ArrayList<PrismaItem> items = new ArrayList<PrismaItem>();
}
