package com.drabeza.hermes.sdk.enums;

public enum CarrierBillingCompleteFlowResultEnum {
	SUCCESS, FAILURE
}
