package com.lorrero.proserv.ipdsp;

import android.text.TextUtils;
import android.util.Log;

public class NumberingCall {
	private final static String TAG = "NumberingCall";

	/**
	 * Start a call using a numbering from a number string
	 *
	 * @param number String of the number to call
	 *
	 */
	public static void startCallUsingNumbering(String number) {
		Log.d(TAG, "startCallUsingNumbering --> number: " + number);
		if(number != null && ( ! number.isEmpty())) {
			try {
				String countryCode = IPDSPConfiguration.getCountryCode();
				String internationalCode = IPDSPConfiguration.getInternationalCode();
				String nationalCode = IPDSPConfiguration.getNationalCode();
				String profTrunkSeize = IPDSPConfiguration.getProfTrunkSeize();

				//Delete the (, ) and - characters and spaces
				String numberToCall = number.replace("(", "").replace(")", "").replace("-", "");
				//Remove every whitespace character
				numberToCall = numberToCall.replaceAll("\\s+", "");

				// according to first numbers, we know what kind of call it is:
				if (numberToCall.charAt(0) == '+') {   //international number
					numberToCall = numberToCall.replace("+", "");//plus sign will be replaced by prof trunk seize plus other actions according to next if's.
					//WE HAVE TO CALL PROF TRUNK SEIZE
					for (int ii = 0; ii < profTrunkSeize.length(); ii++) {
						MainActivity.OnKeyPressed(profTrunkSeize.charAt(ii));
					}//END FOR
					//compare with the configured country code
					if (numberToCall.startsWith(countryCode)){// is a national number
						//WE HAVE TO CUT THE COUNTRYCODE AND SEND OUR NATIONALCODE
						numberToCall = numberToCall.substring(countryCode.length());
						for (int ii = 0; ii < nationalCode.length(); ii++) {
							MainActivity.OnKeyPressed(nationalCode.charAt(ii));
						}
					} else{ //is international
						//WE HAVE TO SEND AS IT IS AND SEND OUR INTERNATIONAL CODE
						for (int ii = 0; ii < internationalCode.length(); ii++) {
							MainActivity.OnKeyPressed(internationalCode.charAt(ii));
						}
					}
				} else {
					// Prefixes are tested in order: national, then international, then local. A
					// number matching the national or international code gets only the trunk
					// seize, without the external check.
					if (numberToCall.startsWith(nationalCode)){ // no + and starts with the national code: send everything
						//WE HAVE TO CALL PROF TRUNK SEIZE
						for (int ii = 0; ii < profTrunkSeize.length(); ii++) {
							MainActivity.OnKeyPressed(profTrunkSeize.charAt(ii));
						}
					} else if (numberToCall.startsWith(internationalCode)) {  //no + and starts with the international code: send everything
						//WE HAVE TO CALL PROF TRUNK SEIZE
						for (int ii = 0; ii < profTrunkSeize.length(); ii++) {
							MainActivity.OnKeyPressed(profTrunkSeize.charAt(ii));
						}
					}
					else { //is local number
						checkIfExternalNumber(numberToCall);

					}
				}

				Log.d(TAG, "startCallUsingNumbering --> numberToCall: " + numberToCall);
				for (int ii = 0; ii < numberToCall.length(); ii++) {
					MainActivity.OnKeyPressed(numberToCall.charAt(ii));
				}

			} catch (Exception e) {
				Log.d(TAG, "Exception in function startCallUsingNumbering with number[" + number + "]:" + e.getMessage());
			}
		} else {
			Log.d(TAG, "startCallUsingNumbering --> number is null or empty, so return !");
		}
		}

	/**
	 * Adds the trunk seize only for a digits-only number above zero with at least the minimum
	 * digit count and no excepted prefix. Empty list entries from repeated spaces are ignored.
	 */
	private static void checkIfExternalNumber(String number) {
		Boolean isExternal = false;
		String minNumDigits = IPDSPConfiguration.getMinNumDigits();
		String exceptedNumbers = IPDSPConfiguration.getExceptedNumbers();
		String exceptedNumbersList[];
		String profTrunkSeize = IPDSPConfiguration.getProfTrunkSeize();
		exceptedNumbersList = exceptedNumbers.split(" ");
		if(TextUtils.isDigitsOnly(number)) {  //only positive numbers with enough digits and no excepted prefix are external
			// More than 19 digits overflow parseLong and throw. That reaches the caller's catch,
			// so the remaining digits are not sent.
			if((Long.parseLong(number) > 0) && (number.length() >= Integer.parseInt(minNumDigits))) {
				isExternal = true;
				for (int i = 0; i < exceptedNumbersList.length; i++) {
					if (exceptedNumbersList[i].length() > 0 && (number.startsWith(exceptedNumbersList[i]))) {
						isExternal = false;
						break;
					}
				}
			}
		}
		//Start the call using profline trunk seize
		if(isExternal){
			for(int i = 0; i < profTrunkSeize.length(); i++) {
				MainActivity.OnKeyPressed(profTrunkSeize.charAt(i));
			}
		}
	}

}
