/* Stand-in for the host platform: the bill status field (A saved, B submitted, C audited). */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BillStatusProp extends DynamicProperty {
}
