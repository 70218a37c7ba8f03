<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/">
<html>
<head>
<meta name="viewport" content="width=device-width, initial-scale=1"/>
<title>DTH Recharge</title>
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
var SID = '101';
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
function operator() { $('amt').options.length = 0; if ($('biller').value && declared()) send('SUVSUN', $('biller').value); }
function getamountdrop(json) { var l = L(json); if (!failed(l)) fill($('amt'), l, 'Denomination', 'Denomination'); }
function recharge() {
  if (!$('biller').value || !$('amt').value) { msg('Please select the operator and the amount.'); return; }
  if (!$('sub').value) { msg('Please enter the subscriber id.'); return; }
  if (!/^\d{10}$/.test($('mob').value)) { msg('Please enter a 10 digit mobile number.'); return; }
  if (!declared()) return;
  send('SUVDTHRECH', $('mob').value, $('biller').value, '', $('amt').value, $('sub').value);
}
function RechargeResponce(txn, value, code, desc, date) {
  if (code != '0') { msg(desc); return; }
  show('<p>' + esc(desc) + '</p><p>Transaction id: ' + esc(txn) + '</p><p>Amount: Rs ' + esc(value) + '</p><p>Date: ' + esc(date) + '</p>');
}
]]></script>
</head>
<body>
<h3>DTH Recharge</h3>
<div id="msg"></div>
<label>Operator <select id="biller" onchange="operator()"></select></label>
<label>Subscriber id <input id="sub" type="text"/></label>
<label>Mobile number <input id="mob" type="tel" maxlength="10"/></label>
<label>Amount <select id="amt"></select></label>
<button type="button" onclick="recharge()">Recharge</button>
<div id="popup"><div id="box"></div><button type="button" onclick="closePopup()">OK</button></div>
</body>
</html>
</xsl:template>
</xsl:stylesheet>
