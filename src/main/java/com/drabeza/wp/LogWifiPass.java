package com.drabeza.wp;

import com.drabeza.wp.util.LogUtils;

/**
 * The WifiPass line's name for the logger.
 */
public class LogWifiPass extends LogUtils {
}
