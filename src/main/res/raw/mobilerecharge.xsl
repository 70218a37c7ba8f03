<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/">
<html>
<head>
<meta name="viewport" content="width=device-width, initial-scale=1"/>
<title>Mobile Recharge</title>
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
var SID = '100', prefix = '';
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
function number() {
  var v = $('mob').value;
  if (v.length >= 5 && v.substring(0, 5) != prefix) { prefix = v.substring(0, 5); send('SUVMOBCIROPER', v); }
}
function selectoperator(circleId, providerId, code, desc, types) {
  $('circle').value = code == '0' ? circleId : '0';
  if (code == '0') { $('biller').value = providerId; declared(); }
  fill($('type'), L(types), 'RechargeTypeCode', 'RechargeType');
}
function plans() { if ($('biller').value) send('SUVMOBPLAN', $('circle').value, $('biller').value); }
function showPlans(json) {
  var l = L(json), h = '';
  if (failed(l)) return;
  for (var i = 0; i < l.length; i++)
    h += '<p><button type="button" onclick="$(\'amt\').value=\'' + esc(l[i].Denomination) + '\';closePopup()">Rs ' + esc(l[i].Denomination)
      + '</button> ' + esc(l[i].ProductType) + ', ' + esc(l[i].OfferDetails) + ', validity ' + esc(l[i].Validity) + '</p>';
  show(h);
}
function recharge() {
  if (!/^\d{10}$/.test($('mob').value)) { msg('Please enter a 10 digit mobile number.'); return; }
  if (!$('biller').value) { msg('Please select the operator.'); return; }
  if (!declared()) return;
  send('SUVMOBRECH', $('mob').value, $('biller').value, $('type').value, $('amt').value, $('circle').value);
}
function RechargeResponce(txn, value, code, desc, date) {
  if (code != '0') { msg(desc); return; }
  show('<p>' + esc(desc) + '</p><p>Transaction id: ' + esc(txn) + '</p><p>Amount: Rs ' + esc(value) + '</p><p>Date: ' + esc(date) + '</p>');
}
function closepop() { $('popup').style.display = 'none'; }
]]></script>
</head>
<body>
<h3>Mobile Recharge</h3>
<div id="msg"></div>
<label>Mobile number <input id="mob" type="tel" maxlength="10" onkeyup="number()"/></label>
<label>Operator <select id="biller" onchange="declared()"></select></label>
<input id="circle" type="hidden" value="0"/>
<label>Recharge type <select id="type"><option value="1">Mobile Easy Recharge</option></select></label>
<label>Amount <input id="amt" type="number"/></label>
<button type="button" onclick="plans()">Browse plans</button>
<button type="button" onclick="recharge()">Recharge</button>
<div id="popup"><div id="box"></div><button type="button" onclick="closePopup()">OK</button></div>
</body>
</html>
</xsl:template>
</xsl:stylesheet>
