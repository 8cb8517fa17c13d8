/*
 * Empty subclass of the JPush SDK's JCommonService that adds no behaviour of its own.
 */
package main.tools.jpush;

import cn.jpush.android.service.JCommonService;

public class JService extends JCommonService {
}
