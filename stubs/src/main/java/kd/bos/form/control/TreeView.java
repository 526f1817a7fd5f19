/* Stand-in for the host platform: a tree of nodes; treeNodeClick is what a person's click on a node does. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

public class TreeView extends Control {

    private final List<TreeNodeClickListener> nodeClickListeners = new ArrayList<>();
    private final List<TreeNode> roots = new ArrayList<>();
    private final List<String> expanded = new ArrayList<>();
    private String selectedNodeId;

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        nodeClickListeners.add(listener);
    }

    public void addNode(TreeNode node) {
        roots.add(node);
    }

    /** Puts the node in place of the shown node with the same id. */
    public void updateNode(TreeNode node) {
        for (int i = 0; i < roots.size(); i++) {
            TreeNode root = roots.get(i);
            if (root.getId().equals(node.getId())) {
                roots.set(i, node);
                return;
            }
            replace(root, node);
        }
    }

    private static void replace(TreeNode parent, TreeNode node) {
        List<TreeNode> children = parent.getChildren();
        for (int i = 0; children != null && i < children.size(); i++) {
            if (children.get(i).getId().equals(node.getId())) {
                children.set(i, node);
            } else {
                replace(children.get(i), node);
            }
        }
    }

    public List<TreeNode> getRoots() {
        return roots;
    }

    public void expand(String nodeId) {
        expanded.add(nodeId);
    }

    public void focusNode(TreeNode node) {
        selectedNodeId = node.getId();
    }

    public void treeNodeClick(String parentId, String nodeId) {
        selectedNodeId = nodeId;
        TreeNodeEvent evt = new TreeNodeEvent(this, nodeId);
        for (TreeNodeClickListener listener : new ArrayList<>(nodeClickListeners)) {
            listener.treeNodeClick(evt);
        }
    }

    public TreeState getTreeState() {
        return new TreeState(selectedNodeId == null ? Collections.<String>emptyList()
                : Collections.singletonList(selectedNodeId));
    }

    public static class TreeState {

        private final List<String> selectedNodeId;

        public TreeState(List<String> selectedNodeId) {
            this.selectedNodeId = selectedNodeId;
        }

        public List<String> getSelectedNodeId() {
            return selectedNodeId;
        }
    }
}
