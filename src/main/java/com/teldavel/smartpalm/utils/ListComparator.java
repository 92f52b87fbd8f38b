/*
 * Orders Chat objects newest first by comparing the string forms of their chat dates in reverse; a
 * non-Chat argument throws ClassCastException.
 */
package com.teldavel.smartpalm.utils;

import com.teldavel.smartpalm.weixin.entity.Chat;

import java.util.Comparator;

public class ListComparator implements Comparator {
	public int compare(Object arg0, Object arg1) {
		int flag = 0;
        // 最新时间在最上面
        flag = String.valueOf(((Chat)arg1).getChatDate()).compareTo(String.valueOf(((Chat)arg0).getChatDate()));
		return flag;
	}
}
