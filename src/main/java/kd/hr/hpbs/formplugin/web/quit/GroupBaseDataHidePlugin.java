/*
 * Hides the flexpanel_treebtn panel of a tree list's toolbar right after the base class
 * initialises that toolbar.
 */
package kd.hr.hpbs.formplugin.web.quit;

import java.util.EventObject;

import kd.bos.list.plugin.AbstractTreeListPlugin;

public class GroupBaseDataHidePlugin extends AbstractTreeListPlugin {

    public void initTreeToolbar(EventObject e) {
        super.initTreeToolbar(e);
        getView().setVisible(Boolean.FALSE, new String[]{"flexpanel_treebtn"});
    }
}
