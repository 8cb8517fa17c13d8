/*
 * Integer constants used as request codes that are passed out and compared against returned codes;
 * every value is distinct, which result matching relies on.
 */
package base.bean;

/** 
* 存放Activity之间跳转请求码
*/
public class RequestCode {

	/**
	 * 1000-10xx 课室
	 */
	public final static int PIANO_1 = 1001;
	public final static int PIANO_2 = 1002;
	public final static int PIANO_3 = 1003;


	public final static int REPAIR_REQUEST_1 = 2001;
	
	public final static int MENUS_1 = 26;
	public final static int MENUS_2 = 27;
	public final static int MENUS_3 = 28;
	public final static int MENUS_4 = 29;
}
