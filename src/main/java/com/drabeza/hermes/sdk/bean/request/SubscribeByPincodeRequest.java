package com.drabeza.hermes.sdk.bean.request;

public class SubscribeByPincodeRequest {
	private String pincode;
	private String phone;
	private Long carrierId;
	private String sku;
	private Integer promotionDays;
	private Boolean restore;
	private String userId;

	public String getPincode() {
		return pincode;
	}

	public void setPincode(String pincode) {
		this.pincode = pincode;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Long getCarrierId() {
		return carrierId;
	}

	public void setCarrierId(Long carrierId) {
		this.carrierId = carrierId;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public Integer getPromotionDays() {
		return promotionDays;
	}

	public void setPromotionDays(Integer promotionDays) {
		this.promotionDays = promotionDays;
	}

	public Boolean getRestore() {
		return restore;
	}

	public void setRestore(Boolean restore) {
		this.restore = restore;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
