/*
 * Bridges a WebView page to native request code. JavaScript calls sendToAndroid with one string,
 * and the handler reads its leading action hint, splits the remaining fields in order and passes
 * them to the matching RequestMethods call; that helper is built once in the constructor over the
 * same context. The context is cast as needed to Activity, GEnWebActivity, Hintable or
 * ReturnResponse, so it must be an activity that implements whichever types the hints in use
 * require. Some branches post their work to the UI thread, while the rest call straight through on
 * the thread that invoked the bridge.
 */
package com.dortalio.neo;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dortalio.neo.util.Hintable;
import com.dortalio.neo.util.RequestMethods;
import com.dortalio.neo.util.ReturnResponse;

import java.util.LinkedHashMap;

public class IJavascriptHandler {
	WebView myWebView;
	Context context;
	private RequestMethods mRequestmethods;

	/**
	 * The helper is created once here, so every message reuses the same RequestMethods instance
	 * tied to this context.
	 */
	public IJavascriptHandler(WebView myWebView, Context context) {
		this.myWebView = myWebView;
		this.context = context;
		mRequestmethods = new RequestMethods(context);
	}

	/**
	 * @param text
	 *            text from javascript: an action hint followed by its values,
	 *            all separated by "##@##"
	 */
	@JavascriptInterface
	public void sendToAndroid(String text) {
		// Any exception thrown on the calling thread, such as a malformed message or a failed
		// cast, is caught and printed at the end, so the page gets nothing back.
		try {
			String strHint;
			// A null text throws here and lands in the catch; text without the delimiter is
			// ignored.
			if (!text.contains("##@##"))
				return;

			// The hint is everything before the first "##@##", and the comparisons below ignore
			// case. For "SUVTRANDET##@##12##@##98##@##T1" the hint is "SUVTRANDET", and each +5
			// offset below skips the five-character delimiter.
			strHint = text.substring(0, text.indexOf("##@##"));
			if (strHint.equalsIgnoreCase("SUVTRANEMAIL")) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {

						String fromDate, toDate, emailId, serviceId;
						// Parsing happens later inside run() on the UI thread, so an exception
						// from a short message is thrown there and never reaches the catch in
						// sendToAndroid. Four fields are expected: from date, to date, email, then
						// service id taking the rest.
						String data = text.substring(
								text.indexOf("##@##") + 5, text.length());
						fromDate = data.substring(0, data.indexOf("##@##"));
						data = data.substring(data.indexOf("##@##") + 5,
								data.length());
						toDate = data.substring(0, data.indexOf("##@##"));
						data = data.substring(data.indexOf("##@##") + 5,
								data.length());
						emailId = data.substring(0, data.indexOf("##@##"));
						data = data.substring(data.indexOf("##@##") + 5,
								data.length());
						serviceId = data;
						mRequestmethods.viewHistoricalTransactionDetails(
								context, strHint, fromDate, toDate, emailId,
								serviceId);
					}
				});
			} else if (strHint.equalsIgnoreCase("SUVTRANDET")) {

				String serviceId, mobileNo, transId;
				// Splits three fields, and the last takes everything after the second value
				// delimiter. With the example above, serviceId is "12", mobileNo "98" and transId
				// "T1".
				String data = text.substring(text.indexOf("##@##") + 5,
						text.length());
				serviceId = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				mobileNo = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				transId = data;
				mRequestmethods.viewTransactionDetails(context, serviceId, mobileNo,
						transId, "SUVTRANDET");

			} else if (strHint.equalsIgnoreCase("SUVTRANRECIEPT")) {

				// The whole remainder after the hint, including any further delimiters, is used as
				// the payout id.
				String payoutid = text.substring(text.indexOf("##@##") + 5,
						text.length());
				mRequestmethods.sendRecieptRequest(context, payoutid, "SUVTRANRECIEPT");
			}

			else if (strHint.equalsIgnoreCase("SUVBILLERTNC")) {

				String serviceId, billerid;
				// Two fields: service id, then biller id as the remainder.
				String data = text.substring(text.indexOf("##@##") + 5,
						text.length());
				serviceId = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				billerid = data;
				mRequestmethods.sendUndertakingAcceptedToServer(context,
						serviceId, billerid, strHint);

			} else if (strHint.equalsIgnoreCase("SUVTRANCOMP")) {

				String serviceId, amount, mobileNo, providerName, transDate, transId;
				String data = text.substring(text.indexOf("##@##") + 5,
						text.length());
				serviceId = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				amount = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				mobileNo = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				providerName = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				transDate = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				// Unlike every other branch, the last field here is also cut at a delimiter, so
				// the message must end with "##@##" after transId, and anything after that is
				// dropped. Without it, indexOf gives -1 and substring throws; the catch swallows
				// the exception and no complaint is sent.
				transId = data.substring(0, data.indexOf("##@##"));
				mRequestmethods.transactionComplaint(context, serviceId, amount,
						mobileNo, providerName, transDate, transId, "SUVTRANCOMP");
			}

			/*
			 * Intent ledger
			 */
			else if (strHint.equalsIgnoreCase("SUVLEDGEREMAIL")) {

				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String fromDate, toDate;
						// From date, then to date as the remainder, split on the UI thread like
						// the email branch above.
						String data = text.substring(
								text.indexOf("##@##") + 5, text.length());
						fromDate = data.substring(0, data.indexOf("##@##"));
						data = data.substring(data.indexOf("##@##") + 5,
								data.length());
						toDate = data;

						mRequestmethods.getEmailLedger(context, strHint,
								fromDate, toDate);

					}

				});

			}

			/*
			 * Intent Instrument List Account
			 */
			else if (strHint.equalsIgnoreCase("SUVACCTFROMBANK")) {

				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String bankId;
						// The full remainder after the hint is taken as the bank id.
						String data = text.substring(text.indexOf("##@##") + 5,
								text.length());
						bankId = data;

						mRequestmethods.getSIPLListAcct(context, strHint,
								bankId);

					}
				});

			}

			/*
			 * Intent 1.Cash Deposit
			 */
			else if (strHint.equalsIgnoreCase("SUVWCDSTATE")) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// No fields are read, and any text after the delimiter is ignored.
						mRequestmethods.getListStates(context);
					}
				});
			} else if (strHint.equalsIgnoreCase("SUVWCDCITY")) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String stateId, bankId;
						// City lookup takes state id first, then bank id, whereas SUVWCDBRANCH
						// below takes bank id first, then city id; swapping the page's field order
						// would send the wrong ids.
						String data = text.substring(text.indexOf("##@##") + 5,
								text.length());
						stateId = data.substring(0, data.indexOf("##@##"));
						data = data.substring(data.indexOf("##@##") + 5,
								data.length());
						bankId = data;
						mRequestmethods.getCityList(context, stateId, bankId);
					}
				});
			} else if (strHint.equalsIgnoreCase("SUVWCDBRANCH")) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String bankId, cityId;
						String data = text.substring(text.indexOf("##@##") + 5,
								text.length());
						bankId = data.substring(0, data.indexOf("##@##"));
						data = data.substring(data.indexOf("##@##") + 5,
								data.length());
						cityId = data;
						mRequestmethods.getBranchDetails(context, bankId,
								cityId);
					}
				});
			} else if (strHint.equalsIgnoreCase("SUVWCDCASHSUMBIT")) {

				// Six fields in order. The first, held in the variable named unused, is still
				// forwarded to cashDeposite as its first value argument.
				String unused, bankId, stateId, cityId, branchId, amount;
				String data1 = text.substring(text.indexOf("##@##") + 5,
						text.length());
				unused = data1.substring(0, data1.indexOf("##@##"));
				data1 = data1.substring(data1.indexOf("##@##") + 5,
						data1.length());
				bankId = data1.substring(0, data1.indexOf("##@##"));
				data1 = data1.substring(data1.indexOf("##@##") + 5,
						data1.length());
				stateId = data1.substring(0, data1.indexOf("##@##"));
				data1 = data1.substring(data1.indexOf("##@##") + 5,
						data1.length());
				cityId = data1.substring(0, data1.indexOf("##@##"));
				data1 = data1.substring(data1.indexOf("##@##") + 5,
						data1.length());
				branchId = data1.substring(0, data1.indexOf("##@##"));
				data1 = data1.substring(data1.indexOf("##@##") + 5,
						data1.length());
				amount = data1;
				mRequestmethods.cashDeposite(context, unused, bankId, stateId,
						cityId, branchId, amount);

			}

			/*
			 * Intent 2.Online Deposit
			 */

			else if (strHint.equalsIgnoreCase("SUVWCDONLINESUMBIT")) {

				// This branch makes no RequestMethods call. It records the hint on the context,
				// then hands the context a map holding bank then amount (LinkedHashMap keeps that
				// insertion order), with an empty string as the second argument. Both casts
				// require the context to implement Hintable and ReturnResponse.
				String data, banker, amount;
				data = text.substring(text.indexOf("##@##") + 5, text.length());
				banker = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				amount = data;
				((Hintable) context).setStrHint(strHint);
				LinkedHashMap<String, Object> lhmap = new LinkedHashMap<String, Object>();
				lhmap.put("bank", banker);
				lhmap.put("amount", amount);
				((ReturnResponse) context).returnRespAndMap(lhmap, "");

			}

			/*
			 * Intent 3.IMPS Deposit
			 */

			else if (strHint.equalsIgnoreCase("SUVWCDSIPLBANK")) {

			}

			else if (strHint.equalsIgnoreCase("SUVWCDIMPSSUMBIT")) {

				// Payment reference first, then amount as the remainder.
				String data = text.substring(text.indexOf("##@##") + 5,
						text.length());
				String paymentRef = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				String amount = data;
				mRequestmethods.impsDeposite(context, paymentRef, amount);

			}

			/*
			 * Mobile Recharge
			 * getCircleOperator,getRetCutter,rechargeRequest
			 */
			else if (strHint.equalsIgnoreCase("SUVMOBCIROPER")) {

				String data, prefixnumber;
				data = text.substring(text.indexOf("##@##") + 5, text.length());
				// Only the first five characters after the delimiter are sent, e.g. "9876543210"
				// gives "98765". Fewer than five characters make substring throw, and the catch
				// swallows the exception.
				prefixnumber = data.substring(0, 5);
				mRequestmethods.getCircleOperator(context, prefixnumber);

			} else if (strHint.equalsIgnoreCase("SUVMOBPLAN")) {

				String circle, operator;
				String data = text.substring(text.indexOf("##@##") + 5,
						text.length());
				// Circle first, then operator as the remainder.
				circle = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				operator = data;

				mRequestmethods.getRetCutter(context, circle, operator);

			} else if (strHint.equalsIgnoreCase("SUVMOBRECH")) {

				String mobileNo, providerId, rechargeType, amount, circleId;
				String data = text.substring(text.indexOf("##@##") + 5,
						text.length());
				// Five fields: mobile, provider, recharge type, amount, then circle id as the
				// remainder, passed on in that order.
				mobileNo = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				providerId = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				rechargeType = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				amount = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				circleId = data;
				mRequestmethods.rechargeRequest(context, mobileNo, providerId,
						rechargeType, amount, circleId);

			}

			/*
			 * DTH Recharge
			 */
			else if (strHint.equalsIgnoreCase("SUVDTHRECH")) {

				String mobileNo, providerId, unused, amount, subscriberId;
				String data = text.substring(text.indexOf("##@##") + 5,
						text.length());
				mobileNo = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				providerId = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				// The third field, named unused, is still passed through to getDTHRecharge.
				unused = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				amount = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				subscriberId = data;
				mRequestmethods.getDTHRecharge(context, mobileNo, providerId, unused,
						amount, subscriberId);

			}

			/*
			 * DTH denomination
			 */
			else if (strHint.equalsIgnoreCase("SUVSUN")) {
				String data = text.substring(text.indexOf("##@##") + 5,
						text.length());
				// The remainder, including any delimiters, is sent as a single value.
				mRequestmethods.getDTHDenomination(context, data);
			} else if (strHint.equalsIgnoreCase("SUVELEMOB")
					|| strHint.equalsIgnoreCase("SUVTELEMOB")
					|| strHint.equalsIgnoreCase("SUVINSUMOB")
					|| strHint.equalsIgnoreCase("SUVGASMOB")) {
				// One branch serves four hints. The received hint is forwarded as an argument, and
				// that argument is the only thing that differs between the four cases.
				String mobileNo, billerId;
				String data = text.substring(text.indexOf("##@##") + 5,
						text.length());
				mobileNo = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				billerId = data;
				mRequestmethods.getEleMob(context, mobileNo, billerId, strHint);
			} else if (strHint.equalsIgnoreCase("SUVELECRN")
					|| strHint.equalsIgnoreCase("SUVGASCRN")
					|| strHint.equalsIgnoreCase("SUVINSUCRN")
					|| strHint.equalsIgnoreCase("SUVTELECRN")) {
				// Same four-way grouping for the enquiry: mobile, biller id, crn, then ref1 as the
				// remainder.
				String mobileNo, billerId, crn, ref1;
				String data = text.substring(text.indexOf("##@##") + 5,
						text.length());
				mobileNo = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				billerId = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				crn = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				ref1 = data;

				mRequestmethods.BillEnquiryReqInfo(context, mobileNo, billerId,
						crn, strHint, ref1);

			} else if (strHint.equalsIgnoreCase("SUVELEFINAL")
					|| strHint.equalsIgnoreCase("SUVGASFINAL")
					|| strHint.equalsIgnoreCase("SUVINSUFINAL")
					|| strHint.equalsIgnoreCase("SUVTELEFINAL")) {
				// Final payment takes six fields, with ref1 as the remainder after billerRefNo.
				// getBillPayment receives the hint just before ref1.
				String mobile, billerId, crn, amount, billerRefNo, ref1;
				String data = text.substring(text.indexOf("##@##") + 5,
						text.length());
				mobile = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				billerId = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				crn = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				amount = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				billerRefNo = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				ref1 = data;

				mRequestmethods.getBillPayment(context, mobile, billerId,
						crn, amount, billerRefNo, strHint,
						ref1);

			}else if (strHint.equalsIgnoreCase("SUVCLOSEPOP")) {
				String status;
				String data = text.substring(text.indexOf("##@##") + 5,
						text.length());
				status = data;
				// Only the value "false", in any letter case, closes the screen. The cast to
				// GEnWebActivity is unchecked, so another context type throws ClassCastException,
				// which the catch absorbs.
				if(status.equalsIgnoreCase("false"))
					{
					((GEnWebActivity)context).extraToClose();
					}
			}else if(strHint.equalsIgnoreCase("SUVGASCity")){
				// Only the hint is passed, and no fields are read.
				mRequestmethods.getGasCity(context,strHint);
			}else if(strHint.equalsIgnoreCase("SUVCLOSEWEB")){
				// The type is checked first, so on any other context this message does nothing.
				if(context instanceof GEnWebActivity)
				((GEnWebActivity)context).extraToClose();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
