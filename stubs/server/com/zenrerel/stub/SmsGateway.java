package com.zenrerel.stub;

/*
 * Backend stand-in for the SMS gateway: keeps one code per mobile (a new send replaces it) and
 * prints each message to stdout instead of sending it. Tests read codes with BackendServer.smsCode.
 */
public class SmsGateway {

	/** a new 6-digit code for the mobile */
	public static String send(String mobile) {
		State st = State.get();
		String code = st.digits(6);
		st.smsCodes.put(mobile, code);
		System.out.println("SMS to " + mobile + ": " + code);
		return code;
	}

	public static boolean check(String mobile, String code) {
		String sent = State.get().smsCodes.get(mobile);
		return sent != null && sent.equals(code);
	}

	/** a code is good for one successful use */
	public static void used(String mobile) {
		State.get().smsCodes.remove(mobile);
	}
}
