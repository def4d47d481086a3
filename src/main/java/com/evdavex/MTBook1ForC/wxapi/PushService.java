/*
 * Subclasses the JPush common service without adding behavior, giving the app its own service
 * class.
 */
package com.evdavex.MTBook1ForC.wxapi;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {

}
