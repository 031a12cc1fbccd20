package com.drabeza.wp.api.fz.email.bean;

import com.drabeza.wp.api.fz.CommonBean;

/**
 * Answer to a welcome e-mail request; only success is read.
 */
public class EmailWelcomeResponse extends CommonBean {
}
