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
		try {
			String strHint;
			if (!text.contains("##@##"))
				return;

			strHint = text.substring(0, text.indexOf("##@##"));
			if (strHint.equalsIgnoreCase("SUVTRANEMAIL")) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {

						String value1, value2, value3, value4;
						String data = text.substring(
								text.indexOf("##@##") + 5, text.length());
						value1 = data.substring(0, data.indexOf("##@##"));
						data = data.substring(data.indexOf("##@##") + 5,
								data.length());
						value2 = data.substring(0, data.indexOf("##@##"));
						data = data.substring(data.indexOf("##@##") + 5,
								data.length());
						value3 = data.substring(0, data.indexOf("##@##"));
						data = data.substring(data.indexOf("##@##") + 5,
								data.length());
						value4 = data;
						mRequestmethods.viewHistoricalTransactionDetails(
								context, strHint, value1, value2, value3,
								value4);
					}
				});
			} else if (strHint.equalsIgnoreCase("SUVTRANDET")) {

				String value1, value2, value3;
				String data = text.substring(text.indexOf("##@##") + 5,
						text.length());
				value1 = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				value2 = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				value3 = data;
				mRequestmethods.viewTransactionDetails(context, value1, value2,
						value3, "SUVTRANDET");

			} else if (strHint.equalsIgnoreCase("SUVTRANRECIEPT")) {

				String payoutid = text.substring(text.indexOf("##@##") + 5,
						text.length());
				mRequestmethods.sendRecieptRequest(context, payoutid, "SUVTRANRECIEPT");
			}

			else if (strHint.equalsIgnoreCase("SUVBILLERTNC")) {

				String prepaid, billerid;
				String data = text.substring(text.indexOf("##@##") + 5,
						text.length());
				prepaid = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				billerid = data;
				mRequestmethods.sendUndertakingAcceptedToServer(context,
						prepaid, billerid, strHint);

			} else if (strHint.equalsIgnoreCase("SUVTRANCOMP")) {

				String value1, value2, value3, value4, value5, value6;
				String data = text.substring(text.indexOf("##@##") + 5,
						text.length());
				value1 = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				value2 = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				value3 = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				value4 = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				value5 = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				value6 = data.substring(0, data.indexOf("##@##"));
				mRequestmethods.transactionComplaint(context, value1, value2,
						value3, value4, value5, value6, "SUVTRANCOMP");
			}

			/*
			 * Intent ledger
			 */
			else if (strHint.equalsIgnoreCase("SUVLEDGEREMAIL")) {

				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String value1, value2;
						String data = text.substring(
								text.indexOf("##@##") + 5, text.length());
						value1 = data.substring(0, data.indexOf("##@##"));
						data = data.substring(data.indexOf("##@##") + 5,
								data.length());
						value2 = data;

						mRequestmethods.getEmailLedger(context, strHint,
								value1, value2);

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
						String banker;
						String data = text.substring(text.indexOf("##@##") + 5,
								text.length());
						banker = data;

						mRequestmethods.getSIPLListAcct(context, strHint,
								banker);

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

						mRequestmethods.getListStates(context);
					}
				});
			} else if (strHint.equalsIgnoreCase("SUVWCDCITY")) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String bankerid, branchid;
						String data = text.substring(text.indexOf("##@##") + 5,
								text.length());
						bankerid = data.substring(0, data.indexOf("##@##"));
						data = data.substring(data.indexOf("##@##") + 5,
								data.length());
						branchid = data;
						mRequestmethods.getCityList(context, bankerid, branchid);
					}
				});
			} else if (strHint.equalsIgnoreCase("SUVWCDBRANCH")) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String stateid, cityid;
						String data = text.substring(text.indexOf("##@##") + 5,
								text.length());
						stateid = data.substring(0, data.indexOf("##@##"));
						data = data.substring(data.indexOf("##@##") + 5,
								data.length());
						cityid = data;
						mRequestmethods.getBranchDetails(context, stateid,
								cityid);
					}
				});
			} else if (strHint.equalsIgnoreCase("SUVWCDCASHSUMBIT")) {

				String banker, fname, city, branch, accntno, camt;
				String data1 = text.substring(text.indexOf("##@##") + 5,
						text.length());
				banker = data1.substring(0, data1.indexOf("##@##"));
				data1 = data1.substring(data1.indexOf("##@##") + 5,
						data1.length());
				fname = data1.substring(0, data1.indexOf("##@##"));
				data1 = data1.substring(data1.indexOf("##@##") + 5,
						data1.length());
				city = data1.substring(0, data1.indexOf("##@##"));
				data1 = data1.substring(data1.indexOf("##@##") + 5,
						data1.length());
				branch = data1.substring(0, data1.indexOf("##@##"));
				data1 = data1.substring(data1.indexOf("##@##") + 5,
						data1.length());
				accntno = data1.substring(0, data1.indexOf("##@##"));
				data1 = data1.substring(data1.indexOf("##@##") + 5,
						data1.length());
				camt = data1;
				mRequestmethods.cashDeposite(context, banker, fname, city,
						branch, accntno, camt);

			}

			/*
			 * Intent 2.Online Deposit
			 */

			else if (strHint.equalsIgnoreCase("SUVWCDONLINESUMBIT")) {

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

				String data = text.substring(text.indexOf("##@##") + 5,
						text.length());
				String impsamtt = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				String accnno = data;
				mRequestmethods.impsDeposite(context, impsamtt, accnno);

			}

			/*
			 * Mobile Recharge
			 * getCircleOperator,getRetCutter,rechargeRequest
			 */
			else if (strHint.equalsIgnoreCase("SUVMOBCIROPER")) {

				String data, prefixnumber;
				data = text.substring(text.indexOf("##@##") + 5, text.length());
				prefixnumber = data.substring(0, 5);
				mRequestmethods.getCircleOperator(context, prefixnumber);

			} else if (strHint.equalsIgnoreCase("SUVMOBPLAN")) {

				String circle, operator;
				String data = text.substring(text.indexOf("##@##") + 5,
						text.length());
				circle = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				operator = data;

				mRequestmethods.getRetCutter(context, circle, operator);

			} else if (strHint.equalsIgnoreCase("SUVMOBRECH")) {

				String recharge_type, mob_no, amount, mobile_id, operator_id;
				String data = text.substring(text.indexOf("##@##") + 5,
						text.length());
				recharge_type = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				mob_no = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				amount = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				mobile_id = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				operator_id = data;
				mRequestmethods.rechargeRequest(context, recharge_type, mob_no,
						amount, mobile_id, operator_id);

			}

			/*
			 * DTH Recharge
			 */
			else if (strHint.equalsIgnoreCase("SUVDTHRECH")) {

				String id, id2, amount, last_six_digit, dth_mobile_number;
				String data = text.substring(text.indexOf("##@##") + 5,
						text.length());
				id = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				id2 = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				amount = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				last_six_digit = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				dth_mobile_number = data;
				mRequestmethods.getDTHRecharge(context, id, id2, amount,
						last_six_digit, dth_mobile_number);

			}

			/*
			 * DTH denomination
			 */
			else if (strHint.equalsIgnoreCase("SUVSUN")) {
				String data = text.substring(text.indexOf("##@##") + 5,
						text.length());
				mRequestmethods.getDTHDenomination(context, data);
			} else if (strHint.equalsIgnoreCase("SUVELEMOB")
					|| strHint.equalsIgnoreCase("SUVTELEMOB")
					|| strHint.equalsIgnoreCase("SUVINSUMOB")
					|| strHint.equalsIgnoreCase("SUVGASMOB")) {
				String biller_id, category;
				String data = text.substring(text.indexOf("##@##") + 5,
						text.length());
				biller_id = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				category = data;
				mRequestmethods.getEleMob(context, biller_id, category, strHint);
			} else if (strHint.equalsIgnoreCase("SUVELECRN")
					|| strHint.equalsIgnoreCase("SUVGASCRN")
					|| strHint.equalsIgnoreCase("SUVINSUCRN")
					|| strHint.equalsIgnoreCase("SUVTELECRN")) {
				String ref_no, service_id, mobile, consa_no;
				String data = text.substring(text.indexOf("##@##") + 5,
						text.length());
				ref_no = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				service_id = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				mobile = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				consa_no = data;

				mRequestmethods.BillEnquiryReqInfo(context, ref_no, service_id,
						mobile, strHint, consa_no);

			} else if (strHint.equalsIgnoreCase("SUVELEFINAL")
					|| strHint.equalsIgnoreCase("SUVGASFINAL")
					|| strHint.equalsIgnoreCase("SUVINSUFINAL")
					|| strHint.equalsIgnoreCase("SUVTELEFINAL")) {
				String mobile, consa_no, payment_amount, payment_date, service_id, ref_no;
				String data = text.substring(text.indexOf("##@##") + 5,
						text.length());
				mobile = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				consa_no = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				payment_amount = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				payment_date = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				service_id = data.substring(0, data.indexOf("##@##"));
				data = data.substring(data.indexOf("##@##") + 5, data.length());
				ref_no = data;

				mRequestmethods.getBillPayment(context, mobile, consa_no,
						payment_amount, payment_date, service_id, strHint,
						ref_no);

			}else if (strHint.equalsIgnoreCase("SUVCLOSEPOP")) {
				String status;
				String data = text.substring(text.indexOf("##@##") + 5,
						text.length());
				status = data;
				if(status.equalsIgnoreCase("false"))
					{
					((GEnWebActivity)context).extraToClose();
					}
			}else if(strHint.equalsIgnoreCase("SUVGASCity")){
				mRequestmethods.getGasCity(context,strHint);
			}else if(strHint.equalsIgnoreCase("SUVCLOSEWEB")){
				if(context instanceof GEnWebActivity)
				((GEnWebActivity)context).extraToClose();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
