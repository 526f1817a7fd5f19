/*
 * Builds the field tree a field picker shows for a main entity: one root node, then a node per
 * property whose id is the dotted path from the root. Top-level basedata references and entries
 * are opened one level down through a recursive call with expand set to false. That flag drops
 * entries at the nested level and stops further recursion, so paths never go deeper than
 * "parent.field". Display texts fall back to the property name when no localized name is set.
 */
package kd.hr.hpbs.business.multiview;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.designer.query.QueryEntityTreeBuildParameter;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.tree.TreeNode;

/**
 * 实体字段树
 * The root is the entity (id = its number); below it one node per field, whose id is the field
 * path: "number", a referenced entity's fields one level down as "org.name", an entry's fields as
 * "entryentity.field". The field picker returns the chosen node ids.
 */
public class EntityTreeNodeHelper {

    private static final EntityTreeNodeHelper INSTANCE = new EntityTreeNodeHelper();

    private EntityTreeNodeHelper() {
    }

    public static EntityTreeNodeHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The root's parent id is null and its id is the entity name. Only the top level honours the
     * parameter's include-primary-key switch, because the nested calls pass their own value.
     */
    public TreeNode buildBillTreeNodes(QueryEntityTreeBuildParameter parameter) {
        MainEntityType entityType = parameter.getEntityType();
        TreeNode root = new TreeNode(null, entityType.getName(),
                text(entityType.getDisplayName(), entityType.getName()));
        addFields(root, entityType, "", parameter.isIncludePKField(), true);
        return root;
    }

    private void addFields(TreeNode parent, DynamicObjectType type, String prefix, boolean includePk,
                           boolean expand) {
        for (IDataEntityProperty property : type.getProperties()) {
            String name = property.getName();
            // The id field is skipped when includePk is false. That happens at the top level when
            // the parameter says so, and always inside entries, because that call passes false.
            // Basedata children pass true and keep their id. An entry met at a nested level
            // (expand false) is left out entirely.
            if ((!includePk && "id".equals(name)) || (!expand && property instanceof EntryProp)) {
                continue;
            }
            // Ids are the prefix plus the name: at the top the prefix is "", so "org" stays "org",
            // and a basedata child "name" under it becomes "org.name".
            TreeNode node = new TreeNode(parent.getId(), prefix + name, text(property.getDisplayName(), name));
            parent.addChild(node);
            if (expand && property instanceof BasedataProp) {
                String baseEntity = ((BasedataProp) property).getBaseEntityId();
                // The referenced entity's type is looked up by its base entity id. The new node's
                // id plus "." becomes the prefix of its children.
                addFields(node, EntityMetadataCache.getDataEntityType(baseEntity), node.getId() + ".", true, false);
            } else if (expand && property instanceof EntryProp) {
                addFields(node, ((EntryProp) property).getItemType(), node.getId() + ".", false, false);
            }
        }
    }

    private static String text(LocaleString displayName, String name) {
        // Both null and an empty localized text fall back to the property name, so every node has
        // a non-empty caption when the name is non-empty.
        return displayName == null || displayName.toString().isEmpty() ? name : displayName.toString();
    }
}
