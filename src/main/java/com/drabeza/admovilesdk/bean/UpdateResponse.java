package com.drabeza.admovilesdk.bean;

public class UpdateResponse {
}
