package com.drabeza.hermes.sdk.bean.response;

public class BillingResponse {
}
