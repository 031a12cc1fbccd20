package com.drabeza.hermes.sdk.enums;

public enum CurrencyEnum {
	USD, BRL, EUR
}
