<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/">
<html>
<head>
<meta name="viewport" content="width=device-width, initial-scale=1"/>
<title>Deposit Working Capital</title>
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
function DynamicBillerList(json, serviceId) { ready = true; }
function mode(m) {
  var all = ['cash', 'online', 'imps'];
  for (var i = 0; i < all.length; i++) $(all[i]).className = all[i] == m ? '' : 'hide';
  msg('');
}
function cashBank() { $('state').options.length = 0; $('city').options.length = 0; $('branch').options.length = 0; if ($('cbank').value) send('SUVWCDSTATE'); }
function loadStates(json) { var l = L(json); if (!failed(l)) fill($('state'), l, 'stateId', 'stateName', '-- Select state --'); }
function state() { $('city').options.length = 0; $('branch').options.length = 0; if ($('state').value) send('SUVWCDCITY', $('state').value, $('cbank').value); }
function loadCity(json) { var l = L(json); if (!failed(l)) fill($('city'), l, 'cityId', 'cityName', '-- Select city --'); }
function city() { $('branch').options.length = 0; if ($('city').value) send('SUVWCDBRANCH', $('cbank').value, $('city').value); }
function loadBranch(json) { var l = L(json); if (!failed(l)) fill($('branch'), l, 'branchId', 'branchName', '-- Select branch --'); }
function cash() {
  if (!$('branch').value) { msg('Please select the bank, state, city and branch.'); return; }
  send('SUVWCDCASHSUMBIT', '', $('cbank').value, $('state').value, $('city').value, $('branch').value, $('camt').value);
}
function online() {
  if (!$('obank').value) { msg('Please select your bank.'); return; }
  send('SUVWCDONLINESUMBIT', $('obank').value, $('oamt').value);
}
function impsBank() { $('accounts').textContent = ''; if ($('ibank').value) send('SUVACCTFROMBANK', $('ibank').value); }
function loadAccounts(json) {
  var l = L(json), t = [];
  if (failed(l)) return;
  for (var i = 0; i < l.length; i++) t.push(l[i].AccountNo);
  $('accounts').textContent = 'Transfer by IMPS to account ' + t.join(' or ');
}
function imps() { send('SUVWCDIMPSSUMBIT', $('iref').value, $('iamt').value); }
function wcdSuccess(code, desc) {
  if (code == '0') { show(esc(desc)); $('camt').value = ''; $('iref').value = ''; $('iamt').value = ''; }
  else msg(desc);
}
]]></script>
</head>
<body>
<h3>Deposit Working Capital</h3>
<div id="msg"></div>
<p>Retailer: <xsl:value-of select="//*[local-name()='retId']"/></p>
<button type="button" onclick="mode('cash')">Cash deposit</button>
<button type="button" onclick="mode('online')">Online deposit</button>
<button type="button" onclick="mode('imps')">IMPS deposit</button>
<div id="cash">
<label>Bank <select id="cbank" onchange="cashBank()"><option value="">-- Select bank --</option>
<xsl:for-each select="//*[local-name()='SIPLBank']"><option value="{*[local-name()='SiplBankId']}"><xsl:value-of select="*[local-name()='BankName']"/></option></xsl:for-each>
</select></label>
<label>State <select id="state" onchange="state()"></select></label>
<label>City <select id="city" onchange="city()"></select></label>
<label>Branch <select id="branch"></select></label>
<label>Amount <input id="camt" type="number"/></label>
<button type="button" onclick="cash()">Submit</button>
</div>
<div id="online" class="hide">
<label>Your bank <select id="obank"><option value="">-- Select bank --</option>
<xsl:for-each select="//*[local-name()='GetAllBankRes']"><option value="{*[local-name()='bankId']}"><xsl:value-of select="*[local-name()='bankName']"/></option></xsl:for-each>
</select></label>
<label>Amount <input id="oamt" type="number"/></label>
<button type="button" onclick="online()">Pay online</button>
</div>
<div id="imps" class="hide">
<label>Bank <select id="ibank" onchange="impsBank()"><option value="">-- Select bank --</option>
<xsl:for-each select="//*[local-name()='SIPLBank']"><option value="{*[local-name()='SiplBankId']}"><xsl:value-of select="*[local-name()='BankName']"/></option></xsl:for-each>
</select></label>
<p id="accounts"></p>
<label>IMPS reference number <input id="iref" type="text"/></label>
<label>Amount <input id="iamt" type="number"/></label>
<button type="button" onclick="imps()">Submit</button>
</div>
<div id="popup"><div id="box"></div><button type="button" onclick="closePopup()">OK</button></div>
</body>
</html>
</xsl:template>
</xsl:stylesheet>
