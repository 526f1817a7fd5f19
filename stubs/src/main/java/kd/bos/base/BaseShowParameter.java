/* Stand-in for the host platform: opens a basedata form, for a stored record when a pk is set. */
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

public class BaseShowParameter extends BillShowParameter {
}
