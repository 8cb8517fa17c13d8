/*
 * Empty class with no fields, methods or behaviour beyond Object's.
 */
package base.bean.card;

public class Room {
}
