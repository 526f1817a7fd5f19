/*
 * Edit plugin adding no behaviour beyond the inherited HR base-data edit.
 */
package kd.hr.hpbs.formplugin.web.perchg;

import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class EntityConfEdit extends HRDataBaseEdit {
}
