package com.drabeza.hermes.sdk.bean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.drabeza.hermes.sdk.bean.request.CarrierSubscriptionCompleteFlowRequest;
import com.drabeza.hermes.sdk.bean.request.SendNewPincodeRequest;
import com.drabeza.hermes.sdk.bean.request.SubscribeByPincodeRequest;
import com.drabeza.hermes.sdk.bean.response.CarrierSubscriptionCompleteFlowResponse;
import com.drabeza.hermes.sdk.bean.response.GenericResponse;
import com.drabeza.hermes.sdk.enums.CarrierBillingCompleteFlowResultEnum;
import com.drabeza.hermes.sdk.impl.controller.PincodeController;

import java.util.Observable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The whole carrier subscription: the server sends a PIN to the phone by SMS, then the
 * subscription is made with that PIN. Observers get each result.
 */
public class CarrierBillingObservable extends Observable {

	private static final Pattern PIN_PATTERN = Pattern.compile("\\b\\d{4,8}\\b");

	/**
	 * Asks for the PIN on a new thread. Observers get the GenericResponse of that request; then,
	 * when tryInterceptSms is set, the PIN is read from the next SMS that holds one and observers
	 * get the CarrierSubscriptionCompleteFlowResponse of the subscription. Otherwise the caller
	 * subscribes with the PIN through subscribeByPincode.
	 */
	public void createSubscription(final Context context, final CarrierSubscriptionCompleteFlowRequest request, final boolean tryInterceptSms) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SendNewPincodeRequest sendNewPincodeRequest = new SendNewPincodeRequest();
				sendNewPincodeRequest.setPhone(request.getPhone());
				sendNewPincodeRequest.setCarrierId(request.getCarrierId());
				sendNewPincodeRequest.setSku(request.getSku());
				sendNewPincodeRequest.setRestore(request.getRestore() != null && request.getRestore());
				sendNewPincodeRequest.setUserId(request.getUserId());
				GenericResponse response = PincodeController.sendNewPincode(sendNewPincodeRequest);
				boolean sent = response != null && response.getStatusCode() != null && response.getStatusCode() == 0;
				if (sent && tryInterceptSms) {
					interceptPincode(context.getApplicationContext(), request);
				}
				notifyResult(response);
				if (!sent && tryInterceptSms) {
					CarrierSubscriptionCompleteFlowResponse failure = new CarrierSubscriptionCompleteFlowResponse();
					failure.setResult(CarrierBillingCompleteFlowResultEnum.FAILURE);
					failure.setStatusCode(response == null ? null : response.getStatusCode());
					failure.setStatusMessage("SEND_PINCODE_EXCEPTION");
					notifyResult(failure);
				}
			}
		}).start();
	}

	private void interceptPincode(final Context context, final CarrierSubscriptionCompleteFlowRequest request) {
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context receiverContext, Intent intent) {
				for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
					Matcher matcher = PIN_PATTERN.matcher(String.valueOf(message.getMessageBody()));
					if (matcher.find()) {
						context.unregisterReceiver(this);
						subscribe(context, request, matcher.group());
						return;
					}
				}
			}
		}, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
	}

	private void subscribe(final Context context, final CarrierSubscriptionCompleteFlowRequest request, final String pincode) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SubscribeByPincodeRequest subscribeRequest = new SubscribeByPincodeRequest();
				subscribeRequest.setPincode(pincode);
				subscribeRequest.setPhone(request.getPhone());
				subscribeRequest.setCarrierId(request.getCarrierId());
				subscribeRequest.setSku(request.getSku());
				subscribeRequest.setPromotionDays(request.getPromotionDays());
				subscribeRequest.setRestore(request.getRestore());
				subscribeRequest.setUserId(request.getUserId());
				notifyResult(PincodeController.subscribeByPincode(context, subscribeRequest));
			}
		}).start();
	}

	private void notifyResult(Object result) {
		setChanged();
		notifyObservers(result);
	}
}
