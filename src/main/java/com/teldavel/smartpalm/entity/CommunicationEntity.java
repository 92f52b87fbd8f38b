/*
 * Immutable record of a customer who needs contacting: all four fields are set once in the
 * constructor and only read afterwards, with communicationType telling which of the two cases
 * applies.
 */
package com.teldavel.smartpalm.entity;

import java.io.Serializable;

/**
 * 需要沟通的顾客，对应表communication
 */
public class CommunicationEntity implements Serializable {

	private static final long serialVersionUID = 3871264093485517762L;

	private long memberId;
	private String memberName;
	private String memberNumber;
	private int communicationType;// 0 七天内无通话 1 通话过少

	public CommunicationEntity(long memberId, String memberName,
			String memberNumber, int communicationType) {
		this.memberId = memberId;
		this.memberName = memberName;
		this.memberNumber = memberNumber;
		this.communicationType = communicationType;
	}

	public long getMemberId() {
		return memberId;
	}

	public String getMemberName() {
		return memberName;
	}

	public String getMemberNumber() {
		return memberNumber;
	}

	public int getCommunicationType() {
		return communicationType;
	}
}
