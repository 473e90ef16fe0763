/*
 * Sends the create-account, add-kid and forgot-password requests and returns the Result parsed
 * from each reply. It also derives the MD5 hex digest of email plus password used when creating an
 * account. Each request method builds its request, sends it, populates a ResultResponse from the
 * returned string and hands back that response's Result. The class keeps no state between calls.
 */
package com.dorlebex.logic;

import android.util.Log;

import com.dorlebex.communication.beans.requests.AddKidRequest;
import com.dorlebex.communication.beans.requests.CreateAccountRequest;
import com.dorlebex.communication.beans.requests.ForgotPasswordRequest;
import com.dorlebex.communication.beans.responses.ResultResponse;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Registration {
	/**
	 * Hashes the email joined directly to the password, so "a" with "bc" and "ab" with "c" give
	 * the same digest. Returns null if any exception is thrown.
	 */
	public static String encryptWithMD5(String email, String password) {
		MessageDigest messageDigest;

		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			String stringToEncode = email + password;
			// The bytes come from the platform's default charset, so the digest depends on that
			// encoding for non-ASCII text.
			messageDigest.update(stringToEncode.getBytes());
			byte[] resultBytes = messageDigest.digest();
			BigInteger bigInteger = new BigInteger(1, resultBytes);
			String md5Result = bigInteger.toString(16);
			// BigInteger drops leading zero digits. For example, a digest whose first byte is 0x0f
			// prints as 31 hex characters and gets one "0" prepended to reach 32.
			while (md5Result.length() < 32)
				md5Result = "0" + md5Result;

			return md5Result;

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Log.e("Text", "Exception in: Login: encryptWithMD5", e);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Text", "Exception in: Login: encryptWithMD5", e);
		}

		return null;
	}

	public Result createAccount(String parentEmail, String parentFirstName,
			String parentPassword, String mainLanguage, String refferalCode) {
		// If hashing failed this digest is null, and it is still passed to the request alongside
		// the plain password.
		String encryptWithMD5 = encryptWithMD5(parentEmail, parentPassword);
		CreateAccountRequest registerRequest = new CreateAccountRequest(
				encryptWithMD5, parentEmail, parentFirstName, parentPassword,
				mainLanguage, refferalCode);
		String resisterRequestString = registerRequest.sendRequest();

		ResultResponse registerResponse = new ResultResponse();
		registerResponse.populate(resisterRequestString, null);

		return registerResponse.getResponseResult();
	}

	public Result addKid(String userId, String kidName, String kidBirthDay,
			String kidGender) {
		AddKidRequest addKidRequest = new AddKidRequest(userId, kidName,
				kidBirthDay, kidGender);
		String addKidRequestString = addKidRequest.sendRequest();

		ResultResponse registerResponse = new ResultResponse();
		registerResponse.populate(addKidRequestString, null);

		return registerResponse.getResponseResult();
	}

	public Result forgotPassword(String parentEmail, String mainLanguage) {
		ForgotPasswordRequest forgotPasswordRequest = new ForgotPasswordRequest(
				parentEmail, mainLanguage);
		String forgotPasswordRequestString = forgotPasswordRequest
				.sendRequest();

		ResultResponse registerResponse = new ResultResponse();
		registerResponse.populate(forgotPasswordRequestString, null);

		return registerResponse.getResponseResult();
	}	
}
