/* Stand-in for the host platform: a button; click() is what a person's click does. */
package kd.bos.form.control;

public class Button extends Control {
}
