/* Stand-in for the host platform: the base of tree list plug-ins; the list view calls initTreeToolbar. */
package kd.bos.list.plugin;

import java.util.EventObject;

public abstract class AbstractTreeListPlugin extends AbstractListPlugin {

    public void initTreeToolbar(EventObject e) {
    }
}
