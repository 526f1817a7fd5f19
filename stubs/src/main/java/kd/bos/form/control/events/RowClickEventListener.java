/* Stand-in for the host platform: hears row clicks of an entry grid (nothing to implement). */
package kd.bos.form.control.events;

public interface RowClickEventListener {
}
