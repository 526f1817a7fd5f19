/* Stand-in for the host platform: who hears of a model's changes (the form view, which tells its plug-ins). */
package kd.bos.entity.datamodel;

import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public interface IDataModelChangeListener {

    void propertyChanged(PropertyChangedArgs e);

    void afterDeleteRow(AfterDeleteRowEventArgs e);
}
