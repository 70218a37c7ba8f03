<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/">
<html>
<head>
<meta name="viewport" content="width=device-width, initial-scale=1"/>
<title>Insurance Premium</title>
<style type="text/css">
body { font-family: sans-serif; font-size: 15px; margin: 10px; }
label { display: block; margin-top: 8px; }
input, select, button { font-size: 15px; margin-top: 4px; }
table { border-collapse: collapse; width: 100%; }
td, th { border-bottom: 1px solid #ccc; padding: 4px; text-align: left; }
.hide { display: none; }
#msg { color: #a00; margin: 8px 0; }
#popup { display: none; position: fixed; left: 5%; right: 5%; top: 15%; background: #fff; border: 1px solid #666; padding: 12px; }
</style>
<script type="text/javascript"><![CDATA[
var ready = false;
function $(id) { return document.getElementById(id); }
function L(s) { if (!s || s == ']' || s == 'null') return []; try { return JSON.parse(s.replace(/,\s*([}\]])/g, '$1')); } catch (e) { return []; } }
function send(h) {
  if (!ready) { alert('Please wait, the page is loading.'); return; }
  android.sendToAndroid(h + '##@##' + [].slice.call(arguments, 1).join('##@##'));
}
function esc(s) { return String(s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/"/g, '&quot;'); }
function msg(t) { $('msg').textContent = t; $('popup').style.display = 'none'; }
function show(html) { msg(''); $('box').innerHTML = html; $('popup').style.display = 'block'; }
function closePopup() {
  if ($('popup').style.display == 'block') $('popup').style.display = 'none';
  else android.sendToAndroid('SUVCLOSEWEB##@##');
}
function onKeyBoardHide(h) {}
function fill(sel, list, value, text, first) {
  sel.options.length = 0;
  if (first) sel.add(new Option(first, ''));
  for (var i = 0; i < list.length; i++)
    if (!list[i].ErrorCode || list[i].ErrorCode == '0') sel.add(new Option(list[i][text], list[i][value]));
}
function failed(list) {
  for (var i = 0; i < list.length; i++)
    if (list[i].ErrorCode && list[i].ErrorCode != '0') { msg(list[i].ErrorDescription); return true; }
  return list.length == 0;
}
var SID = '104', X = 'INSU', bill = null;
var billers = {};
function DynamicBillerList(json, serviceId) {
  ready = true;
  var l = L(json);
  for (var i = 0; i < l.length; i++) billers[l[i].ServiceProviderId] = l[i];
  fill($('biller'), l, 'ServiceProviderId', 'ServiceProviderName', '-- Select --');
  loaded();
}
/* a biller whose declaration is not yet accepted shows it first */
function declared() {
  var b = billers[$('biller').value];
  if (!b || b.IsDeclarationAccepted == 'true') return true;
  show('<p>Declaration for ' + esc(b.ServiceProviderName) + ': I confirm that I collect this payment from the customer in cash'
    + ' and that the details entered are the customer\'s own.</p><button type="button" onclick="accept()">I accept</button>');
  return false;
}
function accept() { send('SUVBILLERTNC', SID, $('biller').value); }
function tncResponse(json) {
  var l = L(json);
  for (var i = 0; i < l.length; i++) billers[l[i].ServiceProviderId] = l[i];
  if (declared()) { $('popup').style.display = 'none'; msg('Declaration accepted.'); }
}
function loaded() {}
function saved() {
  $('crns').options.length = 0;
  if ($('biller').value && /^\d{10}$/.test($('mob').value) && declared()) send('SUV' + X + 'MOB', $('mob').value, $('biller').value);
}
function setCrn(json) {
  var l = L(json), sel = $('crns');
  sel.options.length = 0;
  sel.add(new Option('-- Other number --', ''));
  for (var i = 0; i < l.length; i++) if (l[i].CRN_Number) sel.add(new Option(l[i].CRN_Number, l[i].CRN_Number));
}
function enquire() {
  $('details').className = 'hide';
  if (!$('biller').value || !$('crn').value) { msg('Please select the biller and enter the number.'); return; }
  if (!declared()) return;
  send('SUV' + X + 'CRN', $('mob').value, $('biller').value, $('crn').value, '');
}
function setCrnInfo(json) {
  var l = L(json), b = billers[$('biller').value];
  if (!l.length) return;
  bill = l[0];
  var late = new Date(bill.DueDate) < new Date();
  $('name').textContent = bill.Ref1; $('ref').textContent = bill.BillerReferenceNumber;
  $('bdate').textContent = bill.BillDate; $('ddate').textContent = bill.DueDate;
  $('pre').textContent = bill.PreDueAmount; $('post').textContent = bill.PostDueAmount;
  $('amt').value = late ? bill.PostDueAmount : bill.PreDueAmount;
  $('amt').readOnly = !(b.IsPartPayment == 'true' || b.IsAdhocPayment == 'true');
  $('paid').className = bill.IsBillPaid == 'true' ? '' : 'hide';
  $('pay').className = bill.IsBillPaid == 'true' ? 'hide' : '';
  $('details').className = '';
}
function pay() {
  if (!declared()) return;
  send('SUV' + X + 'FINAL', $('mob').value, $('biller').value, bill.CRN, $('amt').value, bill.BillerReferenceNumber, bill.Ref1);
}
function RechargeEleResponce(txn, value, code, desc, date) {
  if (code != '0') { msg(desc); return; }
  show('<p>' + esc(desc) + '</p><p>Transaction id: ' + esc(txn) + '</p><p>Amount: Rs ' + esc(value) + '</p><p>Date: ' + esc(date) + '</p>');
}
]]></script>
</head>
<body>
<h3>Insurance Premium</h3>
<div id="msg"></div>
<label>Biller <select id="biller" onchange="saved()"></select></label>
<label>Customer mobile number <input id="mob" type="tel" maxlength="10" onkeyup="saved()"/></label>
<label>Saved numbers <select id="crns" onchange="$('crn').value=this.value"></select></label>
<label>Policy number <input id="crn" type="text"/></label>
<button type="button" onclick="enquire()">Fetch bill</button>
<div id="details" class="hide">
<p>Name: <span id="name"></span></p>
<p>Bill reference: <span id="ref"></span></p>
<p>Bill date: <span id="bdate"></span>, due date: <span id="ddate"></span></p>
<p>Amount due: Rs <span id="pre"></span> (after the due date Rs <span id="post"></span>)</p>
<p id="paid" class="hide">This bill has been paid.</p>
<div id="pay"><label>Amount <input id="amt" type="number"/></label>
<button type="button" onclick="pay()">Pay</button></div>
</div>
<div id="popup"><div id="box"></div><button type="button" onclick="closePopup()">OK</button></div>
</body>
</html>
</xsl:template>
</xsl:stylesheet>
