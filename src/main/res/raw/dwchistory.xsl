<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/">
<html>
<head>
<meta name="viewport" content="width=device-width, initial-scale=1"/>
<title>Deposit History</title>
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
function msg(t) { $('msg').textContent = t; }
function show(html) { $('box').innerHTML = html; $('popup').style.display = 'block'; }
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
]]></script>
</head>
<body>
<h3>Deposit History</h3>
<div id="msg"></div>
<table>
<thead><tr><th>Date</th><th>Deposit</th><th>Mode</th><th>Bank</th><th>Amount</th><th>Reference</th><th>Status</th></tr></thead>
<tbody>
<xsl:for-each select="/*/*[local-name()='GetPaymentDetailsRes']">
<tr>
<td><xsl:value-of select="*[local-name()='DepositDate']"/></td>
<td><xsl:value-of select="*[local-name()='DepositId']"/></td>
<td><xsl:value-of select="*[local-name()='Mode']"/></td>
<td><xsl:value-of select="*[local-name()='BankName']"/></td>
<td><xsl:value-of select="*[local-name()='Amount']"/></td>
<td><xsl:value-of select="*[local-name()='Reference']"/></td>
<td><xsl:value-of select="*[local-name()='Status']"/></td>
</tr>
</xsl:for-each>
</tbody>
</table>
<button type="button" onclick="closePopup()">Close</button>
<div id="popup"><div id="box"></div><button type="button" onclick="closePopup()">OK</button></div>
</body>
</html>
</xsl:template>
</xsl:stylesheet>
