/*
 * Mutable holder for one billing record of nine fields, each with a plain getter and setter that
 * read or assign it directly with no validation. The accessors are listed in a different order
 * from the fields but match them one to one, so every unset string reads as null and price reads
 * as 0.0.
 */
package com.drabeza.admovilesdk.bean;

public class BillingObject {
	private String type;
	private String externalProductId;
	private String mid;
	private String applicationId;
	private String currency;
	/**
	 * Stored as a binary double, so a decimal price such as 19.99 is kept as its nearest double,
	 * not as an exact value.
	 */
	private double price;
	private String receiptData;
	private String subscriptionType; 
	private String transactionType; 
	
	public String getSubscriptionType() {
		return subscriptionType;
	}
	public void setSubscriptionType(String subscriptionType) {
		this.subscriptionType = subscriptionType;
	}
	public String getApplicationId() {
		return applicationId;
	}
	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}
	public String getMid() {
		return mid;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}
	public String getExternalProductId() {
		return externalProductId;
	}
	public void setExternalProductId(String externalProductId) {
		this.externalProductId = externalProductId;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public String getReceiptData() {
		return receiptData;
	}
	public void setReceiptData(String receiptData) {
		this.receiptData = receiptData;
	}
	public String getTransactionType() {
		return transactionType;
	}
	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}
}
