/*
 * Empty public class with no fields or methods.
 */
package base.picker;

public class DialogUtils {
}
