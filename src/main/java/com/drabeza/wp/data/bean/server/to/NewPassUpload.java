package com.drabeza.wp.data.bean.server.to;

/**
 * One of the user's own passes in a sync upload; the app sets none of its fields.
 */
public class NewPassUpload {
}
